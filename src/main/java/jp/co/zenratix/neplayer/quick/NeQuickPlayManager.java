/*
 * Stores the selected quick-play action and whether quick play is enabled in a private preferences
 * file, and carries out or reports that action. Type numbers 0 to 9 are also indexes into
 * NeQuickPlayTypeKeys and choose a label in quickPlayTypeName. toggleQuickPlay flips the matching
 * switch in AppPreferenceManager, and isQuickPlayON reads it back. The display types (preset,
 * graphic and spline EQ, play setting, next music list) change nothing and report off. Callers
 * share one instance through sharedManager.
 */
package jp.co.zenratix.neplayer.quick;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.zenratix.neplayer.music.MediaBrowserHelper;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

public class NeQuickPlayManager {
	public static final int NeQuickPlayTypeEQSwitch         = 0;
	public static final int NeQuickPlayTypeShowPresetEQ     = 1;
	public static final int NeQuickPlayTypeShowGraphicEQ    = 2;
	public static final int NeQuickPlayTypeShowSplineEQ     = 3;
	public static final int NeQuickPlayTypeUSBDriver        = 4;
	public static final int NeQuickPlayTypeShowPlaySetting  = 5;
	public static final int NeQuickPlayTypeUpSamplingSwitch = 6;
	public static final int NeQuickPlayTypeIntegerMultipleSwitch = 7;
	public static final int NeQuickPlayTypeDoPSwitch = 8;
	public static final int NeQuickPlayTypeShowNextMusicList = 9;

	private static final String PREFS_NAME = "NePlayerQuickPlay";
	private static final String dPrefKeyCurrentQuickPlayType
		= "dPrefKeyCurrentQuickPlayType";

	private static final String dPrefKeyQuickPlayUse
		= "dPrefKeyQuickPlayUse";

	private Context mContext;
	private SharedPreferences mSharedPreference = null;


	/**
	 * Keys are positional: index n belongs to the type constant whose value is n, so a new type
	 * needs its constant, its key and the range check in NeQuickPlayTypeKeyForType changed
	 * together.
	 */
	public static final String NeQuickPlayTypeKeys[] = {
		"NeQPTypeEQSW",
		"NeQPTypeShowPresetEQ",
		"NeQPTypeShowGraphicEQ",
		"NeQPTypeSplineEQ",
		"NeQPTypeUSBDriver",
		"NeQPTypeShowPlaySetting",
		"NeQPTypeUpSamplingSW",
		"NeQPTypeIntegerMultipleSW",
		"NeQPTypeDoPSW",
		"NeQPTypeShowNextMusicList",
	};

	/**
	 * An unknown key maps to the EQ switch type, while a null key throws from equals.
	 */
	private static int NeQuickPlayTypeForKey(String key) {
		for (int i = 0; i < NeQuickPlayTypeKeys.length; i++) {
	        if (key.equals(NeQuickPlayTypeKeys[i])) return i;
		}
		return NeQuickPlayTypeEQSwitch;
	}

	private static NeQuickPlayManager sSharedManager = null;

	/**
	 * The instance is created on the first call and keeps the context passed then; contexts passed
	 * later are ignored.
	 */
	public static NeQuickPlayManager sharedManager(Context context) {
		if (sSharedManager == null){
			sSharedManager = new NeQuickPlayManager(context);
		}
	    return sSharedManager;
	}

	/**
	 * Set when the integer-multiple toggle turned up-sampling on by itself, so a later toggle can
	 * turn it back off; it is held only in memory and starts false.
	 */
	private boolean mIsChangeUpSampling;

