/*
 * Builds one Retrofit 1 client for the Apple Music REST API in the constructor and keeps its
 * settings in fields that each request reads. Requests run one at a time on a single background
 * thread, and callbacks are delivered on the Android main thread. The tokens and the supported
 * language tags are set through chainable setters, either before or after construction. The inner
 * interceptor reads those fields when each request is made, so a new setting applies to every
 * later call. It adds the auth headers and an "l" query parameter that getLanguage picks from the
 * device locale.
 */
package jp.co.zenratix.neplayer.applemusic.api;

import android.os.Build;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;

/**
 * 【NePlayer】
 * Apple Music API のWrapperクラス
 */
@SuppressWarnings("WeakerAccess")
public class NePlayerAppleApi {
    // APIのURL
    public static final String APPLE_WEB_API_ENDPOINT = "https://api.music.apple.com/v1";
    // Retrofitの非同期Adapter
    private NeplayerAppleApiService mNeplayerAppleApiService;
    // デベロッパートークンを入れる
    private String appleDeveloperToken;

    // ユーザートークンを入れる
    private String appleUserToken;
    // 言語の情報(これを使って言語を選択)
    private List<String> supportedLanguageTags = new ArrayList<>();

    /**
     * NePlayerAppleApiのコンストラクタ
     *
     */
    public NePlayerAppleApi() {
        // The single-thread executor runs HTTP calls in sequence. MainThreadExecutor posts each
        // callback to the main looper, so callbacks can touch UI directly.
        mNeplayerAppleApiService = init(Executors.newSingleThreadExecutor(), new MainThreadExecutor());
    }

    /**
     * 現在の言語を返す
     *
     * @return 言語を返す。
     * どの言語にも対応していない場合はnullを返す
     */
    private String getLanguage() {
        // With no tags set, this returns null and the interceptor sends no "l" parameter.
        if (!supportedLanguageTags.isEmpty()) {
            String matchedLocate = null;
            Locale locale2;
            // On API 24 and later, the first entry of the user's LocaleList is used, and an empty
            // list gives null. Older versions fall back to Locale.getDefault.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = LocaleList.getDefault();
                if (localeList.size() <= 0) {
                    return null;
                }
                locale2 = localeList.get(0);
            } else {
                locale2 = Locale.getDefault();
            }

            // The first tag that contains the language code is kept as a fallback, and an exact
            // tag match overrides it and stops the loop. For example, with tags
            // ["en-GB","ja","en-US"] and locale en-US, "en-GB" becomes the fallback and then
            // "en-US" is returned. With locale fr-FR, no tag matches and null is returned.
            for (String langs : supportedLanguageTags) {
                if (matchedLocate == null) {
                    if (langs.contains(locale2.getLanguage())) {
                        matchedLocate = langs;
                    }
                }
                if (locale2.toLanguageTag().equals(langs)) {
                    matchedLocate = langs;
                    break;
                }
            }
            return matchedLocate;
        }
        return null;
    }

    /**
     * Apple Music APIのサービスを初期化する
     *
     * @param httpExecutor     httpExecutor
     * @param callbackExecutor callbackExecutor
     * @return インスタンスを返す
     */
    private NeplayerAppleApiService init(Executor httpExecutor, Executor callbackExecutor) {
        // The endpoint can be redirected through the system property "neplayer.apple.endpoint".
        // Otherwise the public API constant is used.
        RestAdapter appleMusicAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setExecutors(httpExecutor, callbackExecutor)
                .setEndpoint(System.getProperty("neplayer.apple.endpoint", APPLE_WEB_API_ENDPOINT))
                .setRequestInterceptor(new AppleApiInterceptor())
                .build();
        return appleMusicAdapter.create(NeplayerAppleApiService.class);
    }

    /**
     * @return Appleのデベロッパートークンを取得する
     */
    String getAppleDeveloperToken() {
        return appleDeveloperToken;
    }

    /**
     * @return Apple MusicのAPIを返す
     */
    public NeplayerAppleApiService getNeplayerServiceService() {
        return mNeplayerAppleApiService;
    }

    /**
     * Apple Musicのデベロッパートークンをセットする
     *
     * @param appleDeveloperToken デベロッパートークン
     * @return メソッドチェーンを返す
     */
    public NePlayerAppleApi setAppleDeveloperToken(String appleDeveloperToken) {
        this.appleDeveloperToken = appleDeveloperToken;
        return this;
    }

    /**
     * Apple Musicのユーザートークンをセットする
     *
     * @param appleUserToKen ユーザートークン
     * @return メソッドチェーンを返す
     */
    public NePlayerAppleApi setAppleUserToken(String appleUserToKen) {
        this.appleUserToken = appleUserToKen;
        return this;
    }

    /**
     * サポートされている言語情報をセットする
     *
     * @param supportedLanguageTags サポートされている言語
     * @return メソッドチェーンを返す
     */
    public NePlayerAppleApi setSupportedLanguageTags(List<String> supportedLanguageTags) {
        // A null argument keeps the previous tags. A non-null list replaces them by copying into
        // this object's own list, so later edits to the caller's list do not change requests.
        if (supportedLanguageTags != null) {
            this.supportedLanguageTags.clear();
            this.supportedLanguageTags.addAll(supportedLanguageTags);
        }
        return this;
    }

    /**
     * Retrofitで利用するHeaderのインターセプター
     * Authorization、ユーザートークン、言語を設定している
     */
    private class AppleApiInterceptor implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade request) {
            if (appleDeveloperToken != null)
                request.addHeader("Authorization", "Bearer " + appleDeveloperToken);
            request.addHeader("Music-User-Token", appleUserToken);
            // The language is looked up on each request, so a locale change takes effect without
            // rebuilding the client.
            String langs = getLanguage();
            if (langs != null) {
                request.addQueryParam("l", langs);
            }
        }
    }
}
