/*
 * Talks to a SOAP 1.1 download web service and fetches purchased files. Each public SOAP call
 * builds a request object named after its operation and adds its string parameters. It sends the
 * object through apiCall and copies the reply's named fields into a response model through the
 * getPropertyAs helpers, which also turn nested lists into model lists. regDevice takes an access
 * key and returns a token, while every other SOAP call takes a token as its first argument.
 * download fetches a plain URL with OkHttp and streams the body into a storage-framework file
 * while reporting progress. Instances hold no fields, so calls are independent of each other.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.mora.model.EOnkyoDeviceStatusRes;
import jp.co.zenratix.neplayer.mora.model.EOnkyoDlInfoRes;
import jp.co.zenratix.neplayer.mora.model.EOnkyoGoods;
import jp.co.zenratix.neplayer.mora.model.EOnkyoGoodsListRes;
import jp.co.zenratix.neplayer.mora.model.EOnkyoItem;
import jp.co.zenratix.neplayer.mora.model.EOnkyoItemInfoRes;
import jp.co.zenratix.neplayer.mora.model.EOnkyoItemListRes;
import jp.co.zenratix.neplayer.mora.model.EOnkyoOrderData;
import jp.co.zenratix.neplayer.mora.model.EOnkyoOrderListRes;
import jp.co.zenratix.neplayer.mora.model.EOnkyoRegDeviceRes;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class EOnkyoAPIRequest {
    /**
     * Read once at class load from a system property, with the built-in address as fallback;
     * setting the property after that has no effect.
     */
    private static String URL = System.getProperty("neplayer.eonkyo.endpoint", "https://www.e-onkyo.com/dlws/radius/4.0/DownloaderWebService.asmx");
    /**
     * Namespace of every request element and prefix of every SOAPAction header built by
     * createSoupAction.
     */
    private static final String NAMESPACE = "http://downloaderservice.e-onkyo.com/4.0/";

    /**
     * Sends one request and returns the reply's result object. The envelope is SOAP 1.1 with
     * ksoap2's dotNet flag set for .NET-style services. The SOAPAction is the namespace plus
     * future, so future must match the request object's operation name. A malformed XML reply
     * becomes an IOException, so callers handle one checked type for network and parse failures.
     */
    private SoapObject apiCall(String future, SoapObject request) throws IOException {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        try {
            String actionName = createSoupAction(future);
            ht.call(actionName, envelope);
        } catch (XmlPullParserException e) {
            throw new IOException("レスポンスが形式が不正です。");
        }
        // The cast requires the reply to carry a complex result; a primitive result would throw
        // ClassCastException.
        SoapObject resobj = (SoapObject) envelope.getResponse();
        return resobj;
    }

    /**
     * No separator is added: for GetOrderList the action is NAMESPACE immediately followed by
     * GetOrderList, which is why NAMESPACE ends with a slash.
     */
    private String createSoupAction(String future) {
        return NAMESPACE + future;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so an empty value, "1"
     * or "yes" all read as false.
     */
    private boolean getPropertyAsBoolean(SoapObject object, String key) {
        String value = object.getPropertySafelyAsString(key);
        return Boolean.parseBoolean(value);
    }

    /**
     * The pattern has no zone or fraction, so the time is read in the device's default time zone,
     * and DateFormat.parse(String) ignores characters after the seconds. A value that does not
     * match is logged and rethrown as IOException. Because a new formatter is built per call, no
     * SimpleDateFormat, which is not thread-safe, is shared.
     */
    private Date getPropertyAsDate(SoapObject object, String key) throws IOException {
        Date ret = null;
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            ret = f.parse(object.getPropertyAsString(key));
        } catch (ParseException e) {
            LogExt.printStackTrace(e);
            throw new IOException("日付の取得に失敗しました。");
        }
        return ret;
    }

    /**
     * Reads the container under key and maps each indexed child, in order, to an EOnkyoGoods. A
     * container with three children yields a three-element list, and an empty container yields an
     * empty list. Every child must be a complex object for the cast to succeed.
     */
    private List<EOnkyoGoods> getPropertyAsGoodsList(SoapObject object, String key) throws IOException {
        List<EOnkyoGoods> ret = new ArrayList<>();
        SoapObject obj = (SoapObject) object.getProperty(key);
        int count = obj.getPropertyCount();
        for (int i = 0; i < count; i++) {
            SoapObject oo = (SoapObject) obj.getProperty(i);
            EOnkyoGoods g = new EOnkyoGoods();
            g.goodsNo = getPropertyAsString(oo, "GoodsNo");
            g.goodsID = getPropertyAsString(oo, "GoodsID");
            g.goodsExt = getPropertyAsString(oo, "GoodsExt");
            g.goodsType = getPropertyAsString(oo, "GoodsType");
            g.downloadableItemCnt = getPropertyAsInt(oo, "DownloadableItemCnt");
            ret.add(g);
        }
        return ret;
    }

    /**
     * Decimal parse of the safe string read: "12" gives 12 and "0042" gives 42. An empty or
     * non-numeric value throws the unchecked NumberFormatException, which is not wrapped into
     * IOException.
     */
    private int getPropertyAsInt(SoapObject object, String key) {
        String string = object.getPropertySafelyAsString(key);
        int ret = Integer.parseInt(string, 10);
        return ret;
    }

    /**
     * Same walk as getPropertyAsGoodsList, one EOnkyoItem per child. ItemNo, DlCount and DlLimit
     * must be decimal integers, and Downloadable reads false unless it is "true".
     */
    private List<EOnkyoItem> getPropertyAsItemList(SoapObject object, String key) throws IOException {
        List<EOnkyoItem> ret = new ArrayList<>();
        SoapObject obj = (SoapObject) object.getProperty(key);
        int count = obj.getPropertyCount();
        for (int i = 0; i < count; i++) {
            SoapObject oo = (SoapObject) obj.getProperty(i);
            EOnkyoItem g = new EOnkyoItem();
            g.itemNo = getPropertyAsInt(oo, "ItemNo");
            g.itemID = getPropertyAsString(oo, "ItemID");
            g.itemEXT = getPropertyAsString(oo, "ItemExt");
            g.itemType = getPropertyAsString(oo, "ItemType");
            g.dlCount = getPropertyAsInt(oo, "DlCount");
            g.dlLimit = getPropertyAsInt(oo, "DlLimit");
            g.downloadable = getPropertyAsBoolean(oo, "Downloadable");
            ret.add(g);
        }
        return ret;
    }

    /**
     * Same walk for orders, but each PurchaseDate goes through getPropertyAsDate, so a single
     * unparseable date fails the whole list with IOException.
     */
    private List<EOnkyoOrderData> getPropertyAsOrderList(SoapObject object, String key) throws IOException {
        List<EOnkyoOrderData> ret = new ArrayList<>();
        SoapObject obj = (SoapObject) object.getProperty(key);
        int count = obj.getPropertyCount();
        for (int i = 0; i < count; i++) {
            SoapObject oo = (SoapObject) obj.getProperty(i);
            EOnkyoOrderData g = new EOnkyoOrderData();
            g.orderID = getPropertyAsString(oo, "OrderID");
            g.purchaseDate = getPropertyAsDate(oo, "PurchaseDate");
            g.downloadableItemCnt = getPropertyAsInt(oo, "DownloadableItemCnt");
            ret.add(g);
        }
        return ret;
    }

    private String getPropertyAsString(SoapObject object, String key) {
        String ret = object.getPropertySafelyAsString(key);
        return ret;
    }


    /**
     * Blocking call (Call.execute), so it must run off the main thread. The output is opened
     * through the ContentResolver before any request is made, so an unopenable target fails
     * without network traffic. A status outside 2xx fails after the target is opened.
     */
    public void download(Context context, String urlString, DocumentFile outputFile, OnDownloadProgressCallback callback) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            outputStream = context.getContentResolver().openOutputStream(outputFile.getUri());
            if (outputStream == null) {
                throw new IOException("file not opened:" + outputFile.getUri());
            }
            Request.Builder builder = new Request.Builder();
            builder = builder.url(urlString);
            Request req = builder.build();

            // A fresh client per call, so no connection pool or settings are shared between
            // downloads.
            OkHttpClient okHttpClient = new OkHttpClient();

            Call call = okHttpClient.newCall(req);
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("download failed:" + response.code());
                }
                // contentLength is -1 when the server sends no length, and that value reaches the
                // callback unchanged as the total.
                long contentLength = response.body().contentLength();
                inputStream = response.body().byteStream();
                long sumCount = 0;
                // Reads up to 524288 bytes (512 KiB) at a time. A 1,200,000-byte body read in full
                // chunks reports 524288, 1048576, then 1200000; shorter reads give more progress
                // calls.
                int DEF_BUFFER_SIZE = 512 * 1024;
                byte[] buffer = new byte[DEF_BUFFER_SIZE];
                for (; ; ) {
                    int n = inputStream.read(buffer);
                    // read returns -1 at end of stream, which ends the loop.
                    if (n <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, n);
                    sumCount += n;
                    if (callback != null) {
                        callback.progress(sumCount, contentLength);
                    }
                }
            } finally {
                // Closing the body releases the HTTP connection even when the status check or a
                // read throws.
                response.body().close();
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            // Closing also flushes the stream, so the target holds every written byte only once
            // this block completes.
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * RegDate must match the format getPropertyAsDate accepts, or the whole call throws
     * IOException. The service's own status is returned in resCode and resMessage for the caller
     * to check.
     */
    public EOnkyoDeviceStatusRes getDeviceStatus(String token) throws IOException {
        SoapObject obj = new SoapObject(NAMESPACE, "GetDeviceStatus");
        obj.addProperty("Token", token);
        SoapObject res = apiCall("GetDeviceStatus", obj);

        EOnkyoDeviceStatusRes ret = new EOnkyoDeviceStatusRes();

        ret.resCode = getPropertyAsString(res, "ResCode");
        ret.resMessage = getPropertyAsString(res, "ResMessage");
        ret.regDate = getPropertyAsDate(res, "RegDate");
        ret.deviceUse = getPropertyAsString(res, "DeviceUse");

        return ret;
    }

    /**
     * itemNo is sent exactly as given here, while getItemInfo takes an int and converts it.
     */
    public EOnkyoDlInfoRes getDlInfo(String token, String orderID, String itemNo) throws IOException {
        SoapObject obj = new SoapObject(NAMESPACE, "GetDlInfo");
        obj.addProperty("Token", token);
        obj.addProperty("OrderID", orderID);
        obj.addProperty("ItemNo", itemNo);
        SoapObject res = apiCall("GetDlInfo", obj);

        EOnkyoDlInfoRes ret = new EOnkyoDlInfoRes();
        ret.resCode = getPropertyAsString(res, "ResCode");
        ret.resMessage = getPropertyAsString(res, "ResMessage");
        ret.reqOrderID = getPropertyAsString(res, "ReqOrderID");
        ret.reqItemNo = getPropertyAsString(res, "ReqItemNo");
        ret.saveFolder1 = getPropertyAsString(res, "SaveFolder1");
        ret.saveFolder2 = getPropertyAsString(res, "SaveFolder2");
        ret.saveFileName = getPropertyAsString(res, "SaveFileName");
        ret.downloadUrl = getPropertyAsString(res, "DownloadUrl");

        return ret;
    }

    /**
     * The GoodsList container is parsed by getPropertyAsGoodsList, one entry per child.
     */
    public EOnkyoGoodsListRes getGoodsList(String token, String orderID) throws IOException {
        SoapObject obj = new SoapObject(NAMESPACE, "GetGoodsList");
        obj.addProperty("Token", token);
        obj.addProperty("OrderID", orderID);
        SoapObject res = apiCall("GetGoodsList", obj);

        EOnkyoGoodsListRes ret = new EOnkyoGoodsListRes();
        ret.resCode = getPropertyAsString(res, "ResCode");
        ret.resMessage = getPropertyAsString(res, "ResMessage");
        ret.reqOrderID = getPropertyAsString(res, "ReqOrderID");
        ret.goodsList = getPropertyAsGoodsList(res, "GoodsList");

        return ret;

    }

    /**
     * itemNo is sent as its decimal string. TrackNo, Filesize, DlCount and DlLimit go through the
     * int parser, so Filesize must fit a signed 32-bit int (at most 2147483647) or
     * NumberFormatException is thrown.
     */
    public EOnkyoItemInfoRes getItemInfo(String token, String orderID, int itemNo) throws IOException {
        SoapObject obj = new SoapObject(NAMESPACE, "GetItemInfo");
        obj.addProperty("Token", token);
        obj.addProperty("OrderID", orderID);
        obj.addProperty("ItemNo", String.valueOf(itemNo));
        SoapObject res = apiCall("GetItemInfo", obj);

        EOnkyoItemInfoRes ret = new EOnkyoItemInfoRes();
        ret.resCode = getPropertyAsString(res, "ResCode");
        ret.resMessage = getPropertyAsString(res, "ResMessage");
        ret.reqOrderID = getPropertyAsString(res, "ReqOrderID");
        ret.reqItemNo = getPropertyAsString(res, "ReqItemNo");
        ret.itemID = getPropertyAsString(res, "ItemID");
        ret.itemExt = getPropertyAsString(res, "ItemExt");
        ret.itemType = getPropertyAsString(res, "ItemType");
        ret.fileTypeName = getPropertyAsString(res, "FileTypeName");
        ret.albumID = getPropertyAsString(res, "AlbumID");
        ret.trackNo = getPropertyAsInt(res, "TrackNo");
        ret.albumArtist = getPropertyAsString(res, "AlbumArtist");
        ret.albumTitle = getPropertyAsString(res, "AlbumTitle");
        ret.trackTitle = getPropertyAsString(res, "TrackTitle");
        ret.coverArtUrl = getPropertyAsString(res, "CoverArtUrl");
        ret.trackLength = getPropertyAsString(res, "TrackLength");
        ret.filesize = getPropertyAsInt(res, "Filesize");
        ret.genreName = getPropertyAsString(res, "GenreName");
        ret.composers = getPropertyAsString(res, "Composers");
        ret.saveFolder1 = getPropertyAsString(res, "SaveFolder1");
        ret.saveFolder2 = getPropertyAsString(res, "SaveFolder2");
        ret.saveFileName = getPropertyAsString(res, "SaveFileName");
        ret.dlCount = getPropertyAsInt(res, "DlCount");
        ret.dlLimit = getPropertyAsInt(res, "DlLimit");
        ret.downloadable = getPropertyAsBoolean(res, "Downloadable");

        return ret;
    }

    /**
     * ItemList children become EOnkyoItem entries in reply order.
     */
    public EOnkyoItemListRes getItemList(String token, String orderID, String goodsNo) throws IOException {
        SoapObject obj = new SoapObject(NAMESPACE, "GetItemList");
        obj.addProperty("Token", token);
        obj.addProperty("OrderID", orderID);
        obj.addProperty("GoodsNo", goodsNo);
        SoapObject res = apiCall("GetItemList", obj);

        EOnkyoItemListRes ret = new EOnkyoItemListRes();
        ret.resCode = getPropertyAsString(res, "ResCode");
        ret.resMessage = getPropertyAsString(res, "ResMessage");
        ret.reqOrderID = getPropertyAsString(res, "ReqOrderID");
        ret.reqGoodsNo = getPropertyAsString(res, "ReqGoodsNo");
        ret.itemList = getPropertyAsItemList(res, "ItemList");

        return ret;
    }

    /**
     * Apart from the status fields, only OrderList is read; unlike the other list calls, no echoed
     * request id is copied.
     */
    public EOnkyoOrderListRes getOrderList(String token, String orderID) throws IOException {
        SoapObject obj = new SoapObject(NAMESPACE, "GetOrderList");
        obj.addProperty("Token", token);
        obj.addProperty("OrderID", orderID);
        SoapObject res = apiCall("GetOrderList", obj);

        EOnkyoOrderListRes ret = new EOnkyoOrderListRes();
        ret.resCode = getPropertyAsString(res, "ResCode");
        ret.resMessage = getPropertyAsString(res, "ResMessage");
        ret.orderList = getPropertyAsOrderList(res, "OrderList");
        return ret;
    }

    /**
     * Takes no token: it sends the access key with the device name and serial number and returns
     * the Token field from the reply.
     */
    public EOnkyoRegDeviceRes regDevice(String accessKey, String deviceName, String deviceSerialNo) throws IOException {
        SoapObject obj = new SoapObject(NAMESPACE, "RegDevice");
        obj.addProperty("AccessKey", accessKey);
        obj.addProperty("DeviceName", deviceName);
        obj.addProperty("DeviceSerialNo", deviceSerialNo);
        SoapObject res = apiCall("RegDevice", obj);

        EOnkyoRegDeviceRes ret = new EOnkyoRegDeviceRes();
        ret.resCode = getPropertyAsString(res, "ResCode");
        ret.resMessage = getPropertyAsString(res, "ResMessage");
        ret.token = getPropertyAsString(res, "Token");
        return ret;
    }

}
