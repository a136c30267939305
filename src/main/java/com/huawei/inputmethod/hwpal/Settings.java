/*
 * Keeps the input method's settings in static fields backed by SharedPreferences, behind a
 * reference-counted singleton. The first getInstance builds it, and the constructor loads the
 * fields and listens for locale changes and language install events. Prefs never marked as
 * initialized are seeded once from a properties file under the data directory, when that file
 * exists; otherwise every field is read from prefs with built-in defaults. Some setters commit
 * their value at once, while plain setters only change the field until writeBack stores them
 * together. Installed languages are held as parallel vectors of codes, labels and enabled flags,
 * and several builders turn these into code and label arrays for the language pickers.
 */
package com.huawei.inputmethod.hwpal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * All settings live in static fields shared by every caller. The instance mainly owns the locale
 * receiver and receives language add and remove callbacks through LanguageUpdate.
 */
public class Settings implements LanguageListener.LanguageUpdate {
    private static final String TAG = "Settings";

    public static final int CAND_VIEW_TYPE_ANDROID_DEFAULT = 0;
    public static final int CAND_VIEW_TYPE_FLOATING_VERTICAL = 1;
    public static final int CAND_VIEW_TYPE_FLOATING_LANDSCAPE = 2;

    public static final int SCREENLAYOUT_SIZE_SMALL = 1;
    public static final int SCREENLAYOUT_SIZE_NORMAL = 2;
    public static final int SCREENLAYOUT_SIZE_LARGE = 3;
    public static final int DEFAULT_KEY_HEIGHT = 2;

    /**
     * Complete input mode value that the locale receiver and changeMode pass to setCurrLang for
     * English, instead of building one with getLanguageMode.
     */
    public static final int ENGLISH_INPUT_MODE = 268644864;

    public static final int WHITE_SMOKE_THEME = 0;
    public static final int MAGIC_GREY_THEME = 1;
    /**
     * reloadSharedPref and initConfs turn any stored theme other than MAGIC_GREY_THEME into this
     * default, so after loading mTheme always equals MAGIC_GREY_THEME.
     */
    public static final int DEFAULT_THEME = MAGIC_GREY_THEME;

    private static boolean mKeySound, mVibrate;
    private static boolean mPrediction, mFullStyle;
    private static boolean mPredictNextWord;
    /**
     * mLangsEnabled, mLangCodes and mLangLabels are parallel: index i in each refers to the i-th
     * installed language. The enabled flag at i is stored in prefs under START_WORD_CHECK_LANG
     * followed by i, so the position and not the code is the pref key.
     */
    private static Vector<Boolean> mLangsEnabled = new Vector<Boolean>();
    private static Vector<Integer> mLangCodes = new Vector<Integer>();
    private static Vector<String> mLangLabels = new Vector<String>();
    /**
     * Filled by getSelectedLangCodes only while it is still empty; onLanguageAdd and
     * onLanguageRemove keep it in step with mLangCodes after that.
     */
    private static Vector<Integer> mSelLangCodes = new Vector<Integer>();
    private static int mTimeout;
    private static int mHwLangId;
    private static Settings mInstance = null;
    private static int mVKHeight = 1;
    /**
     * Number of getInstance calls not yet matched by releaseInstance; the instance is dropped when
     * it returns to zero.
     */
    private static int mRefCount = 0;
    /**
     * Stays 0 until calcConfSize sorts the display into SMALL, NORMAL or LARGE. The getInitial*
     * defaults read it, so it must be set before the prefs are read.
     */
    private static int mscrnLayout = 0;
    private static int mLangMode = 0;
    private static int mToggleLang = 0;
    private static int mTheme;

    private static int mPenStyle, mPenColor, mPenWidth;
    /**
     * One bit per language marks the 9-key layout; the bit number is the language value shifted
     * right by 16 (see is9Key).
     */
    private static long m9KeyBit;

    private static SharedPreferences mSharedPref = null;
    private static Context mCtxt = null;

    private static final String ANDPY_CONFS_KEYSOUND_KEY = "Sound";
    private static final String ANDPY_CONFS_VIBRATE_KEY = "Vibrate";
    private static final String ANDPY_CONFS_PREDICTION_KEY = "Prediction";
    private static final String ANDPY_CONFS_CVSSTYLE_KEY = "fullcvs";
    private static final String ANDPY_CONFS_SCRNLAYOUT_KEY = "9key_layout";
    private static final String ANDPY_CONFS_TOGGLELANG_KEY = "togglelang";
    private static final String ANDHW_CONFS_TIMEOUT_KEY = "timeout";
    private static final String ANDHW_CONFS_PENCOLOR_KEY = "pencolor";
    private static final String ANDHW_CONFS_PENSTYLE_KEY = "penstyle";
    private static final String ANDHW_CONFS_PENWIDTH_KEY = "penwidth";
    private static final String ANDHW_CONFS_THEME_KEY = "theme";
    private static final String ANDPY_CONFS_HWLANG_KEY = "hwlang";
    private static final String ANDHW_CONFS_CURRLANG_KEY = "langmode";
    private static final String ANDLT_CONFS_NEXTWORD_KEY = "nextword";
    private static final String ANDLT_CONFS_VKH = "kheight";
    private static final String ANDPY_CONFS_FUZZY_CODES_KEY = "fuzzy_codes";
    private static final String ANDPY_CONFS_MIXCNWITHEN_KEY = "mix_cn_with_en";
    private static final String ANDPY_CONFS_AUTOCORRECT_KEY = "auto_correct";
    private static final String ANDPY_CONFS_SYMBOLMATCH_KEY = "symbol_match";
    private static final String ANDPY_CONFS_AUTOWORDREFRESH_KEY = "auto_word_refresh";
    private static final String ANDPY_CONFS_FIRST_USE = "first_use";
    private static final String ANDPY_CONFS_PINYIN_FIRST_USE = "pinyin_first_use";
    private static final String ANDPY_CONFS_HwIME_Tutorial = "show_hwime_tutorial";
    private static final String FUZZY_PINYIN_KEY_PREFIX = "fuzzy_pinyin_key_";
    private static final String FUZZY_PINYIN_KEYS = "fuzzy_pinyin_keys";
    private static final String START_WORD_CHECK_LANG = "setting_lang_mode_key";
    private static final String START_WORD_CHECK_LANGS = "setting_lang_mode_keys";
    private static final String HAS_BEEN_INITIALIZED = "has_been_initialized";
    private static final String ANDPY_CONFS_DIALOG_SHOW = "dialog_show";
    private static final String ANDPY_CONFS_IS_INTERNAL = "is_internal";
    private static final String ANDPY_CONFS_CONTACTSREFRESH_KEY = "contact_refresh";
    private static final String ANDPY_CONFS_NEED_REFRESH = "need_refresh";
    private static final String ANDPY_CONFS_SYSTEM_THEME = "system_theme";
    private static final String ANDPY_CONFS_IMEI = "phone_imei";
    private static final String ANDPY_CONFS_ACTIVE_BAIDU = "active_baidu";
    /**
     * True while a hard keyboard is reported through setHasHkb. Handwriting is then left out of
     * the language lists and turned off in initLangsMap.
     */
    private static boolean isConned = false;
    private static boolean mMixCnWithEnEnable = false;
    private static boolean mSymbolMatchEnable;
    private static boolean mAutoCorrectEnable = false;
    private static boolean mAutoWordRefreshEnable = false;
    private static boolean mHwIMETutorialEnable;
    private static boolean mAlertDialogShow;
    private static boolean mIsInternal;
    private static boolean mNeedRefresh = true;
    private static boolean mFirstUse;
    private static boolean mPinyinFirstUse;
    /**
     * Bitmask with bit n set for each fuzzy pinyin index n; initConfig builds it from the
     * properties list.
     */
    private static int mFuzzyCodes = 0;
    private static boolean mContactsRefresh;
    private static int mSystemTheme;
    /**
     * Held only in memory: it is never written to prefs and starts as FLOATING_VERTICAL in each
     * process.
     */
    private static int mCandViewType = CAND_VIEW_TYPE_FLOATING_VERTICAL;

