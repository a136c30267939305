package com.huawei.inputmethod.hwpal;

import android.content.res.Resources;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current input mode (language and keyboard layout), maps it to the keyboard XML and
 * holds the toggle states (shift, caps lock, enter action) the keyboard shows.
 *
 * A text mode is encoded as Settings.getLanguageMode does: layout bits 0x10000000 (qwerty) or
 * 0x60000000 (9-key) | langId | 0x1000 or 0x3000 | 0x100 or 0x200. The 9-key choice itself is
 * kept in Settings (is9Key/set9Key per language); a swipe changes the mode here and SkbContainer
 * flips the Settings bit when its animation starts. The number, phone, e-mail, URL and symbol
 * keyboards are the MODE_SKB_* values, all with layout bits 0x20000000.
 */
public class InputModeSwitcher implements SettingsActivity.OnLangsChangeListener {
    private static final String TAG = "InputModeSwitcher";

    // User key codes (negative key codes of the keyboard XML).
    public static final int USERKEY_SHIFT = -1;
    public static final int USERKEY_LANGUAGE = -2;
    public static final int USERKEY_SYMBOL = -3;
    public static final int USERKEY_BACK = -4;
    public static final int USERKEY_NEXT_SYMBOL = -5;
    public static final int USERKEY_LOCK = -6;
    public static final int USERKEY_SWIPE = -7;
    public static final int USERKEY_VOICE = -8;
    public static final int USERKEY_THUMBNAIL = -9;
    public static final int USERKEY_SYMBOL_WINDOW = -10;

    // Toggle state ids (state_id of <toggle_state> in the keyboard XML).
    public static final int TOGGLE_SHIFT_ON = 1;
    public static final int TOGGLE_CAPS_LOCK = 2;
    public static final int TOGGLE_CN_CAND = 3;
    public static final int TOGGLE_ENTER_GO = 4;
    public static final int TOGGLE_ENTER_SEARCH = 5;
    public static final int TOGGLE_ENTER_SEND = 6;
    public static final int TOGGLE_ENTER_NEXT = 7;
    public static final int TOGGLE_ENTER_DONE = 8;
    public static final int MAX_TOGGLE_STATES = 4;

    public static final int MASK_SKB_LAYOUT = 0xf0000000;
    public static final int MASK_SKB_LAYOUT_QWERTY = 0x10000000;
    public static final int MASK_SKB_LAYOUT_OTHER = 0x20000000;
    public static final int MASK_SKB_LAYOUT_9KEY = 0x60000000;
    public static final int MASK_LANGUAGE = 0x00ff0000;

    // Keyboards that are not a language's text keyboard: their keys commit directly.
    public static final int MODE_SKB_NUM = 0x20000001;
    public static final int MODE_SKB_PHONE = 0x20000002;
    public static final int MODE_SKB_MAIL = 0x20000003;
    public static final int MODE_SKB_NET = 0x20000004;
    public static final int MODE_SKB_SYMBOL_ZH = 0x20000005;
    public static final int MODE_SKB_SYMBOL_EN = 0x20000006;
    public static final int MODE_SKB_SYMBOL_WEB = 0x20000007;
    public static final int MODE_SKB_SYMBOL_SMILEY = 0x20000008;
    public static final int MODE_SKB_SYMBOL4 = 0x20000009;

    /** Order of the symbol pages for USERKEY_NEXT_SYMBOL. */
    private static final int[] SYMBOL_MODES = { MODE_SKB_SYMBOL_ZH, MODE_SKB_SYMBOL_EN,
            MODE_SKB_SYMBOL_WEB, MODE_SKB_SYMBOL_SMILEY, MODE_SKB_SYMBOL4 };

    static final int LANG_PINYIN = 0x10000;
    static final int LANG_HANDWRITING = 0x20000;
    static final int LANG_ENGLISH = 0x30000;
    static final int LANG_ZHUYIN = 0x40000;
    static final int LANG_CANGJIE = 0x50000;
    private static final int LANG_PORT_BR = 0xE0000;

    private static final int SHIFT_LOWER = 0;
    private static final int SHIFT_UPPER_FIRST = 1;
    private static final int SHIFT_CAPS_LOCK = 2;

    public static class ToggleStates {
        public boolean mQwertyUpperCase;
        public int[] mKeyStates = new int[MAX_TOGGLE_STATES];
        public int mKeyStatesNum;
    }

