/*
 * Settings screen for the input method. It builds its checkbox and list preferences from the
 * stored Settings, starts network dictionary updates and contact import, and writes the user's
 * choices back when paused. onCreate builds the preference tree and binds the engine service.
 * onResume reloads the widgets from Settings; onPause copies them back, pushes fuzzy and engine
 * values to the service when it is bound, and calls writeBack. Update and import jobs run on
 * ProgressThread or ContactsThread and report through mProgressHandler, which picks the dialog to
 * update from two flags set when the job starts. Language boxes sit in mLangPrefs by index,
 * matching the Settings language indices, and are adjusted when languages are installed or
 * removed.
 */
package com.huawei.inputmethod.hwpal;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Acts as the change listener for every interactive box it creates. It also receives the language
 * add and remove callbacks, which are registered only between onResume and onPause.
 */
public class SettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, LanguageListener.LanguageUpdate {
    private static String TAG = "SettingsActivity";

    private OnLangsChangeListener mLangListener;
    private CheckBoxPreference mKeySoundPref;
    private CheckBoxPreference mVibratePref;
    private CheckBoxPreference mAutoWordRefresh;
    private CheckBoxPreference mPredictionPref;
    private CheckBoxPreference mNextWordPref;
    private PreferenceCategory mFuzzyCodesPref;
    private PreferenceScreen mFuzzyPrefScreen;
    private CheckBoxPreference mFuzzySupportPref;
    private CheckBoxPreference mMixCnWithEnPref;
    private CheckBoxPreference mAutoCorrectPref;
    private CheckBoxPreference mSymbolMatchPref;
    /**
     * Language boxes in label order; position i is the language index passed to
     * Settings.enableLang and Settings.isLangUsing.
     */
    private Vector<CheckBoxPreference> mLangPrefs = new Vector<CheckBoxPreference>();
    /**
     * Installed language labels. onLanguageAdd and onLanguageRemove compare its size with
     * mLangPrefs to decide whether a box must be added or dropped.
     */
    private Vector<String> mLangLabels = new Vector<String>();
    /**
     * Set when any language box changes. onPause writes the language flags and notifies the
     * listener only when this is true, then clears it.
     */
    private boolean mLangNeedSync;
    /**
     * True only when the handwriting language is listed and there is no hardware keyboard. It
     * decides whether the handwriting list preferences are wired up or removed.
     */
    private boolean mHwSupported;
    /**
     * Parent category of the fuzzy pinyin screen. onPreferenceChange takes that screen out of it
     * and adds it back around each summary change.
     */
    private PreferenceCategory mPinyinSetting;
    public interface OnAutoCorrectListener {
        void onAutoCorrect(boolean autoCorrect);
    }

    public interface OnPredictNextWordListener {
        void onPredictNextWord(boolean predictNextWord);
    }

    public interface OnLangsChangeListener {
        /**
         * Called when the language preference is changed.
         *
         * @param o The new value that is to be set.
         * @return Whether to update the state of the language state to the new
         *         value.
         */
        boolean onLangsChange(Object o);
    }

    /**
     * With no listener registered, the change is treated as accepted. onPause calls this with null
     * after saving the language flags.
     */
    boolean callChangeListener(Object o) {
        return mLangListener == null ? true : mLangListener.onLangsChange(o);
    }

    public void setOnLangsChangeListener(OnLangsChangeListener oclListener) {
        mLangListener = oclListener;
    }

    /**
     * Static, so one listener is shared by every instance of this activity and outlives it.
     * onPause reports the next-word flag through it.
     */
    private static OnPredictNextWordListener mPredictNextWordListener;

    void callPredictNextWordListener(boolean pred) {
        if (mPredictNextWordListener != null) {
            mPredictNextWordListener.onPredictNextWord(pred);
        }
    }

    public static void setOnPredictNextWordListener(
            OnPredictNextWordListener oplnListener) {
        mPredictNextWordListener = oplnListener;
    }

    /**
     * Static like the next-word listener. onPause reports the auto-correct flag through it after
     * storing the flag.
     */
    private static OnAutoCorrectListener mAutoCorrectListener;

    void callAutoCorrectListener(boolean pred) {
        if (mAutoCorrectListener != null) {
            mAutoCorrectListener.onAutoCorrect(pred);
        }
    }

    public static void setOnAutoCorrectListener(
            OnAutoCorrectListener oacListener) {
        mAutoCorrectListener = oacListener;
    }

    /**
     * Keys of the handwriting list preferences and the language screen. onPreferenceChange and the
     * language callbacks match on them.
     */
    private static final String KEY_SETTING_TIMEOUT = "setting_timeout";
    private static final String KEY_SETTING_HWLANG = "setting_hw_lang";
    private static final String KEY_SETTING_PENSTYLE = "setting_pen_style";
    private static final String KEY_SETTING_LANG = "setting_langs_key";

    /**
     * Each dialog field is filled by onCreateDialog the first time its dialog id is shown, and
     * reused after that.
     */
    private MyProgressDialog mContactsDialog;
    private MyProgressDialog mpopProgressDialog ;
    private MyProgressDialog mprefProgressDialog;
    private ContactsThread mContactsThread;
    /**
     * One thread field serves both the dictionary update and the popular-word update, so starting
     * either one interrupts whichever is running.
     */
    private ProgressThread progressThread;

    /**
     * Static handle to the running IME. onCreate hides it and onDestroy clears it.
     */
    public static PinyinIME mPinyinIME;

