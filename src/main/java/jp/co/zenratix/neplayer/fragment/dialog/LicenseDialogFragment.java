/*
 * A dialog that shows bundled third-party license texts. makeUI switches the flipper to its
 * loading child and starts an AsyncTask that reads six asset files into fields on a background
 * thread. onPostExecute runs on the UI thread, copies those fields into six text views through
 * updateText, and flips to the license child. If loading throws, the loading view stays up.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class LicenseDialogFragment extends NPDialogFragment
{
	/**
	 * Child indexes in viewFlipperLicense; the layout's child order must match.
	 */
	public static final int VIEW_LOADING = 0;
	public static final int VIEW_LICENSE = 1;

	private ViewFlipper mViewFlipperLicense = null;

	private String string_ffmpeg = "";
	private String string_jaudiotagger = "";
	private String string_ksoap2_android = "";
	private String string_libusb = "";
	private String string_okhttp = "";
	private String string_okio = "";

	/**
	 * Reads an asset line by line, replaces form feeds with spaces and joins the lines with the
	 * line separator. On an IOException it returns whatever text was read before the failure.
	 */
	public static String getTextFromAssets(Resources res, String fileName, String charset)
	{
		String result = null;
		StringBuilder builder = new StringBuilder();
		AssetManager assets = res.getAssets();
		BufferedReader reader = null;
		try {
			InputStream is = assets.open(fileName);
			reader = new BufferedReader(new InputStreamReader(is));
			String lineSeparator = System.getProperty("line.separator");
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.replace('\f', ' ');
				builder.append(line);
				builder.append(lineSeparator);
			}
			// Removes the trailing separator character: with "\n", lines "a" and "b" become "a\nb"
			// rather than "a\nb\n".
			builder.deleteCharAt(builder.length() - 1);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		result = builder.toString();
		return result;
	}

	private void loading()
	{
		LicenseAsyncTask task = new LicenseAsyncTask();
		task.execute();
	}

	private class LicenseAsyncTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params)
		{
			try {
				// Runs off the UI thread; the fields are read only later in onPostExecute, after
				// this has returned.
				string_ffmpeg = getTextFromAssets(getResources(), "license/LICENSE_ffmpeg", "UTF-8");
				string_jaudiotagger = getTextFromAssets(getResources(), "license/LICENSE_jaudiotagger", "UTF-8");
				string_okhttp = getTextFromAssets(getResources(), "license/LICENSE_okhttp", "UTF-8");
				string_okio = getTextFromAssets(getResources(), "license/LICENSE_okio", "UTF-8");
				string_ksoap2_android = getTextFromAssets(getResources(), "license/LICENSE_ksoap2_android", "UTF-8");
				string_libusb = getTextFromAssets(getResources(), "license/LICENSE_libusb", "UTF-8");

				// Keeps the loading view up for at least an extra half second once all files are
				// read.
				Thread.sleep(500);
			} catch(Exception e) {
				// Any failure returns false, and onPostExecute then leaves the flipper on
				// VIEW_LOADING.
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				updateText();
				mViewFlipperLicense.setDisplayedChild(VIEW_LICENSE);
			}
		}
	}

	public static final LicenseDialogFragment newInstance()
	{
		LicenseDialogFragment f = new LicenseDialogFragment();
		return f;
	}

	@Override
	public String getFragmentTag()
	{
		return LicenseDialogFragment.class.getName();
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.fragment_dialog_license;
	}

	@Override
	protected void makeUI(View v)
	{
		super.makeUI(v);

		mViewFlipperLicense = (ViewFlipper) v.findViewById(R.id.viewFlipperLicense);
		// Shows the loading child before the task starts, so the user never sees empty license
		// views.
		mViewFlipperLicense.setDisplayedChild(VIEW_LOADING);

		loading();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	/**
	 * Text views 1 to 6 receive ffmpeg, jaudiotagger, okhttp, okio, ksoap2_android and libusb in
	 * that order. Adding a license needs a field, a load line and a matching text view.
	 */
	public void updateText()
	{
		View view = getView().findViewById(R.id.scrollViewLicense);
		if (view == null)
			return;

		TextView textViewLicense = null;

		textViewLicense = (TextView) view.findViewById(R.id.textViewLicense1);
		if (textViewLicense != null) {
			textViewLicense.setText(string_ffmpeg);
		}

		textViewLicense = (TextView) view.findViewById(R.id.textViewLicense2);
		if (textViewLicense != null) {
			textViewLicense.setText(string_jaudiotagger);
		}

		textViewLicense = (TextView) view.findViewById(R.id.textViewLicense3);
		if (textViewLicense != null) {
			textViewLicense.setText(string_okhttp);
		}

		textViewLicense = (TextView) view.findViewById(R.id.textViewLicense4);
		if (textViewLicense != null) {
			textViewLicense.setText(string_okio);
		}

		textViewLicense = (TextView) view.findViewById(R.id.textViewLicense5);
		if (textViewLicense != null) {
			textViewLicense.setText(string_ksoap2_android);
		}

		textViewLicense = (TextView) view.findViewById(R.id.textViewLicense6);
		if (textViewLicense != null) {
			textViewLicense.setText(string_libusb);
		}
	}
}