    public interface LanguageChangeListener {
        void languageChanged(int language);
    }

    public interface KeyboardTypeChangeListener {
        void keyboardTypeChanged(int language, boolean numToQwerty);
    }

    private static InputModeSwitcher mInstance = null;

    private PinyinIME mImeService;

    /** The mode shown now: a text mode or one of MODE_SKB_*. */
    private int mInputMode;

    /** The text mode of the current language; USERKEY_BACK returns to it. */
    private int mTextMode;

    /** The languages the language key cycles through (installed and enabled). */
    private int[] mLangs = { LANG_ENGLISH };

    private int mShiftState = SHIFT_LOWER;
    private int mEnterState = 0;
    private ToggleStates mToggleStates = new ToggleStates();

    /** Locked: stay on a symbol or number keyboard after a key; unlocked: go back after one. */
    public boolean mLockState = false;

    private LanguageChangeListener mLanguageChangeListener;
    private List<KeyboardTypeChangeListener> mKeyboardTypeChangeListeners =
            new ArrayList<KeyboardTypeChangeListener>();
    // What the listeners were last told; -1 makes the first text mode always reach them.
    private int mNotifiedLang = -1;
    private int mNotifiedLayout = -1;

    /**
     * Creates the single instance when there is none and ime is not null; otherwise returns the
     * existing one (null if none was created yet).
     */
    public static InputModeSwitcher getInstance(PinyinIME ime) {
        if (mInstance == null) {
            if (ime != null) {
                mInstance = new InputModeSwitcher(ime);
            }
        } else if (ime != null) {
            mInstance.mImeService = ime;
        }
        return mInstance;
    }

    private InputModeSwitcher(PinyinIME ime) {
        mImeService = ime;
        buildLangs();
        mTextMode = getTextModeFromSettings();
        mInputMode = mTextMode;
        updateToggleStates();
    }

    // A new listener hears the current text mode at the next notifyTextMode.
    public void setLanguageChangeListener(LanguageChangeListener listener) {
        mLanguageChangeListener = listener;
        mNotifiedLang = -1;
    }

    public void addKeyboardTypeChangeListener(KeyboardTypeChangeListener listener) {
        if (listener != null && !mKeyboardTypeChangeListeners.contains(listener)) {
            mKeyboardTypeChangeListeners.add(listener);
            mNotifiedLang = -1;
        }
    }

    /**
     * The enabled languages changed (settings, locale, first use): rebuilds the language cycle
     * and takes the current language from Settings again.
     */
    @Override
    public boolean onLangsChange(Object o) {
        buildLangs();
        // The language key shows no language that left the cycle (its pack removed).
        if (Settings.getToggleLang() != 0 && !inLangs(Settings.getToggleLang())) {
            Settings.setToggleLang(0);
        }
        boolean onText = !isSymbolKeyboard();
        mTextMode = getTextModeFromSettings();
        if (onText) {
            mInputMode = mTextMode;
        }
        notifyTextMode();
        updateToggleStates();
        return true;
    }

    private void buildLangs() {
        int[] enabled = Settings.getLangsList();
        int[] langs = new int[enabled.length];
        int count = 0;
        for (int i = 0; i < enabled.length && enabled[i] != 0; i++) {
            int lang = enabled[i];
            // English is built in: its id's table slot (3) is the one never marked installed.
            if (lang != LANG_ENGLISH && !LanguageManage.isLangInstallFromId(lang)) {
                continue;
            }
            // No handwriting while a hardware keyboard is connected.
            if (lang == LANG_HANDWRITING && Settings.hasHkb()) {
                continue;
            }
            langs[count++] = lang;
        }
        if (count == 0) {
            mLangs = new int[] { LANG_ENGLISH };
        } else {
            mLangs = new int[count];
            System.arraycopy(langs, 0, mLangs, 0, count);
        }
    }

    private boolean inLangs(int lang) {
        for (int l : mLangs) {
            if (l == lang) {
                return true;
            }
        }
        return false;
    }

    /** The current language of Settings if it is in the cycle, else English or the first one. */
    private int getTextModeFromSettings() {
        int lang = Settings.getCurrLang() & MASK_LANGUAGE;
        if (!inLangs(lang)) {
            lang = inLangs(LANG_ENGLISH) ? LANG_ENGLISH : mLangs[0];
        }
        return getTextMode(lang);
    }

