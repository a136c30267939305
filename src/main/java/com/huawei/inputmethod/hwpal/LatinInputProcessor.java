/*
 * Turns key presses into calls on one of several prediction engines and puts the resulting
 * candidate lists into the shared decoding info, which PinyinIME then displays. processKey maps
 * Android key codes to characters and routes them to handleBackspace or handleCharacter.
 * chooseCandidate and getMoreCandidates continue that exchange after the user picks a word or
 * pages the list. languageChanged can swap the engine, and language, keyboard-type and settings
 * callbacks go to whichever engine is current at that moment.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.huawei.inputmethod.hwpal.japanese.JAPAEngine;
import com.huawei.inputmethod.hwpal.t9latin.T9LatinEngine;
import com.huawei.inputmethod.hwpal.xt9latin.XT9LatinEngine;
import com.huawei.inputmethod.hwpal.zialphabetic.ZIAlphabeticEngine;

import java.util.ArrayList;
import java.util.List;

public class LatinInputProcessor implements InputModeSwitcher.LanguageChangeListener,
        InputModeSwitcher.KeyboardTypeChangeListener, SettingsActivity.OnPredictNextWordListener,
        SettingsActivity.OnAutoCorrectListener {

    private static final String TAG = "LatinInputProcessor";

    private LatinEngine mLatinEngine;

    private PinyinIME mPinyinIME;

    private PinyinIME.LatinChoiceNotifier mLatinChoiceNotifier;

    private PinyinIME.LatinDecodingInfo mLatinDecInfo;

    private InputModeSwitcher mInputModeSwitcher;

    /**
     * This is kept apart from mLatinEngine so that languageChanged can switch back to it after the
     * Japanese engine was active: the engine the constructor chose.
     */
    private LatinEngine mChosenEngine = null;

    private LatinEngine mJAPAEngine = null;

    private Context mContext = null;

    /**
     * Last list the engine returned; addKey, deleteKey and getCandidatesForInput may leave it
     * null, so readers check for null first.
     */
    private List<String> mCandidates = new ArrayList<String>();

    /**
     * chooseCandidate tests with String.contains, so any substring such as "?!" counts as
     * punctuation, not only single characters.
     */
    private static final String mPunctuations = ".,?!1@'\":;";

    /**
     * Picks the engine once: XT9 if the IME asks for it, else T9, else the alphabetic engine. It
     * then registers this object with the mode switcher and with SettingsActivity's static
     * setters, so imSwitcher must already exist.
     */
    public LatinInputProcessor(Context con, PinyinIME ime, PinyinIME.LatinChoiceNotifier lcNotifier,
            PinyinIME.LatinDecodingInfo latinDecInfo, InputModeSwitcher imSwitcher) {
        if (ime.useEngineXT9()) {
            mChosenEngine = new XT9LatinEngine(con);
            mLatinEngine = mChosenEngine;
        } else if (ime.useEngineT9()) {
            mLatinEngine = new T9LatinEngine(con);
        } else {
            mLatinEngine = new ZIAlphabeticEngine(con);
        }
        mChosenEngine = mLatinEngine;
        mPinyinIME = ime;
        mLatinChoiceNotifier = lcNotifier;
        mLatinDecInfo = latinDecInfo;
        mContext = con;
        mInputModeSwitcher = imSwitcher;
        mInputModeSwitcher.setLanguageChangeListener(this);
        mInputModeSwitcher.addKeyboardTypeChangeListener(this);
        SettingsActivity.setOnPredictNextWordListener(this);
        SettingsActivity.setOnAutoCorrectListener(this);
    }

    /**
     * With realAction false, nothing is sent and the result only says whether the mapped character
     * passes keyValid. With realAction true, false means the key produced no character or its
     * handler declined it, so the caller should treat the key as unconsumed.
     */
    public boolean processKey(int keyCode, boolean realAction) {
        boolean result = true;
        int keyChar = 0;
        // Letters and digits map by offset, e.g. KEYCODE_C gives 'a' + 2 = 'c'. Keys that
        // LanguageManage accepts are used unchanged as the character code.
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            keyChar = keyCode - KeyEvent.KEYCODE_A + 'a';
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            keyChar = keyCode - KeyEvent.KEYCODE_0 + '0';
        } else if (keyCode == KeyEvent.KEYCODE_COMMA) {
            keyChar = 44;
        } else if (keyCode == KeyEvent.KEYCODE_PERIOD) {
            keyChar = 46;
        } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
            keyChar = ' ';
        } else if (keyCode == KeyEvent.KEYCODE_APOSTROPHE) {
            keyChar = '\'';
        } else if (keyCode == 999) {
            keyChar = '1';
        } else if (LanguageManage.isValidKey(keyCode)) {
            keyChar = keyCode;
        }
        if (!realAction) {
            if (!keyValid(keyChar)) {
                result = false;
            }
        } else {
            switch (keyCode) {
                // The zero key bypasses the engine and commits "0" straight to the editor.
                case KeyEvent.KEYCODE_0:
                    if (realAction) {
                        InputConnection ic = mPinyinIME.getCurrentInputConnection();
                        String insert = String.valueOf((char) keyChar);
                        ic.commitText(insert, insert.length());
                    }
                    break;
                case KeyEvent.KEYCODE_DEL:
                    if (realAction) {
                        result = handleBackspace();
                    }
                    break;
                default:
                    // Comma, period, space and apostrophe get a character above, but
                    // handleCharacter still rejects them unless LanguageManage.isValidKey accepts
                    // them.
                    if (keyChar == 0) {
                        result = false;
                        break;
                    }
                    if (realAction) {
                        result = handleCharacter(keyChar);
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Returns false when no candidates are showing, which leaves the delete to the caller.
     * Otherwise the engine drops its last key. If no candidates remain, the info is emptied and
     * reset, the window hidden and the composing text cleared.
     */
    private boolean handleBackspace() {
        boolean result = true;
        if (mLatinDecInfo.mCandidatesList == null || mLatinDecInfo.mCandidatesList.isEmpty()) {
            result = false;
        } else {
            mCandidates = mLatinEngine.deleteKey();
            if (mCandidates == null || mCandidates.isEmpty()) {
                if (mCandidates != null) {
                    mLatinDecInfo.setCandidates(mCandidates);
                }
                mLatinDecInfo.reset();
                hideCandidates();
                InputConnection ic = mPinyinIME.getCurrentInputConnection();
                if (null != ic) {
                    ic.setComposingText("", 1);
                }
            } else {
                mLatinDecInfo.setCandidates(mCandidates);
                showCandidates();
            }
        }
        return result;
    }

    /**
     * Returns false, without touching the decoding info, in three cases: a key keyValid rejects, a
     * Zhuyin tone key before any input, and a Cangjie key with no candidates. Otherwise the
     * engine's list replaces the candidates, even when it is null or empty, and the window opens
     * only if the list has entries.
     */
    private boolean handleCharacter(int keyChar) {
        boolean result = false;
        if (keyValid(keyChar)) {
            if (mInputModeSwitcher.isZhuyinMode() && isToneKey(keyChar)
                    && mLatinEngine.getInputString().length() == 0) {
                result = false;
            } else {
                Log.i(TAG, "LatinInputProcessor-->handleCharacter:" + keyChar);
                mCandidates = mLatinEngine.addKey(keyChar);
                if ((mCandidates == null || mCandidates.size() == 0)
                        && mInputModeSwitcher.isCangjieMode()) {
                    result = false;
                } else {
                    mLatinDecInfo.setCandidates(mCandidates);
                    if (mCandidates != null && !mCandidates.isEmpty()) {
                        showCandidates();
                    }
                    result = true;
                }
            }

        }
        return result;
    }

    /**
     * Decodes a whole Zhuyin string at once instead of key by key, then shows the result as
     * handleCharacter does.
     */
    public void getCandidatesForZhuyin(String zhuyin) {
        mCandidates = mLatinEngine.getCandidatesForInput(zhuyin);
        mLatinDecInfo.setCandidates(mCandidates);
        if (mCandidates != null && !mCandidates.isEmpty()) {
            showCandidates();
        }
    }

    /**
     * Accepts '0'–'9' and lowercase 'a'–'z'. Uppercase letters and other symbols pass only through
     * LanguageManage.
     */
    private boolean keyValid(int keyChar) {
        return ((0x30 <= keyChar) && (keyChar <= 0x39))
                || ((0x61 <= keyChar) && (keyChar <= 0x7a)) || LanguageManage.isValidKey(keyChar);
    }

    /**
     * Always shows the composing text. chooseCandidate uses the overload below to hide it after a
     * pick outside Zhuyin and Cangjie modes.
     */
    private void showCandidates() {
        mPinyinIME.showDecCandidates(mLatinDecInfo, mLatinChoiceNotifier, true);
    }

    private void showCandidates(boolean showComposingText) {
        mPinyinIME.showDecCandidates(mLatinDecInfo, mLatinChoiceNotifier, showComposingText);
    }

    private void hideCandidates() {
        mPinyinIME.resetCandidateWindow(true);
    }

    /**
     * A pick from the alternates or punctuation lists, or a punctuation candidate, only resets the
     * engine. Otherwise a null follow-up list hides the window, and an empty list changes nothing.
     * A non-empty list is shown, with composing text only in Zhuyin or Cangjie mode.
     */
    public void chooseCandidate(String cand) {
        if (!mLatinDecInfo.isAlternates() && !mLatinDecInfo.isPunctuation()
                && !mPunctuations.contains(cand)) {
            mCandidates = mLatinEngine.choose(cand);
            if (mCandidates == null) {
                mCandidates = new ArrayList<String>();
                hideCandidates();
            }
            if (mCandidates.size() != 0) {
                mLatinDecInfo.setCandidates(mCandidates);
                if (!mInputModeSwitcher.isZhuyinMode() && !mInputModeSwitcher.isCangjieMode()) {
                    showCandidates(false);
                } else {
                    showCandidates();
                }
            }
        } else {
            mLatinEngine.reset();
        }
    }

    /**
     * Appends the page that starts at fetchStart to the list already shown, matching its case.
     * Uppercase mode upper-cases every entry. Upper-first mode, or a first shown candidate that
     * starts with a capital, turns "hello" into "Hello". The total becomes the list size, e.g. 10
     * shown plus 5 fetched gives 15.
     */
    public void getMoreCandidates(int fetchStart) {
        mCandidates = mLatinEngine.getMoreCandidates(fetchStart);
        List<String> tempStrList = new ArrayList<String>(mCandidates);
        int tempStrListSize = tempStrList.size();
        boolean isUpperFirst = false;
        if (mLatinDecInfo.mCandidatesList != null && mLatinDecInfo.mCandidatesList.size() > 0) {
            final String str = mLatinDecInfo.mCandidatesList.get(0);
            if (str != null && str.length() > 0) {
                isUpperFirst = Character.isUpperCase(str.charAt(0));
            }
        }

        if (mInputModeSwitcher.isUppercase()) {
            for (int i = 0; i < tempStrListSize; i++) {
                tempStrList.set(i, tempStrList.get(i).toUpperCase());
            }
        } else if (mInputModeSwitcher.isUpperFirst() || isUpperFirst) {
            for (int i = 0; i < tempStrListSize; i++) {
                final String cand = tempStrList.get(i);
                if (cand != null && cand.length() > 0) {
                    if (cand.length() == 1) {
                        tempStrList.set(i, cand.substring(0, 1).toUpperCase());
                    } else {
                        tempStrList.set(i, cand.substring(0, 1).toUpperCase()
                                + cand.substring(1));
                    }
                }
            }
        }

        if (tempStrListSize > 0) {
            mLatinDecInfo.mCandidatesList.addAll(tempStrList);
            mLatinDecInfo.mTotalChoicesNum = mLatinDecInfo.mCandidatesList.size();
        }
    }

    public void reset() {
        mLatinEngine.reset();
    }

    public void shutdown() {
        mLatinEngine.shutdownEngine();
    }

    /**
     * The language is reloaded from the switcher before each query, so the answer follows the
     * current input language.
     */
    public boolean hasAlternates(int keyChar) {
        mLatinEngine.setLanguage(mInputModeSwitcher.getInputLang(true));
        return mLatinEngine.hasAlternates(keyChar);
    }

    public List<String> getAlternates(int keyChar) {
        mLatinEngine.setLanguage(mInputModeSwitcher.getInputLang(true));
        return mLatinEngine.getAlternates(keyChar);
    }

    public void languageChanged(int language) {
        // Pinyin and handwriting leave the current engine and its language untouched. 0x100000
        // selects the Japanese engine, which is created once and reused. Every other value goes
        // back to mChosenEngine, the engine the constructor chose.
        if (InputModeSwitcher.LANG_PINYIN != language && InputModeSwitcher.LANG_HANDWRITING != language) {
            if (0x100000 == language) {
                if (mJAPAEngine == null) {
                    mJAPAEngine = new JAPAEngine(mContext);
                }
                mLatinEngine = mJAPAEngine;
            } else {
                mLatinEngine = mChosenEngine;
            }
            if (mLatinEngine != null) {
                mLatinEngine.setLanguage(language);
            }
        }
    }

    public void keyboardTypeChanged(int language, boolean numToQwerty) {
        if (mLatinEngine != null) {
            mLatinEngine.keyboardTypeChanged(language, numToQwerty);
        }
    }

    @Override
    public void onPredictNextWord(boolean newValue) {
        // Only the engine current at the time of the call receives this setting.
        mLatinEngine.setPredictNextWord(newValue);
    }

    @Override
    public void onAutoCorrect(boolean newValue) {
        // Spell correction goes only to the XT9 engine. With any other engine this call does
        // nothing.
        if (mLatinEngine instanceof XT9LatinEngine) {
            ((XT9LatinEngine) mLatinEngine).setSpellCorrection(newValue);
        }
    }

    /**
     * True for exactly these four values; handleCharacter uses this to refuse a tone key as the
     * first Zhuyin input.
     */
    public boolean isToneKey(int key) {
        if (key == 711 || key == 714 || key == 715 || key == 729) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * In Cangjie mode each raw key character is mapped through LanguageKeyMap.mapCangjieKey and
     * the results are joined. Other modes return the engine's string as it is.
     */
    public String getInputString() {
        String result;
        if (mInputModeSwitcher.isCangjieMode()) {
            String inputs = mLatinEngine.getInputString();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < inputs.length(); i++) {
                sb.append(LanguageKeyMap.mapCangjieKey(inputs.charAt(i)));
            }
            result = sb.toString();
        } else {
            result = mLatinEngine.getInputString();
        }
        return result;
    }
}