    public static void setPinyinIME(PinyinIME pinyin) {
        mPinyinIME = pinyin;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the option view and the keyboard and ends the current input session before the
        // settings screen appears.
        if (mPinyinIME != null) {
            mPinyinIME.hideOption();
            mPinyinIME.requestHideSelf(0);
            mPinyinIME.onFinishInput();
        }

        Window window = getWindow();
        if (window != null) {
            // ALT_FOCUSABLE_IM stops this window from interacting with the input method while it
            // has focus.
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        addPreferencesFromResource(R.xml.settings);

        ActionBar mActionBar = this.getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(this.getString(R.string.ime_settings_activity_name));

        PreferenceScreen prefSet = this.getPreferenceScreen();
        // Initialize Settings when first using the IME or resetting the system.
        Settings.getInstance(PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext()),getApplicationContext());

        // Labels come in install order; the loop below gives box i the key suffix i.
        mLangLabels = LanguageManage.getAllInstallLangLablesForVector();
        // add for hand write config
        PreferenceScreen mHWPreference = (PreferenceScreen) prefSet
                .findPreference("setting_handwriting_key");
        // The handwriting entry is dropped when that language is not installed.
        if (!LanguageManage.isLangInstallFromId(InputModeSwitcher.LANG_HANDWRITING)) {
            prefSet.removePreference(mHWPreference);
        }

        // add  hwime_tutorial config
        PreferenceScreen mHwIMETutorial = (PreferenceScreen) prefSet
                .findPreference("setting_HwIME_Tutorial");
        if (!Settings.isHwIMETutorialEnable()) {
            prefSet.removePreference(mHwIMETutorial);
        }

        // Key sound gets no change listener; onPause reads its state directly.
        mKeySoundPref = (CheckBoxPreference) prefSet
                .findPreference(getString(R.string.setting_sound_key));
        mVibratePref = (CheckBoxPreference) prefSet
                .findPreference(getString(R.string.setting_vibrate_key));
        // Vibration is offered only without a hardware keyboard. Otherwise the box is removed and
        // the field nulled, and onPause and updateWidgets check for that null.
        if (!Settings.hasHkb()) {
            mVibratePref.setOnPreferenceChangeListener(this);
        } else {
            prefSet.removePreference(mVibratePref);
            mVibratePref = null;
        }
//add for auto word refresh
        PreferenceScreen dictCategory = (PreferenceScreen) prefSet.findPreference("dict_category");
        mAutoWordRefresh = (CheckBoxPreference) dictCategory.findPreference("setting_autowordrefresh_key");

        // Automatic word refresh is kept only when Settings.isInternal() is true. Otherwise the
        // field is null and every later use of it is guarded.
        if (Settings.isInternal()) {
            mAutoWordRefresh.setOnPreferenceChangeListener(this);
        } else {
            dictCategory.removePreference(mAutoWordRefresh);
            mAutoWordRefresh = null;
        }
//end
        mPredictionPref = (CheckBoxPreference) prefSet
                .findPreference(getString(R.string.setting_prediction_key));
        // Prediction and next-word changes are accepted with no side effect; their values are
        // saved in onPause.
        mPredictionPref.setOnPreferenceChangeListener(this);
        mNextWordPref = (CheckBoxPreference) prefSet
                .findPreference(getString(R.string.setting_nextword_key));
        mNextWordPref.setOnPreferenceChangeListener(this);

        PreferenceScreen prefUpdate = (PreferenceScreen) prefSet
                .findPreference("setting_dict_update_key");
        // Dictionary update. The flags send handler messages to the dictionary dialog, and
        // showDialog creates that dialog on first use. Any running update is then interrupted and
        // a new thread is started with job id 0.
        prefUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                mIsContactDialog = false;
                mIsPrefDialog = true;
                showDialog(DIALOG_PROGRESS);
                // The bar is shown again because an earlier run that finished left it hidden in
                // the reused dialog.
                mprefProgressDialog
                        .setProgressBarVisibility(View.VISIBLE);
                if (progressThread != null) {
                    progressThread.interrupt();
                }

                progressThread = new ProgressThread(mProgressHandler, 0);
                progressThread.start();
                return true;
            }

        });

        PreferenceScreen popularUpdate = (PreferenceScreen) prefSet
                .findPreference("setting_popularword_update_key");
        // Popular-word update. Both flags false send handler messages to the popular-word dialog.
        // The thread runs with id 1, which selects the second URL pair and the second file name.
        popularUpdate
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        mIsContactDialog = false;
                        mIsPrefDialog = false;
                        showDialog(DIALOG_POPULARWORD);
                        mpopProgressDialog
                                .setProgressBarVisibility(View.VISIBLE);
                        if (progressThread != null) {
                            progressThread.interrupt();
                        }
                        progressThread = new ProgressThread(mProgressHandler, 1);
                        progressThread.start();
                        return true;
                    }

                });
        PreferenceScreen prefContacts = (PreferenceScreen) prefSet
                .findPreference("setting_contacts_import_key");
        // Contact import has its own thread field, so it can run alongside an update thread.
        // mService is passed as it is at this moment and may still be null if binding has not
        // completed.
        prefContacts
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        mIsContactDialog = true;
                        mIsPrefDialog = false;
                        showDialog(DIALOG_CONTACTS);
                        mContactsDialog.setProgressBarVisibility(View.VISIBLE);
                        if (mContactsThread != null) {
                            mContactsThread.interrupt();
                        }
                        mContactsThread = new ContactsThread(mProgressHandler,
                                SettingsActivity.this, mService);
                        mContactsThread.start();
                        return true;
                    }
                });

        String lang = Locale.getDefault().getLanguage();
        // Contact import is offered only when the default locale's language is Chinese.
        if (!"zh".equalsIgnoreCase(lang)) {
            dictCategory.removePreference(prefContacts);
        }
        // Binding completes asynchronously; mService stays null until the connection callback
        // runs.
        startService();
        mMixCnWithEnPref = (CheckBoxPreference) prefSet
                .findPreference("setting_mixcnwithen_key");
        mAutoCorrectPref = (CheckBoxPreference) prefSet
                .findPreference("setting_autocorrect_key");
        mSymbolMatchPref = (CheckBoxPreference) prefSet.findPreference("setting_symbolmatch_key");
        mLangNeedSync = false;
        PreferenceScreen prefLangs = (PreferenceScreen) prefSet
                .findPreference("setting_langs_key");
        if (prefLangs.findPreference("setting_lang_mode_key0") == null) {
        } else {
            Log.i(TAG, "preference item already exists!!!");
        }
        mHwSupported = false;
        if (mLangPrefs != null) {

            // Box keys end with the label index, e.g. setting_lang_mode_key2, which
            // onPreferenceChange matches by prefix.
            int size = mLangLabels.size();
            for (int i = 0; i < size; i++) {
                CheckBoxPreference checkBoxPreference = new CheckBoxPreference(
                        this);
                checkBoxPreference.setTitle(mLangLabels.get(i));
                checkBoxPreference.setOnPreferenceChangeListener(this);
                checkBoxPreference.setKey("setting_lang_mode_key" + i);
                prefLangs.addPreference(checkBoxPreference);
                // English is checked and locked here so it cannot be switched off from this
                // screen.
                if (i == Settings.getLangIndexByCode(InputModeSwitcher.LANG_ENGLISH)) {
                    checkBoxPreference.setChecked(true);
                    checkBoxPreference.setEnabled(false);
                }
                // With a hardware keyboard the handwriting box is locked. Without one, the
                // handwriting settings below stay available.
                if (i == Settings.getLangIndexByCode(InputModeSwitcher.LANG_HANDWRITING)) {
                    if (Settings.hasHkb()) {
                        checkBoxPreference.setEnabled(false);
                    } else {
                        mHwSupported = true;
                    }
                }
                mLangPrefs.add(checkBoxPreference);
            }
        }

        // The fuzzy screen's category receives one box per fuzzy label, keyed fuzzy_pinyin_key_i.
        mFuzzyPrefScreen = (PreferenceScreen) prefSet
                .findPreference("setting_fuzzy_key");

        mFuzzyCodesPref = (PreferenceCategory) prefSet
                .findPreference("fuzzy_pinyin_category");
        String[] fuzzyLabels = getApplicationContext().getResources()
                .getStringArray(R.array.setting_fuzzy_pinyin_values);
        // Stored fuzzy choices form a bit mask, with bit i for label i. With codes 5 (binary 101),
        // items 0 and 2 are checked and selectItemCount ends at 2.
        int codes = Settings.getFuzzyCodes();
        int selectItemCount = 0;
        for (int i = 0; i < fuzzyLabels.length; i++) {
            CheckBoxPreference cbp = new CheckBoxPreference(this);
            cbp.setTitle(fuzzyLabels[i]);
            cbp.setKey("fuzzy_pinyin_key_" + i);
            if ((1 << i & codes) > 0) {
                cbp.setChecked(true);
                selectItemCount++;
            } else {
                cbp.setChecked(false);
            }
            cbp.setOnPreferenceChangeListener(this);
            mFuzzyCodesPref.addPreference(cbp);
        }
        // The summary reads enabled when at least one item is checked; the support box below is
        // checked only when all items are. For example, 2 of 4 checked gives an enabled summary
        // and an unchecked support box.
        if (selectItemCount > 0) {
            mFuzzyPrefScreen.setSummary(R.string.setting_enabled);
        } else {
            mFuzzyPrefScreen.setSummary(R.string.setting_disabled);
        }

        mFuzzySupportPref = (CheckBoxPreference) prefSet
                .findPreference("setting_fuzzy_support_key");

        if (fuzzyLabels.length == selectItemCount) {
            mFuzzySupportPref.setChecked(true);
        } else {
            mFuzzySupportPref.setChecked(false);
        }
        mFuzzySupportPref.setOnPreferenceChangeListener(this);
        // Each list preference shows its stored value; timeout and pen style also show the
        // matching entry text as their summary.
        if (mHwSupported) {
            ListPreference screenTimeoutPreference = (ListPreference) findPreference(KEY_SETTING_TIMEOUT);
            screenTimeoutPreference.setValue(String.valueOf(Settings
                    .getCvsTimeout()));
            screenTimeoutPreference.setOnPreferenceChangeListener(this);
            screenTimeoutPreference.setSummary(screenTimeoutPreference
                    .getEntry());

            ListPreference screenPenStylePreference = (ListPreference) findPreference(KEY_SETTING_PENSTYLE);
            screenPenStylePreference.setValue(String.valueOf(Settings
                    .getPenStyle()));
            screenPenStylePreference.setOnPreferenceChangeListener(this);
            screenPenStylePreference.setSummary(screenPenStylePreference
                    .getEntry());

            ListPreference hwLangPreference = (ListPreference) findPreference(KEY_SETTING_HWLANG);
            hwLangPreference.setValue(String.valueOf(Settings.getHwLang()));
            hwLangPreference.setOnPreferenceChangeListener(this);
        } else {
            // Without handwriting support, the whole handwriting section is removed if it is
            // present.
            Preference pref = prefSet.findPreference("handwriting_settings");
            if (pref != null) {
                prefSet.removePreference(pref);
            }
        }
        // Register the listener for PreferenceScreen
        prefSet.setOnPreferenceChangeListener(this);
        // remove the advanced settings entry if no activity handles its intent
        updatePreference(prefSet, getString(R.string.setting_advanced_key));
        // Widgets are loaded only after every preference field above is assigned, because
        // updateWidgets dereferences them.
        updateWidgets();

        // The switcher instance becomes the language listener when getInstance returns one;
        // onDestroy clears the registration.
        OnLangsChangeListener lcListener = InputModeSwitcher.getInstance(null);
        if (lcListener != null) {
            this.setOnLangsChangeListener(InputModeSwitcher.getInstance(null));
        }

        // The receiver refreshes the auto word refresh box when the upgrade-done broadcast
        // arrives; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(
				"com.huawei.inputmethod.hwpal.pinyin.autowordupgrade_ok");
		mWordAutoUpgradeOkReceiver = new WordAutoUpgradeOK();
		registerReceiver( mWordAutoUpgradeOkReceiver , filter );
