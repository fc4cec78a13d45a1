/*
 * Lets the user pick one of several demo music files, checks whether it can be played and whether
 * it is already on disk, and then downloads it with a progress dialog. onCreate builds the item
 * list for the current product variation, fills the rows and attaches one shared click listener. A
 * click records the row index in mLastSelectedItem and runs downloadItem, which either shows an
 * alert or asks for confirmation. The confirmation result comes back through
 * onResultDialogFragment, which calls doDownload for the recorded index. Download state is saved
 * in onSaveInstanceState and resumed in onCreate, and row colours are refreshed on resume and when
 * the USB DAC changes.
 */
package jp.co.zenratix.neplayer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.DownloadProgressDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.LimitedDialogFragment;
import jp.co.zenratix.neplayer.util.FileDownloadHelper;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer_ver2.R;

public class DemoDownloadActivity extends AppBaseActivity {

	public static final String INTENT_TAG_CURRENT_TAB = "IntentTag:CurrentTab";
	public static final String INTENT_TAG_FRAGMENT_TAG = "IntentTag:FragmentTag";

	// ///////////////////////////////////////////////////////////////////////////////
	// Private variables
	// ///////////////////////////////////////////////////////////////////////////////
	private TextView textViewFileNameAAC;
	private TextView textViewFileNameFLAC24_48;
	private TextView textViewFileNameFLAC24_192;
	private TextView textViewFileNameFLAC24_384;
	private TextView textViewFileNameDSD1_5_8;
	private TextView textViewFileNameFLAC24_96;
	private TextView textViewFileSizeAAC;
	private TextView textViewFileSizeFLAC24_48;
	private TextView textViewFileSizeFLAC24_192;
	private TextView textViewFileSizeFLAC24_384;
	private TextView textViewFileSizeDSD1_5_8;
	private TextView textViewFileSizeFLAC24_96;

	private ConnectivityManager mConnectivityManager;
	private MyFileDownloadHelper mFileDownloadHelper = null;
	private List<NeDemoItem> mDemoItems;
	/**
	 * Minus one means no row has been clicked yet, and onResultDialogFragment starts no download
	 * in that case. Otherwise it is an index into mDemoItems that the click listener sets before
	 * it opens any dialog.
	 */
	private int mLastSelectedItem = -1;
	/**
	 * Every item URL in the default list is built by appending a file path to this base, so any
	 * value given through the system property must end with a slash, as the default does.
	 */
	private static final String DEMO_URL = System.getProperty("neplayer.demo.url", "https://www.demo-vendor.example/music/when/");

	public final static int REQUEST_CODE_ALERT = 101;
	public final static int REQUEST_CODE_CONFIRM = 102;
	public final static int REQUEST_CODE_PROGRESS = 103;
	public final static int REQUEST_CODE_LIMIT = 104;

	// ///////////////////////////////////////////////////////////////////////////////
	// Public methods
	// ///////////////////////////////////////////////////////////////////////////////
	public void doDownload(NeDemoItem item) {
		// The helper keeps the item before the transfer starts, so it always holds the item of the
		// most recent doDownload call.
		mFileDownloadHelper.setDemoItem(item);

		File target = NePlayerUtil.getDownloadFolder(this);
		// If no download folder can be found, nothing is started and no progress dialog appears.
		if (target != null) {
			File targetFile = new File(target, item.getFileName());
			if (!target.exists()) {
				target.mkdirs();
			}

			// A leftover file is deleted first. downloadItem only skips the download when the size
			// matches exactly, so a file that reaches this point is partial or out of date.
			if (targetFile.exists()) {
				targetFile.delete();
			}
			mFileDownloadHelper.start(this, item.getDownloadURL(), null, "/.demo/" + item.getFileName(), item.getDisplayName());
			DownloadProgressDialogFragment fragment = DownloadProgressDialogFragment.newInstance();
			// 103 is the same value as REQUEST_CODE_PROGRESS. onResultDialogFragment has no case
			// for it, so any result from this dialog goes to the superclass.
			fragment.showDialogIfNeeds(getSupportFragmentManager(), null, 103);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Private methods
	// ///////////////////////////////////////////////////////////////////////////////
	private void downloadItem(NeDemoItem item) {
		// 再生可能かチェック
		Context applicationContext = getApplicationContext();
		// The third argument is 8 for 1-bit items and 1 for all others, the same values
		// updateDemoDownload uses for those rows. If the check fails, the limit dialog is shown,
		// and its OK button opens PurchaseActivity.
		if (!NePlayerUtil.canPlaySamplingRate(applicationContext, item.getSamplingRate(), item.getBitCount(), item.getBitCount() == 1 ? 8 : 1, NePlayerUtil.CanPlayOption.forcePlay())) {
			LimitedDialogFragment fragment = LimitedDialogFragment.newInstance();
			fragment.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_LIMIT);
			return;
		}

		// ファイルが既に存在するか
		File target = NePlayerUtil.getDownloadFolder(this);
		File targetFile = new File(target, item.getFileName());
		// A file counts as already downloaded only when its length equals the stored byte count.
		// For example, a 7457993-byte file matches the first item of the six-item list, while a
		// 4000000-byte file left by a broken transfer goes on to a new download.
		if (targetFile.exists() && item.getFileSize() == targetFile.length()) {
			CommonAlertDialogFragment alert = CommonAlertDialogFragment.newInstance(getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD_ALREADY));
			alert.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_ALERT);
			return;
		}

