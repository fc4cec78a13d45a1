/*
 * Gives every screen a shared base that connects to the music playback service, keeps the
 * action-bar menu in step with playback and the current tab, reacts to USB, storage-mount and
 * store-download broadcasts, and runs the DAC firmware version check and update. A
 * MediaBrowserHelper subclass connects in onStart and disconnects in onStop. Its callbacks cache
 * the current track and the playing flag, then call empty protected hooks that subclasses can
 * override. Broadcast receivers are created and registered in onResume and unregistered in
 * onPause, so onPause relies on onResume having run first. Version and update results are shown by
 * finding the UpdateDialogFragment by tag, and nothing happens when that dialog is not showing.
 */
package jp.co.zenratix.neplayer;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import jp.co.zenratix.neplayer.applemusic.AppleUtils;
import jp.co.zenratix.neplayer.applemusic.activity.AppleSignoutActivity;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.device.ConnectedDevice;
import jp.co.zenratix.neplayer.device.ConnectedDeviceManager;
import jp.co.zenratix.neplayer.device.OnCheckVersionListener;
import jp.co.zenratix.neplayer.device.OnUpdateEventListener;
import jp.co.zenratix.neplayer.device.RadiusDacInfo;
import jp.co.zenratix.neplayer.fragment.LibraryFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.OnUpdateListener;
import jp.co.zenratix.neplayer.fragment.dialog.ConnectedDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.ImportSettingsDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.LicenseDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.PrivacyPolicyDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.UnconnectedDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.UpdateDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.VersionDialogFragment;
import jp.co.zenratix.neplayer.mora.EOnkyoSigninActivity;
import jp.co.zenratix.neplayer.mora.MoraSigninActivity;
import jp.co.zenratix.neplayer.mora.OtotoySigninActivity;
import jp.co.zenratix.neplayer.music.MediaBrowserHelper;
import jp.co.zenratix.neplayer.music.MusicPlayInfo;
import jp.co.zenratix.neplayer.music.MusicService3;
import jp.co.zenratix.neplayer.quick.QuickSettingListFragment;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.spotify.view.activity.SpotifySignoutActivity;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.DeviceVersionInfo;
import jp.co.zenratix.neplayer.util.FarmwareVersion;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.RadiusUsbAudioProvider;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.player.NeUsbDeviceUtil;