//add for hidden cnimei
		PreferenceScreen inputSetting = (PreferenceScreen) prefSet.findPreference("setting_input_key");		
		mPinyinSetting = (PreferenceCategory) inputSetting.findPreference("setting_chineseinput_key");
		// Chinese input settings are hidden when the pinyin language is not installed.
		if(!LanguageManage.isLangInstallFromId(InputModeSwitcher.LANG_PINYIN))
			inputSetting.removePreference(mPinyinSetting);
    }

    /**
     * Kept so that onDestroy unbinds the same connection object that was bound.
     */
    BaiduEngineServiceConnection sc;
    /**
     * Written by the connection callback on the main thread and read by worker threads; volatile
     * makes the new binder visible to them.
     */
    volatile IBaiduEngineService mService;

    /**
     * Binds only when no service is held yet, reusing a single connection object.
     */
    private void startService() {
        if (mService == null) {
            Intent i = new Intent();
            i.setClass(this, BaiduEngineService.class);
            if (sc == null) {
                sc = new BaiduEngineServiceConnection();
            }
            bindService(i, sc, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Language add and remove callbacks are delivered only while the screen is resumed;
        // onPause unregisters them.
        LanguageManage.registerLanguageUpdate(this);
        // Reloads from Settings so that values changed while the screen was paused are shown on
        // return.
        updateWidgets();
    }

    /**
     * Dialog ids shared by showDialog, onCreateDialog and dismissDialog.
     */
    private static final int DIALOG_PROGRESS = 1;
    private static final int DIALOG_CONTACTS = 2;
    private static final int DIALOG_POPULARWORD = 3;
    private static final int DIALOG_AUTOWORDREFRESH = 4;

    /**
     * Messages handled by mProgressHandler.
     */
    static final int MSG_URL_ERROR = 0x01;
    static final int MSG_IO_EXCEPTION = 0x02;
    static final int MSG_PREPARE_CONN = 0x03;
    static final int MSG_SERVICE_BIND_FAIL = 0x04;
    static final int MSG_UPDATE = 0x05;
    static final int MSG_SUCCESS = 0x06;
    static final int MSG_UPDATE_FAIL = 0x07;
    static final int MSG_CHECK_FALSE = 0x08;
    static final int MSG_SDCARD_EXCEPTION = 0x09;
    static final int MSG_CONTACTS_UPDATE_SUCCESS = 0x0B;
    static final int MSG_CONTACTS_UPDATE_FAIL = 0x0C;
    static final int MSG_CONTACTS_UPDATING = 0x0D;

    /**
     * Set by the click listener that started the job. Together they pick the dialog: the contacts
     * flag is checked first, then the dictionary flag, else the popular-word dialog.
     */
    private boolean mIsContactDialog;
    private boolean mIsPrefDialog;

    /**
     * Created on the thread that constructs the activity, so messages sent from worker threads are
     * handled there and can touch the dialogs.
     */
    private final Handler mProgressHandler = new Handler() {
        private String messageText;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that end a job pass true to hide the progress bar. Connecting, updating and
            // contacts-updating pass false, so the bar stays visible.
            switch (msg.what) {
            case MSG_URL_ERROR:
                messageText = getText(R.string.setting_url_error_msg)
                        .toString();
                setProgressDialog(messageText, true);
                break;
            case MSG_IO_EXCEPTION:
                messageText = getText(R.string.setting_io_exception_msg)
                        .toString();
                setProgressDialog(messageText, true);
                break;
            case MSG_PREPARE_CONN:
                messageText = getText(R.string.setting_prepare_conn_msg)
                        .toString();
                setProgressDialog(messageText, false);
                break;
            case MSG_SERVICE_BIND_FAIL:
                messageText = getText(R.string.setting_service_bound_fail_msg)
                        .toString();
                setProgressDialog(messageText, true);
                break;
            case MSG_UPDATE:
                messageText = getText(R.string.setting_update_msg).toString();
                setProgressDialog(messageText, false);
                break;
            case MSG_SUCCESS:
                messageText = getText(R.string.setting_success_msg).toString();
                setProgressDialog(messageText, true);
                break;
            case MSG_UPDATE_FAIL:
                messageText = getText(R.string.setting_update_fail_msg)
                        .toString();
                setProgressDialog(messageText, true);
                break;
            case MSG_CHECK_FALSE:
                // The text here is the server's reason as cut by the thread, not a resource
                // string.
                messageText = (String) msg.obj;
                setProgressDialog(messageText, true);
                break;
            case MSG_SDCARD_EXCEPTION:
                messageText = getText(R.string.setting_sdcard_exception_msg)
                        .toString();
                setProgressDialog(messageText, true);
                break;
            case MSG_CONTACTS_UPDATE_SUCCESS:
                messageText = getText(
                        R.string.setting_contacts_update_success_msg)
                        .toString();
                setProgressDialog(messageText, true);
                break;
            case MSG_CONTACTS_UPDATE_FAIL:
                messageText = getText(
                        R.string.setting_contacts_update_fail_msg)
                        .toString();
                setProgressDialog(messageText, true);
                break;
            case MSG_CONTACTS_UPDATING:
                messageText = getText(R.string.setting_contacts_updating_msg)
                        .toString();
                setProgressDialog(messageText, false);
                break;
            default:
                break;

            }

        }

        @SuppressWarnings("deprecation")
        private void setProgressDialog(String message, boolean setGone) {

            // Only the dialog of the most recently started job gets the message, because every
            // click overwrites both flags.
            if (mIsContactDialog) {
                mContactsDialog.setMessage(message);
                if (setGone) {
                    mContactsDialog.setProgressBarVisibility(View.GONE);
                }
            } else if (mIsPrefDialog) {
                mprefProgressDialog.setMessage(message);
                if (setGone) {
                    mprefProgressDialog
                            .setProgressBarVisibility(View.GONE);
                }
            } else {
                mpopProgressDialog.setMessage(message);
                if (setGone) {
                    mpopProgressDialog
                            .setProgressBarVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Downloads one dictionary cell. It checks storage and waits for the service, then asks a
     * check URL whether an update exists. If one does, it downloads from the update URL into app
     * files and has the service install it. Id 0 selects the first entry of each array and id 1
     * the second.
     */
    private class ProgressThread extends Thread {
        String check_url[] = new String[] {
                "http://r6.mo.baidu.com/sw/cy.php",
                "http://r6.mo.baidu.com/sw/cf2.php" };

        String update_url[] = new String[] {
                "http://r6.mo.baidu.com/sw/dy.php",
                "http://r6.mo.baidu.com/sw/df.php" };

        /**
         * Target file names, indexed by id like the URL arrays.
         */
        String fileName[] = new String[] { "/dy.bcd", "/df.bcd" };

        Handler mHandler;
        int id;

        ProgressThread(Handler h, int id) {
            mHandler = h;
            this.id = id;
        }

        public void run() {

            URL url = null;
            HttpURLConnection urlConn = null;
            InputStream is = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            FileOutputStream fos = null;

            // External storage must be mounted and have at least 512 KiB free, or the job ends
            // with the storage message.
            if (!android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                mHandler.sendMessage(mHandler
                        .obtainMessage(MSG_SDCARD_EXCEPTION));

                return;
            }
            File sdCardDir = android.os.Environment
                    .getExternalStorageDirectory();
            StatFs sf = new StatFs(sdCardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();

            // Free bytes are block size times free blocks. For example, 4096 × 100 = 409,600 is
            // below 512 × 1024 = 524,288, so the job stops.
            if (blockSize * availCount < 512 * 1024) {
                mHandler.sendMessage(mHandler
                        .obtainMessage(MSG_SDCARD_EXCEPTION));
                return;
            }

            String filePath;
            try {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_PREPARE_CONN));
                // If binding has not finished, the thread waits once for 30 seconds. An interrupt
                // during that wait ends the thread without sending any message.
                if (mService == null) {
                    try {
                        sleep(30000);
                    } catch (InterruptedException e) {
                        // Interrupted by a closed dialog or a new update: this one stops.
                        return;
                    }
                }
                if (mService == null) {
                    mHandler.sendMessage(mHandler
                            .obtainMessage(MSG_SERVICE_BIND_FAIL));
                    return;
                }

                int cellInfo[] = null;
                // Id 0 sends the system info pair and id 1 the popular-word version. Element 0
                // goes in wid and element 1 in ver, in both the check and the update request.
                if (id == 0) {
                    cellInfo = mService.getSystemInfo();
                } else {
                    cellInfo = mService.getPopularWordVersion();
                }

                String updateUrlStr = check_url[id]
                        + "?wid="
                        + cellInfo[0]
                        + "&ver="
                        + cellInfo[1]
                        + "&"
                        + PhoneFeature
                                .getPhoneFeatureString(getWindowManager());
                url = new URL(updateUrlStr);

                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.connect();

                // Any status other than 200 ends the job with the I/O message.
                if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    mHandler.sendMessage(mHandler
                            .obtainMessage(MSG_IO_EXCEPTION));
                    return;
                }

                is = urlConn.getInputStream();
                byte[] buf = new byte[256];
                // A single read of up to 256 bytes is taken. A count of -1 at end of stream is
                // clamped to 0 and gives an empty reply.
                int buflen = is.read(buf, 0, 256);
                String retval = new String(buf, 0, Math.max(buflen, 0));

                is.close();
                is = null;
                if (urlConn != null) {
                    urlConn.disconnect();
                }
                urlConn = null;

                // A reply starting with false means nothing to download. The first six characters
                // (the word and one character after it) are dropped and the rest is shown; a reply
                // shorter than six gives empty text. Server text equal to no_avilable_update is
                // replaced by a local message.
                if (retval.startsWith("false")) {
                    Message m = mHandler.obtainMessage(MSG_CHECK_FALSE);
                    m.obj = retval.substring(Math.min(6, retval.length()));
                    if (m.obj.equals(getResources().getString(
                            R.string.no_avilable_update))) {
                        m.obj = getResources().getString(
                                R.string.setting_no_dictionary_updates);
                    }
                    mHandler.sendMessage(m);
                    return;
                }

                // Any other reply counts as an available update, and the second request reuses the
                // same query string.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE));

                updateUrlStr = update_url[id]
                        + "?wid="
                        + cellInfo[0]
                        + "&ver="
                        + cellInfo[1]
                        + "&"
                        + PhoneFeature
                                .getPhoneFeatureString(getWindowManager());
                url = new URL(updateUrlStr);
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.connect();

                if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    mHandler.sendMessage(mHandler
                            .obtainMessage(MSG_IO_EXCEPTION));
                    return;
                }

                is = urlConn.getInputStream();
                bis = new BufferedInputStream(is);
                // The cell goes to the app's own files, where no other app can change it before
                // it is installed.
                filePath = getFilesDir().getAbsolutePath() + "/HwIME";
                File file = new File(filePath);
                // The directory and file are created when missing; FileOutputStream then truncates
                // any existing file.
                if (!file.exists()) {
                    file.mkdir();
                }
                filePath += fileName[id];
                file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                byte[] buffer = new byte[4096];

                int count;
                boolean checked = true;
                // Interruption is checked between 4 KiB chunks. When interrupted, the partial file
                // stays on disk but the service is not asked to install it.
                while ((count = bis.read(buffer)) != -1) {
                    if (isInterrupted()) {
                        checked = false;
                        break;
                    }
                    bos.write(buffer, 0, count);
                }
                bos.flush();
                if (checked) {
                    // The install runs on this worker thread through the binder; a RemoteException
                    // turns into the update-failed message.
                    mService.imCellInstall(filePath);
                    mHandler.sendMessage(mHandler
                            .obtainMessage(MSG_SUCCESS));
                } else {
                    mHandler.sendMessage(mHandler
                            .obtainMessage(MSG_UPDATE_FAIL));
                }
            } catch (MalformedURLException ex) {
                Message msg = mHandler.obtainMessage(MSG_URL_ERROR);
                mHandler.sendMessage(msg);
            } catch (IOException ex) {
                Message msg = mHandler.obtainMessage(MSG_IO_EXCEPTION);
                mHandler.sendMessage(msg);
            } catch (RemoteException e) {
                mHandler.sendMessage(mHandler
                        .obtainMessage(MSG_UPDATE_FAIL));
            } finally {
                // Streams and connection are closed here on every path, including early returns.
                // is and urlConn were nulled after the check request so they are not closed twice.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "is close fail");
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        Log.e(TAG, "bis close fail");
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        Log.e(TAG, "bos close fail" + e.toString());
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e(TAG, "fos close fail");
                    }
                }
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
        }
    }

    /**
     * showDialog calls this only the first time an id is shown. Each dialog is kept in its field
     * so the click listeners and the handler can reach it.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_PROGRESS:
            mprefProgressDialog = new MyProgressDialog(this);
            mprefProgressDialog.setIcon(R.drawable.app_icon);
            mprefProgressDialog.setTitle(R.string.setting_dict_update);

            // Close interrupts the update thread before dismissing. The thread notices only
            // between download chunks or while waiting for the service.
            mprefProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getText(R.string.setting_update_dialog_close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            if (progressThread != null) {
                                progressThread.interrupt();
                            }
                            dismissDialog(DIALOG_PROGRESS);
                        }
                    });
            dialog = mprefProgressDialog;
            break;
        case DIALOG_CONTACTS:
            mContactsDialog = new MyProgressDialog(this);
            mContactsDialog.setIcon(R.drawable.app_icon);
            mContactsDialog.setTitle(R.string.setting_contacts_import);

            mContactsDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getText(R.string.setting_update_dialog_close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {

                            // The contacts Close button interrupts only the contacts thread.
                            if (mContactsThread != null) {
                                mContactsThread.interrupt();

                            }
                            dismissDialog(DIALOG_CONTACTS);
                        }
                    });
            dialog = mContactsDialog;
            break;
        case DIALOG_POPULARWORD:
            mpopProgressDialog = new MyProgressDialog(this);
            mpopProgressDialog.setIcon(R.drawable.app_icon);
            mpopProgressDialog.setTitle(R.string.setting_popularword_update);

            mpopProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getText(R.string.setting_update_dialog_close),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    if (progressThread != null) {
                                        progressThread.interrupt();
                                    }
                                    dismissDialog(DIALOG_POPULARWORD);
                                }
                            });
            dialog = mpopProgressDialog;
            break;
        default:
            break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Releases the Settings instance obtained in onCreate and detaches the language listener.
        Settings.releaseInstance();
        this.setOnLangsChangeListener(null);

        // sc is non-null once startService has run.
        if (sc != null) {
            this.unbindService(sc);
        }

        if (mPinyinIME != null) {
            mPinyinIME = null;
        }
        unregisterReceiver(mWordAutoUpgradeOkReceiver);

        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // Copies every widget into Settings, pushes fuzzy and engine values to the service when
        // bound, and notifies the static listeners. writeBack comes after all the setters.
        super.onPause();
        LanguageManage.unregisterLanguageUpdate(this);

        // Save all key board option.
        Settings.setKeySound(mKeySoundPref.isChecked());
        Settings.setPrediction(mPredictionPref.isChecked());
        boolean predNextWord = mNextWordPref.isChecked();
        Settings.setPredictNextWord(predNextWord);
        callPredictNextWordListener(predNextWord);

        // Language flags are written by index, so box i must correspond to Settings language i.
        if (mLangNeedSync) {
            int size = mLangPrefs.size();
            for (int i = 0; i < size; i++) {
                Settings.enableLang(i, mLangPrefs.get(i).isChecked());
            }
            // It only calls callChangeListener when modify language setting in
            // the right setting page.
            callChangeListener(null);
            mLangNeedSync = false;
        }

        if (mVibratePref != null) {
            Settings.setVibrate(mVibratePref.isChecked());
        }

        // Rebuilds the bit mask from the boxes, the reverse of onCreate: items 0 and 2 checked
        // give 1 | 4 = 5.
        int count = mFuzzyCodesPref.getPreferenceCount();
        int codes = 0;
        for (int i = 0; i < count; i++) {
            CheckBoxPreference cbp = (CheckBoxPreference) mFuzzyCodesPref
                    .getPreference(i);
            if (cbp.isChecked()) {
                codes |= (1 << i);
            }
        }
        Settings.setFuzzyCodes(codes);

        try{
            // Service calls are skipped when the service is not bound; the values are still saved
            // in Settings.
            if(mService != null)
                mService.imSetFuzzy(Settings.getFuzzySupport(), codes);
        }catch (RemoteException e)
        {
            e.printStackTrace();
        }

        Settings.setMixCnWithEn(mMixCnWithEnPref.isChecked());
        try {
            // The checkbox state is sent as byte 1 or 0 under engine parameter id 6.
            int arg = mMixCnWithEnPref.isChecked() ? 1 : 0;
            if(mService != null)
                mService.imSetEngineParam(6, (byte) arg);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        boolean autoCorrect = mAutoCorrectPref.isChecked();
        Settings.setAutoCorrect(autoCorrect);
        callAutoCorrectListener(autoCorrect);
        
        if (mAutoWordRefresh != null) {
            Settings.setAutoWordRefresh(mAutoWordRefresh.isChecked());
        }
        
        try {
            // Same conversion, under parameter id 10.
            int arg = mAutoCorrectPref.isChecked() ? 1 : 0;
            if(mService != null)
                mService.imSetEngineParam(10, (byte) arg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Settings.setSymbolMatch(mSymbolMatchPref.isChecked());

        Settings.writeBack();
    }

    /**
     * Sets every box from Settings; boxes nulled in onCreate are skipped.
     */
    private void updateWidgets() {

        mKeySoundPref.setChecked(Settings.getKeySound());

        mPredictionPref.setChecked(Settings.getPrediction());
        mNextWordPref.setChecked(Settings.getPredictNextWord());

        mMixCnWithEnPref.setChecked(Settings.isMixCnWithEnEnable());
        mAutoCorrectPref.setChecked(Settings.isAutoCorrectEnable());
        mSymbolMatchPref.setChecked(Settings.isSymbolMatchEnable());
        if (mAutoWordRefresh != null) {
            mAutoWordRefresh.setChecked(Settings.isAutoWordRefreshEnable());
        }
        int size = mLangPrefs.size();
        for (int i = 0; i < size; i++) {
            mLangPrefs.get(i).setChecked(Settings.isLangUsing(i));
            // With a hardware keyboard, the handwriting box shows unchecked whatever Settings
            // holds.
            if (i == Settings.getLangIndexByCode(InputModeSwitcher.LANG_HANDWRITING)
                    && Settings.hasHkb()) {
                mLangPrefs.get(i).setChecked(false);
            }
        }
        if (mVibratePref != null) {
            mVibratePref.setChecked(Settings.getVibrate());
        }
    }

    /**
     * Removes the keyed preference when it has an intent that no installed activity handles. A
     * missing key or a preference without an intent is left alone.
     */
    public void updatePreference(PreferenceGroup parentPref, String prefKey) {
        Preference pref = parentPref.findPreference(prefKey);
        if (pref != null) {
            Intent intent = pref.getIntent();
            if (intent != null) {
                PackageManager pm = getPackageManager();
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                int listSize = list.size();
                if (listSize == 0) {
                    parentPref.removePreference(pref);
                }
            }
        }
    }

    /**
     * Sets every fuzzy item at once; used when the support box flips.
     */
    private void changeCheckBoxPreferenceAll(boolean val) {
        int count = mFuzzyCodesPref.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            CheckBoxPreference cPre = (CheckBoxPreference) mFuzzyCodesPref
                    .getPreference(i);
            cPre.setChecked(val);
        }
    }

    /**
     * Returns true for every key, so each change is accepted and the widget takes its new value
     * after this call. Language boxes only set mLangNeedSync, and prediction and next-word boxes
     * are saved in onPause.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {

        if (KEY_SETTING_TIMEOUT.equals(preference.getKey())) {
            // List preference values arrive as strings and are parsed to int.
            int value = Integer.parseInt((String) objValue);
            try {
                Settings.setCvsTimeout(value);
                // The list is reset from the stored value so that its summary shows the entry
                // Settings actually holds.
                ListPreference screenTimeoutPreference = (ListPreference) findPreference(KEY_SETTING_TIMEOUT);
                screenTimeoutPreference.setValue(String.valueOf(Settings
                        .getCvsTimeout()));
                screenTimeoutPreference.setSummary(screenTimeoutPreference
                        .getEntry());
            } catch (NumberFormatException e) {
            }

			} else if (KEY_SETTING_HWLANG.equals(preference.getKey())) {
				int value = Integer.parseInt((String) objValue);
				Log.i(TAG, "KEY_SETTING_HWLANG value: "+ value);
				try {
					Settings.setHwLang(value);
				} catch (NumberFormatException e) {
				}
			} else if (KEY_SETTING_PENSTYLE.equals(preference.getKey())) {
				int value = Integer.parseInt((String) objValue);
				Log.i(TAG, "KEY_SETTING_PENSTYLE value: "+ value);
				try {
					Settings.setPenStyle(value);
					ListPreference screenPenStylePreference = (ListPreference) findPreference(KEY_SETTING_PENSTYLE);
					screenPenStylePreference.setValue(String.valueOf(Settings
							.getPenStyle()));
					screenPenStylePreference.setSummary(screenPenStylePreference
							.getEntry());
				} catch (NumberFormatException e) {
				}
			} else if (preference.getKey().startsWith("setting_lang_mode_key")) {
				mLangNeedSync = true;
        } else if ("setting_prediction_key".equals(preference.getKey())
                || "setting_nextword_key".equals(preference.getKey())) {

        } else if ("setting_fuzzy_support_key".equals(preference.getKey())) {
            // The support box checks or clears every item, and the summary follows. Only the
            // summary text differs between the two branches.
            if ((Boolean) objValue == true) {
                changeCheckBoxPreferenceAll(true);
                mPinyinSetting.removePreference(mFuzzyPrefScreen);
                mFuzzyPrefScreen.setSummary(R.string.setting_enabled);
                mPinyinSetting.addPreference(mFuzzyPrefScreen);
            } else {
                changeCheckBoxPreferenceAll(false);
                mPinyinSetting.removePreference(mFuzzyPrefScreen);
                mFuzzyPrefScreen.setSummary(R.string.setting_disabled);
                mPinyinSetting.addPreference(mFuzzyPrefScreen);
            }
        } else {
            // A single fuzzy pinyin item changed; the changed box still has its old state here.
            int count = mFuzzyCodesPref.getPreferenceCount();
            // isSelect stays true only if every item will be checked after the change;
            // isFindSelect becomes true if any item will be. The changed box is counted as its
            // opposite state.
            boolean isSelect = true;
            boolean isFindSelect = false;
            // Example: items 0 and 1 are checked and the user checks item 2. Item 2 counts as
            // checked, so isSelect stays true and isFindSelect becomes true, giving a checked
            // support box and an enabled summary.
            for (int i = 0; i < count; i++) {
                CheckBoxPreference cPre = (CheckBoxPreference) mFuzzyCodesPref
                        .getPreference(i);
                if (preference == cPre) {
                    if (cPre.isChecked()) {
                        isSelect = false;
                    } else {
                        isFindSelect = true;
                    }
                } else if (!cPre.isChecked()) {
                    isSelect = false;
                } else {
                    isFindSelect = true;
                }
            }
            if (isSelect) {
                mFuzzySupportPref.setChecked(true);
            } else {
                mFuzzySupportPref.setChecked(false);
            }

            if (isFindSelect) {
                mPinyinSetting.removePreference(mFuzzyPrefScreen);
                mFuzzyPrefScreen.setSummary(R.string.setting_enabled);
                mPinyinSetting.addPreference(mFuzzyPrefScreen);
            } else {
                mPinyinSetting.removePreference(mFuzzyPrefScreen);
                mFuzzyPrefScreen.setSummary(R.string.setting_disabled);
                mPinyinSetting.addPreference(mFuzzyPrefScreen);
            }
        }

        return true;

    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        // Only defers to the base class.
        super.onConfigurationChanged(conf);
    }

    /**
     * Rebuilds the language list when a language is installed; index is the new label's position.
     * If there are more labels than boxes, a checked box for the new language is inserted at that
     * position. All boxes are then re-added, and those after index get order i + 1.
     */
    @Override
    public void onLanguageAdd(LangData langData) {
        int size = mLangLabels.size();
        int index = mLangLabels.indexOf(langData.langLabel);
        Log.d(TAG ,"onLanguageAdd->index:"+index);
        PreferenceScreen prefLangs = (PreferenceScreen) this.getPreferenceScreen()
        .findPreference(KEY_SETTING_LANG);
        prefLangs.removeAll();
        Vector<CheckBoxPreference> langPref = this.mLangPrefs;
        if (size > langPref.size()) {
        	CheckBoxPreference checkBoxPreference = new CheckBoxPreference(
               this);
            checkBoxPreference.setTitle(langData.langLabel);
            checkBoxPreference.setOnPreferenceChangeListener(this);
            checkBoxPreference.setKey("setting_lang_mode_key" + index);
            checkBoxPreference.setChecked(true);
            checkBoxPreference.setOrder(index);
            langPref.insertElementAt(checkBoxPreference, index);
        }
        // Example: labels A, B, C with boxes A and C, and B added at index 1. The new box gets
        // order 1, and C, now at position 2, gets order 3.
        for (int i = 0; i < size; i++) {
        	CheckBoxPreference checkBoxPreference = langPref.get(i);
            if (i > index) {
            	checkBoxPreference.setOrder(i + 1);
            }
            prefLangs.addPreference(checkBoxPreference);
        }
    }

    @Override
    public void onLanguageRemove(LangData langData, int removeLangIndex) {
        // Drops the box at removeLangIndex only when there are now fewer labels than boxes,
        // keeping mLangPrefs aligned with the label indices.
        int size = mLangLabels.size();
        PreferenceScreen prefLangs = (PreferenceScreen) this.getPreferenceScreen()
        .findPreference(KEY_SETTING_LANG);
        if (size < mLangPrefs.size()) {
            CheckBoxPreference checkBoxPreference = mLangPrefs.get(removeLangIndex);
            prefLangs.removePreference(checkBoxPreference);
            mLangPrefs.remove(checkBoxPreference);
        }
    }
    
    
    
    /**
     * Sets the auto word refresh box from Settings when the upgrade-done broadcast arrives, if
     * that box exists.
     */
    private class WordAutoUpgradeOK  extends BroadcastReceiver {
    	
		@Override		
		public void onReceive(Context context, Intent intent) {		
			
			if(mAutoWordRefresh != null)
			  mAutoWordRefresh.setChecked(Settings.isAutoWordRefreshEnable());
			
			
		}
	    
    }
    
    WordAutoUpgradeOK mWordAutoUpgradeOkReceiver;
    
    /**
     * Stores the binder as the engine interface once binding completes; onPause and the worker
     * threads read it from mService.
     */
    public class BaiduEngineServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IBaiduEngineService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    } 
    
	/**
	 * The action bar home arrow, enabled in onCreate, closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/*
     * Progress dialog whose progress bar can be shown or hidden.
     */
	private class MyProgressDialog extends ProgressDialog {
		public MyProgressDialog(Context context) {
			super(context);
		}
		/**
		 * Looks up the standard progress view inside the dialog. The click listeners call this
		 * only after showDialog, once the dialog's views exist.
		 */
		@SuppressWarnings("deprecation")
		public void setProgressBarVisibility(int v) {
			ProgressBar progress = (ProgressBar) findViewById(android.R.id.progress);
			progress.setVisibility(v);
		}
	}

}
