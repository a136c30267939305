package com.huawei.inputmethod.hwpal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.EditorBoundsInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.huawei.inputmethod.hwpal.help.HelpActivity;
import com.huawei.inputmethod.hwpal.multitap.MultitapProcessor;
import com.huawei.ziri.params.StateMachineType;
import com.jalmetor.colorpen.HWColorPen;

import java.util.List;
import java.util.Vector;

/**
 * The input method service: creates the keyboard and the candidates area, joins the keyboard
 * model, the input mode switcher and the input processors, and commits what the keys give.
 */
public class PinyinIME extends InputMethodService implements CandidateViewWrapper.OnCandidateSelectListener,
        LanguageListener.LanguageUpdate {
    static final String TAG = "PinyinIME";

    /**
     * True while no hardware keyboard is attached; Settings.setHasHkb keeps it.
     */
    public static boolean HW_USE_SOFT_BACK = true;

    /**
     * Key flags the keyboard sets on a SoftKey: a long press, and a slide down to the key's
     * second character.
     */
    static final int FLAG_LONG_PRESS = 128;
    static final int FLAG_SLIDE_DOWN = 256;

    /**
     * A horizontal fling faster than this (pixels per second) flips to the next layout.
     */
    private static final float MIN_FLING_VELOCITY = 500;

    private Environment mEnvironment;
    private Settings mSettings;
    private InputModeSwitcher mInputModeSwitcher;
    private SkbContainer mSkbContainer;
    private CandidatesContainer mCandidatesContainer;
    private BalloonHint mCandidatesBalloon;
    private GestureDetector mGestureDetectorSkb;
    private GestureDetector mGestureDetectorCandidates;
    private EnglishInputProcessor mEnglishProcessor;
    private MultitapProcessor mMultitapProcessor;
    private DecodingInfo mDecInfo = new PinyinDecodingInfo();
    private PopupWindow mThumbnailWindow;
    private GridViewContainer mGridContainer;
    private OnCursorChangeListener mCursorChangeListener;

    /**
     * The pinyin candidates beside the cursor while a hardware keyboard types.
     */
    private FloatingCandidateWindow mFloatingWindow;

    /**
     * Chinese input: the pinyin engine service, the pinyin typed (letters, or 9-key digits with
     * the spellings chosen so far), where the engine searches from, the Chinese chosen so far,
     * and the 9-key spellings shown over the keyboard's left column.
     */
    private IBaiduEngineService mPinyinEngine;
    private final ServiceConnection mPinyinConnection = new PinyinEngineConnection();
    private final StringBuilder mPyBuf = new StringBuilder();
    private int mPyPos;
    private String mComposed = "";
    private boolean mPredicting;
    private PinyinCandidatesContainer mPinyinContainer;
    private DecodingInfo mSplitsInfo = new DecodingInfo();

    /**
     * Word prediction for the other languages: the processor over the word engine the engine
     * flags choose, its candidates, and the case of the word begun (0 lower, 1 first letter
     * upper, 2 all upper).
     */
    private LatinInputProcessor mLatinProcessor;
    private final LatinDecodingInfo mLatinDecInfo = new LatinDecodingInfo() {
        @Override
        protected void fetchCandidates(int start) {
            if (mLatinProcessor != null && start == mCandidatesList.size()) {
                mLatinProcessor.getMoreCandidates(start);
            }
        }
    };
    private int mLatinCase;

    /**
     * Handwriting: the recognizer service (bound when handwriting is first shown), the canvas
     * window over the keyboard holding the canvas and the column of its candidates, and those
     * candidates: the recognized characters, or the predictions after the one chosen.
     */
    private IHandWritingService mHwEngine;
    private final ServiceConnection mHwConnection = new HandWritingConnection();
    private boolean mHwBound;
    private HwCanvas mHwCanvas;
    private CandidatesContainer mHwContainer;
    private PopupWindow mCanvasWindow;
    private boolean mHwPredicting;
    private final DecodingInfo mHwDecInfo = new DecodingInfo() {
        private static final int FETCH_SIZE = 30;

        @Override
        protected void fetchCandidates(int start) {
            try {
                while (mHwEngine != null && mCandidatesList.size() <= start
                        && mCandidatesList.size() < mTotalChoicesNum) {
                    int from = mCandidatesList.size();
                    int num = Math.min(FETCH_SIZE, mTotalChoicesNum - from);
                    List<String> more = mHwPredicting ? mHwEngine.hwGetPredictList(from, num)
                            : mHwEngine.hwGetChoiceList(from, num);
                    if (more == null || more.isEmpty()) {
                        mTotalChoicesNum = from;
                    } else {
                        mCandidatesList.addAll(more);
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "handwriting candidates", e);
            }
        }
    };

    /**
     * True when the symbol keyboard was opened from a text keyboard, so that an unlocked symbol
     * keyboard goes back after one symbol.
     */
    private boolean mSymbolFromText;

    /**
     * Voice input: the voice assistant's dictation (offered when SpeechRecoginzerIME's check
     * passes), and its panel, shown over the keyboard while it listens.
     */
    private SpeechRecoginzerIME mSpeechRecognizer;
    private SpeechContainer mSpeechContainer;

    /**
     * Candidates of the current input: the engine's list, split into pages by the candidate
     * views. mPageStart and mCnToPage start as [0]; the views append each page's end and the
     * running count of characters.
     */
    public static class DecodingInfo {
        public Vector<String> mCandidatesList = new Vector<String>();
        public Vector<Integer> mPageStart = new Vector<Integer>();
        public Vector<Integer> mCnToPage = new Vector<Integer>();
        public int mTotalChoicesNum;

        public DecodingInfo() {
            reset();
        }

        public void reset() {
            mCandidatesList.clear();
            mPageStart.clear();
            mPageStart.add(0);
            mCnToPage.clear();
            mCnToPage.add(0);
            mTotalChoicesNum = 0;
        }

        public boolean isCandidatesListEmpty() {
            return mCandidatesList.isEmpty();
        }

        public boolean pageReady(int pageNo) {
            return mPageStart.size() > pageNo + 1;
        }

        /**
         * Makes sure the candidates that page pageNo starts with are fetched; false when the
         * page would start past the last candidate.
         */
        public boolean preparePage(int pageNo) {
            if (pageNo < 0 || pageNo >= mPageStart.size()) {
                return false;
            }
            int start = mPageStart.get(pageNo);
            if (start >= mCandidatesList.size()) {
                fetchCandidates(start);
            }
            return start < mCandidatesList.size();
        }

        /**
         * Fetches more candidates from the engine so that index start exists, if the engine has
         * that many.
         */
        protected void fetchCandidates(int start) {
        }
    }

    /**
     * Candidates of the Latin word engines.
     */
    public static class LatinDecodingInfo extends DecodingInfo {
        private static final String PUNCTUATIONS = ".,?!'\":;@";

        private boolean mAlternates;

        public void setCandidates(List<String> candidates) {
            reset();
            if (candidates != null) {
                mCandidatesList.addAll(candidates);
            }
            mTotalChoicesNum = mCandidatesList.size();
        }

        @Override
        public void reset() {
            super.reset();
            mAlternates = false;
        }

        public boolean isAlternates() {
            return mAlternates;
        }

        public boolean isPunctuation() {
            return !mCandidatesList.isEmpty() && PUNCTUATIONS.contains(mCandidatesList.get(0));
        }
    }

    /**
     * Candidates of the pinyin engine, fetched a batch at a time as pages need them.
     */
    private class PinyinDecodingInfo extends DecodingInfo {
        private static final int FETCH_SIZE = 30;

        @Override
        protected void fetchCandidates(int start) {
            try {
                while (mPinyinEngine != null && mCandidatesList.size() <= start
                        && mCandidatesList.size() < mTotalChoicesNum) {
                    List<String> more = mPinyinEngine.imGetChoiceStrList(mCandidatesList.size(), FETCH_SIZE);
                    if (more == null || more.isEmpty()) {
                        mTotalChoicesNum = mCandidatesList.size();
                    } else {
                        mCandidatesList.addAll(more);
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "fetch candidates", e);
            }
        }
    }

    /**
     * Told which Latin candidate the user chose.
     */
    public class LatinChoiceNotifier {
    }

    public interface OnCandidateChangeListener {
        void onCandidateChanged(List<String> candidates);
    }

    public interface OnCursorChangeListener {
        void onCursorChanged(Rect cursor, Rect fieldView, Rect inputRootView, Rect inputWindow);
    }

    @Override
    public void onCreate() {
        mEnvironment = Environment.getInstance();
        super.onCreate();
        mSettings = Settings.getInstance(getApplicationContext());
        mInputModeSwitcher = InputModeSwitcher.getInstance(this);
        if (Settings.isFirstUse()) {
            mSettings.changeMode();
            Settings.setFirstUse(false);
            if (Settings.isHwIMETutorialEnable()) {
                showTutorial();
            }
        }
        Settings.setHasHkb(getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY);
        mEnvironment.onConfigurationChanged(getResources().getConfiguration(), this);
        mEnglishProcessor = new EnglishInputProcessor(this, mInputModeSwitcher);
        mMultitapProcessor = new MultitapProcessor(mInputModeSwitcher);
        mGestureDetectorSkb = new GestureDetector(this, new OnGestureListener());
        mGestureDetectorCandidates = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener());
        SettingsActivity.setPinyinIME(this);
        // After Settings (registered by getInstance), so that its language lists are updated first.
        LanguageManage.registerLanguageUpdate(this);
        bindService(new Intent(this, BaiduEngineService.class), mPinyinConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The help pages, opened by the IME: their last page offers the button that closes them.
     */
    private void showTutorial() {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PinyinIME", true);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        stopSpeechService();
        unbindService(mPinyinConnection);
        hideCanvasWindow();
        if (mHwBound) {
            unbindService(mHwConnection);
        }
        LanguageManage.unregisterLanguageUpdate(this);
        SettingsActivity.setPinyinIME(null);
        Settings.releaseInstance();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mEnvironment.onConfigurationChanged(newConfig, this);
        Settings.setHasHkb(newConfig.keyboard == Configuration.KEYBOARD_QWERTY);
        dismissThumbnail();
        if (mSkbContainer != null) {
            mSkbContainer.dismissPopups();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The input view: the candidates area over the keyboard (the 9-key spellings lie over the
     * keyboard's left column); the expanded candidates take the place of both when shown.
     */
    @Override
    public View onCreateInputView() {
        LinearLayout inputView = new LinearLayout(this);
        inputView.setOrientation(LinearLayout.VERTICAL);
        mCandidatesContainer = (CandidatesContainer) getLayoutInflater().inflate(
                R.layout.candidates_container, inputView, false);
        mCandidatesBalloon = new BalloonHint(this, mCandidatesContainer, View.MeasureSpec.UNSPECIFIED);
        mCandidatesContainer.initialize(new ChoiceNotifier(), mCandidatesBalloon, mGestureDetectorCandidates);
        mCandidatesContainer.findViewById(R.id.arrow_down_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showGridView();
            }
        });
        inputView.addView(mCandidatesContainer);

        FrameLayout keyboardView = new FrameLayout(this);
        mSkbContainer = (SkbContainer) getLayoutInflater().inflate(R.layout.skb_container, keyboardView, false);
        mSkbContainer.setService(this);
        mSkbContainer.setInputModeSwitcher(mInputModeSwitcher);
        mSkbContainer.setGestureDetector(mGestureDetectorSkb);
        SeekbarPref.registerSkbHeightUpdate(mSkbContainer);
        keyboardView.addView(mSkbContainer);

        mPinyinContainer = (PinyinCandidatesContainer) getLayoutInflater().inflate(
                R.layout.pinyin_candi_container, keyboardView, false);
        mPinyinContainer.setInputModeSwitcher(mInputModeSwitcher);
        mPinyinContainer.initialize(new SplitsNotifier(), new BalloonHint(this, mPinyinContainer,
                View.MeasureSpec.UNSPECIFIED), mGestureDetectorCandidates);
        mPinyinContainer.setVisibility(View.GONE);
        keyboardView.addView(mPinyinContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        mSkbContainer.setPinyinContainer(mPinyinContainer);
        mSpeechContainer = (SpeechContainer) getLayoutInflater().inflate(R.layout.speech_container, keyboardView, false);
        mSpeechContainer.initialize(this);
        mSpeechContainer.setVisibility(View.GONE);
        keyboardView.addView(mSpeechContainer);
        inputView.addView(keyboardView);

        mGridContainer = (GridViewContainer) getLayoutInflater().inflate(R.layout.gridview_container, inputView, false);
        mGridContainer.initialize(new GridNotifier(), this, mGestureDetectorCandidates);
        mGridContainer.setVisibility(View.GONE);
        inputView.addView(mGridContainer);
        return inputView;
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        mInputModeSwitcher.requestInputWithSkb(editorInfo);
        mSymbolFromText = false;
        resetToIdleState(false);
        if (mSkbContainer != null) {
            mSkbContainer.updateInputMode(true);
        }
        showCandidatesArea(!mInputModeSwitcher.isSymbolKeyboard());
        startSpeechService();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        stopSpeechService();
        resetToIdleState(true);
        dismissThumbnail();
        hideCanvasWindow();
        if (mSkbContainer != null) {
            mSkbContainer.dismissPopups();
        }
        super.onFinishInputView(finishingInput);
    }

    /**
     * With a hardware keyboard no input view starts: what is composed ends with the input.
     */
    @Override
    public void onFinishInput() {
        if (Settings.hasHkb()) {
            resetToIdleState(true);
        }
        super.onFinishInput();
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBack()) {
            return true;
        }
        if (processHardKey(event, true)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The release of a hardware key that its press typed is taken too, so that the field does
     * not get it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processHardKey(event, false)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A key of a hardware keyboard (realAction: pressed, else released). While the floating
     * candidates show, they take the keys they handle; a key with Alt or Shift may give a
     * character of the keyboard's tables; pinyin letters go to the engine; the rest types
     * through EnglishInputProcessor, with the language's key map. False for a key left to the
     * field.
     */
    private boolean processHardKey(KeyEvent event, boolean realAction) {
        InputConnection ic = getCurrentInputConnection();
        int keyCode = event.getKeyCode();
        if (!Settings.hasHkb() || ic == null || keyCode == KeyEvent.KEYCODE_BACK
                || KeyEvent.isModifierKey(keyCode)) {
            return false;
        }
        if (mFloatingWindow != null && mFloatingWindow.dispatchKeyEvent(event)) {
            return true;
        }
        boolean shiftOrCaps = event.isShiftPressed() || event.isCapsLockOn();
        if (!realAction) {
            return mEnglishProcessor.processKey(ic, event, shiftOrCaps, false);
        }
        char label = getHardKeyLabel(event);
        if (label != 0) {
            finishChinese(ic);
            commitText(ic, String.valueOf(label));
            return true;
        }
        if (isPinyinMode()) {
            SoftKey key = new SoftKey();
            key.setKeyAttribute(keyCode, null, false, false);
            if (processPinyinKey(ic, key)) {
                return true;
            }
        }
        return mEnglishProcessor.processKey(ic, event, shiftOrCaps, true);
    }

    /**
     * The character a hardware key gives with Alt (the alt character of the language's key map,
     * else of the keyboard's alt layer: digits and symbols on the letters) or with Shift where
     * the language has no key map (shifted symbols, full width in Chinese, where Shift also gives
     * the capital letters); 0 for none.
     */
    private char getHardKeyLabel(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean mapped = mInputModeSwitcher.needLoadUSBMap();
        if (event.isAltPressed()) {
            KeyData kd = mapped ? USBKeyboardManager.getKeyAttributes(getApplicationContext(),
                    mInputModeSwitcher.getInputLang(), keyCode) : null;
            return kd != null ? kd.getAltChar() : KeyMapDream.getChineseLabel(keyCode);
        }
        if (!event.isShiftPressed() || mapped) {
            return 0;
        }
        if (isChinese()) {
            return QwertyKeyMapDream.getChineseLabel(keyCode);
        }
        boolean letter = keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z;
        return letter ? 0 : QwertyKeyMapDream.getLatinLabel(keyCode);
    }

    /**
     * Back first closes what the keyboard shows over itself; false when there is nothing to
     * close, so that the system hides the keyboard.
     */
    private boolean handleBack() {
        if (mFloatingWindow != null && mFloatingWindow.isShowing()) {
            // The floating candidates close; the pinyin typed stays in the field.
            resetToIdleState(true);
            return true;
        }
        if (mGridContainer != null && mGridContainer.isShown()) {
            mGridContainer.restore();
            hideGridView();
            return true;
        }
        if (mThumbnailWindow != null && mThumbnailWindow.isShowing()) {
            dismissThumbnail();
            return true;
        }
        return mSkbContainer != null && mSkbContainer.isShown() && mSkbContainer.handleBack(true);
    }

    /**
     * Called by the keyboard for every key released (or repeated, or long pressed).
     */
    public void responseSoftKeyEvent(SoftKey sKey) {
        InputConnection ic = getCurrentInputConnection();
        if (sKey == null || ic == null) {
            return;
        }
        int keyCode = sKey.mKeyCode;
        // A long press or a slide down on a key with a second character gives that character.
        if ((sKey.mFlags == FLAG_LONG_PRESS || sKey.mFlags == FLAG_SLIDE_DOWN) && sKey.getKeyCid() != null) {
            commitText(ic, sKey.getKeyCid());
            return;
        }
        if (keyCode < 0) {
            finishChinese(ic);
            finishLatin(ic);
            responseUserKey(keyCode);
            return;
        }
        if (isPinyinMode() && processPinyinKey(ic, sKey)) {
            return;
        }
        if (isLatinPredictMode() && processLatinKey(ic, sKey)) {
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER && sendEditorAction(ic)) {
            return;
        }
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        boolean handled = false;
        if (keyCode > 0 && keyCode < KeyEvent.getMaxKeyCode()) {
            boolean shiftOrCaps = !mInputModeSwitcher.isLowerCase();
            if (mInputModeSwitcher.is9Key() && mInputModeSwitcher.isEnglishText()) {
                handled = mMultitapProcessor.processKey(ic, event, shiftOrCaps, true);
            }
            if (!handled) {
                handled = mEnglishProcessor.processKey(ic, event, shiftOrCaps, true);
            }
        }
        if (!handled && sKey.getKeyLabel() != null) {
            // Keys without a key code of their own commit their label: symbols, punctuation,
            // letters of other alphabets.
            String label = sKey.getKeyLabel();
            commitText(ic, mInputModeSwitcher.isLowerCase() ? label : label.toUpperCase());
            updateShiftKeyState();
            handled = true;
        }
        if (handled && mSymbolFromText && !mInputModeSwitcher.mLockState && mInputModeSwitcher.isSymbolKeyboard()
                && keyCode != KeyEvent.KEYCODE_DEL) {
            responseUserKey(InputModeSwitcher.USERKEY_BACK);
        }
    }

    private void responseUserKey(int keyCode) {
        if (keyCode == InputModeSwitcher.USERKEY_THUMBNAIL) {
            showThumbnailGrid();
            return;
        }
        if (keyCode == InputModeSwitcher.USERKEY_VOICE) {
            if (mSpeechRecognizer != null && mSpeechRecognizer.startIspeech()) {
                showSpeechContainer();
            }
            return;
        }
        if (keyCode == InputModeSwitcher.USERKEY_SYMBOL_WINDOW) {
            // The smiley page of the symbol keyboards opens the smileys, the other pages the symbols.
            SymbolWindow.getInstance(this).show(
                    mInputModeSwitcher.getInputMode() == InputModeSwitcher.MODE_SKB_SYMBOL_SMILEY);
            return;
        }
        boolean fromText = !mInputModeSwitcher.isSymbolKeyboard();
        mInputModeSwitcher.switchModeForUserKey(keyCode, false);
        if (keyCode == InputModeSwitcher.USERKEY_LANGUAGE) {
            // Voice input depends on the toggle language the key has just set.
            startSpeechService();
        }
        if (keyCode == InputModeSwitcher.USERKEY_SYMBOL) {
            mSymbolFromText = fromText;
        } else if (keyCode == InputModeSwitcher.USERKEY_BACK) {
            mSymbolFromText = false;
        }
        resetToIdleState(false);
        if (mSkbContainer != null) {
            // Shift and lock keep the layout: only its toggle states and lock icon change.
            mSkbContainer.updateInputMode(keyCode == InputModeSwitcher.USERKEY_LOCK
                    || keyCode == InputModeSwitcher.USERKEY_SHIFT);
        }
    }

    /**
     * Enter in a single-line field with an action performs the action.
     */
    private boolean sendEditorAction(InputConnection ic) {
        EditorInfo info = getCurrentInputEditorInfo();
        if (info == null || (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return false;
        }
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (action == EditorInfo.IME_ACTION_NONE || action == EditorInfo.IME_ACTION_UNSPECIFIED) {
            return false;
        }
        return ic.performEditorAction(action);
    }

    private void commitText(InputConnection ic, String text) {
        ic.commitText(text, 1);
    }

    /**
     * After a letter: an upper-case first letter returns to lower case.
     */
    public void updateShiftKeyState() {
        if (mInputModeSwitcher.tryResetUpperFirst() && mSkbContainer != null) {
            mSkbContainer.updateInputMode(true);
        }
    }

    /**
     * Drops the composing state and the candidates.
     */
    public void resetToIdleState(boolean finishComposing) {
        InputConnection ic = getCurrentInputConnection();
        if (finishComposing && ic != null) {
            ic.finishComposingText();
        }
        resetPinyin();
        if (mLatinProcessor != null) {
            mLatinProcessor.reset();
        }
        mLatinDecInfo.reset();
        resetCandidateWindow(false);
    }

    public void resetCandidateWindow(boolean showEmpty) {
        mDecInfo.reset();
        if (mCandidatesContainer != null) {
            mCandidatesContainer.showCandidates(mDecInfo, false);
        }
        showSplits(null);
        if (mSkbContainer != null) {
            mSkbContainer.toggleCandidateMode(false);
        }
        mHwDecInfo.reset();
        mHwPredicting = false;
        if (mHwContainer != null) {
            mHwContainer.showCandidates(mHwDecInfo, false);
        }
        hideFloatingCandidates();
    }

    /**
     * A language pack was installed or removed: the language cycle follows; when the language
     * shown went, the keyboard goes to one still installed.
     */
    public void onLanguageAdd(LangData langData) {
        onLanguagesChanged();
    }

    public void onLanguageRemove(LangData langData, int index) {
        onLanguagesChanged();
    }

    private void onLanguagesChanged() {
        int lang = mInputModeSwitcher.getInputLang();
        mInputModeSwitcher.onLangsChange(null);
        if (lang != mInputModeSwitcher.getInputLang()) {
            resetToIdleState(true);
            if (mSkbContainer != null) {
                mSkbContainer.dismissPopups();
                mSkbContainer.updateInputMode(true);
            }
        }
    }

    public InputModeSwitcher getInputModeSwitcher() {
        return mInputModeSwitcher;
    }

    public boolean isChinese() {
        return InputModeSwitcher.isChineseText(mInputModeSwitcher.getInputLang());
    }

    public void hideOption() {
        dismissThumbnail();
        if (mSkbContainer != null) {
            mSkbContainer.dismissPopups();
        }
    }

    /**
     * The layout thumbnails over the keyboard; a touch on one calls showThumbnail.
     */
    private void showThumbnailGrid() {
        if (mSkbContainer == null || mSkbContainer.getWindowToken() == null) {
            return;
        }
        dismissThumbnail();
        View content = getLayoutInflater().inflate(R.layout.grid_view_thumbnail, null);
        GridView grid = (GridView) content.findViewById(R.id.gridview);
        if (mEnvironment.isHorizontalScreen()) {
            grid.setAdapter(new GridViewImageAdapterLand(this, this));
        } else {
            grid.setAdapter(new GridViewImageAdapterPort(this, this));
        }
        mThumbnailWindow = new PopupWindow(content, mSkbContainer.getWidth(), mSkbContainer.getHeight());
        mThumbnailWindow.showAtLocation(mSkbContainer, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    private void dismissThumbnail() {
        if (mThumbnailWindow != null) {
            mThumbnailWindow.dismiss();
            mThumbnailWindow = null;
        }
    }

    /**
     * A thumbnail was chosen: keyboardMode is the language id plus 1 for QWERTY (full-screen
     * handwriting) or 2 for 9-key (half-screen handwriting); -1 when the choice had no mode.
     */
    public void showThumbnail(int keyboardMode, int languageMode) {
        dismissThumbnail();
        if (keyboardMode < 0 || languageMode < 0) {
            return;
        }
        boolean second = (keyboardMode - languageMode) == 2;
        if (languageMode == InputModeSwitcher.LANG_HANDWRITING) {
            Settings.setCvsStyle(!second);
        } else {
            Settings.set9Key(languageMode, second);
        }
        Settings.setCurrLang(Settings.getLanguageMode(languageMode));
        mInputModeSwitcher.onLangsChange(null);
        resetToIdleState(false);
        if (mSkbContainer != null) {
            mSkbContainer.updateInputMode(true);
        }
    }

    public void onCandidateSelect(String result) {
        // A pinyin candidate of the floating window is chosen as one of the candidates bar.
        int index = mDecInfo.mCandidatesList.indexOf(result);
        if (mPyBuf.length() > 0 && index >= 0) {
            choosePinyin(index);
            return;
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic != null && result != null) {
            commitText(ic, result);
        }
        resetToIdleState(false);
    }

    public void onSymbolSelected(String symbol) {
        onCandidateSelect(symbol);
    }

    /**
     * Binds the voice assistant's model service anew, so that voice input is offered or not by
     * what holds now (the toggle language, the assistant installed).
     */
    private void startSpeechService() {
        stopSpeechService();
        mSpeechRecognizer = new SpeechRecoginzerIME(this);
        mSpeechRecognizer.startIspeechService();
    }

    private void stopSpeechService() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopIspeechService();
            mSpeechRecognizer = null;
        }
        hideSpeechContainer();
    }

    /**
     * The speech panel takes the keyboard's place while a dictation runs.
     */
    private void showSpeechContainer() {
        mSpeechContainer.getLayoutParams().height = mSkbContainer.getHeight();
        mSpeechContainer.changeSpeechContatiner(SpeechContainer.SHOWSPEECHCONT, 0);
        mSpeechContainer.setVisibility(View.VISIBLE);
    }

    public void hideSpeechContainer() {
        if (mSpeechContainer != null) {
            // Stops the panel's animation before it goes.
            mSpeechContainer.changeSpeechContatiner(SpeechContainer.HIDESPEECH, 0);
            mSpeechContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The panel's button: the dictation is cancelled and the keyboard comes back.
     */
    public void cancleIspeech() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopIspeech();
        }
        hideSpeechContainer();
    }

    /**
     * The dictated text goes to the field, and the panel closes.
     */
    public void addText(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null && text != null) {
            commitText(ic, text);
        }
        hideSpeechContainer();
    }

    /**
     * An error of the voice assistant (SpeechContainer's error numbers) is shown on the panel.
     */
    public void onErrorMsg(int error) {
        if (mSpeechContainer != null) {
            mSpeechContainer.changeSpeechContatiner(SpeechContainer.SPEECHERROR, error);
        }
    }

    /**
     * The voice assistant's state: listening, the user speaking, the speech being recognized.
     */
    public void onIVoiceStatechanager(int state) {
        int status;
        switch (state) {
        case StateMachineType.STATE_MACHINE_RECORDING:
            status = SpeechContainer.READSPEECH;
            break;
        case StateMachineType.STATE_MACHINE_USER_SPEECHING:
            status = SpeechContainer.BEGINOFSPEECH;
            break;
        case StateMachineType.STATE_MACHINE_HANDLING:
            status = SpeechContainer.ENDOFSPEECH;
            break;
        default:
            return;
        }
        if (mSpeechContainer != null) {
            mSpeechContainer.changeSpeechContatiner(status, 0);
        }
    }

    public void setOnCursorChangeListener(OnCursorChangeListener listener) {
        mCursorChangeListener = listener;
    }

    /**
     * The height the IME shows at the bottom of its window: its input view, or nothing while a
     * hardware keyboard types.
     */
    public int getDisplaySize() {
        View inputView = mCandidatesContainer != null ? (View) mCandidatesContainer.getParent() : null;
        return inputView != null && inputView.isShown() ? inputView.getHeight() : 0;
    }

    /**
     * The field tells where its cursor is (asked while the floating candidates show): the cursor
     * and the field on the screen, and the screen above what the IME shows as the field's window,
     * go to the cursor listener.
     */
    @Override
    public void onUpdateCursorAnchorInfo(CursorAnchorInfo info) {
        if (mCursorChangeListener == null || Float.isNaN(info.getInsertionMarkerHorizontal())) {
            return;
        }
        Matrix matrix = info.getMatrix();
        RectF marker = new RectF(info.getInsertionMarkerHorizontal(), info.getInsertionMarkerTop(),
                info.getInsertionMarkerHorizontal(), info.getInsertionMarkerBottom());
        matrix.mapRect(marker);
        Rect cursor = new Rect();
        marker.roundOut(cursor);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Rect window = new Rect(0, 0, dm.widthPixels, dm.heightPixels - getDisplaySize());
        Rect field = new Rect(window);
        EditorBoundsInfo bounds = info.getEditorBoundsInfo();
        if (bounds != null && bounds.getEditorBounds() != null) {
            RectF editor = new RectF(bounds.getEditorBounds());
            matrix.mapRect(editor);
            editor.roundOut(field);
        }
        mCursorChangeListener.onCursorChanged(cursor, field, new Rect(window), window);
    }

    /**
     * With a hardware keyboard the pinyin candidates show in the floating window beside the
     * cursor while pinyin is composed; the IME's window is shown, without its keyboard, for the
     * floating window to stand on, and the field is asked where its cursor is.
     */
    private void showFloatingCandidates() {
        if (mPyBuf.length() == 0) {
            hideFloatingCandidates();
            return;
        }
        if (mFloatingWindow == null) {
            mFloatingWindow = FloatingCandidateWindow.getInstance(this);
        }
        mDecInfo.fetchCandidates(mDecInfo.mTotalChoicesNum - 1);
        mFloatingWindow.onCandidateChanged(mDecInfo.mCandidatesList);
        boolean shown = mFloatingWindow.isShowing();
        setCandidatesViewShown(true);
        mFloatingWindow.show();
        InputConnection ic = getCurrentInputConnection();
        if (!shown && ic != null) {
            ic.requestCursorUpdates(InputConnection.CURSOR_UPDATE_IMMEDIATE
                    | InputConnection.CURSOR_UPDATE_MONITOR);
        }
    }

    private void hideFloatingCandidates() {
        if (mFloatingWindow != null && mFloatingWindow.isShowing()) {
            mFloatingWindow.dismiss();
            setCandidatesViewShown(false);
        }
    }

    /**
     * Handwriting is shown: the recognizer is bound and set to the handwriting language, the pen
     * to the pen settings, and the canvas window covers the screen (full-screen canvas) or the
     * keyboard beside the keys, with the column of candidates at its right, above the keyboard
     * when full-screen.
     */
    public void showCanvasWindow() {
        if (mSkbContainer == null) {
            return;
        }
        if (!mHwBound) {
            mHwBound = bindService(new Intent(this, HandWritingService.class), mHwConnection,
                    Context.BIND_AUTO_CREATE);
        }
        setHwLang();
        if (mHwCanvas == null) {
            FrameLayout content = new FrameLayout(this);
            mHwCanvas = new HwCanvas(this);
            mHwCanvas.setService(this);
            content.addView(mHwCanvas);
            mHwContainer = (CandidatesContainer) getLayoutInflater().inflate(R.layout.hwcdd_container, content, false);
            mHwContainer.initialize(new HwChoiceNotifier(), new BalloonHint(this, mHwContainer,
                    View.MeasureSpec.UNSPECIFIED), new GestureDetector(this, new HwGestureListener()));
            content.addView(mHwContainer);
            mCanvasWindow = new PopupWindow(content);
            mCanvasWindow.setLayoutInScreenEnabled(true);
        }
        mHwCanvas.recreateCanvas(false);
        HWColorPen.initPen(Settings.getPenStyle(), Settings.getPenColor(), Settings.getPenWidth());
        mHwCanvas.reset();
        mHwCanvas.setShown(true);
        if (mSkbContainer.getWindowToken() == null) {
            // The keyboard is not on screen yet: the window follows once it is.
            mSkbContainer.post(new Runnable() {
                public void run() {
                    if (mInputModeSwitcher.isHandWriting() && mSkbContainer.getWindowToken() != null) {
                        showCanvasWindow();
                    }
                }
            });
            return;
        }
        boolean full = Settings.getCvsStyle();
        int height = mEnvironment.getHwCanvasHeight();
        int columnHeight = full ? height - mEnvironment.getHwHeightForCandidates()
                - mEnvironment.getSkbHeight(R.xml.skb_hw_full) : height;
        mHwContainer.setLayoutParams(new FrameLayout.LayoutParams(mEnvironment.getHwVertCddWidth(),
                columnHeight, Gravity.TOP | Gravity.RIGHT));
        mCanvasWindow.dismiss();
        mCanvasWindow.setWidth(mEnvironment.getHwCanvasWidth());
        mCanvasWindow.setHeight(height);
        mCanvasWindow.showAtLocation(mSkbContainer, full ? Gravity.TOP | Gravity.LEFT
                : Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    public void hideCanvasWindow() {
        if (mCanvasWindow != null) {
            mCanvasWindow.dismiss();
        }
        if (mHwCanvas != null) {
            mHwCanvas.reset();
        }
        mHwDecInfo.reset();
        mHwPredicting = false;
    }

    /**
     * The recognizer writes in the handwriting language of the settings (0 simplified, else
     * traditional).
     */
    private void setHwLang() {
        try {
            if (mHwEngine != null) {
                mHwEngine.hwSetLangId(Settings.getHwLang());
            }
        } catch (RemoteException e) {
            Log.e(TAG, "handwriting language", e);
        }
    }

    public View getIMView() {
        return mSkbContainer;
    }

    /**
     * Hands the strokes of the handwriting canvas to the recogniser; the number of candidates.
     */
    public int hwRecognize(int[] tracks, int cnt) {
        mHwDecInfo.reset();
        mHwPredicting = false;
        try {
            mHwDecInfo.mTotalChoicesNum = mHwEngine != null ? mHwEngine.hwRecognize(tracks, cnt) : 0;
        } catch (RemoteException e) {
            Log.e(TAG, "handwriting recognition", e);
        }
        mHwDecInfo.preparePage(0);
        return mHwDecInfo.mTotalChoicesNum;
    }

    /**
     * Shows the handwriting candidates held (recognized or predicted) in the column, page page
     * with candidate activeNo of it highlighted.
     */
    public void showHwCandidatesForCache(boolean enableActiveHighlight, int page, int activeNo, int start) {
        if (mHwContainer == null) {
            return;
        }
        if (page == 0 && activeNo == 0) {
            mHwContainer.showCandidates(mHwDecInfo, enableActiveHighlight);
        } else {
            mHwContainer.showCandidates(mHwDecInfo, page, activeNo);
        }
    }

    /**
     * A touch on the full-screen handwriting canvas that falls on the candidates area (0) or
     * the keyboard (1) goes to that view; true when it took it.
     */
    public boolean onTouchEventInspt(int area, MotionEvent event) {
        View view = area == 0 ? mCandidatesContainer : (area == 1 ? mSkbContainer : null);
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = event.getRawX() - at[0];
        float y = event.getRawY() - at[1];
        if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return false;
        }
        return onTouchEventInsptForce(area, event);
    }

    /**
     * The rest of a touch that began on the candidates area or the keyboard goes there too.
     */
    public boolean onTouchEventInsptForce(int area, MotionEvent event) {
        View view = area == 0 ? mCandidatesContainer : (area == 1 ? mSkbContainer : null);
        if (view == null) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        MotionEvent local = MotionEvent.obtain(event);
        local.setLocation(event.getRawX() - at[0], event.getRawY() - at[1]);
        boolean handled = view.dispatchTouchEvent(local);
        local.recycle();
        return handled;
    }

    /**
     * A tap on the full-screen canvas that is not ink (its release is given) goes to the
     * candidates area or the keys under it; false when neither is there, so that the canvas
     * passes it on.
     */
    public boolean onTouchEventForPenetrate(MotionEvent event) {
        for (int area = 0; area < 2; area++) {
            MotionEvent down = MotionEvent.obtain(event);
            down.setAction(MotionEvent.ACTION_DOWN);
            boolean taken = onTouchEventInspt(area, down);
            down.recycle();
            if (taken) {
                onTouchEventInsptForce(area, event);
                return true;
            }
        }
        return false;
    }

    /**
     * The contacts were put into the user dictionary: no refresh is due any more.
     */
    public void resetUpdateFlag() {
        Settings.setNeedRefresh(false);
    }

    /**
     * With the contacts refresh on and a refresh due, the contacts' names go into the pinyin
     * engine's user dictionary in their own thread, which resets the flag when done.
     */
    private void refreshContacts() {
        if (mPinyinEngine != null && Settings.isContactsRefreshEnable() && Settings.isNeedRefresh()) {
            new ContactsThread(this, mPinyinEngine, this).start();
        }
    }

    /**
     * Pinyin is typed when the language is pinyin on a text keyboard and its engine is bound.
     */
    private boolean isPinyinMode() {
        return mPinyinEngine != null && mInputModeSwitcher.getInputLang() == InputModeSwitcher.LANG_PINYIN
                && mInputModeSwitcher.isChineseText();
    }

    /**
     * Letters (QWERTY) or the digits 2-9 (9-key) and the separator go to the pinyin; delete,
     * space and enter act on it while there is some. False for a key pinyin leaves alone.
     */
    private boolean processPinyinKey(InputConnection ic, SoftKey sKey) {
        int keyCode = sKey.mKeyCode;
        boolean nineKey = mInputModeSwitcher.is9Key();
        boolean letter = keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z;
        boolean digit = keyCode >= KeyEvent.KEYCODE_2 && keyCode <= KeyEvent.KEYCODE_9;
        if ((letter && !nineKey) || (digit && nineKey)
                || (keyCode == KeyEvent.KEYCODE_APOSTROPHE && mPyBuf.length() > 0)) {
            mPredicting = false;
            mPyBuf.append(letter ? (char) ('a' + keyCode - KeyEvent.KEYCODE_A)
                    : (digit ? (char) ('0' + keyCode - KeyEvent.KEYCODE_0) : '\''));
            searchPinyin(ic);
            return true;
        }
        if (mPyBuf.length() == 0) {
            if (mPredicting) {
                resetToIdleState(false);
                mPredicting = false;
            }
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (mPyBuf.length() <= mPyPos) {
                // The last pinyin was taken by a choice: the choices are undone.
                mPyPos = 0;
                mComposed = "";
            }
            mPyBuf.deleteCharAt(mPyBuf.length() - 1);
            if (mPyBuf.length() == 0) {
                ic.commitText("", 1);
                resetToIdleState(false);
            } else {
                searchPinyin(ic);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Enter gives the letters typed, without the Chinese.
            ic.commitText(mPyBuf.toString().replace("'", ""), 1);
            resetToIdleState(false);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SPACE && !mDecInfo.isCandidatesListEmpty()) {
            choosePinyin(0);
            return true;
        }
        // Any other key first gives the Chinese of the first candidate, or the letters.
        finishChinese(ic);
        return false;
    }

    private void finishChinese(InputConnection ic) {
        if (mPyBuf.length() > 0) {
            ic.commitText(mDecInfo.isCandidatesListEmpty() ? mPyBuf.toString().replace("'", "")
                    : mComposed + mDecInfo.mCandidatesList.get(0), 1);
        }
        if (mPyBuf.length() > 0 || mPredicting) {
            resetToIdleState(false);
        }
    }

    private byte[] pinyinBytes() {
        byte[] py = new byte[mPyBuf.length() + 1];
        for (int i = 0; i < mPyBuf.length(); i++) {
            py[i] = (byte) mPyBuf.charAt(i);
        }
        return py;
    }

    /**
     * Searches the pinyin from where the choices so far end, shows what is composed and the
     * candidates, and on the 9-key keyboard the spellings of the digits.
     */
    private void searchPinyin(InputConnection ic) {
        byte[] py = pinyinBytes();
        try {
            mPinyinEngine.imKeyboardTypeChange(!mInputModeSwitcher.is9Key());
            int total = mPinyinEngine.imSearchByPos(py, mPyPos, mPyBuf.length());
            String shown = mPinyinEngine.imGetPyStr();
            ic.setComposingText(mComposed + (shown != null ? shown : mPyBuf.substring(mPyPos)), 1);
            showDecCandidates(total);
            if (mInputModeSwitcher.is9Key()) {
                List<String> splits = mPinyinEngine.imGetPinyinList(py, mPyBuf.length());
                showSplits(splits);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "pinyin search", e);
        }
    }

    private void showDecCandidates(int total) {
        mDecInfo.reset();
        mDecInfo.mTotalChoicesNum = total;
        mDecInfo.preparePage(0);
        if (mCandidatesContainer != null) {
            showCandidatesArea(true);
            mCandidatesContainer.showCandidates(mDecInfo, true);
        }
        if (mSkbContainer != null) {
            mSkbContainer.toggleCandidateMode(total > 0);
        }
        if (Settings.hasHkb()) {
            showFloatingCandidates();
        }
    }

    /**
     * The 9-key spellings over the keyboard's left column; null or empty hides them.
     */
    private void showSplits(List<String> splits) {
        if (mPinyinContainer == null) {
            return;
        }
        mSplitsInfo.reset();
        if (splits == null || splits.isEmpty()) {
            mPinyinContainer.setVisibility(View.GONE);
            return;
        }
        mSplitsInfo.mCandidatesList.addAll(splits);
        mSplitsInfo.mTotalChoicesNum = splits.size();
        mPinyinContainer.setVisibility(View.VISIBLE);
        mPinyinContainer.showCandidates(mSplitsInfo, false);
    }

    /**
     * A candidate is chosen: while pinyin is left it is kept and the rest is searched; at the end
     * the whole is committed, learned, and what usually follows it is offered.
     */
    private void choosePinyin(int index) {
        InputConnection ic = getCurrentInputConnection();
        String chosen = mDecInfo.mCandidatesList.get(index);
        try {
            if (mPredicting) {
                ic.commitText(chosen, 1);
                predict(chosen);
                return;
            }
            int[] info = mPinyinEngine.imGetChoiceInfo(index);
            boolean partial = !mComposed.isEmpty();
            mComposed += chosen;
            if (info != null && info[0] < mPyBuf.length()) {
                mPyPos = info[0];
                searchPinyin(ic);
                return;
            }
            String word = mComposed;
            ic.commitText(word, 1);
            if (partial) {
                mPinyinEngine.imPutLemma(word, BaiduEngineService.TYPE_PY);
            } else {
                mPinyinEngine.addUseFrequency(word.toCharArray(), word.length());
            }
            resetPinyin();
            showSplits(null);
            predict(word);
        } catch (RemoteException e) {
            Log.e(TAG, "pinyin choice", e);
        }
    }

    /**
     * Offers the words that usually follow the text committed, when prediction is on.
     */
    private void predict(String committed) throws RemoteException {
        int total = Settings.getPrediction() ? mPinyinEngine.imGetPredictsNum(committed.toCharArray(),
                committed.length()) : 0;
        mPredicting = total > 0;
        if (mPredicting) {
            showDecCandidates(total);
        } else {
            resetCandidateWindow(false);
        }
    }

    private void resetPinyin() {
        mPyBuf.setLength(0);
        mPyPos = 0;
        mComposed = "";
        mPredicting = false;
    }

    /**
     * A 9-key spelling is chosen: it takes the place of as many digits and the search goes on.
     */
    private class SplitsNotifier extends ChoiceNotifier {
        @Override
        public void onClickChoice(int choiceId) {
            if (choiceId < 0 || choiceId >= mSplitsInfo.mCandidatesList.size()) {
                return;
            }
            String spelling = mSplitsInfo.mCandidatesList.get(choiceId);
            int start = mPyPos;
            while (start < mPyBuf.length() && !Character.isDigit(mPyBuf.charAt(start))) {
                start++;
            }
            int end = Math.min(mPyBuf.length(), start + spelling.length());
            mPyBuf.replace(start, end, spelling);
            searchPinyin(getCurrentInputConnection());
        }
    }

    /**
     * Words are predicted for the languages other than pinyin and handwriting when the
     * Prediction setting is on.
     */
    private boolean isLatinPredictMode() {
        if (mLatinProcessor == null || mInputModeSwitcher.isSymbolKeyboard()) {
            return false;
        }
        if (mInputModeSwitcher.isZhuyinMode() || mInputModeSwitcher.isCangjieMode()) {
            return true;
        }
        return Settings.getPrediction() && !mInputModeSwitcher.isChineseText();
    }

    private boolean processLatinKey(InputConnection ic, SoftKey sKey) {
        int keyCode = sKey.mKeyCode;
        boolean composing = !mLatinProcessor.getInputString().isEmpty();
        if (keyCode == KeyEvent.KEYCODE_SPACE && composing && !mLatinDecInfo.isCandidatesListEmpty()) {
            chooseLatin(mLatinDecInfo.mCandidatesList.get(0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            return composing && mLatinProcessor.processKey(keyCode, true);
        }
        if (!composing) {
            mLatinCase = mInputModeSwitcher.isUppercase() ? 2 : (mInputModeSwitcher.isUpperFirst() ? 1 : 0);
        }
        if (keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_ENTER
                || !mLatinProcessor.processKey(keyCode, true)) {
            finishLatin(ic);
            return false;
        }
        updateShiftKeyState();
        return true;
    }

    /**
     * What was typed is kept as it stands, before a key that is not part of a word.
     */
    private void finishLatin(InputConnection ic) {
        if (mLatinProcessor != null && !mLatinProcessor.getInputString().isEmpty()) {
            ic.commitText(toCase(mLatinProcessor.getInputString()), 1);
        }
        if (mLatinProcessor != null && mCandidatesContainer != null && mCandidatesContainer.mDecInfo == mLatinDecInfo) {
            resetToIdleState(false);
        }
    }

    /**
     * A word is chosen: it goes to the field, with a space where words are spaced (not in
     * Japanese, Zhuyin or Cangjie), and the words that may follow it are offered.
     */
    private void chooseLatin(String word) {
        InputConnection ic = getCurrentInputConnection();
        boolean spaced = mInputModeSwitcher.getInputLang() != 0x100000 && !mInputModeSwitcher.isChineseText();
        ic.commitText(spaced ? word + " " : word, 1);
        mLatinDecInfo.reset();
        resetCandidateWindow(false);
        mLatinCase = 0;
        mLatinProcessor.chooseCandidate(word);
    }

    private String toCase(String word) {
        if (mLatinCase == 2) {
            return word.toUpperCase();
        }
        return mLatinCase == 1 && !word.isEmpty() ? word.substring(0, 1).toUpperCase() + word.substring(1) : word;
    }

    public boolean useEngineXT9() {
        try {
            return mPinyinEngine != null && mPinyinEngine.useEngineXT9();
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean useEngineT9() {
        try {
            return mPinyinEngine != null && mPinyinEngine.useEngineT9();
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Shows the word engine's candidates, in the case of the word begun, and what was typed as
     * the composing text.
     */
    public void showDecCandidates(LatinDecodingInfo decInfo, LatinChoiceNotifier notifier, boolean showComposing) {
        InputConnection ic = getCurrentInputConnection();
        for (int i = 0; i < decInfo.mCandidatesList.size(); i++) {
            decInfo.mCandidatesList.set(i, toCase(decInfo.mCandidatesList.get(i)));
        }
        if (ic != null) {
            ic.setComposingText(showComposing ? toCase(mLatinProcessor.getInputString()) : "", 1);
        }
        if (mCandidatesContainer != null) {
            showCandidatesArea(true);
            mCandidatesContainer.showCandidates(decInfo, true);
        }
    }

    /**
     * The candidates the bar shows, in a grid over the keyboard.
     */
    private void showGridView() {
        DecodingInfo decInfo = mCandidatesContainer.mDecInfo;
        if (mGridContainer == null || decInfo == null || decInfo.isCandidatesListEmpty()) {
            return;
        }
        showCandidatesArea(false);
        ((View) mSkbContainer.getParent()).setVisibility(View.GONE);
        mGridContainer.setVisibility(View.VISIBLE);
        mGridContainer.updateGridViewParam(new GridNotifier());
        mGridContainer.showCandidates(decInfo);
    }

    private void showCandidatesArea(boolean shown) {
        if (mCandidatesContainer != null) {
            mCandidatesContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    private void hideGridView() {
        mGridContainer.setVisibility(View.GONE);
        ((View) mSkbContainer.getParent()).setVisibility(View.VISIBLE);
        showCandidatesArea(true);
    }

    /**
     * The grid asks for the candidates of the page it is about to show and of the next one.
     */
    public void prepareGridViewDataFormService() {
        DecodingInfo decInfo = mCandidatesContainer.mDecInfo;
        int want = Math.min(decInfo.mTotalChoicesNum, 16 * (mGridContainer.getCurrentPage() + 3));
        if (decInfo.mCandidatesList.size() < want) {
            decInfo.fetchCandidates(want - 1);
        }
    }

    private class GridNotifier implements CandidateViewListener {
        public void onClickChoice(int choiceId) {
            hideGridView();
            new ChoiceNotifier().onClickChoice(choiceId);
        }

        public void onSelectGesture(int choiceId) {
            onClickChoice(choiceId);
        }

        public void onDelGesture() {
            hideGridView();
            SoftKey del = new SoftKey();
            del.setKeyAttribute(KeyEvent.KEYCODE_DEL, null, true, false);
            responseSoftKeyEvent(del);
        }

        public void onBackGesture() {
            hideGridView();
        }

        public void onToBottomGesture() {
            mGridContainer.swipeDown();
        }

        public void onToTopGesture() {
            mGridContainer.swipeUp();
        }
    }

    private class PinyinEngineConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPinyinEngine = IBaiduEngineService.Stub.asInterface(service);
            refreshContacts();
            if (mLatinProcessor == null && mPinyinEngine != null) {
                mLatinProcessor = new LatinInputProcessor(PinyinIME.this, PinyinIME.this,
                        new LatinChoiceNotifier(), mLatinDecInfo, mInputModeSwitcher);
                mLatinProcessor.languageChanged(mInputModeSwitcher.getInputLang(true));
                mLatinProcessor.keyboardTypeChanged(mInputModeSwitcher.getInputLang(true),
                        !mInputModeSwitcher.is9Key());
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            mPinyinEngine = null;
        }
    }

    private class HandWritingConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service) {
            mHwEngine = IHandWritingService.Stub.asInterface(service);
            setHwLang();
        }

        public void onServiceDisconnected(ComponentName name) {
            mHwEngine = null;
        }
    }

    /**
     * A handwriting candidate is chosen: it is committed and what usually follows it is offered,
     * when prediction is on.
     */
    private class HwChoiceNotifier extends ChoiceNotifier {
        @Override
        public void onClickChoice(int choiceId) {
            if (choiceId < 0 || choiceId >= mHwDecInfo.mCandidatesList.size()) {
                return;
            }
            String chosen = mHwDecInfo.mCandidatesList.get(choiceId);
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                commitText(ic, chosen);
            }
            mHwDecInfo.reset();
            try {
                mHwDecInfo.mTotalChoicesNum = Settings.getPrediction() && mHwEngine != null
                        ? mHwEngine.hwGetPredictsNum(chosen) : 0;
            } catch (RemoteException e) {
                Log.e(TAG, "handwriting predictions", e);
            }
            mHwPredicting = mHwDecInfo.mTotalChoicesNum > 0;
            mHwDecInfo.preparePage(0);
            showHwCandidatesForCache(true, 0, 0, 0);
        }
    }

    /**
     * A vertical fling on the handwriting candidates turns their page: up to the next one.
     */
    private class HwGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityY) < MIN_FLING_VELOCITY || Math.abs(velocityY) < Math.abs(velocityX)) {
                return false;
            }
            return velocityY < 0 ? mHwContainer.pageForward(false, true) : mHwContainer.pageBackward(false, true);
        }
    }

    private class ChoiceNotifier implements CandidateViewListener {
        public void onClickChoice(int choiceId) {
            DecodingInfo shown = mCandidatesContainer.mDecInfo;
            if (shown == null || choiceId < 0 || choiceId >= shown.mCandidatesList.size()) {
                return;
            }
            if (shown == mLatinDecInfo) {
                chooseLatin(mLatinDecInfo.mCandidatesList.get(choiceId));
            } else if (mPyBuf.length() > 0 || mPredicting) {
                choosePinyin(choiceId);
            } else {
                onCandidateSelect(shown.mCandidatesList.get(choiceId));
            }
        }

        public void onSelectGesture(int choiceId) {
            onClickChoice(choiceId);
        }

        public void onDelGesture() {
        }

        public void onBackGesture() {
        }

        public void onToBottomGesture() {
        }

        public void onToTopGesture() {
        }
    }

    /**
     * A horizontal fling on the keyboard flips to the next layout.
     */
    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mSkbContainer == null || Math.abs(velocityX) < MIN_FLING_VELOCITY
                    || Math.abs(velocityX) < 2 * Math.abs(velocityY)) {
                return false;
            }
            Log.d(TAG, "fling " + velocityX);
            return mSkbContainer.flingForward(velocityX < 0);
        }
    }
}
