/*
 * Asks the song-retrieve endpoint named in the app's resources for song data, given a universal
 * library id. Both public methods follow the same flow. They get a developer token from
 * AppleDeveloperTokenManager and read the user token from ApplePreferenceManager. They then POST a
 * JSON body {"universalLibraryId": id} with both tokens as headers and parse the reply with Gson
 * into SongUrlResponse. retrieveSongList passes on the whole song list, while retrieveSongPlayUrl
 * extracts the first asset URL of the first song. Each failure, from building the JSON to the
 * network to parsing, reports null to the consumer.
 */
package jp.co.zenratix.neplayer.applemusic.api;

import android.content.Context;

import androidx.core.util.Consumer;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.List;

import jp.co.zenratix.neplayer.applemusic.ApplePreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppleSongUrlRetriever {

    /**
     * Lazily created singleton; the OkHttp client and Gson instance below are reused across
     * requests.
     */
    private static AppleSongUrlRetriever ourInstance;
    private final Context mAppContext;
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    private Gson gson = new Gson();

    private AppleSongUrlRetriever(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized AppleSongUrlRetriever getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new AppleSongUrlRetriever(context);
        }
        return ourInstance;
    }

    /**
     * Retrieve the apple music song list
     */
    public void retrieveSongList(final String songLibraryId,
                                 final Consumer<List<SongList>> songUrlConsumer) {

        // The request waits for the developer token, so the consumer is called later, on whichever
        // thread delivers the token or the HTTP reply.
        AppleDeveloperTokenManager.getInstance(mAppContext).retrieveDeveloperToken(new Consumer<String>() {
            @Override
            public void accept(String s) {
                // Only a null token is rejected; an empty one still goes out in the Authorization
                // header.
                if (s != null) {
                    String userToken = ApplePreferenceManager.getInstance(mAppContext).getUserToken();
                    JSONObject genericMetaData = new JSONObject();
                    try {
                        // The checked JSONException from put is turned into a null result.
                        genericMetaData.put("universalLibraryId", songLibraryId);
                    } catch (JSONException e) {
                        songUrlConsumer.accept(null);
                        return;
                    }
                    // With a null media type, the body carries no content type of its own; the
                    // explicit Content-Type header below declares the JSON.
                    RequestBody body =
                            RequestBody.create(null, genericMetaData.toString());
                    String songUrl =
                            mAppContext.getString(R.string.com_apple_song_retrieve_url);

                    Request request = new Request.Builder().url(songUrl)
                            .header("Content-Type", "application/json")
                            .header("Authorization", "Bearer " + s)
                            .header("Music-User-Token", userToken)
                            .post(body)
                            .build();

                    // Enqueued asynchronously; both callbacks run on OkHttp's dispatcher thread,
                    // not the main thread.
                    mOkHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            songUrlConsumer.accept(null);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                // The body is parsed whatever the HTTP status; an error reply that
                                // lacks songList ends in null below.
                                String respString = response.body().string();
                                SongUrlResponse playUrlResponse =
                                        gson.fromJson(respString, SongUrlResponse.class);

                                // The list is passed through as is, even when it is empty.
                                if (playUrlResponse != null && playUrlResponse.songList != null) {
                                    songUrlConsumer.accept(playUrlResponse.songList);
                                } else {
                                    songUrlConsumer.accept(null);
                                }
                            } catch (Exception e) {
                                // Any exception, such as a missing body or malformed JSON, becomes
                                // null.
                                songUrlConsumer.accept(null);
                            }
                        }
                    });
                } else {
                    songUrlConsumer.accept(null);
                }
            }
        });
    }

    /**
     * Retrieve the apple music url
     */
    public void retrieveSongPlayUrl(final String songLibraryId,
                                    final Consumer<String> songUrlConsumer) {

        // Same token, header and body flow as retrieveSongList; only the handling of the parsed
        // reply differs.
        AppleDeveloperTokenManager.getInstance(mAppContext).retrieveDeveloperToken(new Consumer<String>() {
            @Override
            public void accept(String s) {
                if (s != null) {
                    String userToken = ApplePreferenceManager.getInstance(mAppContext).getUserToken();
                    JSONObject genericMetaData = new JSONObject();
                    try {
                        genericMetaData.put("universalLibraryId", songLibraryId);
                    } catch (JSONException e) {
                        songUrlConsumer.accept(null);
                        return;
                    }
                    RequestBody body =
                            RequestBody.create(null, genericMetaData.toString());
                    String songUrl =
                            mAppContext.getString(R.string.com_apple_song_retrieve_url);

                    Request request = new Request.Builder().url(songUrl)
                            .header("Content-Type", "application/json")
                            .header("Authorization", "Bearer " + s)
                            .header("Music-User-Token", userToken)
                            .post(body)
                            .build();

                    mOkHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            songUrlConsumer.accept(null);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                String respString = response.body().string();
                                SongUrlResponse playUrlResponse =
                                        gson.fromJson(respString, SongUrlResponse.class);

                                // Each level is checked before it is indexed. A reply without
                                // songs, with a null first song or with no assets yields null
                                // instead of an exception.
                                if (playUrlResponse != null && playUrlResponse.songList != null
                                && playUrlResponse.songList.size() > 0 && playUrlResponse.songList.get(0) != null
                                && playUrlResponse.songList.get(0).assets != null && playUrlResponse.songList.get(0).assets.size() > 0) {
                                    // Only the first asset of the first song is used; further
                                    // assets and songs are ignored.
                                    songUrlConsumer.accept(playUrlResponse.songList.get(0).assets.get(0).URL);
                                } else {
                                    songUrlConsumer.accept(null);
                                }
                            } catch (Exception e) {
                                songUrlConsumer.accept(null);
                            }
                        }
                    });
                } else {
                    songUrlConsumer.accept(null);
                }
            }
        });
    }


    /**
     * Gson target for the reply's top level; songList stays null when the JSON has no such field.
     */
    public class SongUrlResponse {

        @SerializedName("songList")
        @Expose
        public List<SongList> songList = null;

    }

    /**
     * One song of the reply: its assets, artwork URL and numeric song id.
     */
    public class SongList {

        @SerializedName("assets")
        public List<Asset> assets = null;
        @SerializedName("artworkURL")
        public String artworkURL;
        @SerializedName("songId")
        public Integer songId;

    }

    /**
     * A single asset; its URL is the value retrieveSongPlayUrl hands to its caller.
     */
    public class Asset {

        @SerializedName("URL")
        public String URL;

    }

}