    private static boolean has9Key(int lang) {
        return lang == LANG_PINYIN || lang == LANG_ENGLISH;
    }

    private static int getTextMode(int lang) {
        int layout = (has9Key(lang) && Settings.is9Key(lang))
                ? MASK_SKB_LAYOUT_9KEY : MASK_SKB_LAYOUT_QWERTY;
        return (Settings.getLanguageMode(lang) & ~MASK_SKB_LAYOUT) | layout;
    }

    /**
     * Tells the listeners about a new text language or a change between qwerty and 9-key.
     */
    private void notifyTextMode() {
        int lang = mTextMode & MASK_LANGUAGE;
        int layout = mTextMode & MASK_SKB_LAYOUT;
        if (lang != mNotifiedLang && mLanguageChangeListener != null) {
            mLanguageChangeListener.languageChanged(lang);
        }
        if (lang != mNotifiedLang || layout != mNotifiedLayout) {
            boolean qwerty = layout != MASK_SKB_LAYOUT_9KEY;
            for (KeyboardTypeChangeListener l : mKeyboardTypeChangeListeners) {
                l.keyboardTypeChanged(getInputLang(true), qwerty);
            }
        }
        mNotifiedLang = lang;
        mNotifiedLayout = layout;
    }

    /**
     * Picks the keyboard for the field and its enter action; returns the new mode.
     */
    public int requestInputWithSkb(EditorInfo editorInfo) {
        mShiftState = SHIFT_LOWER;
        mEnterState = 0;
        mTextMode = getTextModeFromSettings();
        int newMode = mTextMode;
        if (editorInfo != null) {
            int inputType = editorInfo.inputType;
            switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                newMode = MODE_SKB_NUM;
                break;
            case InputType.TYPE_CLASS_PHONE:
                newMode = MODE_SKB_PHONE;
                break;
            case InputType.TYPE_CLASS_TEXT:
                int variation = inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    newMode = MODE_SKB_MAIL;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                    newMode = MODE_SKB_NET;
                }
                break;
            default:
                break;
            }

