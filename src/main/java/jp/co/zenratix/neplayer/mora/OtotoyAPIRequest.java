/*
 * Wraps a store's HTTP API with OkHttp and parses its JSON replies with Jackson into result
 * objects. auth posts the credentials and keeps the returned token in mCookie, and every later
 * session call sends that token as an app_token cookie, so auth must succeed first. Each parsing
 * call closes the response body in a finally block. Downloads go through retryDownloadCall, which
 * polls while the server answers 202, and download then streams the body into a DocumentFile and
 * reports progress.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.zenratix.neplayer.mora.model.OtotoyArtistsResult;
import jp.co.zenratix.neplayer.mora.model.OtotoyAuthResult;
import jp.co.zenratix.neplayer.mora.model.OtotoyLastDownloadResult;
import jp.co.zenratix.neplayer.mora.model.OtotoyLogoutResult;
import jp.co.zenratix.neplayer.mora.model.OtotoyTrack;
import jp.co.zenratix.neplayer.mora.model.OtotoyTracksResult;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OtotoyAPIRequest {

	/**
	 * Session token from the last successful auth parse; it stays empty until then and is read by
	 * every session request and by the download guards.
	 */
	private String mCookie = "";
	private OkHttpClient mClient = new OkHttpClient();
	/**
	 * Paths from createEndPoint are appended with no separator, so the base URL, whether the
	 * default or the system property value, needs its trailing slash.
	 */
	private final static String END_POINT = System.getProperty("neplayer.ototoy.endpoint", "https://api.ototoy.jp/nas/");

	/**
	 * Runs synchronously on the calling thread; a non-2xx reply is closed and turned into an
	 * IOException, so callers only get successful responses and must close their bodies.
	 */
	private Response apiCallGet(String url, boolean isSession) throws IOException {
		Request.Builder builder = new Request.Builder();
		if (isSession)
			builder.header("Cookie", "app_token=" + mCookie);
		builder.url(url);
		builder.get();
		Response response = mClient.newCall(builder.build()).execute();
		if (response.isSuccessful() == false) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		return response;
	}

	/**
	 * Same contract as apiCallGet but sends a POST body; auth passes isSession false because the
	 * token does not exist yet.
	 */
	private Response apiCallPost(String url, RequestBody body, boolean isSession) throws IOException {
		Request.Builder builder = new Request.Builder();
		if (isSession) {
			builder.header("Cookie", "app_token=" + mCookie);
		}
		builder.url(url);
		builder.post(body);
		Response response = mClient.newCall(builder.build()).execute();
		if (response.isSuccessful() == false) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		return response;
	}

	private String createEndPoint(String part) {
		return END_POINT + part;
	}

	public String getAlbumArtUrl(OtotoyTrack track) {
		// For example, pcode "abc" gives END_POINT + "jacket/p/abc/300".
		String urlstr = createEndPoint("jacket/p/" + track.pcode + "/300");
		return urlstr;
	}

	/**
	 * Maps a format number to an extension: 1 flac, 2 wav, 3 aac, 6 mp3 and 8 dsf, each with
	 * stream_mode=with_meta; any other number gives the bare track path. For example, code "X"
	 * with trackCode 6 gives END_POINT + "track/X.mp3?stream_mode=with_meta".
	 */
	public String getDownloadUrl(String code, int trackCode) {
		String urlstr = "";
		switch(trackCode) {
		case 1:
			urlstr = "track/" + code + ".flac?stream_mode=with_meta";
			break;
		case 2:
			urlstr = "track/" + code + ".wav?stream_mode=with_meta";
			break;
		case 3:
			urlstr = "track/" + code + ".aac?stream_mode=with_meta";
			break;
		case 6:
			urlstr = "track/" + code + ".mp3?stream_mode=with_meta";
			break;
		case 8:
			urlstr = "track/" + code + ".dsf?stream_mode=with_meta";
			break;
		default:
			urlstr = "track/" + code;
			break;
		}
		return createEndPoint(urlstr);
	}

	public OtotoyAuthResult auth(String username, String password) throws IOException {
		OtotoyAuthResult result;
		RequestBody body = new FormBody.Builder()
				.add("email", username)
				.add("password", password)
				.build();
		Response response = apiCallPost(createEndPoint("auth/login"), body, false);
		try {
			ObjectMapper mapper = new ObjectMapper();
			result = mapper.readValue(response.body().string(), OtotoyAuthResult.class);
			// Replaces the shared token only after parsing succeeds; if readValue throws, the
			// earlier token stays.
			mCookie = result.token;
		} finally {
			// string() has already read the body, but closing in finally also releases it when
			// parsing throws.
			response.body().close();
		}
		return result;
	}

	public OtotoyLogoutResult logout() throws IOException {
		OtotoyLogoutResult result;
		Response response = apiCallGet(createEndPoint("auth/logout"), true);
		try {
			ObjectMapper mapper = new ObjectMapper();
			result = mapper.readValue(response.body().string(), OtotoyLogoutResult.class);
		} finally {
			response.body().close();
		}
		return result;
	}

	public String getSeesion() {
		return mCookie;
	}

	/**
	 * The status reply is parsed with the same result type as logout.
	 */
	public OtotoyLogoutResult stat() throws IOException {
		OtotoyLogoutResult result;
		Response response = apiCallGet(createEndPoint("auth/stat"), true);
		try {
			ObjectMapper mapper = new ObjectMapper();
			result = mapper.readValue(response.body().string(), OtotoyLogoutResult.class);
		} finally {
			response.body().close();
		}
		return result;
	}

	public OtotoyLastDownloadResult lastDownload() throws IOException {
		OtotoyLastDownloadResult result;
		Response response = apiCallGet(createEndPoint("info/lastDownload"), true);
		try {
			ObjectMapper mapper = new ObjectMapper();
			result = mapper.readValue(response.body().string(), OtotoyLastDownloadResult.class);
		} finally {
			response.body().close();
		}
		return result;
	}

	public OtotoyTracksResult tracks() throws IOException {
		OtotoyTracksResult result;
		Response response = apiCallGet(createEndPoint("list/tracks"), true);
		try {
			ObjectMapper mapper = new ObjectMapper();
			result = mapper.readValue(response.body().string(), OtotoyTracksResult.class);
		} finally {
			response.body().close();
		}
		return result;
	}

	public OtotoyArtistsResult artists() throws IOException {
		OtotoyArtistsResult result;
		Response response = apiCallGet(createEndPoint("list/artists"), true);
		try {
			ObjectMapper mapper = new ObjectMapper();
			result = mapper.readValue(response.body().string(), OtotoyArtistsResult.class);
		} finally {
			response.body().close();
		}
		return result;
	}

	/**
	 * Polls the URI with the session cookie while the server answers 202, closing each 202 body
	 * and sleeping one second before retrying. After 20 such answers it throws, so the wait is
	 * capped near 20 seconds. Any other status, including error codes, is returned still open, and
	 * the caller must close it.
	 */
	public Response retryDownloadCall(String uri) throws IOException {
		if(mCookie == null || mCookie.length() == 0) {
			throw new IOException("no session.");
		}

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(uri);
		requestBuilder.header("Cookie", "app_token=" + mCookie);

		int count = 0;
		Response response = null;
		while(true) {
			response = mClient.newCall(requestBuilder.build()).execute();
			if(response.code() != 202) {
				break;
			}
			response.body().close();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new IOException();
			}
			count++;
			if(count >= 20) {
				break;
			}
		}
		if(count >= 20) {
			throw new IOException("over retry count");
		}
		return response;
	}

	public void download(Context context, String uri, DocumentFile df, OnDownloadProgressCallback callback) throws IOException {
		if(mCookie == null || mCookie.length() == 0) {
			throw new IOException("no session.");
		}
		InputStream input = null;
		OutputStream os = null;
		try {
			// The destination is opened before any network call, so a file that can't be opened
			// fails before the download starts.
			os = context.getContentResolver().openOutputStream(df.getUri());
			if (os == null) {
				throw new IOException("file not opened:" + df.getUri());
			}

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(uri);
			requestBuilder.header("Cookie", "app_token=" + mCookie);
			Response response = retryDownloadCall(uri);
			try {
				// Needed because retryDownloadCall also returns non-2xx responses.
				if (response.isSuccessful() == false) {
					throw new IOException("Unexpected code " + response);
				}
				// OkHttp reports -1 when the length is unknown, and that value reaches the
				// callback as the total.
				long totalSize = response.body().contentLength();
				input = response.body().byteStream();
				// Copies in 512 KiB chunks, with one progress callback per chunk read.
				byte[] buff = new byte[512 * 1024];
				int count = 0;
				long alreadyRead = 0;
				while ((count = input.read(buff)) > 0) {
					os.write(buff, 0, count);
					alreadyRead += count;
					if(callback != null) {
						callback.progress(alreadyRead, totalSize);
					}
				}
			} finally {
				response.body().close();
			}
		} finally {
			// Both streams are closed even when the copy or the status check throws.
			if (input != null) {
				input.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

}
