package com.huawei.inputmethod.hwpal;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.huawei.inputmethod.hwpal.multitap.MultitapProcessor;

import java.util.List;
import java.util.Vector;

/**
 * The input method service: creates the keyboard and the candidates area, joins the keyboard
 * model, the input mode switcher and the input processors, and commits what the keys give.
 */
public class PinyinIME extends InputMethodService implements CandidateViewWrapper.OnCandidateSelectListener {
    static final String TAG = "PinyinIME";

    /**
     * True while no hardware keyboard is attached; Settings.setHasHkb keeps it.
     */
    public static boolean HW_USE_SOFT_BACK = true;

    /**
     * Key flags the keyboard sets on a SoftKey: a long press, and a slide down to the key's
     * second character.
     */
    private static final int FLAG_LONG_PRESS = 128;
    private static final int FLAG_SLIDE_DOWN = 256;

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
    private DecodingInfo mDecInfo = new DecodingInfo();
    private PopupWindow mThumbnailWindow;
    private OnCursorChangeListener mCursorChangeListener;

    /**
     * True when the symbol keyboard was opened from a text keyboard, so that an unlocked symbol
     * keyboard goes back after one symbol.
     */
    private boolean mSymbolFromText;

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
        }
        Settings.setHasHkb(getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY);
        mEnvironment.onConfigurationChanged(getResources().getConfiguration(), this);
        mEnglishProcessor = new EnglishInputProcessor(this, mInputModeSwitcher);
        mMultitapProcessor = new MultitapProcessor(mInputModeSwitcher);
        mGestureDetectorSkb = new GestureDetector(this, new OnGestureListener());
        mGestureDetectorCandidates = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener());
        SettingsActivity.setPinyinIME(this);
    }

    @Override
    public void onDestroy() {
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

    @Override
    public View onCreateInputView() {
        mSkbContainer = (SkbContainer) getLayoutInflater().inflate(R.layout.skb_container, null);
        mSkbContainer.setService(this);
        mSkbContainer.setInputModeSwitcher(mInputModeSwitcher);
        mSkbContainer.setGestureDetector(mGestureDetectorSkb);
        SeekbarPref.registerSkbHeightUpdate(mSkbContainer);
        return mSkbContainer;
    }

    @Override
    public View onCreateCandidatesView() {
        mCandidatesContainer = (CandidatesContainer) getLayoutInflater().inflate(
                R.layout.candidates_container, null);
        mCandidatesBalloon = new BalloonHint(this, mCandidatesContainer, View.MeasureSpec.UNSPECIFIED);
        mCandidatesContainer.initialize(new ChoiceNotifier(), mCandidatesBalloon, mGestureDetectorCandidates);
        return mCandidatesContainer;
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        mInputModeSwitcher.requestInputWithSkb(editorInfo);
        mSymbolFromText = false;
        resetToIdleState(false);
        if (mSkbContainer != null) {
            mSkbContainer.updateInputMode(true);
        }
        setCandidatesViewShown(!mInputModeSwitcher.isSymbolKeyboard());
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        resetToIdleState(true);
        dismissThumbnail();
        if (mSkbContainer != null) {
            mSkbContainer.dismissPopups();
        }
        super.onFinishInputView(finishingInput);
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
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back first closes what the keyboard shows over itself; false when there is nothing to
     * close, so that the system hides the keyboard.
     */
    private boolean handleBack() {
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
            responseUserKey(keyCode);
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
        boolean fromText = !mInputModeSwitcher.isSymbolKeyboard();
        mInputModeSwitcher.switchModeForUserKey(keyCode, false);
        if (keyCode == InputModeSwitcher.USERKEY_SYMBOL) {
            mSymbolFromText = fromText;
        } else if (keyCode == InputModeSwitcher.USERKEY_BACK) {
            mSymbolFromText = false;
        }
        resetToIdleState(false);
        if (mSkbContainer != null) {
            mSkbContainer.updateInputMode(keyCode != InputModeSwitcher.USERKEY_LOCK
                    && keyCode != InputModeSwitcher.USERKEY_SHIFT ? false : true);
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
        resetCandidateWindow(false);
    }

    public void resetCandidateWindow(boolean showEmpty) {
        mDecInfo.reset();
        if (mCandidatesContainer != null) {
            mCandidatesContainer.showCandidates(mDecInfo, false);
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
        if (languageMode == 131072) {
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
        InputConnection ic = getCurrentInputConnection();
        if (ic != null && result != null) {
            commitText(ic, result);
        }
        resetToIdleState(false);
    }

    public void onSymbolSelected(String symbol) {
        onCandidateSelect(symbol);
    }

    public void setOnCursorChangeListener(OnCursorChangeListener listener) {
        mCursorChangeListener = listener;
    }

    public void showCanvasWindow() {
    }

    public void hideCanvasWindow() {
    }

    public View getIMView() {
        return mSkbContainer;
    }

    /**
     * Hands the strokes of the handwriting canvas to the recogniser; the number of candidates.
     */
    public int hwRecognize(int[] tracks, int cnt) {
        return 0;
    }

    public void showHwCandidatesForCache(boolean enableActiveHighlight, int page, int activeNo, int start) {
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
     * A tap on the full-screen canvas that is not ink; false lets the canvas pass it on.
     */
    public boolean onTouchEventForPenetrate(MotionEvent event) {
        return false;
    }

    /**
     * The contacts were put into the user dictionary: no refresh is due any more.
     */
    public void resetUpdateFlag() {
        Settings.setNeedRefresh(false);
    }

    private class ChoiceNotifier implements CandidateViewListener {
        public void onClickChoice(int choiceId) {
            if (choiceId >= 0 && choiceId < mDecInfo.mCandidatesList.size()) {
                onCandidateSelect(mDecInfo.mCandidatesList.get(choiceId));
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
