package jp.co.zenratix.neplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.zenratix.neplayer.adapter.callback.LoadUrlImageCallback;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.view.AsyncImageView;

/**
 * 画像の読み込み・縮小・保存
 */
public class ImageUtil {

	/**
	 * Decodes the image at uri, subsampled by a power of two while it stays at least reqWidth x
	 * reqHeight. Returns null when the stream can't be opened or decoded.
	 */
	public static Bitmap getBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= reqWidth
					&& options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (IOException | SecurityException | OutOfMemoryError e) {
			LogExt.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Scales src to width x height, or with keepAspect to the largest size that fits inside it.
	 * With recycleSource the source bitmap is recycled once the copy exists. Returns null when the
	 * copy can't be made.
	 */
	public static Bitmap resizeBitmap(Bitmap src, int width, int height, boolean keepAspect,
			boolean recycleSource, Bitmap.Config config) {
		int dstWidth = width;
		int dstHeight = height;
		if (keepAspect) {
			float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
			dstWidth = Math.max(1, Math.round(src.getWidth() * scale));
			dstHeight = Math.max(1, Math.round(src.getHeight() * scale));
		}
		Bitmap dst;
		try {
			Bitmap scaled = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
			// The result is always a new bitmap, even at the same size, so recycling it never
			// touches the source.
			if (scaled == src || scaled.getConfig() != config) {
				dst = scaled.copy(config, true);
				if (scaled != src) {
					scaled.recycle();
				}
			} else {
				dst = scaled;
			}
		} catch (OutOfMemoryError e) {
			LogExt.printStackTrace(e);
			return null;
		}
		if (recycleSource && dst != null && dst != src) {
			src.recycle();
		}
		return dst;
	}

	/**
	 * Writes bitmap to path in the given format; failures are only logged.
	 */
	public static void saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(format, quality, out);
		} catch (IOException e) {
			LogExt.printStackTrace(e);
		}
	}

	/**
	 * Shows the image at url center-cropped in imageView, with the placeholder until it has
	 * loaded. A null url shows only the placeholder. Images come from the memory cache of
	 * LoadUrlImageCallback when present, otherwise they are downloaded off the main thread; a
	 * download finishing after the view was given another url is dropped.
	 */
	public static void loadImageUrlCenterCrop(final String url, int placeholderResId, final ImageView imageView) {
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Drawable placeholder = ContextCompat.getDrawable(imageView.getContext(), placeholderResId);
		if (url == null) {
			imageView.setTag(null);
			imageView.setImageDrawable(placeholder);
			return;
		}
		final LoadUrlImageCallback callback = new LoadUrlImageCallback(imageView.getContext(), url, placeholder);
		if (imageView instanceof AsyncImageView) {
			((AsyncImageView) imageView).loadStart(callback);
			return;
		}
		imageView.setTag(url);
		if (!callback.isAsync()) {
			imageView.setImageDrawable(callback.getDrawable());
			return;
		}
		imageView.setImageDrawable(placeholder);
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				return callback.getDrawable();
			}

			@Override
			protected void onPostExecute(Drawable result) {
				if (result != null && url.equals(imageView.getTag())) {
					imageView.setImageDrawable(result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