    private static int mChineseLangCode = InputModeSwitcher.LANG_PINYIN;
    /**
     * Filled lazily by getImei from prefs, or generated there once.
     */
    private static String mImei = null;
    private static boolean mActiveBaidu;

    /**
     * On a locale change, drops the cached keyboards and reinitializes LanguageManage, then maps
     * the new system language to an installed language. Only when that language is installed does
     * it switch the current mode and the toggle language; otherwise nothing else changes.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Receive the change language broadcast");
            SkbPool.getInstance().resetCachedSkb();
            LanguageManage.initialize(context);
            String lan = Locale.getDefault().getLanguage();
            // The tag nb is looked up as NO.
            if ("nb".equalsIgnoreCase(lan)) {
                lan = "NO";
            }
            int langId = LanguageManage.getLangIdFromTag(lan);
            boolean isInstall = LanguageManage.isLangInstallFromTag(lan);
            if (isInstall) {
                Log.d(TAG, "The language package is installed");
                if (!"EN".equalsIgnoreCase(lan)) {
                    setCurrLang(Settings.getLanguageMode(langId));
                } else {
                    setCurrLang(ENGLISH_INPUT_MODE);
                }

                // The switcher may not exist yet when the broadcast arrives, so it is only told
                // about the change when getInstance(null) returns one.
                if (InputModeSwitcher.getInstance(null) != null) {
                    InputModeSwitcher.getInstance(null).onLangsChange(null);
                }

                // The locale is read again rather than reusing lan, so the English test uses the
                // unmapped system language; English resets the toggle language to 0.
                if ("EN".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                    setToggleLang(0);
                } else {
                    setToggleLang(langId);
                }
            }
        }
    };

    /**
     * mSharedPref and mCtxt are set first because initConfig, initConfs and calcConfSize all read
     * them.
     */
    protected Settings(SharedPreferences sharedPref, Context c) {
        mSharedPref = sharedPref;
        mCtxt = c;
        LanguageManage.registerLanguageUpdate(this);

        // if you have special configure
        File customFile = new File(android.os.Environment.getDataDirectory(), "/cust/prop/hwime.properties");

        // The properties file is used only while HAS_BEEN_INITIALIZED is still false, so it seeds
        // prefs on the first construction only. Every later construction reads prefs through
        // initConfs.
        if (!sharedPref.getBoolean(HAS_BEEN_INITIALIZED, false) && customFile.exists()) {
            initConfig();
        } else {
            initConfs();
        }

        // The flag is committed after loading, whichever branch ran, so the first-run seeding
        // never repeats even when the file was absent.
        if (!sharedPref.getBoolean(HAS_BEEN_INITIALIZED, false)) {
            setHasBeenInitialized(true, sharedPref.edit());
        }

        // The receiver is registered on the constructor's context; releaseInstance unregisters it
        // from mCtxt when the reference count falls to zero.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        c.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * commit writes synchronously, so the flag is on disk before the constructor goes on.
     */
    private void setHasBeenInitialized(boolean hasBeenInitialized, SharedPreferences.Editor editor) {
        editor.putBoolean(HAS_BEEN_INITIALIZED, hasBeenInitialized);
        editor.commit();
    }

    /**
     * Replaces mSharedPref and repeats the field reads and corrections of initConfs, without
     * calcConfSize and without rebuilding the language vectors. initConfig calls it after its
     * commit so the fields take the values just written.
     */
    public static void reloadSharedPref(SharedPreferences sharedPreferences) {
        mSharedPref = sharedPreferences;

        mKeySound = mSharedPref.getBoolean(ANDPY_CONFS_KEYSOUND_KEY, false);
        mVibrate = mSharedPref.getBoolean(ANDPY_CONFS_VIBRATE_KEY, true);
        mPrediction = mSharedPref.getBoolean(ANDPY_CONFS_PREDICTION_KEY, true);
        mTimeout = mSharedPref.getInt(ANDHW_CONFS_TIMEOUT_KEY, 500);
        mFullStyle = mSharedPref.getBoolean(ANDPY_CONFS_CVSSTYLE_KEY, getInitialScrnStyle());
        mPredictNextWord = mSharedPref.getBoolean(ANDLT_CONFS_NEXTWORD_KEY, true);
        mHwLangId = mSharedPref.getInt(ANDPY_CONFS_HWLANG_KEY, 0);
        mPenStyle = mSharedPref.getInt(ANDHW_CONFS_PENSTYLE_KEY, 1);
        mPenColor = mSharedPref.getInt(ANDHW_CONFS_PENCOLOR_KEY, getInitialPenColor());
        mPenWidth = mSharedPref.getInt(ANDHW_CONFS_PENWIDTH_KEY, getInitialPenSize());
        m9KeyBit = mSharedPref.getLong(ANDPY_CONFS_SCRNLAYOUT_KEY, getInitialScrnLayout());
        mLangMode = mSharedPref.getInt(ANDHW_CONFS_CURRLANG_KEY, 0);
        mToggleLang = mSharedPref.getInt(ANDPY_CONFS_TOGGLELANG_KEY, 0);
        mTheme = mSharedPref.getInt(ANDHW_CONFS_THEME_KEY, DEFAULT_THEME);
        mSystemTheme = mSharedPref.getInt(ANDPY_CONFS_SYSTEM_THEME, WHITE_SMOKE_THEME);
        mActiveBaidu = mSharedPref.getBoolean(ANDPY_CONFS_ACTIVE_BAIDU, true);

        // For example a stored theme 0 (WHITE_SMOKE_THEME) is read back as 1.
        if (mTheme != MAGIC_GREY_THEME) {
            mTheme = DEFAULT_THEME;
        }

        mFirstUse = mSharedPref.getBoolean(ANDPY_CONFS_FIRST_USE, true);
        mPinyinFirstUse = mSharedPref.getBoolean(ANDPY_CONFS_PINYIN_FIRST_USE, true);
        mAlertDialogShow = mSharedPref.getBoolean(ANDPY_CONFS_DIALOG_SHOW, true);

        mVKHeight = mSharedPref.getInt(ANDLT_CONFS_VKH, DEFAULT_KEY_HEIGHT);
        // A stored height of 5 (SCREENLAYOUT_SIZE_LARGE + 2) is replaced by DEFAULT_KEY_HEIGHT;
        // every other stored value is kept as is.
        if (mVKHeight == SCREENLAYOUT_SIZE_LARGE + 2) {
            mVKHeight = DEFAULT_KEY_HEIGHT;
        }

        mFuzzyCodes = mSharedPref.getInt(ANDPY_CONFS_FUZZY_CODES_KEY, 0);
        mMixCnWithEnEnable = mSharedPref.getBoolean(ANDPY_CONFS_MIXCNWITHEN_KEY, false);
        mAutoCorrectEnable = mSharedPref.getBoolean(ANDPY_CONFS_AUTOCORRECT_KEY, false);
        mSymbolMatchEnable = mSharedPref.getBoolean(ANDPY_CONFS_SYMBOLMATCH_KEY, true);
        mAutoWordRefreshEnable = mSharedPref.getBoolean(ANDPY_CONFS_AUTOWORDREFRESH_KEY, false);
        mIsInternal = mSharedPref.getBoolean(ANDPY_CONFS_IS_INTERNAL, true);
        mHwIMETutorialEnable = mSharedPref.getBoolean(ANDPY_CONFS_HwIME_Tutorial, true);
        mContactsRefresh = mSharedPref.getBoolean(ANDPY_CONFS_CONTACTSREFRESH_KEY, true);
    }

    /**
     * Get the singleton instance of the Settings
     *
     * @param c
     *            - context of the instance
     * @return singleton-instance of Settings
     */
    static public Settings getInstance(Context c) {
        // Uses the context's default SharedPreferences, the same store that initConfig reloads.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        return getInstance(sharedPref, c);
    }

    /**
     * Get the singleton instance of the Settings
     *
     * @param sharedPref
     *            - preferences backing the settings
     * @param c
     *            - context of the instance
     * @return singleton-instance of Settings
     */
    static public Settings getInstance(SharedPreferences sharedPref, Context c) {
        // Only the first call creates the instance. LanguageManage is initialized before the
        // constructor because the constructor queries the installed languages; later calls ignore
        // both arguments.
        if (mInstance == null) {
            LanguageManage.initialize(c);
            mInstance = new Settings(sharedPref, c);
        }
        // Checked only when assertions are enabled; callers are expected to pass the same prefs
        // the singleton was built with.
        assert (sharedPref == mSharedPref);

        // Every call counts, including the first, so each getInstance must be paired with one
        // releaseInstance.
        mRefCount++;
        return mInstance;
    }

    /**
     * Persists the fields that plain setters change only in memory, in one commit. Flags that have
     * their own committing setters, such as first use or the active flag, are not written here.
     */
    static public void writeBack() {
        SharedPreferences.Editor editor = mSharedPref.edit();

        editor.putBoolean(ANDPY_CONFS_VIBRATE_KEY, mVibrate);
        editor.putBoolean(ANDPY_CONFS_KEYSOUND_KEY, mKeySound);
        editor.putBoolean(ANDPY_CONFS_PREDICTION_KEY, mPrediction);
        editor.putBoolean(ANDPY_CONFS_CVSSTYLE_KEY, mFullStyle);
        editor.putBoolean(ANDLT_CONFS_NEXTWORD_KEY, mPredictNextWord);
        editor.putInt(ANDHW_CONFS_TIMEOUT_KEY, mTimeout);
        editor.putInt(ANDPY_CONFS_HWLANG_KEY, mHwLangId);
        editor.putInt(ANDHW_CONFS_PENSTYLE_KEY, mPenStyle);
        editor.putInt(ANDHW_CONFS_PENCOLOR_KEY, mPenColor);
        editor.putInt(ANDHW_CONFS_PENWIDTH_KEY, mPenWidth);
        editor.putInt(ANDHW_CONFS_THEME_KEY, mTheme);
        editor.putLong(ANDPY_CONFS_SCRNLAYOUT_KEY, m9KeyBit);
        editor.putInt(ANDHW_CONFS_CURRLANG_KEY, mLangMode);
        editor.putInt(ANDPY_CONFS_TOGGLELANG_KEY, mToggleLang);
        editor.putInt(ANDLT_CONFS_VKH, mVKHeight);
        editor.putInt(ANDPY_CONFS_FUZZY_CODES_KEY, mFuzzyCodes);
        editor.putBoolean(ANDPY_CONFS_MIXCNWITHEN_KEY, mMixCnWithEnEnable);
        editor.putBoolean(ANDPY_CONFS_AUTOCORRECT_KEY, mAutoCorrectEnable);
        editor.putBoolean(ANDPY_CONFS_SYMBOLMATCH_KEY, mSymbolMatchEnable);
        editor.putBoolean(ANDPY_CONFS_AUTOWORDREFRESH_KEY, mAutoWordRefreshEnable);
        // Writes one enabled flag per entry of mLangCodes, taking it from mLangsEnabled at the
        // same index, so mLangsEnabled must have at least as many entries as mLangCodes.
        int languageSize = mLangCodes.size();
        for (int i = 0; i < languageSize; ++i) {
            editor.putBoolean(START_WORD_CHECK_LANG + i, mLangsEnabled.get(i));
        }
        editor.commit();
    }

    static public void releaseInstance() {
        // Dropping the instance leaves all static values in place. The next getInstance runs the
        // constructor again, which reloads them from prefs and registers the new instance.
        mRefCount--;
        // Only the last release unregisters the receiver and the language callback; mCtxt is still
        // the context that the constructor registered on.
        if (mRefCount == 0) {
            mCtxt.unregisterReceiver(mInstance.mReceiver);
            LanguageManage.unregisterLanguageUpdate(mInstance);
            mInstance = null;
        }
    }

    /**
     * calcConfSize runs first because the pen defaults depend on mscrnLayout. For example, a SMALL
     * screen gives pen width 0 and color 0x0F when prefs hold neither, and other sizes give 2 and
     * 0x00.
     */
    private void initConfs() {
        calcConfSize();

        // Intializes the configuration options
        mKeySound = mSharedPref.getBoolean(ANDPY_CONFS_KEYSOUND_KEY, false);
        mVibrate = mSharedPref.getBoolean(ANDPY_CONFS_VIBRATE_KEY, true);
        mPrediction = mSharedPref.getBoolean(ANDPY_CONFS_PREDICTION_KEY, true);
        mTimeout = mSharedPref.getInt(ANDHW_CONFS_TIMEOUT_KEY, 500);
        mFullStyle = mSharedPref.getBoolean(ANDPY_CONFS_CVSSTYLE_KEY, getInitialScrnStyle());
        mPredictNextWord = mSharedPref.getBoolean(ANDLT_CONFS_NEXTWORD_KEY, true);
        mHwLangId = mSharedPref.getInt(ANDPY_CONFS_HWLANG_KEY, 0);
        mPenStyle = mSharedPref.getInt(ANDHW_CONFS_PENSTYLE_KEY, 1);
        mPenColor = mSharedPref.getInt(ANDHW_CONFS_PENCOLOR_KEY, getInitialPenColor());
        mPenWidth = mSharedPref.getInt(ANDHW_CONFS_PENWIDTH_KEY, getInitialPenSize());
        m9KeyBit = mSharedPref.getLong(ANDPY_CONFS_SCRNLAYOUT_KEY, getInitialScrnLayout());
        mLangMode = mSharedPref.getInt(ANDHW_CONFS_CURRLANG_KEY, 0);
        mToggleLang = mSharedPref.getInt(ANDPY_CONFS_TOGGLELANG_KEY, 0);
        mTheme = mSharedPref.getInt(ANDHW_CONFS_THEME_KEY, DEFAULT_THEME);
        mActiveBaidu = mSharedPref.getBoolean(ANDPY_CONFS_ACTIVE_BAIDU, true);
        mSystemTheme = mSharedPref.getInt(ANDPY_CONFS_SYSTEM_THEME, WHITE_SMOKE_THEME);

        if (mTheme != MAGIC_GREY_THEME) {
            mTheme = DEFAULT_THEME;
        }

        // Default ime height
        mVKHeight = mSharedPref.getInt(ANDLT_CONFS_VKH, DEFAULT_KEY_HEIGHT);
        if (mVKHeight == SCREENLAYOUT_SIZE_LARGE + 2) {
            mVKHeight = DEFAULT_KEY_HEIGHT;
        }

        mFirstUse = mSharedPref.getBoolean(ANDPY_CONFS_FIRST_USE, true);
        mPinyinFirstUse = mSharedPref.getBoolean(ANDPY_CONFS_PINYIN_FIRST_USE, true);

        mIsInternal = mSharedPref.getBoolean(ANDPY_CONFS_IS_INTERNAL, true);

        mAlertDialogShow = mSharedPref.getBoolean(ANDPY_CONFS_DIALOG_SHOW, true);

        mFuzzyCodes = mSharedPref.getInt(ANDPY_CONFS_FUZZY_CODES_KEY, 0);
        mMixCnWithEnEnable = mSharedPref.getBoolean(ANDPY_CONFS_MIXCNWITHEN_KEY, false);
        mAutoCorrectEnable = mSharedPref.getBoolean(ANDPY_CONFS_AUTOCORRECT_KEY, false);
        mSymbolMatchEnable = mSharedPref.getBoolean(ANDPY_CONFS_SYMBOLMATCH_KEY, true);
        mAutoWordRefreshEnable = mSharedPref.getBoolean(ANDPY_CONFS_AUTOWORDREFRESH_KEY, false);
        mHwIMETutorialEnable = mSharedPref.getBoolean(ANDPY_CONFS_HwIME_Tutorial, true);
        mContactsRefresh = mSharedPref.getBoolean(ANDPY_CONFS_CONTACTSREFRESH_KEY, true);

        // The language vectors are built after the scalar fields. The list built next is only
        // logged here.
        initLangsMap();

        int[] langsList = getLangsList();
        printLangsList(langsList);

    }

    /**
     * A stored theme is returned as stored, without the clamp the loaders apply. With no stored
     * theme, a customized build picks by hw_customizeType: 1 gives WHITE_SMOKE_THEME, and 2 or any
     * other value keeps MAGIC_GREY_THEME.
     */
    public static int getDefaultTheme() {
        int theme = MAGIC_GREY_THEME;
        if (mSharedPref.contains(ANDHW_CONFS_THEME_KEY)) {
            theme = mSharedPref.getInt(ANDHW_CONFS_THEME_KEY, DEFAULT_THEME);
        } else {
            boolean isCustomize = SystemProperties.getBoolean("ro.config.hw_isCustomize", false);
            if (isCustomize) {
                int customizeType = SystemProperties.getInt("ro.config.hw_customizeType", 0);
                switch (customizeType) {
                    case 1:
                        theme = WHITE_SMOKE_THEME;
                        break;
                    case 2:
                        theme = MAGIC_GREY_THEME;
                        break;
                    default:
                        break;
                }
            }
        }
        return theme;
    }

    /**
     * Both branches return false, so full style defaults to off on every screen size.
     */
    static boolean getInitialScrnStyle() {
        if (mscrnLayout == SCREENLAYOUT_SIZE_SMALL) {
            return false;
        }
        // No full-screen input view for normal-size phone.
        return false;
    }

    /**
     * Default pen width when prefs hold none: 0 on SMALL screens, 2 on all others, including
     * before calcConfSize has run (mscrnLayout 0).
     */
    static int getInitialPenSize() {
        if (mscrnLayout == SCREENLAYOUT_SIZE_SMALL) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Default pen color when prefs hold none: 0x0F on SMALL screens, 0x00 otherwise.
     */
    static int getInitialPenColor() {
        if (mscrnLayout == SCREENLAYOUT_SIZE_SMALL) {
            return 0x0F;
        } else {
            return 0x00;
        }
    }

    /**
     * Always 0, so no language starts in 9-key layout until set9Key sets its bit.
     */
    static long getInitialScrnLayout() {
        long scrbit;
        /** Per-language and per screen-size. **/
        scrbit = 0;
        return scrbit;
    }

    /**
     * Prefers the display held by Environment and falls back to the window manager's default
     * display; with neither a display nor a context, mscrnLayout stays 0.
     */
    void calcConfSize() {
        Environment env = Environment.getInstance();
        Display d = env.getDisplay();
        if (d == null) {
            if (mCtxt != null) {
                WindowManager wm = (WindowManager)mCtxt.getSystemService(Context.WINDOW_SERVICE);
                d = wm.getDefaultDisplay();
            } else {
                Log.i(TAG, "mCtxt is null!!");
            }
        }
        if (d != null) {
            int dw = d.getWidth();
            int dh = d.getHeight();

            DisplayMetrics dm = new DisplayMetrics();
            d.getMetrics(dm);

            // The size is sorted only once per process, while mscrnLayout is still 0; rotation
            // cannot change the result because the sides are reordered first.
            if (mscrnLayout == 0) {
                int longSize = dw;
                int shortSize = dh;
                if (longSize < shortSize) {
                    int temp = longSize;
                    longSize = shortSize;
                    shortSize = temp;
                }
                // classify the screen by its longer and shorter side in pixels
                if (longSize < 470) {
                    mscrnLayout = SCREENLAYOUT_SIZE_SMALL;

                } else if (longSize >= 530 && shortSize >= 400) {
                    mscrnLayout = SCREENLAYOUT_SIZE_LARGE;
                } else {
                    mscrnLayout = SCREENLAYOUT_SIZE_NORMAL;
                }
            }
        }
    }

    static public boolean getKeySound() {
        return mKeySound;
    }

    /**
     * Like most plain setters here, this changes the field only; the value reaches prefs on the
     * next writeBack.
     */
    static public void setKeySound(boolean v) {
        if (mKeySound != v) {
            mKeySound = v;
        }
    }

    static public boolean getVibrate() {
        return mVibrate;
    }

    static public void setVibrate(boolean v) {
        if (mVibrate != v) {
            mVibrate = v;
        }
    }

    static public boolean getPrediction() {
        return mPrediction;
    }

    static public void setPrediction(boolean v) {
        if (mPrediction != v) {
            mPrediction = v;
        }
    }

    static public boolean getPredictNextWord() {
        return mPredictNextWord;
    }

    static public void setPredictNextWord(boolean predict) {
        mPredictNextWord = predict;
    }

    /**
     * id is a position in the language vectors, not a language code; Vector.get throws
     * ArrayIndexOutOfBoundsException for a position out of range.
     */
    static public boolean isLangUsing(int id) {
        return mLangsEnabled.get(id);
    }

    /**
     * Changes the flag in memory only; enableLangFromLangId and disableLangs also put the matching
     * pref into their editor.
     */
    static public void enableLang(int id, boolean v) {
        mLangsEnabled.set(id, v);
    }

    static public int getCvsTimeout() {
        return mTimeout;
    }

    static public void setCvsTimeout(int ms) {
        if (mTimeout != ms) {
            mTimeout = ms;
        }
    }

    static public int getTheme() {
        return mTheme;
    }
    
    static public void setTheme(int theme) {
        if (mTheme != theme) {
            mTheme = theme;
        }
    }
    
    static public boolean getCvsStyle() {
        return mFullStyle;
    }

    /**
     * Unlike the plain setters, this commits the new style at once as well as setting the field.
     */
    static public void setCvsStyle(boolean newstyle) {
        SharedPreferences.Editor editor = mSharedPref.edit();

        mFullStyle = newstyle;

        editor.putBoolean(ANDPY_CONFS_CVSSTYLE_KEY, newstyle);
        editor.commit();
    }

    static public int getHwLang() {
        return mHwLangId;
    }

    static public void setHwLang(int langid) {
        mHwLangId = langid;
    }

    static public int getKHeight() {
        return mVKHeight;
    }

    /**
     * No range check here; only the loaders replace a stored 5 with the default.
     */
    static public void setKHeight(int nh) {
        mVKHeight = nh;
    }

    static public int getPenStyle() {
        return mPenStyle;
    }

    static public void setPenStyle(int newstyle) {
        mPenStyle = newstyle;
    }

    static public int getPenColor() {
        return mPenColor;
    }

    static public void setPenColor(int newval) {
        mPenColor = newval;
    }

    static public int getPenWidth() {
        return mPenWidth;
    }

    static public void setPenWidth(int newval) {
        mPenWidth = newval;
    }

    
    /**
     * Returns true whatever the stored fuzzy codes are.
     */
    public static boolean getFuzzySupport() {
        return true;
    }

    static public void setFuzzyCodes(int fuzzyCodes) {
        mFuzzyCodes = fuzzyCodes;
    }

    static public int getFuzzyCodes() {
        return mFuzzyCodes;
    }

    static public void setMixCnWithEn(boolean mixCnWithEnEnable) {
        mMixCnWithEnEnable = mixCnWithEnEnable;
    }

    static public boolean isMixCnWithEnEnable() {
        return mMixCnWithEnEnable;
    }

    static public void setAutoCorrect(boolean autoCorrect) {
        mAutoCorrectEnable = autoCorrect;
    }

    static public void setAutoWordRefresh(boolean autoWordRefresh) {
        mAutoWordRefreshEnable = autoWordRefresh;
    }

    static public boolean isAutoCorrectEnable() {
        return mAutoCorrectEnable;
    }

    static public boolean isAutoWordRefreshEnable() {
        return mAutoWordRefreshEnable;
    }

    static public boolean isHwIMETutorialEnable() {
        return mHwIMETutorialEnable;
    }

    static public boolean isContactsRefreshEnable() {
        return mContactsRefresh;
    }

    static public void setSymbolMatch(boolean symbolMatch) {
        mSymbolMatchEnable = symbolMatch;
    }

    static public boolean isSymbolMatchEnable() {
        return mSymbolMatchEnable;
    }
    
    static public boolean activeBaidu() {
    	return mActiveBaidu;
    }
    
    /**
     * Commits at once; writeBack does not write this key, so this setter is the only path that
     * stores it.
     */
    static public void setActiveBaidu(boolean activeBaidu) {
    	mActiveBaidu = activeBaidu;
    	SharedPreferences.Editor editor = mSharedPref.edit();

        editor.putBoolean(ANDPY_CONFS_ACTIVE_BAIDU, mActiveBaidu);
        editor.commit();
    }

    /**
     * Returns false in every case.
     */
    static public boolean isSurf() {

        return false;
    }

    /**
     * When filte is true, landscape always reports false, whatever the bit says. Otherwise the bit
     * for the language decides: a language value whose upper part (value >> 16) is 3 tests weight
     * 8. Java uses only the low six bits of a long shift count, so upper parts 64 apart share a
     * bit.
     */
    static public boolean is9Key(int lang, boolean filte) {
        if (filte) {
            Environment env = Environment.getInstance();
            if (env.isHorizontalScreen()) {
                return false;
            }
        }

        long weight = 1L << (lang >> 16);
        return ((m9KeyBit & weight) > 0);
    }

    /**
     * Applies the landscape filter by default.
     */
    static public boolean is9Key(int lang) {

        return is9Key(lang, true);
    }

    /**
     * Sets or clears the same bit that is9Key tests, for example weight 8 for an upper part of 3,
     * and commits the whole mask at once.
     */
    static public void set9Key(int lang, boolean is9key) {
        long weight = 1L << (lang >> 16);
        if (is9key) {
            m9KeyBit |= weight;
        } else {
            m9KeyBit &= ~weight;
        }

        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putLong(ANDPY_CONFS_SCRNLAYOUT_KEY, m9KeyBit);
        editor.commit();
    }

    static public boolean isFirstUse() {
        return mFirstUse;
    }

    static public boolean isPinyinFirstUse() {
        return mPinyinFirstUse;
    }

    static public boolean alertDialogShow() {
        return mAlertDialogShow;

    }

    static public void setAlertDialogShow(boolean dialogShow) {
        mAlertDialogShow = dialogShow;
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(ANDPY_CONFS_DIALOG_SHOW, mAlertDialogShow);
        editor.commit();
    }

    static public void setFirstUse(boolean firstUse) {
        mFirstUse = firstUse;
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(ANDPY_CONFS_FIRST_USE, mFirstUse);
        editor.commit();
    }

    static public void setPinyinFirstUse(boolean firstUse) {
        mPinyinFirstUse = firstUse;
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(ANDPY_CONFS_PINYIN_FIRST_USE, mPinyinFirstUse);
        editor.commit();
    }

    static public boolean isInternal() {
        return mIsInternal;
    }

    /**
     * Commits at once; isNeedRefresh reads the pref back rather than the field.
     */
    static public void setNeedRefresh(boolean needRefresh) {
        mNeedRefresh = needRefresh;
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(ANDPY_CONFS_NEED_REFRESH, mNeedRefresh);
        editor.commit();
    }

    /**
     * Reads prefs on every call, defaulting to true, and keeps the field in step with the stored
     * value.
     */
    static public boolean isNeedRefresh() {
        mNeedRefresh = mSharedPref.getBoolean(ANDPY_CONFS_NEED_REFRESH, true);
        return mNeedRefresh;
    }

    /**
     * Also replaces mLangCodes with a fresh installed list. Callers such as getLangIndexByCode
     * therefore refresh it as a side effect.
     */
    static public int[] getAllLangCodes() {
        int[] mAllLang = LanguageManage.getAllInstallLangId();
        mLangCodes = LanguageManage.getAllInstallLangIdForVector();
        return mAllLang;
    }
    
    /*
     * return the position of the language code among the installed languages, or -1
     */
    static public int getLangIndexByCode(int nLangCode) {
        // Linear search of a fresh installed list, so the call also refreshes mLangCodes. For
        // example, installed codes {A, B, C} and code C give 2; a code that is not installed gives
        // -1.
        int[] mInitLangs = getAllLangCodes();
        int size = mInitLangs.length;
        if (mInitLangs != null && size > 0) {
            for (int i = 0; i < size; i++) {
                if (mInitLangs[i] == nLangCode) {
                    return i;
                }
            }
        }
        return -1;
    }

    
    /*
     * return the Init language Code(get all install language number),
     */
    static public int[] getSelectedLangCodes() {
        // Always returns the full installed list. mSelLangCodes is assigned only on the first call
        // while it is empty; after that it is left alone.
        int[] mSelectedLang = LanguageManage.getAllInstallLangId();
        if (mSelLangCodes.size() == 0) {
            // set first, if not assigned
            mSelLangCodes = LanguageManage.getAllInstallLangIdForVector();
        }

        return mSelectedLang;
    }

    /*
     * return whether the language code is among the initially selected languages
     */
    static public boolean isLangInitSelected(int nLangCode) {
        // Because getSelectedLangCodes returns every installed id, this is true for any installed
        // code and false for all others.
        int[] mInitLangs = getSelectedLangCodes();
        int size = mInitLangs.length;
        if (mInitLangs != null && size > 0) {
            for (int i = 0; i < size; i++) {
                if (mInitLangs[i] == nLangCode) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Refreshes codes and labels, then rebuilds one enabled flag per code. Each flag is the stored
     * pref for its index, defaulting to whether the code is initially selected.
     */
    void initLangsMap() {
        getAllLangCodes();
        mLangLabels = LanguageManage.getAllInstallLangLablesForVector();
        getSelectedLangCodes();

        int mInitCount = mLangCodes.size();

        // Cleared first, so repeated calls rebuild the flags instead of appending to them.
        mLangsEnabled.clear();

        for (int i = 0; i < mInitCount; i++) {
            boolean mInitValue = isLangInitSelected(mLangCodes.get(i));
            mLangsEnabled.add(mSharedPref.getBoolean(START_WORD_CHECK_LANG + i, mInitValue));
            // With a hard keyboard connected, handwriting is turned off in memory whatever prefs
            // say.
            if (hasHkb()) {
                if (mLangCodes.get(i) == InputModeSwitcher.LANG_HANDWRITING) {
                    mLangsEnabled.set(i, false);
                }
            }
            // English is forced on after the pref read, so it is always enabled after this method,
            // even when its stored flag is false.
            if (mLangCodes.get(i) == InputModeSwitcher.LANG_ENGLISH) {
                mLangsEnabled.set(i, true);
            }
            
        }
    }

    /**
     * Collects the codes whose flag is set, in vector order. The array has one spare slot, so a
     * terminator always fits: flags {true, false, true} with codes {A, B, C} give [A, C, 0, 0].
     */
    static public int[] getLangsList() {
        int count = 0;
        int initCount = mLangsEnabled.size();
        int[] langList = new int[initCount + 1];

        for (int i = 0; i < initCount; i++) {
            boolean val = mLangsEnabled.get(i);
            if (val == true) {
                langList[count] = mLangCodes.get(i);
                count++;
            }
        }
        // '\0' is the char 0, stored as the int 0; slots after it also stay 0.
        langList[count] = '\0';

        return langList;
    }

    /**
     * Builds picker labels in vector order from the enabled languages, skipping handwriting while
     * a hard keyboard is connected. English and pinyin add two labels each, a QWERTY one then a
     * 9-key one, handwriting adds a full-screen and a half-screen label, and any other language
     * adds its own label.
     */
    static public String[] getLangLabelListForSelect() {
        int initCount = mLangsEnabled.size();

        List<String> langLabelList = new ArrayList<String>();

        boolean hasHKB = isConned;
        for (int i = 0; i < initCount; i++) {
            boolean val = mLangsEnabled.get(i);

            if (hasHKB && mLangCodes.get(i) == InputModeSwitcher.LANG_HANDWRITING) {
                continue;
            }

            if (val == true) {
                if (mLangCodes.get(i) == InputModeSwitcher.LANG_HANDWRITING) {

                    // The handwriting labels are chosen by the package name of entry 2 of
                    // getAllLanguage. When that name matches none of the three packages,
                    // handwriting adds no label at all.
                    LangData info = LanguageManage.getAllLanguage()[2];
                    if ("com.huawei.inputmethod.language.handwriting".equals(info.packName)) {
                        langLabelList.add(mCtxt.getResources().getString(R.string.lb_input_lang_fullscreen_handwriting));
                        langLabelList.add(mCtxt.getResources().getString(R.string.lb_input_lang_halfscreen_handwriting));
                    } else if ("com.huawei.inputmethod.language.handwritingtw".equals(info.packName)) {
                        langLabelList.add(mCtxt.getResources().getString(R.string.lb_input_lang_fullscreen_handwriting_tradtw));
                        langLabelList.add(mCtxt.getResources().getString(R.string.lb_input_lang_halfscreen_handwriting_tradtw));
                    } else if ("com.huawei.inputmethod.language.handwritinghk".equals(info.packName)) {
                        langLabelList.add(mCtxt.getResources().getString(R.string.lb_input_lang_fullscreen_handwriting_tradhk));
                        langLabelList.add(mCtxt.getResources().getString(R.string.lb_input_lang_halfscreen_handwriting_tradhk));
                    }
                   
                } else if (mLangCodes.get(i) == InputModeSwitcher.LANG_ENGLISH) {
                    langLabelList.add(mCtxt.getResources().getString(R.string.lang_lb_qwerty_english));
                    langLabelList.add(mCtxt.getResources().getString(R.string.lang_lb_9key_english));
                } else if (mLangCodes.get(i) == InputModeSwitcher.LANG_PINYIN) {
                    langLabelList.add(mCtxt.getResources().getString(R.string.lang_lb_qwerty_pinyin));
                    langLabelList.add(mCtxt.getResources().getString(R.string.lang_lb_9key_pinyin));
                } else {
                    langLabelList.add(mLangLabels.get(i));
                }

            }
        }
        return langLabelList.toArray(new String[langLabelList.size()]);
    }

    

    /**
     * Like getLangLabelListForSelect, but pinyin and handwriting together add a single Chinese
     * label, at the position of whichever of them comes first; other languages add one label each.
     */
    static public String[] getLangLabelListForSelectForThumbnail() {
        int initCount = mLangsEnabled.size();

        List<String> langLabelList = new ArrayList<String>();

        boolean hasHKB = isConned;
        boolean hasChinese = false;
        for (int i = 0; i < initCount; i++) {
            boolean val = mLangsEnabled.get(i);

            if (hasHKB && mLangCodes.get(i) == InputModeSwitcher.LANG_HANDWRITING) {
                continue;
            }

            if (val == true) {
                if (mLangCodes.get(i) == InputModeSwitcher.LANG_HANDWRITING
                        || mLangCodes.get(i) == InputModeSwitcher.LANG_PINYIN) {
                    if (hasChinese == false) {
                        langLabelList.add(mCtxt.getResources().getString(R.string.setting_hw_simp));
                        hasChinese = true;
                    }
                } else {
                    langLabelList.add(mLangLabels.get(i));
                }
            }
        }

        return langLabelList.toArray(new String[langLabelList.size()]);
    }

    
    /**
     * Ored into a language code so that getLangsListForSelect can give two entries for the same
     * language: code | 1 and code | 2.
     */
    private static final int RIGHT_BASE = 1;
    private static final int LEFT_BASE = 2;

    /**
     * Handwriting, pinyin and English each add two codes, marked with RIGHT_BASE and LEFT_BASE,
     * and other languages add one. At most three languages double, so initCount + 3 slots always
     * fit, and unused slots stay 0. For example, pinyin and a language X enabled give [PINYIN|1,
     * PINYIN|2, X, 0, 0].
     */
    static public int[] getLangsListForSelect() {
        int count = 0;
        int initCount = mLangsEnabled.size();
        int[] langList = new int[initCount + 3];

        boolean hasHKB = isConned;

        for (int i = 0; i < initCount; i++) {
            boolean val = mLangsEnabled.get(i);
            int tempLangCode;
    
            if( hasHKB && ( mLangCodes.get(i) == InputModeSwitcher.LANG_HANDWRITING ) ) {
                continue;
            }

            if (val == true) {
                tempLangCode = mLangCodes.get(i);
                if (tempLangCode == InputModeSwitcher.LANG_HANDWRITING || tempLangCode == InputModeSwitcher.LANG_PINYIN
                        || tempLangCode == InputModeSwitcher.LANG_ENGLISH) {
                    langList[count] = tempLangCode | RIGHT_BASE;
                    count++;
                    langList[count] = tempLangCode | LEFT_BASE;
                    count++;

                } else {
                    langList[count] = tempLangCode;
                    count++;
                }
            }
        }
       
        return langList;
    }

    /**
     * Keeps only the first of pinyin or handwriting and every other enabled language, once each.
     * No entry is doubled, so initCount slots fit, and unused slots stay 0.
     */
    static public int[] getLangsListForSelectForThumbnail() {
        int count = 0;
        int initCount = mLangsEnabled.size();
        int[] langList = new int[initCount];

        boolean hasHKB = isConned;
        boolean hasChinese = false;

        for (int i = 0; i < initCount; i++) {
            boolean val = mLangsEnabled.get(i);

            if (hasHKB && (mLangCodes.get(i) == InputModeSwitcher.LANG_HANDWRITING)) {
                continue;
            }

            if (val == true) {
                int tempLangCode = mLangCodes.get(i);
                if (tempLangCode == InputModeSwitcher.LANG_PINYIN
                        || tempLangCode == InputModeSwitcher.LANG_HANDWRITING) {

                    if (hasChinese == false) {
                        langList[count] = tempLangCode;
                        count++;
                        hasChinese = true;
                    }
                } else {
                    langList[count] = tempLangCode;
                    count++;
                }
            }
        }
        return langList;
    }

    public static void setChineseLangCode(int chineseCode) {
        mChineseLangCode = chineseCode;
    }

    public static int getChineseCode() {
        return mChineseLangCode;
    }

    /**
     * Logs each entry in hex until a negative value or the end of the array; zero entries, such as
     * the terminator, are logged too.
     */
    void printLangsList(int[] langList) {
        int i = 0;
        while (i < langList.length) {
            if (langList[i] < 0) {
                break;
            }

            Log.i(TAG, "lang #" + Integer.toHexString(langList[i]));
            i++;
        }
    }

    /**
     * Sets PinyinIME.HW_USE_SOFT_BACK to the opposite of the new state, and stores the state that
     * the list builders and initLangsMap read.
     */
    public static void setHasHkb(boolean hasHkb) {
        PinyinIME.HW_USE_SOFT_BACK = !hasHkb;
        isConned = hasHkb;
    }

    public static boolean hasHkb() {
        return isConned;
    }

    public static int GetScreenSize() {
        return mscrnLayout;
    }

    public static int getCurrLang() {
        return mLangMode;
    }

    /**
     * Stores the mode and makes sure its language is enabled, both through one editor, so the mode
     * and the flag reach prefs in the same commit.
     */
    public static void setCurrLang(int lang) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        mLangMode = lang;
        enableLangFromLangId(lang, editor);

        editor.putInt(ANDHW_CONFS_CURRLANG_KEY, lang);
        editor.commit();
    }
    
    /**
     * sharedPreferences will remember all the settings
     * */
    public static void enableLangFromLangId(int langId, SharedPreferences.Editor editor) {
        int[] langIds = LanguageManage.getAllInstallLangId();
        Log.d(TAG, "getAllInstallLangId().length" + langIds.length);
        // judged by language external mode.
        int targetLangId = langId & InputModeSwitcher.MASK_LANGUAGE;
        for (int i = 0, j = langIds.length; i < j; i++) {
            if (langIds[i] == targetLangId) {

                String settingString = START_WORD_CHECK_LANG + i;
                boolean langMode = mSharedPref.getBoolean(settingString, false);
                if (!langMode) {
                    editor.putBoolean(settingString, true);
                    enableLang(i, true);
                }
                break;
            }
        }
    }

    /**
     * Puts false for every installed position into the caller's editor and into memory; nothing is
     * written until the caller commits.
     */
    public static void disableLangs(SharedPreferences.Editor editor) {
        int[] langIds = LanguageManage.getAllInstallLangId();
        for (int i = 0, j = langIds.length; i < j; i++) {
            String settingString = START_WORD_CHECK_LANG + i;
            editor.putBoolean(settingString, false);
            enableLang(i, false);
        }
    }

    public static int getToggleLang() {
        return mToggleLang;
    }

    /**
     * No-op when the language is unchanged. Leaving handwriting for a different language clears
     * the handwriting canvas data before the new value is committed.
     */
    public static void setToggleLang(int lang){
        if(lang != mToggleLang){
            int thisLang = mToggleLang & InputModeSwitcher.MASK_LANGUAGE;
            if (thisLang == InputModeSwitcher.LANG_HANDWRITING
                    && thisLang != (lang & InputModeSwitcher.MASK_LANGUAGE)) {
                HwCanvas.clearData();
            }
            SharedPreferences.Editor editor = mSharedPref.edit();

            mToggleLang = lang;
            editor.putInt(ANDPY_CONFS_TOGGLELANG_KEY, lang);
            editor.commit();
        }
        
    }

    static public int getCandidateType() {
        return mCandViewType;
    }

    /**
     * Held in memory only; no pref is written.
     */
    public static void setCandidateType(int candViewType) {
        mCandViewType = candViewType;
    }

    public static int getCurrentTheme() {
        return mSystemTheme;
    }

    /**
     * Commits at once, under a key separate from the theme that writeBack stores.
     */
    public static void setCurrentTheme(int theme) {
        mSystemTheme = theme;
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(ANDPY_CONFS_SYSTEM_THEME, mSystemTheme);
        editor.commit();
    }

    /**
     * Returns the cached value, else the stored one, else a new random number. That number is
     * seeded from the current time, drawn below Integer.MAX_VALUE and left-padded with zeros to at
     * least 10 digits, so 12345 becomes 0000012345. It is committed at once, so later calls and
     * later processes reuse it.
     */
    public static String getImei() {
        if (StringUtils.isBlank(mImei)) {
            mImei = mSharedPref.getString(ANDPY_CONFS_IMEI, "");
            if (StringUtils.isBlank(mImei)) {
                Random random = new Random(System.currentTimeMillis());
                StringBuilder imeiBuilder = new StringBuilder();
                imeiBuilder.append(random.nextInt(Integer.MAX_VALUE));
                while (imeiBuilder.length() < 10) {
                    imeiBuilder.insert(0, '0');
                }
                mImei = imeiBuilder.toString();
                mSharedPref.edit().putString(ANDPY_CONFS_IMEI, mImei).commit();
            }
        }
        return mImei;
    }

    /**
     * A code that is not yet known is appended to the codes, the selected codes and, enabled, to
     * the flags. For a known code a true flag is inserted at its index instead, which makes
     * mLangsEnabled one longer than mLangCodes; onLanguageRemove checks for exactly that size
     * difference.
     */
    @Override
    public void onLanguageAdd(LangData mLangData) {

        int mLangCode = mLangData.langId;
        int indexOfLangCode = mLangCodes.indexOf(mLangCode);
        Log.d(TAG, "onLanguageAdd:index" + indexOfLangCode);
        if (indexOfLangCode < 0) {
            mLangCodes.add(mLangCode);
            mSelLangCodes.add(mLangCode);

            // when first install a package, the language set to be enable
            mLangsEnabled.add(true);
        } else {
            mLangsEnabled.insertElementAt(true, indexOfLangCode);
        }
    }

    /**
     * When the flags outnumber the codes, only the flag at removeIndex is dropped; otherwise the
     * code leaves codes and selected codes, and its flag goes too.
     */
    @Override
    public void onLanguageRemove(LangData mLangData, int removeIndex) {
        int langCode = mLangData.langId;
        Log.d(TAG, "Setting-->langCode" + langCode);
        if (mLangsEnabled.size() > mLangCodes.size()) {
            mLangsEnabled.remove(removeIndex);
        } else {
            // The Object cast makes Vector remove the first element equal to the code rather than
            // the element at that index.
            mLangCodes.remove((Object)(langCode));
            mSelLangCodes.remove((Object)(langCode));
            mLangsEnabled.remove(removeIndex);
        }
    }

    /**
     * Combines the QWERTY layout mask, the language, 4096 for handwriting or pinyin and 12288 for
     * any other language, and 256 with prediction on or 512 with it off. For example, pinyin with
     * prediction on gives QWERTY mask | PINYIN | 4096 | 256.
     */
    static public int getLanguageMode(int lang) {
        boolean prediction = getPrediction();
        return InputModeSwitcher.MASK_SKB_LAYOUT_QWERTY | lang
                | (lang == InputModeSwitcher.LANG_HANDWRITING ? 4096
                        : (lang == InputModeSwitcher.LANG_PINYIN ? 4096 : 12288))
                | (prediction ? 256 : 512);
    }

    /**
     * Same steps as the locale receiver, except that a system language that is not installed falls
     * back to English mode with toggle language 0. The switcher is called without a null check, so
     * it must already exist when this runs.
     */
    public void changeMode() {
        Log.d(TAG, "First use the HwIME and change the default input mode to environment language mode.");
        String mLocalLang = Locale.getDefault().getLanguage();
        if ("nb".equalsIgnoreCase(mLocalLang)) {
            mLocalLang = "NO";
        }

        int langCode = LanguageManage.getLangIdFromTag(mLocalLang);
        boolean isInstall = LanguageManage.isLangInstallFromTag(mLocalLang);
        if (isInstall) {

            if (!"EN".equalsIgnoreCase(mLocalLang)) {
                setCurrLang(getLanguageMode(langCode));
            } else {
                setCurrLang(ENGLISH_INPUT_MODE);
            }

            InputModeSwitcher.getInstance(null).onLangsChange(null);

            if ("EN".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                setToggleLang(0);
            } else {
                setToggleLang(langCode);
            }

        } else {
            setCurrLang(ENGLISH_INPUT_MODE);

            InputModeSwitcher.getInstance(null).onLangsChange(null);

            setToggleLang(0);
        }

    }

    // On first use, read the customized configuration file into the preferences.
    public void initConfig() {
        Log.d(TAG, "First use huawei input method, initialize config.");
        Properties properties = loadConfig();
        SharedPreferences.Editor editor = mSharedPref.edit();

        // Keys absent from the file take the defaults given here: false for most flags, true for
        // is_internal, the tutorial and contact refresh. Boolean.parseBoolean treats every value
        // other than true, in any case, as false.
        boolean nextWord = Boolean.parseBoolean(properties.getProperty(ANDLT_CONFS_NEXTWORD_KEY, "false").trim());
        editor.putBoolean(ANDLT_CONFS_NEXTWORD_KEY, nextWord);
        boolean mixCnWithEn = Boolean.parseBoolean(properties.getProperty(ANDPY_CONFS_MIXCNWITHEN_KEY, "false").trim());
        editor.putBoolean(ANDPY_CONFS_MIXCNWITHEN_KEY, mixCnWithEn);

        // A missing or empty property splits into one empty token, which fails parsing and is only
        // logged. Only indexes 0 to 10 are stored, each as a true flag and as a bit of the fuzzy
        // codes Settings reads; other numbers are dropped.
        String[] fuzzyCodesArray = properties.getProperty(FUZZY_PINYIN_KEYS, "").split(",");
        int fuzzyCodes = 0;
        for (String s : fuzzyCodesArray) {
            try {
                int index = Integer.parseInt(s.trim());
                if (index <= 10 && index >= 0) {
                    editor.putBoolean(FUZZY_PINYIN_KEY_PREFIX + index, true);
                    // For example, fuzzy_pinyin_keys=1,3 stores keys fuzzy_pinyin_key_1 and
                    // fuzzy_pinyin_key_3 and gives fuzzyCodes 2 + 8 = 10.
                    fuzzyCodes |= 1 << index;
                }
            } catch (NumberFormatException e) {
                Log.i(TAG, "java.lang.NumberFormatException:: For input string: " + "'" + s + "'");
                e.printStackTrace();
            }
        }

        editor.putInt(ANDPY_CONFS_FUZZY_CODES_KEY, fuzzyCodes);

        boolean autoCorrect = Boolean.parseBoolean(properties.getProperty(ANDPY_CONFS_AUTOCORRECT_KEY, "false").trim());
        editor.putBoolean(ANDPY_CONFS_AUTOCORRECT_KEY, autoCorrect);
        boolean prediction = Boolean.parseBoolean(properties.getProperty(ANDPY_CONFS_PREDICTION_KEY, "false").trim());
        editor.putBoolean(ANDPY_CONFS_PREDICTION_KEY, prediction);
        boolean symbolMatch = Boolean.parseBoolean(properties.getProperty(ANDPY_CONFS_SYMBOLMATCH_KEY, "false").trim());
        editor.putBoolean(ANDPY_CONFS_SYMBOLMATCH_KEY, symbolMatch);
        boolean keySound = Boolean.parseBoolean(properties.getProperty(ANDPY_CONFS_KEYSOUND_KEY, "false").trim());
        editor.putBoolean(ANDPY_CONFS_KEYSOUND_KEY, keySound);
        boolean vibrate = Boolean.parseBoolean(properties.getProperty(ANDPY_CONFS_VIBRATE_KEY, "false").trim());
        editor.putBoolean(ANDPY_CONFS_VIBRATE_KEY, vibrate);
        // Unlike the fuzzy list, these numeric values are parsed without a catch, so a non-numeric
        // entry throws NumberFormatException out of initConfig.
        int kheight = Integer.parseInt(properties.getProperty(ANDLT_CONFS_VKH, String.valueOf(DEFAULT_KEY_HEIGHT)).trim());
        editor.putInt(ANDLT_CONFS_VKH, kheight);

        int timeout = Integer.parseInt(properties.getProperty(ANDHW_CONFS_TIMEOUT_KEY, "500").trim());
        editor.putInt(ANDHW_CONFS_TIMEOUT_KEY, timeout);

        // For properties "pencolor","penwidth","theme" default values
        int pencolor = Integer.parseInt(properties.getProperty(ANDHW_CONFS_PENCOLOR_KEY, "0").trim());
        editor.putInt(ANDHW_CONFS_PENCOLOR_KEY, pencolor);
        int penwidth = Integer.parseInt(properties.getProperty(ANDHW_CONFS_PENWIDTH_KEY, "2").trim());
        editor.putInt(ANDHW_CONFS_PENWIDTH_KEY, penwidth);
        int theme = Integer.parseInt(properties.getProperty(ANDHW_CONFS_THEME_KEY, String.valueOf(DEFAULT_THEME)).trim());
        editor.putInt(ANDHW_CONFS_THEME_KEY, theme);

        boolean autoWordRefresh = Boolean.parseBoolean(properties.getProperty(ANDPY_CONFS_AUTOWORDREFRESH_KEY, "false").trim());
        boolean isInternal = Boolean.parseBoolean(properties.getProperty(ANDPY_CONFS_IS_INTERNAL, "true").trim());
        editor.putBoolean(ANDPY_CONFS_IS_INTERNAL, isInternal);
        editor.putBoolean(ANDPY_CONFS_AUTOWORDREFRESH_KEY, autoWordRefresh);
        boolean HwIMETutorial = Boolean.parseBoolean(properties.getProperty(ANDPY_CONFS_HwIME_Tutorial, "true").trim());
        editor.putBoolean(ANDPY_CONFS_HwIME_Tutorial, HwIMETutorial);
        boolean contactsRefresh = Boolean.parseBoolean(properties.getProperty(ANDPY_CONFS_CONTACTSREFRESH_KEY, "true").trim());
        editor.putBoolean(ANDPY_CONFS_CONTACTSREFRESH_KEY, contactsRefresh);

        // The language vectors are rebuilt, and then every flag is turned off in the editor and in
        // memory, so only the languages the file lists end up enabled.
        LanguageManage.initialize(mCtxt);
        initLangsMap();
        disableLangs(editor);

        List<String> mSupportedLangTags = LanguageManage.getAllInstallLangTags();
        // Each tag is trimmed; a tag that is not among the installed tags, including the one empty
        // token from a missing property, enables nothing.
        String[] startWordCheckInputLanguageArray = properties.getProperty(START_WORD_CHECK_LANGS, "").split(",");

        for (String checkLang : startWordCheckInputLanguageArray) {
            checkLang = checkLang.trim();
            int langId = LanguageManage.getLangIdFromTag(checkLang);
            if (mSupportedLangTags.contains(checkLang)) {
                enableLangFromLangId(langId, editor);
            }
        }
        // Committed before the reload so that reloadSharedPref reads the values just written.
        editor.commit();
        reloadSharedPref(PreferenceManager.getDefaultSharedPreferences(mCtxt));
    }

    /**
     * Reads the same file the constructor checks. A missing file or a read error is only printed,
     * and the Properties are returned as far as loading got, empty when the file could not be
     * opened, so initConfig falls back to its defaults.
     */
    private Properties loadConfig() {
        Properties properties = new Properties();
        File customFile = new File(android.os.Environment.getDataDirectory(), "/cust/prop/hwime.properties");
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(customFile);
            properties.load(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    /**
     * The index comes from a fresh installed list, which also refreshes mLangCodes, and the code
     * at that index is checked again before its flag is read; an uninstalled handwriting gives
     * false.
     */
    public static boolean isCheckedHw() {
        int index = getLangIndexByCode(InputModeSwitcher.LANG_HANDWRITING);
        return index >= 0 && mLangCodes.get(index) == InputModeSwitcher.LANG_HANDWRITING ? mLangsEnabled.get(index) : false;
    }

    /**
     * Same lookup as isCheckedHw, for pinyin.
     */
    public static boolean isCheckedPy() {
        int index = getLangIndexByCode(InputModeSwitcher.LANG_PINYIN);
        return index >= 0 && mLangCodes.get(index) == InputModeSwitcher.LANG_PINYIN ? mLangsEnabled.get(index) : false;
    }

}