public class AppBaseActivity extends androidx.fragment.app.FragmentActivity implements CustomDialogFragment.CallbackEvent, OnUpdateListener
{
    /**
     * Connects this activity to MusicService3 and copies the session's state into mIsPlaying and
     * mMusic before passing the controller to the subclass hook.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper
    {
        private MediaBrowserConnection(Context context)
        {
            super(context, jp.co.zenratix.neplayer.music.MusicService3.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat mediaController)
        {
            // The playback state is read once at connect time; later changes arrive through
            // MediaBrowserListener.onPlaybackStateChanged. A null state counts as not playing.
            PlaybackStateCompat state = mediaController.getPlaybackState();
            if (state != null)
            {
                mIsPlaying = state.getState() == PlaybackStateCompat.STATE_PLAYING;
            }
            else
            {
                mIsPlaying = false;
            }
            mMusic = mMediaBrowserHelper.getCurrentMusic();
            // Rebuilds the options menu so onCreateOptionsMenu and tabTitleChanged run again with
            // the track just fetched.
            invalidateOptionsMenu();
            // The subclass hook runs last, so it already sees the updated mMusic and mIsPlaying.
            AppBaseActivity.this.onServiceConnected(mediaController);
        }

        @Override
        protected void onDisconnected()
        {
            super.onDisconnected();
            // With mMusic cleared, the play action in onOptionsItemSelected opens nothing until
            // the next connect; mIsPlaying keeps its last value.
            mMusic = null;
            invalidateOptionsMenu();
            AppBaseActivity.this.onServiceDisconnected();
        }
    }

    /**
     * Registered in onCreate; it forwards session callbacks to the activity's protected hooks, and
     * only the playing flag and the device-name extras are handled here.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback
    {
        @Override
        public void onExtrasChanged(Bundle extras)
        {
            if (extras == null)
            {
                return;
            }

            // Extras without a command name, or with any command other than the device-name
            // update, are ignored.
            String command = extras.getString("jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_COMMAND_NAME");
            if (command == null)
            {
                return;
            }
            if ("jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_COMMAND_UPDATE_DEVICE_NAME".equals(command))
            {
                // Music Play Status
                Bundle bundle = extras.getBundle("jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_MUSIC_PLAY_INFO");
                if (bundle == null)
                {
                    return;
                }
                // The MusicPlayInfo travels inside a nested bundle under the key "key". A missing
                // bundle or a missing value ends the call without notifying the hook.
                MusicPlayInfo info = bundle.getParcelable("key");
                if(info == null)
                {
                    return;
                }
                onMusicPlayInfoChanged(info);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata)
        {
            AppBaseActivity.this.onMetadataChanged(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state)
        {
            // The flag is set before the hook is called, so isPlaying() already gives the new
            // value inside onPlaybackStateChanged overrides.
            mIsPlaying = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
            AppBaseActivity.this.onPlaybackStateChanged(state);
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue)
        {
            super.onQueueChanged(queue);
        }

        @Override
        public void onSessionDestroyed()
        {
            super.onSessionDestroyed();
        }
    }

    /**
     * Called on the main thread for storage mount and unmount; the work is handed to MediaTask so
     * that the delay below does not block the UI.
     */
    private class MediaBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            new MediaTask(intent.getAction()).execute();
        }
    }

    /**
     * Waits on a background thread, then on the UI thread reports the mount state and asks the
     * application to rescan every supported storage location.
     */
    private class MediaTask extends AsyncTask<Void, Void, Void>
    {
        private final String action;

        public MediaTask(String action)
        {
            super();
            this.action = action;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // One-second pause before onPostExecute. Only the background thread waits.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // An interrupt only logs; onPostExecute still runs and the scan is still
                // requested.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Only ACTION_MEDIA_MOUNTED gives true; ACTION_MEDIA_UNMOUNTED, the other action in
            // the filter, gives false.
            boolean showStorageButton = action.equals(Intent.ACTION_MEDIA_MOUNTED);
            AppBaseActivity.this.onChangeStorageMountState(showStorageButton);

            // scan
            NePlayerApplication application = (NePlayerApplication) getApplication();
            String[] list = application.getSupportedList();
            // One path per supported entry, in the same order. For example, two supported entries
            // give a two-element array that is sent in a single scan request.
            String[] scanFolder = new String[list.length];
            for (int i = 0; i < list.length; i++)
            {
                scanFolder[i] = application.getStoragePath(list[i]);
            }
            application.requestMediaScan(scanFolder);
        }
    }

    /**
     * Turns download error broadcasts into a short toast whose text depends on the error code.
     */
    private final class MoraBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, android.content.Intent intent)
        {
            final String action = intent.getAction();
            if ("jp.co.zenratix.neplayer.mora.MoraDownloadService.ACTION_MORA_DOWNLOAD_ERROR".equals(action))
            {
                String message = "";
                int errorcode = 0;
                // A missing extra reads as 0, which falls to the default branch and shows the
                // storage-failure text.
                errorcode = intent.getIntExtra("EXTRA_ERRORCODE", 0);

                switch (errorcode)
                {
                case 5:
                    message = context.getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD_FAILED);
                    break;
                // Code 7 leaves the message empty, so no toast is shown for it.
                case 7:
                    break;
                default:
                    message = context.getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD_FAILED_STORAGE);
                    break;
                }

                if (message.isEmpty() == false)
                {
                    final String f_msg = message;
                    // Posted to the UI thread because Toast must be created on a thread with a
                    // Looper.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(context, f_msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Keeps the cached DAC detection in step with USB attach and detach, and may show the
     * connection dialog for a recognised DAC.
     */
    private class MyUsbBroadCastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // USB_STATE is in the filter, but this branch does nothing with it.
            if (intent.getAction().equals("android.hardware.usb.action.USB_STATE"))
            {
            }
            else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED))
            {
                // The cache is cleared before the hook so that onChangeUSBDac overrides see a
                // fresh check.
                NePlayerUtil.clearIsRadiusDacCache();
                onChangeUSBDac();
            }
            else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED))
            {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                LogExt.d("MyUsbBroadCastReceiver", "ACTION_USB_DEVICE_ATTACHED");

                if (device != null)
                {
                    LogExt.d("MyUsbBroadCastReceiver", "device.getDeviceClass()=" + device.getDeviceClass());
                }
                else
                {
                    return;
                }

                // Only devices with an audio interface are handled
                boolean isDac = false;
                // Stops at the first audio-class interface. For example, a device with interfaces
                // [HID, audio] sets isDac at index 1; a device with no audio interface returns
                // without clearing the cache.
                int count = device.getInterfaceCount();
                for (int i = 0; i < count; i++)
                {
                    UsbInterface ifc = device.getInterface(i);
                    if (ifc.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO)
                    {
                        isDac = true;
                        break;
                    }
                }
                if (isDac == false)
                {
                    return;
                }

                // The dialog appears only for a non-empty product name that isRadiusDac accepts,
                // and only while the connection-dialog preference is on.
                String product = NeUsbDeviceUtil.getExtProductName(device);
                if (product != null && product.length() > 0)
                {
                    if (NePlayerUtil.isRadiusDac(product))
                    {
                        AppPreferenceManager pref = AppPreferenceManager.sharedManager(getApplicationContext());
                        if (pref.isShowConnectionDialogMode())
                        {
                            showDacConnectedDialog(product);
                        }
                    }
                }
                // Runs for every audio-class device, whether or not it was recognised above.
                NePlayerUtil.clearIsRadiusDacCache();
                onChangeUSBDac();
            }
        }
    }

    /**
     * Static, so it is shared by every instance. It holds the class of the most recently resumed
     * activity and is not cleared on pause; the menu and the home button compare it with specific
     * activity classes.
     */
    private static Class<?> smActiveActivityClass;

    /**
     * Current track from the media browser; null before connect and after disconnect.
     */
    private Music mMusic;
    private boolean mIsPlaying;

    /**
     * Created in onCreate; onStart and onStop connect and disconnect it with the activity's
     * visible lifetime.
     */
    private MediaBrowserHelper mMediaBrowserHelper;
    /**
     * These three receivers are recreated in each onResume and unregistered in onPause.
     */
    private MyUsbBroadCastReceiver mUsbReceiver;
    private MediaBroadcastReceiver mMediaBroadcastReceiver;
    private MoraBroadcastReceiver mMoraReceiver;

    /**
     * The ABOUT, VERSION, STORE and IMPORT_MENU codes are matched against a dialog's target
     * request code in onResultDialogFragment. The logout and settings codes go only to
     * startActivityForResult, and onActivityResult here passes every result to super.
     */
    protected final int REQUEST_CODE_ABOUT = 1;
    protected final int REQUEST_CODE_VERSION = 2;
    protected final int REQUEST_CODE_STORE = 3;
    protected final int REQUEST_CODE_IMPORT_MENU = 4;
    protected final int REQUEST_CODE_SPOTIFY_LOGOUT = 5;
    protected final int REQUEST_CODE_APPLE_LOGOUT= 6;
    protected final int REQUEST_CODE_SETTINGS = 6;

    /**
     * Last fragment and title given to tabTitleChanged, kept so that a rebuilt menu can reapply
     * the sort and more visibility.
     */
    private String currentTitle;
    private Fragment currentFragment;
    /**
     * Set in onCreateOptionsMenu; they stay null until the menu is built, and the visibility
     * updates return early until then.
     */
    private MenuItem sortMenuItem;
    private MenuItem moreMenuItem;

    // Firmware Version
    private FarmwareVersion mFarmwareVersion;
    private CheckVersionReceiver mCheckVersionReceiver;
    private Intent mServiceIntent;

    /**
     * Receives the firmware version that FarmwareVersion reads from a device without a primary
     * ConnectedDevice, and hands it to CheckVersionService for comparison.
     */
    private final FarmwareVersion.OnFirmVersionListener listenerFirmVersion =
            new FarmwareVersion.OnFirmVersionListener()
            {
                @Override
                public void finished(FarmwareVersion firmwareVersion, int result, long version)
                {
                    // Any non-zero result is shown as a device error and no service is started.
                    if (result != 0)
                    {
                        updateDeviceError();
                        return;
                    }

                    DeviceVersionInfo info = new DeviceVersionInfo();
                    // Integer.toHexString gives lowercase hex with no padding, so a vendor id of
                    // 1234 becomes "0x4d2". The version is padded to eight digits, so 0x1A2B
                    // becomes "0x00001a2b".
                    info.venderId_16 = "0x" + Integer.toHexString(mFarmwareVersion.getVenderId());
                    info.productId_16 = "0x" + Integer.toHexString(mFarmwareVersion.getProductId());
                    info.lastVersion_16 = String.format("0x%08x", version);

                    Intent intent = new Intent(getApplicationContext(), CheckVersionService.class);
                    intent.putExtra("CheckVersionService:EXTRAS_DEVICE_VERSION_INFO", info);
                    startService(intent);
                }
            };

    /**
     * Handles what mCheckVersionReceiver delivers. Result 0 means the device is current, 1 means
     * an update is needed, and any other value is treated like a connection error.
     */
    private final CheckVersionReceiver.OnCheckVersionReceiverListener listenerCheckVersion =
            new CheckVersionReceiver.OnCheckVersionReceiverListener()
            {
                @Override
                public void onError(String errorMessage)
                {
                    LogExt.e(errorMessage);
                    updateConnectError();
                }

                @Override
                public void onComplete(int result, String name, String version)
                {
                    switch (result)
                    {
                        case 0:
                            updateOldNewestVersion(name, version);
                            break;
                        case 1:
                            updateOldNeedUpdate(name, version);
                            break;
                        default:
                            LogExt.e("listnerCheckVersion:onComplete:不正なresult");
                            updateConnectError();
                            break;
                    }
                }
            };

    public AppBaseActivity()
    {
        super();
    }

    /**
     * Version check for a device from ConnectedDeviceManager. The result goes to the "new device"
     * dialog states, unlike the FarmwareVersion path, which uses the "old" states.
     */
    private void checkConnectedDevice(final ConnectedDevice device)
    {
        device.checkVersion(new OnCheckVersionListener()
        {
            @Override
            public void onCompleted(boolean updateAvailable, String firmversion, final String neserver_version_str)
            {
                if (!updateAvailable)
                {
                    updateNewestVersion(device.getDeviceName(), neserver_version_str);
                }
                else {
                    updateNeedUpdate(device.getDeviceName(), neserver_version_str);
                }
            }

            @Override
            public void onError(int errorCode)
            {
                updateVersionCheckError(errorCode);
            }
        });
    }

    /**
     * Returns the shared static class, which may belong to another activity instance than this
     * one.
     */
    public Class<?> getActiveActivityClass()
    {
        return smActiveActivityClass;
    }

    /**
     * Null for a null ResolveInfo; otherwise the resolved activity's class name.
     */
    protected String getClassName(ResolveInfo resInfo)
    {
        if (resInfo == null)
        {
            return null;
        }
        return resInfo.activityInfo.name;
    }

    protected Music getCurrentMusic()
    {
        return mMusic;
    }

    /**
     * Default tab index sent to StorageActivity as an extra.
     */
    protected int getCurrentTab()
    {
        return 0;
    }

    protected MediaBrowserHelper getMediaBrowserHelper()
    {
        return mMediaBrowserHelper;
    }

    protected int getMenuId()
    {
        return R.menu.menu_main;
    }

    /**
     * Null for a null ResolveInfo; otherwise the package of the resolved activity.
     */
    protected String getPackageName(ResolveInfo resInfo)
    {
        if (resInfo == null)
        {
            return null;
        }

        return resInfo.activityInfo.packageName;
    }

    /**
     * Default fragment tag sent to StorageActivity; empty unless overridden.
     */
    protected String getTopFragmentTagForOther()
    {
        return "";
    }

    /**
     * Read once in onCreate to decide whether the action bar shows the back icon as its home
     * button.
     */
    public boolean hasBack()
    {
        return true;
    }

    protected boolean isPlaying()
    {
        return mIsPlaying;
    }

    /**
     * The storage item shows only when the subclass allows it, storage info exists and that info
     * also allows it. Null info hides the item.
     */
    private boolean isShowStorageButtonWithStorageInfo(NePlayerStorageInfo allStorageInfo)
    {
        return (this.isShowStorageButton() && (allStorageInfo != null) && allStorageInfo.isShowStorageButton());
    }

    protected boolean isShowStorageButton()
    {
        return true;
    }

    /**
     * No request code is handled here; results reach the activity only through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook called with true on every resume and with the mount state after each storage broadcast.
     */
    protected void onChangeStorageMountState(boolean mountState)
    {
    }

    /**
     * Hook called after USB detach, and after attach of any audio-class device.
     */
    protected void onChangeUSBDac()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // ステータスバーを黒にする
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        ActionBar bar = getActionBar();
        if (bar != null)
        {
            boolean hasBack = hasBack();
            // The home button is shown and enabled only for screens with back navigation. Up is
            // disabled because the back arrow is drawn as the icon itself, and taps arrive as
            // android.R.id.home.
            boolean isShowHome = hasBack;
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            bar.setDisplayShowHomeEnabled(isShowHome);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayUseLogoEnabled(false);
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setHomeButtonEnabled(isShowHome);

            if (hasBack)
            {
                bar.setIcon(R.drawable.btn_back);
            }
            else
            {
                bar.setIcon(null);
            }
        }

        // The version objects are built once here, while their receivers are registered and
        // unregistered in onResume and onPause.
        mFarmwareVersion = new FarmwareVersion(getApplicationContext());
        mFarmwareVersion.setOnFirmVersionListener(listenerFirmVersion);
        mCheckVersionReceiver = new CheckVersionReceiver(listenerCheckVersion);

        // The callback is registered before onStart connects, so no session event is missed.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
    }

    /**
     * Builds the menu from getMenuId() and prunes it. Because the menu is rebuilt after each
     * invalidateOptionsMenu, the cached menu items are refreshed each time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(getMenuId(), menu);

        // Storage info is read from the application at each rebuild, so mount changes take effect
        // on the next invalidate.
        boolean isShow = isShowStorageButtonWithStorageInfo(((NePlayerApplication)getApplication()).getAllStorageInfo());
        if (isShow == false)
        {
            menu.removeItem(R.id.action_storage);
        }

        // Moreボタン
        if (getActiveActivityClass() == SongSelectActivity.class)
        {
            moreMenuItem = menu.findItem(R.id.action_more);
        }
        else
        {
            menu.removeItem(R.id.action_more);
        }

        sortMenuItem = menu.findItem(R.id.action_sort);

        // Reapplies the last tab state to the new items; before any tab has been reported, only
        // the more button is refreshed.
        if (currentTitle != null && currentFragment != null)
        {
            tabTitleChanged(currentFragment, currentTitle);
        }
        else
        {
            updateMoreButton(null);
        }

        return true;
    }

    protected void onMetadataChanged(MediaMetadataCompat metadata)
    {
    }

    protected void onMusicPlayInfoChanged(MusicPlayInfo info)
    {
    }

    /**
     * Handles the custom actions. Home falls through to super after going back, while the other
     * handled items return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            onBackPressed();
            // Only PlayActivity leaves with the slide-down animation.
            if (getActiveActivityClass() == PlayActivity.class)
            {
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
            }
        }
        else if (id == R.id.action_more)
        {
            Intent intent = new Intent(getApplicationContext(), SettingsActivityUiux.class);
            startActivityForResult(intent, REQUEST_CODE_SETTINGS);
            return true;
        }
        else if (id == R.id.action_search)
        {
            Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.action_storage)
        {
            Intent intent = new Intent(getApplicationContext(), StorageActivity.class);
            // The storage screen gets the current tab and top fragment tag so it can refer back to
            // them.
            intent.putExtra("IntentTag:CurrentTab", getCurrentTab());
            intent.putExtra("IntentTag:FragmentTag", getTopFragmentTagForOther());
            startActivity(intent);
            return true;
        }
        else if (id == R.id.action_play)
        {
            // Without a cached track, for example before the service connects, the tap is consumed
            // and nothing opens.
            Music music = getCurrentMusic();
            if (music != null)
            {
                Intent intent = new Intent(getApplicationContext(), PlayActivity.class);
                intent.putExtra(PlayActivity.PARAM_MUSIC, music);
                startActivity(intent);
            }
            return true;
        }
        else if(id == R.id.action_sort)
        {
            // Sort is delegated only to LibraryFragment or QuickSettingListFragment; other
            // fragments ignore it.
            if(currentFragment != null)
            {
                if (currentFragment instanceof LibraryFragment)
                {
                    LibraryFragment lbFragment = (LibraryFragment)currentFragment;
                    lbFragment.onActionSortClicked();
                }
                else if(currentFragment instanceof QuickSettingListFragment)
                {
                    QuickSettingListFragment qsFragment = (QuickSettingListFragment) currentFragment;
                    qsFragment.onActionSortClicked();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters what onResume registered; calling it without that registration would throw
     * IllegalArgumentException from unregisterReceiver.
     */
    @Override
    protected void onPause()
    {
        unregisterReceiver(mUsbReceiver);
        unregisterReceiver(mMediaBroadcastReceiver);
        unregisterReceiver(mMoraReceiver);
        if (mCheckVersionReceiver != null)
        {
            unregisterReceiver(mCheckVersionReceiver);
        }
        if (mFarmwareVersion != null)
        {
            mFarmwareVersion.unregister();
        }
        super.onPause();
    }

    protected void onPlaybackStateChanged(PlaybackStateCompat state)
    {
    }

    /**
     * Chooses an action by the dialog's target request code. For OK results in the about, store
     * and import branches, result must be an Integer; a null would throw when unboxed.
     */
    @Override
    public void onResultDialogFragment(CustomDialogFragment dialog, String tag, Bundle params, int resultType, Object result)
    {
        Uri uri = null;

        switch(dialog.getTargetRequestCode())
        {
        case REQUEST_CODE_ABOUT:
            {
                if (resultType == CustomDialogFragment.OK)
                {
                    // About choices 1 to 5 each open a product web page; any other value opens
                    // nothing.
                    int type = (int) result;
                    if (type == 1)
                    {
                        uri = Uri.parse(getString(R.string.label_dac_product_webpage));
                    }
                    else if (type == 2)
                    {
                        uri = Uri.parse(getString(R.string.label_radius_product_url_RK_LCH61));
                    }
                    else if (type == 3)
                    {
                        uri = Uri.parse(getString(R.string.label_radius_product_url_HP_NHR11_21));
                    }
                    else if (type == 4)
                    {
                        uri = Uri.parse(getString(R.string.label_radius_product_url_HP_HZD11));
                    }
                    else if (type == 5)
                    {
                        uri = Uri.parse(getString(R.string.label_radius_product_url_HP_TWF31_41));
                    }

                    if (uri != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }
            break;
        case REQUEST_CODE_VERSION:
            {
                if (resultType == CustomDialogFragment.OK)
                {
                    LicenseDialogFragment.newInstance().showDialogIfNeeds(getSupportFragmentManager());
                }
                else if (resultType == VersionDialogFragment.RESULT_PRIVACY_POLICY)
                {
                    PrivacyPolicyDialogFragment.newInstance().showDialogIfNeeds(getSupportFragmentManager());
                }
            }
            break;

        case REQUEST_CODE_STORE:
            {
                if (resultType == CustomDialogFragment.OK)
                {
                    int type = (int) result;

                    // Store choices 1 to 4 each open a store page in the browser; any other value
                    // opens nothing.
                    if (type == 4)
                    {
                        uri = Uri.parse(getString(R.string.label_store_eonkyo));
                    }
                    else if (type == 1)
                    {
                        uri = Uri.parse(getString(R.string.label_store_mora));
                    }
                    else if (type == 2)
                    {
                        uri = Uri.parse(getString(R.string.label_store_ototoy));
                    }
                    else if (type == 3)
                    {
                        uri = Uri.parse(getString(R.string.label_store_hdmusic));
                    }
                    if (uri != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }
            break;

        case REQUEST_CODE_IMPORT_MENU:
            {
                if (resultType == CustomDialogFragment.OK)
                {
                    int menu_pos = (int) result;
                    // Import menu positions 11 to 16: 11 opens import settings, 12 to 14 open
                    // store sign-in screens, 15 and 16 offer sign-out when logged in and start
                    // login otherwise.
                    if (menu_pos == 11)
                    {
                        ImportSettingsDialogFragment.newInstance().showDialogIfNeeds(getSupportFragmentManager());
                    }
                    else if (menu_pos == 12)
                    {
                        Intent intent = new Intent(getApplicationContext(), MoraSigninActivity.class);
                        startActivity(intent);
                    }
                    else if (menu_pos == 13)
                    {
                        Intent intent = new Intent(getApplicationContext(), EOnkyoSigninActivity.class);
                        startActivity(intent);
                    }
                    else if (menu_pos == 14)
                    {
                        Intent intent = new Intent(getApplicationContext(), OtotoySigninActivity.class);
                        startActivity(intent);
                    }
                    else if (menu_pos == 15)
                    {
                        if (SpotifyUtils.isSpotifyLogedIn(this))
                        {
                            Intent intent = new Intent(getApplicationContext(), SpotifySignoutActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_SPOTIFY_LOGOUT);
                        }
                        else
                        {
                            SpotifyUtils.loginSpotify(this);
                        }
                    }
                    else if (menu_pos == 16)
                    {
                        if(AppleUtils.isLoggedIn(this))
                        {
                            Intent intent = new Intent(getApplicationContext(), AppleSignoutActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_APPLE_LOGOUT);
                        }
                        else
                        {
                            AppleUtils.loginAppleMusic(this);
                        }
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // New receiver objects on each resume match the unregister calls in onPause.
        mUsbReceiver = new MyUsbBroadCastReceiver();
        IntentFilter usbfilter = new IntentFilter();
        usbfilter.addAction("android.hardware.usb.action.USB_STATE");
        usbfilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbfilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        registerReceiver(mUsbReceiver, usbfilter);

        mMediaBroadcastReceiver = new MediaBroadcastReceiver();
        IntentFilter mediafilter = new IntentFilter();
        mediafilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediafilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry file URIs, so without the data scheme this filter would
        // match none of them.
        mediafilter.addDataScheme("file");
        registerReceiver(mMediaBroadcastReceiver, mediafilter);

        // Registered here and unregistered in onPause, so firmware version replies only arrive
        // while the screen is in front.
        mFarmwareVersion.register();

        mMoraReceiver = new MoraBroadcastReceiver();
        IntentFilter moraFilter = new IntentFilter();
        moraFilter.addAction("jp.co.zenratix.neplayer.mora.MoraDownloadService.ACTION_MORA_DOWNLOAD_ERROR");
        registerReceiver(mMoraReceiver, moraFilter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CheckVersionReceiver.Action_RECEIVE);
        // mCheckVersionReceiver was built in onCreate and is reused on each resume.
        registerReceiver(mCheckVersionReceiver, intentFilter);

        // Set on each resume so that menu and navigation checks refer to the screen in front.
        smActiveActivityClass = this.getClass();
        // Assumes mounted storage on each resume; later broadcasts correct this through MediaTask.
        onChangeStorageMountState(true);
    }

    protected void onServiceConnected(MediaControllerCompat mediaController)
    {
    }

    protected void onServiceDisconnected()
    {
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Connects the media browser; onStop disconnects it.
        mMediaBrowserHelper.onStart();
    }

    /**
     * Starts a firmware update on the primary device and sends each stage to the update dialog.
     * Without a primary device nothing happens and the dialog is not told.
     */
    @Override
    public void onStartFirmwareUpdate()
    {
        ConnectedDevice device = ConnectedDeviceManager.getInstance().getPrimaryDevice();
        if (device == null)
        {
            return;
        }

        device.firmwareUpdate(new OnUpdateEventListener()
        {
            @Override
            public void onDownloadStarted()
            {

            }

            @Override
            public boolean onDownloadProgress(long progress, long max)
            {
                updateDownloadProgress(progress, max);
                // Returning true lets the download go on.
                return true;
            }

            @Override
            public void onError(int errorCode)
            {
                updateErrorProgress(errorCode);
            }

            @Override
            public void onUpdateCompleted()
            {
                updateCompleteProgress();
            }

            @Override
            public void onUpdateProgress(long progress, long max)
            {
                updateFirmwareUpdateProgress(progress, max);
            }

            @Override
            public void onUpdateStarted()
            {
                // Update progress starts from 0 out of 100 before real progress values arrive.
                updateFirmwareUpdateProgress(0, 100);
            }
        });
    }

    /**
     * Version check entry point. A primary ConnectedDevice is checked directly; otherwise
     * FarmwareVersion scans the attached devices and the answer comes back through
     * listenerFirmVersion.
     */
    @Override
    public void onStartUpdate()
    {
        if (mFarmwareVersion == null)
        {
            LogExt.e("onStartUpdate:パラメーターエラー");
            updateDeviceError();
            return;
        }

        // 有効なデバイスが存在するか
        ConnectedDeviceManager deviceManager = ConnectedDeviceManager.getInstance();
        ConnectedDevice device = deviceManager.getPrimaryDevice();
        if (device != null)
        {
            checkConnectedDevice(device);
        }
        else
        {
            // The device list is rebuilt on each call, so a DAC attached since the last check is
            // found.
            mFarmwareVersion.initDeviceList(getApplicationContext());
            if (mFarmwareVersion.hasSupportedDevice() == false)
            {
                LogExt.e("onStartUpdate:デバイス未接続");
                updateDeviceError();
                return;
            }

            mFarmwareVersion.requestFarmVersion();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Pairs with onStart so the service connection lasts only while the activity is visible.
        mMediaBrowserHelper.onStop();
    }

    /**
     * Plays a single track without changing the stored play content.
     */
    public void sendPlayRequest(Music music)
    {
        getMediaBrowserHelper().playFromMusic(music);
    }

    /**
     * Loads the content's playlist, plays its current track and saves the content in preferences.
     * Returns true on success and false if any step throws, including a null current track.
     */
    public boolean sendPlayRequest(final PlayContentEx content)
    {
        try
        {
            getMediaBrowserHelper().setPlaylist(content);
            List<Music> queue = getMediaBrowserHelper().getQueueMusicList();
            Music music = content.curMusic;

            // Spotify tracks skip the queue check below and are played at once.
            if (music.isSpotifyMusic())
            {
                getMediaBrowserHelper().playFromMusic(music);
                AppPreferenceManager pref = AppPreferenceManager.sharedManager(this);
                pref.setCurrentPlayContent(content);
                // For Spotify and Apple Music tracks a long toast is shown while the USB audio
                // provider is open.
                if(RadiusUsbAudioProvider.getInstance().isOpened())
                {
                    android.widget.Toast.makeText(this, getString(R.string.IDS_LBL_USB_DRIVER_MESSAGE) , android.widget.Toast.LENGTH_LONG).show();
                }
                return true;
            }
            else
            {
                boolean isExist = false;
                // Other tracks must appear in the queue built by setPlaylist, matched by ID; for
                // example, a track ID missing from the queue throws, and the method returns false
                // without playing.
                for (Music m : queue)
                {
                    if (m.getID() == music.getID())
                    {
                        isExist = true;
                        break;
                    }
                }
                if (isExist == false)
                {
                    throw new Exception(this.getString(R.string.IDS_LBL_MUSICPLAY_ERROR));
                }

                getMediaBrowserHelper().playFromMusic(music);
                AppPreferenceManager pref = AppPreferenceManager.sharedManager(this);
                pref.setCurrentPlayContent(content);
                if (music.isAppleMusic())
                {
                    if(RadiusUsbAudioProvider.getInstance().isOpened())
                    {
                        android.widget.Toast.makeText(this, getString(R.string.IDS_LBL_USB_DRIVER_MESSAGE) , android.widget.Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Null shows nothing. An empty name or a name without RadiusDacInfo shows the unconnected
     * dialog; a known name shows the connected dialog.
     */
    protected void showDacConnectedDialog(String product)
    {
        if(product == null)
        {
            return;
        }

        if(product.length() > 0)
        {
            RadiusDacInfo info = RadiusDacInfo.getDacInfo(product);
            if(info != null)
            {
                ConnectedDialogFragment.newInstance(product).showDialogIfNeeds(getSupportFragmentManager());
            }
            else
            {
                UnconnectedDialogFragment.newInstance().showDialogIfNeeds(getSupportFragmentManager());
            }
        }
        else
        {
            UnconnectedDialogFragment.newInstance().showDialogIfNeeds(getSupportFragmentManager());
        }
    }

    /**
     * Stores the fragment and title first, so that a menu built later can reapply them, even when
     * the menu items do not exist yet.
     */
    public void tabTitleChanged(Fragment currentFragment, String currentTitle)
    {
        this.currentFragment = currentFragment;
        this.currentTitle = currentTitle;
        updateMoreButton(currentFragment);

        if (sortMenuItem == null)
        {
            return;
        }

        // A subclass can force sort on. Otherwise sort shows only when the title equals the
        // Spotify, Apple Music or library string; a null or other title hides it.
        if (forceShowSortItem())
        {
            sortMenuItem.setVisible(true);
        }
        else if (currentTitle == null)
        {
            sortMenuItem.setVisible(false);
        }
        else if (currentTitle.equals(getString(R.string.spotify)) || currentTitle.equals(getString(R.string.apple_music)) || currentTitle.equals(getString(R.string.title_library)))
        {
            sortMenuItem.setVisible(true);
        }
        else
        {
            sortMenuItem.setVisible(false);
        }
    }

    /**
     * The more item shows only when a fragment tagged "HOME" is attached and the stored title is
     * null or the home title. The decision reads the field currentTitle, not the argument.
     */
    public void updateMoreButton(Fragment currentFragment)
    {
        if(moreMenuItem == null)
        {
            return;
        }

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getTag().equals("HOME") && (currentTitle == null || currentTitle.equals(getString(R.string.home_screen_title)))) {
                moreMenuItem.setVisible(true);
                return;
            }
        }

        moreMenuItem.setVisible(false);
    }

    /**
     * Default that lets the title decide; overrides returning true keep sort visible on every tab.
     */
    public boolean forceShowSortItem()
    {
        return false;
    }

    /**
     * Broadcasts a mode-2 reply with result, name and version under the action that
     * mCheckVersionReceiver listens for.
     */
    private void sendCallback(int result, String name, String version)
    {
        Intent intentCallback = new Intent();
        intentCallback.setAction(CheckVersionReceiver.Action_RECEIVE);
        intentCallback.putExtra("ResponseKey:Mode", 2);
        intentCallback.putExtra("ResponseKey:Result", result);
        intentCallback.putExtra("ResponseKey:Name", name);
        intentCallback.putExtra("ResponseKey:Version", version);
        sendBroadcast(intentCallback);
    }

    /**
     * Broadcasts a mode-1 reply carrying only an error message under the same action.
     */
    private void sendError(String errorMessage)
    {
        Intent intentCallback = new Intent();
        intentCallback.setAction(CheckVersionReceiver.Action_RECEIVE);
        intentCallback.putExtra("ResponseKey:Mode", 1);
        intentCallback.putExtra("ResponseKey:ErrorMessage", errorMessage);
        sendBroadcast(intentCallback);
    }

    /**
     * This and the update helpers below follow one pattern: find the update dialog by its tag and
     * forward the state. When the dialog is not showing, the state is dropped.
     */
    private void updateCompleteProgress()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.DIALOG_TAG);
        if (fragment != null && fragment instanceof UpdateDialogFragment)
        {
            UpdateDialogFragment dialogFragment = (UpdateDialogFragment) fragment;
            dialogFragment.changeCompleteProgress();
        }
    }

    private void updateConnectError()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.DIALOG_TAG);
        if (fragment != null && fragment instanceof UpdateDialogFragment)
        {
            UpdateDialogFragment dialogFragment = (UpdateDialogFragment) fragment;
            dialogFragment.changeOldConnectError();
        }
    }

    private void updateDeviceError()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.DIALOG_TAG);
        if (fragment != null && fragment instanceof UpdateDialogFragment)
        {
            UpdateDialogFragment dialogFragment = (UpdateDialogFragment) fragment;
            dialogFragment.changeOldDeviceError();
        }
    }

    private void updateDownloadProgress(long progress, long max)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.DIALOG_TAG);
        if (fragment != null && fragment instanceof UpdateDialogFragment)
        {
            UpdateDialogFragment dialogFragment = (UpdateDialogFragment) fragment;
            dialogFragment.changeDownloadProgress(progress, max);
        }
    }

    private void updateErrorProgress(int errorCode)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.DIALOG_TAG);
        if (fragment != null && fragment instanceof UpdateDialogFragment)
        {
            UpdateDialogFragment dialogFragment = (UpdateDialogFragment) fragment;
            dialogFragment.changeErrorProgress(errorCode);
        }
    }

    private void updateFirmwareUpdateProgress(long progress, long max)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.DIALOG_TAG);
        if (fragment != null && fragment instanceof UpdateDialogFragment)
        {
            UpdateDialogFragment dialogFragment = (UpdateDialogFragment) fragment;
            dialogFragment.changeFirmwareUpdateProgress(progress, max);
        }
    }

    private void updateNeedUpdate(String productName, String version)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.DIALOG_TAG);
        if (fragment != null && fragment instanceof UpdateDialogFragment)
        {
            UpdateDialogFragment dialogFragment = (UpdateDialogFragment) fragment;
            dialogFragment.changeVersionNeedsUpdate(productName, version);
        }
    }

    private void updateNewestVersion(String productName, String version)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.DIALOG_TAG);
        if (fragment != null && fragment instanceof UpdateDialogFragment)
        {
            UpdateDialogFragment dialogFragment = (UpdateDialogFragment) fragment;
            dialogFragment.changeVersionNewest(productName, version);
        }
    }

    private void updateOldNeedUpdate(String productName, String version)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.DIALOG_TAG);
        if (fragment != null && fragment instanceof UpdateDialogFragment)
        {
            UpdateDialogFragment dialogFragment = (UpdateDialogFragment) fragment;
            dialogFragment.changeOldDeviceNeedUpdate(productName, version);
        }
    }

    private void updateOldNewestVersion(String productName, String version)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.DIALOG_TAG);
        if (fragment != null && fragment instanceof UpdateDialogFragment)
        {
            UpdateDialogFragment dialogFragment = (UpdateDialogFragment) fragment;
            dialogFragment.changeOldDeviceNewestVersion(productName, version);
        }
    }

    private void updateVersionCheckError(int errorCode)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.DIALOG_TAG);
        if (fragment != null && fragment instanceof UpdateDialogFragment)
        {
            UpdateDialogFragment dialogFragment = (UpdateDialogFragment) fragment;
            dialogFragment.changeVersionError(errorCode);
        }
    }
}