    public NeQuickPlayManager(Context context) {
    	mContext = context;
    	mSharedPreference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String NeQuickPlayTypeKeyForType( int type) {
        // The bounds 0 and 9 cover the ten keys; any other value returns null.
        if (type >= 0 && type <= 9) {
            return NeQuickPlayTypeKeys[type];
        } else {
            return null;
        }
    }

    public int getCurrentQuickPlayType() {
        // With nothing stored yet, the EQ switch type is reported.
        int type =
        		mSharedPreference.getInt(dPrefKeyCurrentQuickPlayType, NeQuickPlayTypeEQSwitch);
        return type;
    }

    public void setCurrentQuickPlayType(int type){
    	// apply updates the in-memory preferences at once and writes to disk in the background.
    	mSharedPreference.edit().putInt(dPrefKeyCurrentQuickPlayType, type).apply();
    }

    public boolean getQuickPlayEnabled() {
        return mSharedPreference.getBoolean(dPrefKeyQuickPlayUse, false);
    }

    public void setQuickPlayEnabled(boolean bEnabled) {
    	mSharedPreference.edit().putBoolean(dPrefKeyQuickPlayUse, bEnabled).apply();
    }

    public String quickPlayTypeName(int forKey) {
        switch (forKey) {
        case NeQuickPlayTypeEQSwitch:
            return mContext.getString(R.string.IDS_LBL_QUICK_PLAY_PRESET_EQ);
        case NeQuickPlayTypeShowNextMusicList:
            return mContext.getString(R.string.IDS_LBL_QUICK_PLAY_NEXT_MUSIC);
        case NeQuickPlayTypeShowPlaySetting:
            return mContext.getString(R.string.IDS_LBL_QUICK_PLAY_SHOW_PLAY_SETTING);
        case NeQuickPlayTypeUpSamplingSwitch:
            return mContext.getString(R.string.IDS_LBL_QUICK_PLAY_UP_SAMPLING);
        case NeQuickPlayTypeIntegerMultipleSwitch:
            return mContext.getString(R.string.IDS_LBL_QUICK_PLAY_INTEGER);
        case NeQuickPlayTypeDoPSwitch:
            return mContext.getString(R.string.IDS_LBL_QUICK_PLAY_DOP);
        case NeQuickPlayTypeUSBDriver:
            return mContext.getString(R.string.IDS_LBL_QUICK_PLAY_USB_DRIVER);
        case NeQuickPlayTypeShowPresetEQ:
            return mContext.getString(R.string.IDS_LBL_QUICK_PLAY_PRESET);
        case NeQuickPlayTypeShowGraphicEQ:
            return mContext.getString(R.string.IDS_LBL_QUICK_PLAY_GRAPHIC_EQ);
            case NeQuickPlayTypeShowSplineEQ:
            return mContext.getString(R.string.IDS_LBL_QUICK_PLAY_SPLINE_EQ);
        default:
            return "";
        }
    }

    public String getCurrentQuickPlayTypeName() {
        return quickPlayTypeName(getCurrentQuickPlayType());
    }


    public void toggleQuickPlay(MediaBrowserHelper helper) {
        AppPreferenceManager prefs = AppPreferenceManager.sharedManager(mContext);
        switch (getCurrentQuickPlayType()) {
        case NeQuickPlayTypeEQSwitch:
            // The EQ flag is flipped in preferences and then pushed to the helper so playback
            // follows at once; the other switches change only preferences.
            prefs.setEqualizerEnabled(!prefs.isEqualizerEnabled());
        	// 即時反映
            helper.setEqualizerEnabled(prefs.isEqualizerEnabled());
        	break;
        case NeQuickPlayTypeUSBDriver:
            prefs.setUSBDriverMode(!prefs.isUSBDriverMode());
        	break;
        case NeQuickPlayTypeUpSamplingSwitch:
            prefs.setUpSamplingMode(!prefs.isUpSamplingMode());
        	break;
        case NeQuickPlayTypeIntegerMultipleSwitch:
            // Starting with up-sampling off, one toggle turns it and integer multiple on and sets
            // the flag. The next toggle turns integer multiple off and, because the flag is set,
            // turns up-sampling off too, then clears the flag. If up-sampling was already on, only
            // integer multiple flips.
            if (prefs.isUpSamplingMode() == false) {
                mIsChangeUpSampling = true;
                prefs.setUpSamplingMode(true);
                prefs.setIntegralMultipleMode(true);
            } else {
                prefs.setIntegralMultipleMode(!prefs.isIntegralMultipleMode());
                if (mIsChangeUpSampling) {
                    if (! prefs.isIntegralMultipleMode()){
                    	prefs.setUpSamplingMode(false);
                    }
                }
                mIsChangeUpSampling = false;
            }
        	break;
        case NeQuickPlayTypeDoPSwitch:
            prefs.setDSDOverPCMMode(!prefs.isDSDOverPCMMode());
        	break;
        default: break;
        }
    }

    public boolean isQuickPlayON() {
        AppPreferenceManager prefs = AppPreferenceManager.sharedManager(mContext);
        switch (getCurrentQuickPlayType()) {
        case NeQuickPlayTypeEQSwitch:
            return prefs.isEqualizerEnabled();
        case NeQuickPlayTypeUSBDriver:
            return prefs.isUSBDriverMode();
        case NeQuickPlayTypeUpSamplingSwitch:
            return prefs.isUpSamplingMode();
        case NeQuickPlayTypeIntegerMultipleSwitch:
        	// Integer multiple counts as on only while up-sampling is on; otherwise control falls
        	// to the false below.
        	if (prefs.isUpSamplingMode()){
                return prefs.isIntegralMultipleMode();
        	}
        	break;
        case NeQuickPlayTypeDoPSwitch:
            return prefs.isDSDOverPCMMode();
        default:
            return false;
        }
        return false;
    }
}
