/*
 * Fetches a JSON version description from the URL held in a DeviceVersionInfo passed in the Intent
 * and reports the outcome as a broadcast to CheckVersionReceiver. onHandleIntent sends an error
 * broadcast if the extra or its URL is missing, and otherwise enqueues an OkHttp request. The
 * response callback parses five fields into a new DeviceVersionInfo and copies the display name
 * and version onto the requested one. If the two match, it broadcasts the checkVersion status;
 * failures are broadcast as MODE_ERROR messages. Because the call is enqueued, onHandleIntent
 * returns before any response arrives.
 */
package jp.co.zenratix.neplayer;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

import jp.co.zenratix.neplayer.util.DeviceVersionInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionService extends IntentService {
    // 既定のコンストラクタ
    private static final String DEFAULT_TAG = "CheckVersionServiceTag";

    /**
     * Android creates services through the public no-argument constructor, so this one supplies
     * the default worker name.
     */
    public CheckVersionService()
    {
        this(DEFAULT_TAG);
    }

    public CheckVersionService(String name)
    {
        super(name);
    }

    public final static String EXTRAS_DEVICE_VERSION_INFO = "CheckVersionService:EXTRAS_DEVICE_VERSION_INFO";

    /**
     * One client per service instance, used for a single request in each onHandleIntent call.
     */
    OkHttpClient mOkHttpClient  =  new OkHttpClient();

    // 送り返すのは、エラーか終了時のみ。
    private void sendCallback(int resultStatus, String displayName, String displayVersion){
        Intent responseIntent = new Intent();
        responseIntent.setAction(CheckVersionReceiver.Action_RECEIVE);
        responseIntent.putExtra(CheckVersionReceiver.RESPONSE_KEY_MODE, CheckVersionReceiver.MODE_COMPLETE);
        responseIntent.putExtra(CheckVersionReceiver.RESPONSE_KEY_RESULT, resultStatus);
        responseIntent.putExtra(CheckVersionReceiver.RESPONSE_KEY_NAME, displayName);
        responseIntent.putExtra(CheckVersionReceiver.RESPONSE_KEY_VERSION, displayVersion);
        sendBroadcast(responseIntent);
    }

    /**
     * Builds the MODE_ERROR broadcast; the receiver passes the message to onError.
     */
    private void sendError(String message){
        Intent responseIntent = new Intent();
        responseIntent.setAction(CheckVersionReceiver.Action_RECEIVE);
        responseIntent.putExtra(CheckVersionReceiver.RESPONSE_KEY_MODE, CheckVersionReceiver.MODE_ERROR);
        responseIntent.putExtra(CheckVersionReceiver.RESPONSE_KEY_ERROR_MESSAGE, message);
        sendBroadcast(responseIntent);
    }

    /**
     * 非同期で処理を実行します.
     * 完了するとこのオブジェクトにはエラーか完了のどちらかのイベントがイベントリスナーに通達されます.
     * なので変数を指定しておく必要があります.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        DeviceVersionInfo deviceVersionInfo = (DeviceVersionInfo)intent.getSerializableExtra(EXTRAS_DEVICE_VERSION_INFO);
        if( deviceVersionInfo == null ){
            sendError("Extrasの値が不正です");
            return;
        }

        String url = deviceVersionInfo.getUrl();

        if (url == null){
            sendError("デバイス情報が不正です");
            return;
        }

        // OkHttp builds a GET request by default when no method is set.
        Request request = new Request.Builder()
            .url(url)
            .addHeader("Connection", "Keep-Alive")
            .build();
        Call call = mOkHttpClient.newCall(request);

        // 非同期で取得します
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Error
                sendError("statusがOK以外が返りました");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 is accepted; every other code, including other 2xx codes, becomes
                // an error.
                if( response.code() == 200 ){
                    String jsonData = null;
                    try {
                        // string() reads the whole body and closes it, so this branch needs no
                        // separate close.
                        jsonData = response.body().string();
                        if( jsonData != null && jsonData.length() > 0 ){
                            JSONObject Jobject = new JSONObject(jsonData);
                            // JSON Objectに変換してから呼び出す
                            DeviceVersionInfo dvi = new DeviceVersionInfo();
                            // getString throws JSONException when a key is missing; the catch
                            // below turns that into an error broadcast.
                            dvi.displayName = Jobject.getString("displayName");
                            dvi.displayVersion = Jobject.getString("displayVersion");
                            dvi.venderId_16 = Jobject.getString("venderId");
                            dvi.productId_16 = Jobject.getString("productId");
                            dvi.lastVersion_16 = Jobject.getString("lastVersion");

                            // 取得した表示名と表示バージョンを反映し、デバイス情報が一致しないときはエラーにします
                            deviceVersionInfo.displayName = dvi.displayName;
                            deviceVersionInfo.displayVersion = dvi.displayVersion;
                            if( deviceVersionInfo.isMatch(dvi) ){

                                // The status from checkVersion is forwarded unchanged to the
                                // receiver's onComplete.
                                int resultStatus = deviceVersionInfo.checkVersion(dvi);
                                sendCallback(resultStatus, dvi.displayName, dvi.displayVersion);
                            } else {
                                sendError("デバイス情報が不正です");
                            }
                        } else {
                            // Error
                            sendError("正常なjsonデータが取得できませんでした");
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                        // Error
                        sendError(e.getMessage());
                    } catch (Exception e){
                        e.printStackTrace();
                        // Error
                        sendError(e.getMessage());
                    }
                } else {
                    // Error
                    response.body().close();
                    sendError("statusがOK以外が返りました");
                }
            }
        });
    }
}
