/*
 * Client for a remote store's web API, built on OkHttp with Jackson for JSON. signin posts
 * credentials and keeps the response's Set-Cookie value as the session; the other calls then send
 * that cookie. purchaseHistory, redownloadRequest, getDownloadUrl and downloadComplete each post a
 * form through apiCall and map the JSON reply onto a model class, while download streams a file
 * from a URL into a DocumentFile. signin must therefore run first on the same instance, since the
 * session lives only in mCookie.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.zenratix.neplayer.ProductDefine;
import jp.co.zenratix.neplayer.mora.model.MoraDownloadCompleteResult;
import jp.co.zenratix.neplayer.mora.model.MoraGetDownloadUrlResult;
import jp.co.zenratix.neplayer.mora.model.MoraPurchaseHistoryResult;
import jp.co.zenratix.neplayer.mora.model.MoraRedownloadRequestResult;
import jp.co.zenratix.neplayer.mora.model.MoraSignInResult;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MoraAPIRequest {

    /**
     * The endpoint can be overridden through a system property; API names are appended directly,
     * so the base must end with a slash.
     */
    private final static String END_POINT = System.getProperty("neplayer.mora.endpoint", "https://mep.mora.jp/meta/");

    private final static String CLIENT_KEY_NEPLAYER = "NEPLAYER_CLIENT_KEY_PLACEHOLDER";
    private final static String CLIENT_KEY_NEPLAYER_LITE = "NEPLAYER_LITE_CLIENT_KEY_PLACEHOLDER";
    /**
     * Picked once at class initialisation from the product variant and sent as the User-Agent on
     * every request.
     */
    private final static String CLIENT_KEY = ProductDefine.isLite() ? CLIENT_KEY_NEPLAYER_LITE : CLIENT_KEY_NEPLAYER;

    private OkHttpClient mClient;
    /**
     * Starts empty: apiCall rejects only a null session, while download rejects both null and
     * empty.
     */
    private String mCookie = "";

    public static final int COMMO_CHANNEL_MOBILE = 0;
    public static final int COMMO_CHANNEL_WIFI = 1;
    public static final int COMMO_CHANNEL_UNKNOWN = 2;

    public static final int DOWNLOAD_RESULT_SUCCESS = 2;
    public static final int DOWNLOAD_RESULT_FAILED = 9;

    public static final int SORT_COLUMN_ARTIST_KANA = 1;
    public static final int SORT_COLUMN_TITLE_KANA  = 2;
    public static final int SORT_COLUMN_PURCHASE_DATE  = 3;
    public static final int SORT_COLUMN_PREFECTURE_KANA  = 4;

    public static final int SORT_ORDER_ASC  = 1;
    public static final int SORT_ORDER_DESC  = 2;

    public MoraAPIRequest() {
        mClient = new OkHttpClient();
    }

    /**
     * Posts the body and returns the open response; on a non-2xx status it closes the response and
     * throws, so on success the caller must close the body.
     */
    private Response apiCall(String endpoint, RequestBody body, boolean useCookie) throws IOException {

        Request.Builder builder = new Request.Builder();
        builder.header("User-Agent", CLIENT_KEY);

        if (useCookie) {
            // A null session comes from a signin whose reply had no Set-Cookie header.
            if (mCookie == null) throw new IOException("no session.");
            builder.header("Cookie", mCookie);
        }

        builder.url(endpoint);
        builder.post(body);

    	Response response = mClient.newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        return response;
    }

    private String createEndPoint(String api) {
        return END_POINT + api;
    }

    /**
     * Streams the GET response into the DocumentFile's output stream, reporting cumulative
     * progress after each chunk.
     */
    public void download(Context context, String url, DocumentFile file, OnDownloadProgressCallback callback) throws IOException {

    	if (mCookie == null || mCookie.length() == 0)
    		throw new IOException("no session.");

    	InputStream is = null;
        OutputStream out = null;
    	try {
            out = context.getContentResolver().openOutputStream(file.getUri());
            if (out == null)
                throw new IOException("file not opened:" + file.getUri());

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("User-Agent", CLIENT_KEY);
            builder.header("Cookie", mCookie);
            Response response = mClient.newCall(builder.build()).execute();
            try {
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                // OkHttp gives -1 when the length is unknown; that value is passed to the callback
                // unchanged.
                long contentLength = response.body().contentLength();
                is = response.body().byteStream();

                int readBytes = 0;
                // 512 KiB buffer; if every read filled it, a 1,200,000-byte file would report
                // 524288, 1048576, then 1200000.
                byte[] buf = new byte[8192*64];
                long totalReadBytes = 0;
                // read returns -1 at the end of the stream, which ends the loop.
                while((readBytes = is.read(buf)) > 0){
                    out.write(buf, 0, readBytes);
                    totalReadBytes += readBytes;
                    if (callback != null)
                    	callback.progress(totalReadBytes, contentLength);
                }
            } finally {
                // Closes the body even when the status check throws; the outer finally then closes
                // both streams.
                response.body().close();
            }
    	} finally {
            if (is != null) is.close();
            if (out != null) out.close();
    	}
    }

    /**
     * Reports a download's outcome; the ints go as decimal strings, so COMMO_CHANNEL_WIFI and
     * DOWNLOAD_RESULT_SUCCESS are sent as "1" and "2".
     */
    public MoraDownloadCompleteResult downloadComplete(String fileUrl, int commoChannel, int result) throws IOException {
    	FormBody.Builder builder = new FormBody.Builder();
    	builder.add("fileUrl", fileUrl);
    	builder.add("commoChannel", String.valueOf(commoChannel));
    	builder.add("result", String.valueOf(result));

    	Response response = apiCall(createEndPoint("downloadComplete.do"), builder.build(), true);
    	try {
            // A new mapper is built per call; the body is read fully as a string before mapping.
            ObjectMapper mapper = new ObjectMapper();
            String resultJson = response.body().string();
            MoraDownloadCompleteResult data = mapper.readValue(resultJson, MoraDownloadCompleteResult.class);
            return data;
    	} finally {
    	    response.body().close();
        }
    }

    public MoraGetDownloadUrlResult getDownloadUrl(long downloadUrlId) throws IOException {
    	FormBody.Builder builder = new FormBody.Builder();
    	builder.add("downloadUrlId", String.valueOf(downloadUrlId));

    	Response response = apiCall(createEndPoint("getDownloadUrl.do"), builder.build(), true);
    	try {
            ObjectMapper mapper = new ObjectMapper();
            String resultJson = response.body().string();
            MoraGetDownloadUrlResult data = mapper.readValue(resultJson, MoraGetDownloadUrlResult.class);
            return data;
    	} finally {
    	    response.body().close();
        }
    }

    /**
     * Returns the raw cookie text from the last signin, or "" before any signin.
     */
    public String getSeesion() {
    	return mCookie;
    }

    /**
     * Sort and paging values are sent as decimal strings; period and artistNo are omitted from the
     * form when null.
     */
    public MoraPurchaseHistoryResult purchaseHistory(int count, int page, int sortColumn, int sortOrder, String period, String artistNo) throws IOException {
    	FormBody.Builder builder = new FormBody.Builder();
    	builder.add("count", String.valueOf(count));
    	builder.add("page", String.valueOf(page));
    	builder.add("sortColumn", String.valueOf(sortColumn));
    	builder.add("sortOrder", String.valueOf(sortOrder));
    	if (period != null)
    		builder.add("period", period);
    	if (artistNo != null)
    		builder.add("artistNo", artistNo);

    	Response response = apiCall(createEndPoint("purchaseHistory.do"), builder.build(), true);
    	try {
            ObjectMapper mapper = new ObjectMapper();
            String resultJson = response.body().string();
            MoraPurchaseHistoryResult data = mapper.readValue(resultJson, MoraPurchaseHistoryResult.class);
            return data;
    	} finally {
    	    response.body().close();
        }
    }

    public MoraRedownloadRequestResult redownloadRequest(long purchaseId) throws IOException {
    	FormBody.Builder builder = new FormBody.Builder();
    	// The mac field is always sent as "0".
    	builder.add("mac", "0");
    	builder.add("purchaseId", String.valueOf(purchaseId));

    	Response response = apiCall(createEndPoint("redownloadRequest.do"), builder.build(), true);
    	try {
            ObjectMapper mapper = new ObjectMapper();
            String resultJson = response.body().string();
            MoraRedownloadRequestResult data = mapper.readValue(resultJson, MoraRedownloadRequestResult.class);
            return data;
    	} finally {
    	    response.body().close();
        }
    }

    /**
     * Signs in with the given credentials and replaces the stored session with the cookie from the
     * reply.
     */
    public MoraSignInResult signin(String mailaddr, String password) throws IOException {
    	RequestBody body = new FormBody.Builder()
    			.add("mailAddress", mailaddr)
    			.add("password", password)
    			.build();

    	// No cookie is sent, since no session exists yet.
    	Response response = apiCall(createEndPoint("signin.do"), body, false);
    	try {
        	// OkHttp returns the last Set-Cookie value, or null if absent; the session is stored
        	// before parsing, so it is kept even if the JSON mapping throws.
        	mCookie = response.header("Set-Cookie");
            ObjectMapper mapper = new ObjectMapper();
            String resultJson = response.body().string();
            MoraSignInResult data = mapper.readValue(resultJson, MoraSignInResult.class);
            return data;
    	} finally {
    	    response.body().close();
        }
    }
}