            int options = editorInfo.imeOptions;
            if ((options & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
                switch (options & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_GO:
                    mEnterState = TOGGLE_ENTER_GO;
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    mEnterState = TOGGLE_ENTER_SEARCH;
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    mEnterState = TOGGLE_ENTER_SEND;
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    mEnterState = TOGGLE_ENTER_NEXT;
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    mEnterState = TOGGLE_ENTER_DONE;
                    break;
                default:
                    break;
                }
            }
        }
        mInputMode = newMode;
        notifyTextMode();
        updateToggleStates();
        Log.d(TAG, "requestInputWithSkb mode 0x" + Integer.toHexString(mInputMode));
        return mInputMode;
    }

    /**
     * Handles a user key (negative key code); returns the new mode (unchanged when nothing
     * changed). For USERKEY_SWIPE the 9-key setting is left alone: SkbContainer flips it.
     */
    public int switchModeForUserKey(int userKey, boolean slideToLeft) {
        switch (userKey) {
        case USERKEY_SHIFT:
            if (mShiftState == SHIFT_LOWER) {
                mShiftState = SHIFT_UPPER_FIRST;
            } else if (mShiftState == SHIFT_UPPER_FIRST) {
                mShiftState = SHIFT_CAPS_LOCK;
            } else {
                mShiftState = SHIFT_LOWER;
            }
            break;
        case USERKEY_LANGUAGE:
            int lang = getInputLang();
            int next = mLangs[0];
            for (int i = 0; i < mLangs.length; i++) {
                if (mLangs[i] == lang) {
                    next = mLangs[(i + 1) % mLangs.length];
                    break;
                }
            }
            Settings.setCurrLang(Settings.getLanguageMode(next));
            if (next != LANG_ENGLISH) {
                Settings.setToggleLang(next);
            }
            mShiftState = SHIFT_LOWER;
            mTextMode = getTextMode(next);
            mInputMode = mTextMode;
            notifyTextMode();
            break;
        case USERKEY_SYMBOL:
            mInputMode = getFirstSymbolMode();
            break;
        case USERKEY_BACK:
            mInputMode = mTextMode;
            break;
        case USERKEY_NEXT_SYMBOL:
            int index = -1;
            for (int i = 0; i < SYMBOL_MODES.length; i++) {
                if (SYMBOL_MODES[i] == mInputMode) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                mInputMode = getFirstSymbolMode();
            } else {
                mInputMode = SYMBOL_MODES[(index + 1) % SYMBOL_MODES.length];
            }
            break;
        case USERKEY_LOCK:
            mLockState = !mLockState;
            break;
        case USERKEY_SWIPE:
            if (canSwipe()) {
                mTextMode = getSkbMode(slideToLeft);
                mInputMode = mTextMode;
                notifyTextMode();
            }
            break;
        default:
            break;
        }
        updateToggleStates();
        return mInputMode;
    }

    private int getFirstSymbolMode() {
        return isChineseText(getInputLang()) ? MODE_SKB_SYMBOL_ZH : MODE_SKB_SYMBOL_EN;
    }

    /**
     * The mode a swipe leads to: the other layout (qwerty or 9-key) of the current language, or
     * the current mode when the language has only one.
     */
    public int getSkbMode(boolean next) {
        int mode = mInputMode;
        if (!isSymbolKeyboard() && has9Key(getInputLang())) {
            int layout = (mode & MASK_SKB_LAYOUT) == MASK_SKB_LAYOUT_9KEY
                    ? MASK_SKB_LAYOUT_QWERTY : MASK_SKB_LAYOUT_9KEY;
            mode = (mode & ~MASK_SKB_LAYOUT) | layout;
        }
        return mode;
    }

    public boolean canSwipe() {
        return getSkbMode(true) != mInputMode;
    }

    /** The R.xml id of the keyboard of a mode. */
    public int mapModeToLayout(int mode) {
        switch (mode) {
        case MODE_SKB_NUM:
            return R.xml.skb_num;
        case MODE_SKB_PHONE:
            return R.xml.skb_phone;
        case MODE_SKB_MAIL:
            return R.xml.skb_mail;
        case MODE_SKB_NET:
            return R.xml.skb_net;
        case MODE_SKB_SYMBOL_ZH:
            return R.xml.skb_zh_symbols;
        case MODE_SKB_SYMBOL_EN:
            return R.xml.skb_en_symbols;
        case MODE_SKB_SYMBOL_WEB:
            return R.xml.skb_web_symbols;
        case MODE_SKB_SYMBOL_SMILEY:
            return R.xml.skb_smiley_symbols;
        case MODE_SKB_SYMBOL4:
            return R.xml.skb_sym4;
        default:
            break;
        }

        int lang = mode & MASK_LANGUAGE;
        boolean nineKey = (mode & MASK_SKB_LAYOUT) == MASK_SKB_LAYOUT_9KEY;
        switch (lang) {
        case LANG_PINYIN:
            return nineKey ? R.xml.skb_9key_py : R.xml.skb_qwerty_py;
        case LANG_HANDWRITING:
            return Settings.getCvsStyle() ? R.xml.skb_hw_full : R.xml.skb_hw_half;
        case LANG_ENGLISH:
        case 0:
            return nineKey ? R.xml.skb_9key_en : R.xml.skb_qwerty_en;
        case LANG_PORT_BR:
            // No keyboard of its own: Portugal's, as DiacriticalKeyMapDream reads it.
            return R.xml.skb_qwerty_pt;
        default:
            int id = LanguageManage.getLocalXmlResId(lang, MASK_SKB_LAYOUT_QWERTY);
            if (id > 0 && mShiftState != SHIFT_LOWER) {
                // Hindi, Korean and Thai show their shifted letters on keyboards of their own (_n).
                Resources res = mImeService.getResources();
                int shifted = res.getIdentifier(res.getResourceEntryName(id) + "_n", "xml",
                        mImeService.getPackageName());
                id = shifted != 0 ? shifted : id;
            }
            return id > 0 ? id : R.xml.skb_qwerty_en;
        }
    }

    /** The 9-key layout of the current language (SkbContainer's stand-in for skb_9key_py). */
    public int map9key() {
        return getInputLang() == LANG_ENGLISH ? R.xml.skb_9key_en : R.xml.skb_9key_py;
    }

    public int getInputMode() {
        return mInputMode;
    }

    public int getSkbLayout() {
        return mapModeToLayout(mInputMode);
    }

    /** The language of the current (or last) text keyboard, e.g. 65536 pinyin, 196608 English. */
    public int getInputLang() {
        return mTextMode & MASK_LANGUAGE;
    }

    /**
     * With forLatinEngine true, pinyin and handwriting (not Latin engine languages) give English:
     * the language the Latin engine is to use for alternates and keyboard type.
     */
    public int getInputLang(boolean forLatinEngine) {
        int lang = getInputLang();
        if (forLatinEngine && (lang == LANG_PINYIN || lang == LANG_HANDWRITING)) {
            lang = LANG_ENGLISH;
        }
        return lang;
    }

    public boolean isSymbolKeyboard() {
        return (mInputMode & MASK_SKB_LAYOUT) == MASK_SKB_LAYOUT_OTHER;
    }

    public boolean isChineseText() {
        return !isSymbolKeyboard() && isChineseText(getInputLang());
    }

    /** Pinyin, handwriting, zhuyin and cangjie are Chinese; accepts a langId or a mode. */
    public static boolean isChineseText(int lang) {
        lang &= MASK_LANGUAGE;
        return lang == LANG_PINYIN || lang == LANG_HANDWRITING || lang == LANG_ZHUYIN
                || lang == LANG_CANGJIE;
    }

    public boolean isEnglishText() {
        return !isSymbolKeyboard() && getInputLang() == LANG_ENGLISH;
    }

    public boolean isHandWriting() {
        return !isSymbolKeyboard() && getInputLang() == LANG_HANDWRITING;
    }

    public boolean isZhuyinMode() {
        return getInputLang() == LANG_ZHUYIN;
    }

    public boolean isCangjieMode() {
        return getInputLang() == LANG_CANGJIE;
    }

    public boolean is9Key() {
        return (mInputMode & MASK_SKB_LAYOUT) == MASK_SKB_LAYOUT_9KEY;
    }

    /** A hardware keyboard is connected and the language has its own key map (raw/hkb_qwerty_*). */
    public boolean needLoadUSBMap() {
        return Settings.hasHkb() && mImeService != null
                && USBKeyboardManager.getLocalRawResId(mImeService, getInputLang())
                        != USBKeyboardManager.NOT_EXIST;
    }

    /** Caps lock. */
    public boolean isUppercase() {
        return mShiftState == SHIFT_CAPS_LOCK;
    }

    public boolean isUpperFirst() {
        return mShiftState == SHIFT_UPPER_FIRST;
    }

    public boolean isLowerCase() {
        return mShiftState == SHIFT_LOWER;
    }

    /** After a letter typed in upper-first state: back to lower case; true when it changed. */
    public boolean tryResetUpperFirst() {
        if (mShiftState == SHIFT_UPPER_FIRST) {
            mShiftState = SHIFT_LOWER;
            updateToggleStates();
            return true;
        }
        return false;
    }

    public ToggleStates getToggleStates() {
        return mToggleStates;
    }

    public int getTooggleStateForCnCand() {
        return TOGGLE_CN_CAND;
    }

    private void updateToggleStates() {
        ToggleStates ts = mToggleStates;
        ts.mQwertyUpperCase = mShiftState != SHIFT_LOWER;
        ts.mKeyStatesNum = 0;
        if (mShiftState == SHIFT_UPPER_FIRST) {
            ts.mKeyStates[ts.mKeyStatesNum++] = TOGGLE_SHIFT_ON;
        } else if (mShiftState == SHIFT_CAPS_LOCK) {
            ts.mKeyStates[ts.mKeyStatesNum++] = TOGGLE_CAPS_LOCK;
        }
        if (mEnterState != 0) {
            ts.mKeyStates[ts.mKeyStatesNum++] = mEnterState;
        }
    }

    /**
     * The one-character label of a language for the language key: pinyin, handwriting, zhuyin,
     * cangjie and English have their own; other languages show their tag (e.g. "FR"). 0 gives
     * the English label.
     */
    public String getAbbreviateLanguageText(int langId) {
        int lang = langId & MASK_LANGUAGE;
        switch (lang) {
        case LANG_PINYIN:
            return mImeService.getString(R.string.abbreviate_pinyin);
        case LANG_HANDWRITING:
            return mImeService.getString(R.string.abbreviate_handwriting);
        case LANG_ZHUYIN:
            return mImeService.getString(R.string.abbreviate_zhuyin);
        case LANG_CANGJIE:
            return mImeService.getString(R.string.abbreviate_cangjie);
        case LANG_ENGLISH:
        case 0:
            return mImeService.getString(R.string.abbreviate_english);
        default:
            return LanguageManage.getLangTagFormLangId(lang);
        }
    }
}
