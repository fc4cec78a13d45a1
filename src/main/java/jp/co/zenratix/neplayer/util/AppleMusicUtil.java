package jp.co.zenratix.neplayer.util;

import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import jp.co.zenratix.neplayer.applemusic.api.models.PlayParams;
import jp.co.zenratix.neplayer.debug.LogExt;

public class AppleMusicUtil {
	private static final String APPLE_MUSIC_SCHEME = "applemusic";
	private static AppleMusicUtil smInstance = new AppleMusicUtil();
	private Gson gson = new Gson();
	
	public static AppleMusicUtil getDefault() {
		return smInstance;
	}
	
	synchronized public PlayParams getPlayParameterFromAppleMusicUrl(String url) {
		Uri uri = Uri.parse(url);
		if (!isAppleMusicURL(url)) return null;
		
		byte[] result = Base64.decode(uri.getPath().substring(1), Base64.NO_WRAP);

		String playParameters = null;
		try {
			playParameters = new String(result, "UTF-8");
			return gson.fromJson(playParameters, PlayParams.class);
        } catch (UnsupportedEncodingException e) {
			LogExt.printStackTrace(e);
            return null;
        }
	}

	synchronized public String getStoreId(PlayParams playParams) {
		String storeId = null;
		
		// Library items take catalogId, then purchasedId, and yield null if both are missing.
		// Other items take catalogId, falling back to id.
		if (playParams.isLibrary) {
			if (playParams.catalogId != null) {
				storeId = playParams.catalogId;
			} else if (playParams.purchasedId != null) {
				storeId = playParams.purchasedId;
			}
		} else {
			if (playParams.catalogId != null) {
				storeId = playParams.catalogId;
			} else {
				storeId = playParams.id;
			}
		}
		
		return storeId;
	}
	
	public boolean isAppleMusicURL(String urlStr) {
        Uri uri = Uri.parse(urlStr);
		String scheme = uri.getScheme();
		if (!APPLE_MUSIC_SCHEME.equals(scheme)) return false;
		return true;
	}
	
	synchronized public String toAppleMusicUrl(PlayParams param) {
		try {
			String playParamStr = gson.toJson(param);
			String query = Base64.encodeToString(playParamStr.getBytes("UTF-8"), Base64.NO_WRAP);
			String ret = APPLE_MUSIC_SCHEME + ":///" + query;
			return ret;
		} catch (UnsupportedEncodingException e) {
			LogExt.printStackTrace(e);
            return null;
		}
	}
}