		// ネットワークに接続されているかチェック
		boolean isConnected = false;
		boolean isWiFi = false;
		// There are three outcomes. With no connected network an alert is shown and nothing is
		// downloaded. On Wi-Fi the plain confirmation is shown. On any other connected type a
		// different confirmation text is shown. Both confirmations use REQUEST_CODE_CONFIRM, so OK
		// on either one leads to doDownload.
		NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			isConnected = true;
			int type = activeNetwork.getType();
			if (type == ConnectivityManager.TYPE_WIFI) {
				isWiFi = true;
			}
		}
		if (!isConnected) {
			CommonAlertDialogFragment alert = CommonAlertDialogFragment.newInstance(getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD_FAILED));
			alert.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_ALERT);
		} else if (isWiFi) {
			CommonConfirmDialogFragment confirm = CommonConfirmDialogFragment.newInstance(getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD));
			confirm.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_CONFIRM);
		} else {
			CommonConfirmDialogFragment confirm = CommonConfirmDialogFragment.newInstance(getString(R.string.IDS_LBL_DIALOG_DEMO_WIFI_DOWNLOAD));
			confirm.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_CONFIRM);
		}
	}

	/**
	 * The index set for each row must match the order of mDemoItems built in onCreate. For
	 * example, the DSD row sets 4, the fifth entry in both lists.
	 */
	private final View.OnClickListener listenerClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.frameLayoutDemoSongAAC:
					mLastSelectedItem = 0;
					downloadItem(mDemoItems.get(mLastSelectedItem));		
					break;
				case R.id.frameLayoutDemoSongFLAC24_48:
					mLastSelectedItem = 1;
					downloadItem(mDemoItems.get(mLastSelectedItem));		
					break;
				case R.id.frameLayoutDemoSongFLAC24_192:
					mLastSelectedItem = 2;
					downloadItem(mDemoItems.get(mLastSelectedItem));		
					break;
				case R.id.frameLayoutDemoSongFLAC24_384:
					mLastSelectedItem = 3;
					downloadItem(mDemoItems.get(mLastSelectedItem));		
					break;
				case R.id.frameLayoutDemoSongDSD1_5_8:
					mLastSelectedItem = 4;
					downloadItem(mDemoItems.get(mLastSelectedItem));		
					break;
				// This case can only run when the six-item list exists, because the listener is
				// attached to this row only inside the matching variation branch in onCreate.
				case R.id.frameLayoutDemoSongFLAC24_96:
					mLastSelectedItem = 5;
					downloadItem(mDemoItems.get(mLastSelectedItem));		
					break;
				// This row does not download anything. It opens the URL from the string resource
				// in an external viewer.
				case R.id.frameLayoutRadius:
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.IDS_LBL_ABOUTS_SECTION_URL)));
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_demo_download);

		// For this variation the screen swaps the jacket and artist images, shows the extra 96 kHz
		// row and its song info block, and hides the default info, the description and the second
		// artist. It then builds a six-item list with fixed URLs.
		if ("ASUS".equals(ProductDefine.getVariation())) {

			ImageView imageViewJacket = (ImageView) findViewById(R.id.imageViewJacket);
			imageViewJacket.setImageResource(R.drawable.sunao_goko_jacket);

			ImageView imageViewArtist = (ImageView) findViewById(R.id.imageViewArtist);
			imageViewArtist.setImageResource(R.drawable.sunao_goko);

			LinearLayout LinearLayoutDemoSongFLAC24_96 = (LinearLayout) findViewById(R.id.frameLayoutDemoSongFLAC24_96);
			LinearLayoutDemoSongFLAC24_96.setVisibility(View.VISIBLE);

			LinearLayout layoutSongInfo = (LinearLayout) findViewById(R.id.layoutSongInfoGoko);
			layoutSongInfo.setVisibility(View.VISIBLE);
			
			LinearLayout layoutSongInfo2 = (LinearLayout) findViewById(R.id.layoutSongInfo);
			layoutSongInfo2.setVisibility(View.GONE);
			
			TextView textViewSongTitle = (TextView) findViewById(R.id.textViewSongTitle);
			textViewSongTitle.setText(R.string.IDS_LBL_DEMO_ALBUM_GOKO);
			
			TextView textViewDemoArtistName = (TextView) findViewById(R.id.textViewDemoArtistName);
			textViewDemoArtistName.setText(R.string.IDS_LBL_DEMO_ARTIST_GOKO);
			
			TextView textViewDemoDescription = (TextView) findViewById(R.id.textViewDemoDescription);
			textViewDemoDescription.setVisibility(View.GONE);
			
			TextView textViewArtistName1 = (TextView) findViewById(R.id.textViewArtistName1);
			textViewArtistName1.setText(R.string.IDS_LBL_DEMO_ROW_ARTIST_NAME_GOKO);
			
			TextView textViewCopyright = (TextView) findViewById(R.id.textViewCopyright);
			textViewCopyright.setVisibility(View.VISIBLE);
			
			TextView textViewMusicalInstrument1 = (TextView) findViewById(R.id.textViewMusicalInstrument1);
			textViewMusicalInstrument1.setText(R.string.IDS_LBL_DEMO_ROW_ARTIST_INST_GOKO);
			
			TextView textViewArtistDescription1 = (TextView) findViewById(R.id.textViewArtistDescription1);
			textViewArtistDescription1.setText(R.string.IDS_LBL_DEMO_ROW_ARTIST_DESCRIPTION_GOKO);
	
			LinearLayout layoutArtist2 = (LinearLayout) findViewById(R.id.layoutArtist2);
			layoutArtist2.setVisibility(View.GONE);
	
			TextView textViewArtistDescription2 = (TextView) findViewById(R.id.textViewArtistDescription2);
			textViewArtistDescription2.setVisibility(View.GONE);

			mDemoItems = Arrays.asList(new NeDemoItem[] {
					new NeDemoItem(getString(R.string.IDS_LBL_DEMO_MUSIC_AAC), "7.4MB", "401610CB-6B92-4267-9F3A-50A1A3596971.m4a", 7457993, 44100, 16, "https://s3.us-west-1.wasabisys.com/sample-bucket/44k16b.m4a"),
					new NeDemoItem(getString(R.string.IDS_LBL_DEMO_MUSIC_24BIT_48KHZ), "35.8MB", "E1B27F54-FE1C-4FCE-A477-4CD3BB8ED24C.flac", 35855034, 48000, 24, "https://s3.us-west-1.wasabisys.com/sample-bucket/48k24b.flac"),
					new NeDemoItem(getString(R.string.IDS_LBL_DEMO_MUSIC_24BIT_192KHZ), "164.4MB", "2B4E3FC4-D6D4-4D4A-A67D-C2960A90E9E0.flac", 164483217, 192000, 24, "https://s3.us-west-1.wasabisys.com/sample-bucket/192k24b.flac"),
					new NeDemoItem(getString(R.string.IDS_LBL_DEMO_MUSIC_24BIT_384KHZ), "323.8MB", "9928EA83-11DA-454C-BC17-3F607E5B31CB.flac", 323854131, 384000, 24, "https://s3.us-west-1.wasabisys.com/sample-bucket/384k24b.flac"),
					new NeDemoItem(getString(R.string.IDS_LBL_DEMO_MUSIC_1BIT_2_8MHZ), "127.8MB", "09D20B02-30EA-4CD9-AE79-F74DCA02B85F.dsf", 127804489, 2822400, 1, "https://s3.us-west-1.wasabisys.com/sample-bucket/DSD28M-1bit.dsf"),
					new NeDemoItem(getString(R.string.IDS_LBL_DEMO_MUSIC_24BIT_96KHZ), "70.9MB", "78214231-B83A-4A72-8881-1EF9CD1F8079.flac", 70915470, 96000, 24, "https://s3.us-west-1.wasabisys.com/sample-bucket/96k24b.flac")
			});
					
		} else {
			
			// The default list has five items that use DEMO_URL. Its DSD item has a sampling rate
			// of 5644800, while the other list uses 2822400, so the check at index 4 in
			// updateDemoDownload changes with the variation.
			mDemoItems = Arrays.asList(new NeDemoItem[] {
					new NeDemoItem(getString(R.string.IDS_LBL_DEMO_MUSIC_AAC), "6.5MB", "D878547D-3D17-408F-A0F4-1D2B6822A46B.m4a", 6524434, 44100, 16, DEMO_URL + "44.1_16.m4a"),
					new NeDemoItem(getString(R.string.IDS_LBL_DEMO_MUSIC_24BIT_48KHZ), "43.7MB", "367C1E1A-F5B7-4A10-AFC2-36324F2341D6.flac", 43649596, 48000, 24, DEMO_URL + "48_24.flac"),
					new NeDemoItem(getString(R.string.IDS_LBL_DEMO_MUSIC_24BIT_192KHZ), "129.1MB", "9DAFE523-4883-4074-968E-7DB35C2EECDE.flac", 129145973, 192000, 24, DEMO_URL + "192_24.flac"),
					new NeDemoItem(getString(R.string.IDS_LBL_DEMO_MUSIC_24BIT_384KHZ), "238.6MB", "4ECB61FE-23FC-4C5F-96EB-F9818F681A56.flac", 238260839, 384000, 24, DEMO_URL + "and/384_24.flac"),
					new NeDemoItem(getString(R.string.IDS_LBL_DEMO_MUSIC_1BIT_5_8MHZ), "249.4MB", "1C58CBD7-8F96-474E-9EA8-6CE8A966311B.dsf", 249422113, 5644800, 1, DEMO_URL + "5.6_1.dsf")
			});
		}

		// The Handler is created on the UI thread here, so it is bound to that thread's looper.
		// The listener below uses the fragment manager and shows dialogs.
		mFileDownloadHelper = new MyFileDownloadHelper(new FileDownloadHelper.FileDownloadListener() {
			@Override
			public void onCompleted(int result, final File downloadFile) {
				// The progress dialog is looked up by tag rather than kept in a field, so the
				// dialog shown after a restore is still found. dismissAllowingStateLoss avoids an
				// exception if the download ends after the state has been saved.
				DownloadProgressDialogFragment progressFragment = (DownloadProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(DownloadProgressDialogFragment.TAG);
				if (progressFragment != null) {
					progressFragment.dismissAllowingStateLoss();
				}

				// 0: completed, 3: not enough storage, otherwise: failed
				String message = null;
				// Result 0 shows the finished message and asks for a media scan of the folder that
				// holds the file. Result 3 shows the storage message. Any other value falls to the
				// default failure text.
				switch (result) {
					case 0:
						message = getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD_FINISHED);
						((NePlayerApplication) getApplication()).requestMediaScan(new String[] { downloadFile.getParent() });
						break;
					default:
						message = getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD_FAILED);
						break;
					case 3:
						message = getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD_FAILED_STORAGE);
						break;
				}
				CommonAlertDialogFragment alert = CommonAlertDialogFragment.newInstance(message);
				alert.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_ALERT);
			}

			@Override
			public void onProgress(long now, long max) {
				DownloadProgressDialogFragment progressFragment = (DownloadProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(DownloadProgressDialogFragment.TAG);
				if (progressFragment != null) {
					// The progress is converted to a whole percentage using double division. For
					// example, now 50000000 with max 200000000 gives 0.25 times 100, which is 25.
					progressFragment.setProgress((int) ((double) now / (double) max * 100));
				}
			}

		}, new Handler());

		mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// 説明文にアプリ名を設定
		TextView tv = (TextView) findViewById(R.id.textViewDescription1);
		// The app name is filled into the format string. The variation selects which description
		// template is used.
		tv.setText(String.format(Locale.getDefault(), getString("ASUS".equals(ProductDefine.getVariation()) ? R.string.IDS_LBL_DEMO_MESSAGE1_2 : R.string.IDS_LBL_DEMO_MESSAGE1), NePlayerUtil.getAppName(getApplicationContext())));
		((TextView) findViewById(R.id.textViewDescription4)).setText(String.format(Locale.getDefault(), getString(R.string.IDS_LBL_DEMO_MESSAGE4), NePlayerUtil.getAppName(getApplicationContext())));

		//------------------------------------------------------------
		// ファイルリスト表示の構築
		//------------------------------------------------------------
		ViewGroup frameLayoutRadius = (ViewGroup) findViewById(R.id.frameLayoutRadius);
		ViewGroup frameLayoutDemoSongAAC = (ViewGroup) findViewById(R.id.frameLayoutDemoSongAAC);
		ViewGroup frameLayoutDemoSongFLAC24_48 = (ViewGroup) findViewById(R.id.frameLayoutDemoSongFLAC24_48);
		ViewGroup frameLayoutDemoSongFLAC24_192 = (ViewGroup) findViewById(R.id.frameLayoutDemoSongFLAC24_192);
		ViewGroup frameLayoutDemoSongFLAC24_384 = (ViewGroup) findViewById(R.id.frameLayoutDemoSongFLAC24_384);
		ViewGroup frameLayoutDemoSongDSD1_5_8 = (ViewGroup) findViewById(R.id.frameLayoutDemoSongDSD1_5_8);

		TextView textViewTitle1 = (TextView) findViewById(R.id.textViewTitle1);
		textViewTitle1.setText("ASUS".equals(ProductDefine.getVariation()) ? R.string.IDS_LBL_DEMO_ROW_START2 : R.string.IDS_LBL_DEMO_ROW_START);

		textViewFileNameAAC = (TextView) findViewById(R.id.textViewFileNameAAC);
		textViewFileNameFLAC24_48 = (TextView) findViewById(R.id.textViewFileNameFLAC24_48);
		textViewFileNameFLAC24_192 = (TextView) findViewById(R.id.textViewFileNameFLAC24_192);
		textViewFileNameFLAC24_384 = (TextView) findViewById(R.id.textViewFileNameFLAC24_384);
		textViewFileNameDSD1_5_8 = (TextView) findViewById(R.id.textViewFileNameDSD1_5_8);

		textViewFileSizeAAC = (TextView) findViewById(R.id.textViewFileSizeAAC);
		textViewFileSizeFLAC24_48 = (TextView) findViewById(R.id.textViewFileSizeFLAC24_48);
		textViewFileSizeFLAC24_192 = (TextView) findViewById(R.id.textViewFileSizeFLAC24_192);
		textViewFileSizeFLAC24_384 = (TextView) findViewById(R.id.textViewFileSizeFLAC24_384);
		textViewFileSizeDSD1_5_8 = (TextView) findViewById(R.id.textViewFileSizeDSD1_5_8);

		// Rows 0 to 4 always read the first five list entries, so both lists must keep the same
		// order of formats.
		textViewFileNameAAC.setText(mDemoItems.get(0).getDisplayName());
		textViewFileSizeAAC.setText(mDemoItems.get(0).getDisplaySize());

		textViewFileNameFLAC24_48.setText(mDemoItems.get(1).getDisplayName());
		textViewFileSizeFLAC24_48.setText(mDemoItems.get(1).getDisplaySize());

		textViewFileNameFLAC24_192.setText(mDemoItems.get(2).getDisplayName());
		textViewFileSizeFLAC24_192.setText(mDemoItems.get(2).getDisplaySize());

		textViewFileNameFLAC24_384.setText(mDemoItems.get(3).getDisplayName());
		textViewFileSizeFLAC24_384.setText(mDemoItems.get(3).getDisplaySize());

		textViewFileNameDSD1_5_8.setText(mDemoItems.get(4).getDisplayName());
		textViewFileSizeDSD1_5_8.setText(mDemoItems.get(4).getDisplaySize());

		frameLayoutRadius.setOnClickListener(listenerClicked);
		frameLayoutDemoSongAAC.setOnClickListener(listenerClicked);
		frameLayoutDemoSongFLAC24_48.setOnClickListener(listenerClicked);
		frameLayoutDemoSongFLAC24_192.setOnClickListener(listenerClicked);
		frameLayoutDemoSongFLAC24_384.setOnClickListener(listenerClicked);
		frameLayoutDemoSongDSD1_5_8.setOnClickListener(listenerClicked);

		// The 96 kHz text views are only assigned here. Every later use of them, in
		// updateDemoDownload, checks the same variation condition first.
		if ("ASUS".equals(ProductDefine.getVariation())) {
			ViewGroup frameLayoutDemoSongFLAC24_96 = (ViewGroup) findViewById(R.id.frameLayoutDemoSongFLAC24_96);

			textViewFileNameFLAC24_96 = (TextView) findViewById(R.id.textViewFileNameFLAC24_96);
			textViewFileSizeFLAC24_96 = (TextView) findViewById(R.id.textViewFileSizeFLAC24_96);

			textViewFileNameFLAC24_96.setText(mDemoItems.get(5).getDisplayName());
			textViewFileSizeFLAC24_96.setText(mDemoItems.get(5).getDisplaySize());

			frameLayoutDemoSongFLAC24_96.setOnClickListener(listenerClicked);
		}

		// This pairs with onSaveInstanceState under the same key. A download that was running when
		// the activity was recreated is handed back to the new helper instance.
		if (savedInstanceState != null) {
			FileDownloadHelper.DownloadData savedData = savedInstanceState.getParcelable("mDownloadData");
			if (savedData != null) {
				mFileDownloadHelper.resume(this, savedData);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		((NePlayerApplication) getApplication()).sendScreenView(this, "デモ曲ダウンロード");

		// Playability can change while the screen is away, so the row colours are refreshed each
		// time it comes back.
		updateDemoDownload();
	}

	/**
	 * Each row name is coloured by whether the current output can play its format: the normal
	 * colour if it can, the disabled colour if not. The AAC row is never recoloured. The formats
	 * are passed to the same check that downloadItem uses to block a download.
	 */
	private void updateDemoDownload() {
		if (NePlayerUtil.canPlaySamplingRate(getApplicationContext(), 48000, 24, 1, NePlayerUtil.CanPlayOption.forcePlay())) {
			textViewFileNameFLAC24_48.setTextColor(getResources().getColor(R.color.text_info_value));
		} else {
			textViewFileNameFLAC24_48.setTextColor(getResources().getColor(R.color.disable_text));
		}
		if (NePlayerUtil.canPlaySamplingRate(getApplicationContext(), 192000, 24, 1, NePlayerUtil.CanPlayOption.forcePlay())) {
			textViewFileNameFLAC24_192.setTextColor(getResources().getColor(R.color.text_info_value));
		} else {
			textViewFileNameFLAC24_192.setTextColor(getResources().getColor(R.color.disable_text));
		}
		if (NePlayerUtil.canPlaySamplingRate(getApplicationContext(), 384000, 24, 1, NePlayerUtil.CanPlayOption.forcePlay())) {
			textViewFileNameFLAC24_384.setTextColor(getResources().getColor(R.color.text_info_value));
		} else {
			textViewFileNameFLAC24_384.setTextColor(getResources().getColor(R.color.disable_text));
		}

		// The DSD rate is read from the list instead of being written here, because it differs
		// between the two lists.
		if (NePlayerUtil.canPlaySamplingRate(getApplicationContext(), mDemoItems.get(4).getSamplingRate(), 1, 8, NePlayerUtil.CanPlayOption.forcePlay())) {
			textViewFileNameDSD1_5_8.setTextColor(getResources().getColor(R.color.text_info_value));
		} else {
			textViewFileNameDSD1_5_8.setTextColor(getResources().getColor(R.color.disable_text));
		}

		if ("ASUS".equals(ProductDefine.getVariation())) {
			if (NePlayerUtil.canPlaySamplingRate(getApplicationContext(), 96000, 24, 1, NePlayerUtil.CanPlayOption.forcePlay())) {
				textViewFileNameFLAC24_96.setTextColor(getResources().getColor(R.color.text_info_value));
			} else {
				textViewFileNameFLAC24_96.setTextColor(getResources().getColor(R.color.disable_text));
			}
		}

	}

	@Override
	protected void onChangeUSBDac() {
		super.onChangeUSBDac();
		// The set of playable formats depends on the connected DAC, so the colours are recomputed
		// when it changes.
		updateDemoDownload();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		FileDownloadHelper.DownloadData data = mFileDownloadHelper.getDownloadData();
		if (data != null) {
			// A null value is written explicitly when no download is active, so a restore reads
			// null and does not call resume.
			outState.putParcelable("mDownloadData", data);
		} else {
			outState.putParcelable("mDownloadData", null);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Public methods for DialogFragment
	// ///////////////////////////////////////////////////////////////////////////////
	@Override
	public void onResultDialogFragment(CustomDialogFragment fragment, String tag, Bundle args, int which, Object extra) {

		// The dialog is routed by the request code it was shown with, not by its tag.
		switch (fragment.getTargetRequestCode()) {
			case REQUEST_CODE_ALERT:
				break;
			case REQUEST_CODE_CONFIRM:
				// 3: positive button
				if (which == CustomDialogFragment.OK) {
					if (mLastSelectedItem >= 0) {
						// The item is taken from the index the click stored. If no row has been
						// clicked, it is still minus one and nothing starts.
						doDownload(mDemoItems.get(mLastSelectedItem));					
					}
				}
				break;
			case REQUEST_CODE_LIMIT:
				// OK on the limit dialog opens the purchase screen. Any other button just closes
				// it.
				if (which == CustomDialogFragment.OK) {
					Intent intent = new Intent(this, PurchaseActivity.class);
					startActivity(intent);
				}
				break;
			default:
				super.onResultDialogFragment(fragment, tag, args, which, extra);
				break;
		}
	}

	@Override
	protected boolean isShowStorageButton() {
		// The storage button is turned off for this screen.
		return false;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Nested classes
	// ///////////////////////////////////////////////////////////////////////////////
	public static class MyFileDownloadHelper extends FileDownloadHelper {

		private NeDemoItem mDemoItem = null;

		public MyFileDownloadHelper(FileDownloadListener listener, Handler handler) {
			super(listener, handler);
		}

		public NeDemoItem getDemoItem() {
			return mDemoItem;
		}

		public void setDemoItem(NeDemoItem item) {
			mDemoItem = item;
		}
	}

	/**
	 * Holds one row's data. It is filled only through the constructor and never changed
	 * afterwards.
	 */
	public static class NeDemoItem {
		// アイテム情報
		private String mDisplayName;
		/**
		 * Shown to the user as it is. It is separate from mFileSize, which is the exact byte count
		 * that downloadItem compares with the file length on disk.
		 */
		private String mDisplaySize;
		/**
		 * Name the file is stored under in the download folder. doDownload also uses it for the
		 * path it passes to the helper.
		 */
		private String mFileName;
		private long mFileSize;
		private int mSamplingRate;
		/**
		 * A value of 1 marks a DSD item, which downloadItem uses to choose the third argument of
		 * the playback check.
		 */
		private int mBitCount;
		private String mDownloadURL;

		public NeDemoItem(String displayName, String displaySize, String fileName, long fileSize, int samplingRate, int bitCount, String url) {
			this.mDisplayName = displayName;
			this.mDisplaySize = displaySize;
			this.mFileName = fileName;
			this.mFileSize = fileSize;
			this.mSamplingRate = samplingRate;
			this.mBitCount = bitCount;
			this.mDownloadURL = url;
		}

		public int getBitCount() {
			return mBitCount;
		}

		public String getDisplayName() {
			return mDisplayName;
		}

		public String getDisplaySize() {
			return mDisplaySize;
		}

		public String getDownloadURL() {
			return mDownloadURL;
		}

		public String getFileName() {
			return mFileName;
		}

		public long getFileSize() {
			return mFileSize;
		}

		public int getSamplingRate() {
			return mSamplingRate;
		}
	}

}
