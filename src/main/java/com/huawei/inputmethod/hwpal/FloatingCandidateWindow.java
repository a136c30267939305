package com.huawei.inputmethod.hwpal;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Cursor-following candidate popup, one per PinyinIME (see getInstance). It repositions itself on
 * cursor changes and switches focus on touches.
 */
class FloatingCandidateWindow extends PopupWindow implements
        View.OnTouchListener, PinyinIME.OnCandidateChangeListener, PinyinIME.OnCursorChangeListener {
    private static final int MINIMAL_WIDTH = 45;

    private static final String TAG = "FloatingCandidateWindow";

    private View mCandidatesView;

    // view which used to parse the key event from hardware keyboard.
    private FrameLayout mCandidatesContainer;

    private PinyinIME mPinyinIME;

    private View mInputRootView;

    private Rect mCursorRect = new Rect();

    private Rect mCursorViewRect = new Rect();

    private Rect mCursorRootViewRect = new Rect();

    private Rect mCursorWindowRect = new Rect();

    private CandidateViewWrapper mCandidatesViewWrapper;

    private int mMinWidth = MINIMAL_WIDTH;

    private int mX;

    private int mY;

    private static FloatingCandidateWindow mInstance;

    private FloatingCandidateWindow(PinyinIME pinyinIME) {
        super(pinyinIME);
        mPinyinIME = pinyinIME;
        // Lets the popup extend past the screen edges, so the computed mX/mY are used without
        // clamping.
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(0));
        // The popup never needs the soft input method shown over it.
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        setTouchInterceptor(this);

        mCandidatesContainer = (FrameLayout)pinyinIME.getLayoutInflater().inflate(
                R.layout.cursor_following_candidate_view_container,
                null);
        Drawable bg = pinyinIME.getResources().getDrawable(R.drawable.bg_popup);
        mCandidatesViewWrapper = new CandidateViewWrapper(
                pinyinIME, bg);
        if (mCandidatesViewWrapper != null) {
            mCandidatesViewWrapper.setOnCandidateSelectListener(pinyinIME);
            pinyinIME.setOnCursorChangeListener(this);
        }
        mCandidatesView = mCandidatesViewWrapper.obtainCandidateView(true);
        if (mCandidatesView != null) {
            mCandidatesContainer.addView(mCandidatesView);
        }
        setContentView(mCandidatesContainer);
    }

    /**
     * Returns the shared window, replacing it when a different PinyinIME is passed; the old window
     * is dismissed first. A null argument returns whatever instance exists, possibly null.
     */
    public static FloatingCandidateWindow getInstance(PinyinIME pinyinIME) {
        if (pinyinIME != null && mInstance != null
                && mInstance.mPinyinIME != pinyinIME) {
            // using new pinyinIME to create new instance.
            if (mInstance.isShowing()) {
                mInstance.dismiss();
            }
            mInstance = null;
        }
        if (mInstance == null && pinyinIME != null) {
            mInstance = new FloatingCandidateWindow(pinyinIME);
        }
        return mInstance;
    }

    /**
     * set the minimal width
     * 
     * @param width the minimal width of circumscripted rectangle of candidate
     *            window
     */
    public void setMinWidth(int width) {
        this.mMinWidth = width;
    }

    /**
     * show the cursor-following candidate window
     */
    public void show() {
        // Positioning needs the decor view of the IME window; without it nothing is shown.
        updateInputRootView();
        if (mInputRootView == null) {
            Log.i(TAG, "not get parent view");
            return;
        }
        updatePosition();
        // The first call attaches the popup; later calls only move and resize it.
        if (!isShowing()) {            
            showAtLocation(mInputRootView, Gravity.LEFT | Gravity.TOP, mX, mY);
        } else {
            update(mX, mY, getWidth(), getHeight());
        }
    }

    /**
     * @param v the view which being touched
     * @param evt Motion evnet
     * @return false if the evnet has not been consumed else return true
     */
    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        // The popup is focusable only while a touch is in progress, so the candidate views receive
        // it. After ACTION_UP, key events go back to the IME. Returning false leaves the touch
        // unconsumed.
        setFocusable(true);
        if (evt.getAction() == MotionEvent.ACTION_UP) {
            // if user exit the candidate window, change to receive keyevent
            setFocusable(false);
        }
        update();
        return false;
    }

    /**
     * @param candidates the candidate list for display
     */
    @Override
    public void onCandidateChanged(List<String> candidates) {
        mCandidatesViewWrapper.onCandidateChanged(candidates);
    }

    /**
     * @param cursorRect cursor rectangle
     * @param cursorViewRect field view rectangle
     * @param cursorRootViewRect input view rectangle
     * @param cursorWindowRect input window rectangle
     */
    @Override
    public void onCursorChanged(Rect cursorRect, Rect cursorViewRect,
            Rect cursorRootViewRect, Rect cursorWindowRect) {
        // Nothing is recomputed when all four rectangles are unchanged.
        if (mCursorRect.equals(cursorRect)
                && mCursorViewRect.equals(cursorViewRect)
                && mCursorRootViewRect.equals(cursorRootViewRect)
                && mCursorWindowRect.equals(cursorWindowRect)) {
            return;
        }

        // The caller's Rect objects are kept, not copied, so changing them later also changes what
        // the next equality check compares against.
        mCursorRect = cursorRect;
        mCursorViewRect = cursorViewRect;
        mCursorRootViewRect = cursorRootViewRect;
        mCursorWindowRect = cursorWindowRect;
        
        updateInputRootView();
        if (mInputRootView == null) {
            return;
        }
        updatePosition();
        update(mX, mY, getWidth(), getHeight());
    }

    /**
     * update the root view which the candidate window layout
     */
    private void updateInputRootView() {
        mInputRootView = mPinyinIME.getWindow().getWindow().getDecorView();
    }

    /**
     * update the candidate window layout
     */
    private void updatePosition() { 
        // This must run first, because the getWidth and getHeight values read below come from this
        // measurement.
        measureSelf();
        // the default horizontal position of the floating candidate view
        // is the right edge of the cursor.
        mX = mCursorRect.right;
        // If there's not enough space to layout the window, we adjust it.
        if ((mCursorRect.right + getWidth()) > mCursorViewRect.right) {
            // Shifts the popup left so its right edge meets the field's right edge. For example,
            // cursor right 600, width 200 and field right 720 give mX 520.
            mX = mCursorViewRect.right - getWidth();
        }
        int keyboardSize = mInputRootView.getHeight();
        int candidateViewSize = mPinyinIME.getDisplaySize();

        mY = keyboardSize - candidateViewSize; // top of the candidate view.
        int offsetToExtractedView = mCursorWindowRect.bottom - mCursorRect.bottom;
        int topSpace = mCursorRect.top - mCursorWindowRect.top;

        // Example: root height 1000 minus display size 300 gives 700. Window bottom 1200 and
        // cursor bottom 900 give an offset of 300, so mY is 400.
        mY -= offsetToExtractedView;
        int popupHeight = offsetToExtractedView; // by default limited to the space below the cursor

        // The popup moves above the cursor only when it does not fit below it and there is more
        // room above than below.
        if ((getHeight() > offsetToExtractedView)
                && (topSpace > offsetToExtractedView)) {
            // the window is prefer to be layout on top of the cursor
            // if bottom space is less than top space, adjust the layout y.
            mY -= getHeight();
            mY -= (mCursorRect.bottom - mCursorRect.top);

            popupHeight = topSpace; // the height of prefered position.
            if (getHeight() > topSpace) {
                // Pushes the popup back down by the part that still does not fit above.
                mY += (getHeight() - topSpace);
            }
        }        
        
        // When the popup is too tall for the chosen side, its height is cut to the available
        // space.
        if (getHeight() > popupHeight) {
            update(mX, mY, getWidth(), popupHeight);
        }
    }

    /**
     * measure the view layout
     */
    private void measureSelf() {
        // UNSPECIFIED lets the candidates take their natural size; only the width is then raised
        // to mMinWidth.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mCandidatesContainer.measure(widthMeasureSpec, heightMeasureSpec);
        int candidatesWidth = mCandidatesView.getMeasuredWidth();
        int candidatesHeight = mCandidatesView.getMeasuredHeight();
        if (candidatesWidth < mMinWidth) {
            candidatesWidth = mMinWidth;
        }
        update(mX, mY, candidatesWidth, candidatesHeight);
    }

    /**
     * @return the active candidate position
     */
    public int getActiveCandidatePos() {
        return mCandidatesViewWrapper.getActiveCandidatePos();
    }

    /**
     * @param evt KeyEvent
     * @return ture if the evnet has been consumed else return false
     */
    public boolean dispatchKeyEvent(KeyEvent evt) {
        boolean res = false;
        if (isShowing()) {
            int kc = evt.getKeyCode();
            int action = evt.getAction();

            // Arrow keys page through the candidates, once a press, and are always consumed while
            // the popup is showing.
            if (kc == KeyEvent.KEYCODE_DPAD_RIGHT
                    || kc == KeyEvent.KEYCODE_DPAD_LEFT) {
                // for the hardware keyboard arrow key
                // event which to change the candidate's page
                if (action == KeyEvent.ACTION_DOWN) {
                    mCandidatesViewWrapper.showNextPage(kc == KeyEvent.KEYCODE_DPAD_RIGHT);
                }
                res = true;
            } else {
                if (kc == KeyEvent.KEYCODE_SPACE) {
                    // for the hardware keyboard SPACE key
                    // event which by default has no button to click
                    kc = KeyEvent.KEYCODE_ENTER;
                    // recreate the key event with new key code.
                    evt = new KeyEvent(action, kc);
                }
                if (mCandidatesContainer != null) {
                    res = mCandidatesContainer.dispatchKeyEvent(evt);
                }
            }
        }
        return res;
    }
}
