/*
 * A single shared popup fills the screen with a grid of symbols or smileys and sends the tapped
 * entry's text to the IME. getInstance creates the popup on first use and afterwards only swaps
 * the static IME reference. The window itself keeps the context it was constructed with. show
 * builds a new TextAdapter for the requested mode each time, then either shows the popup over the
 * IME's decor view or moves an already visible one.
 */
package com.huawei.inputmethod.hwpal;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

class SymbolWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private final static String TAG = "SymbolWindow";

    private static SymbolWindow mInstance;

    private static PinyinIME mPinyinIME;

    private GridView mContentView;
    private View mInputRootView;
    private TextAdapter mTextAdapter;
    private int mbkY;

    /**
     * mX and mY are never assigned, so they stay 0 and the popup is anchored at the bottom-left
     * corner.
     */
    private int mX;
    private int mY;

    public static SymbolWindow getInstance(PinyinIME pinyinIME) {
        if (mInstance == null) {
            mInstance = new SymbolWindow(pinyinIME);
        }
        if (pinyinIME != mPinyinIME) {
            mPinyinIME = pinyinIME;
        }
        return mInstance;
    }

    private SymbolWindow(PinyinIME pinyinIME) {
        super(pinyinIME);
        mPinyinIME = pinyinIME;
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(0));
        setInputMethodMode(INPUT_METHOD_NEEDED);
        mContentView = (GridView) pinyinIME.getLayoutInflater().inflate(
                R.layout.symbol, null);
        mContentView.setOnItemClickListener(this);
        setContentView(mContentView);
        setExtent();
        setFocusable(true);
        setTouchable(true);

    }

    public void updateContext(PinyinIME pinyinIME) {
        mPinyinIME = pinyinIME;
    }

    /**
     * Full screen width, and a height 16 pixels less than the screen height.
     */
    public void setExtent() {
        setWidth(Environment.getInstance().getScreenWidth());
        setHeight(Environment.getInstance().getScreenHeight() - 16);
    }

    /**
     * The adapter is rebuilt on every call so a switch between symbol and smiley mode takes
     * effect. If the decor view is null, the call only logs.
     */
    public void show(boolean smileyMode) {
        updateInputRootView();
        mTextAdapter = new TextAdapter(mPinyinIME,smileyMode);
        mContentView.setAdapter(mTextAdapter);
        if (mInputRootView == null) {
            Log.i(TAG, "not get parent view");
        } else if (!isShowing()) {
            showAtLocation(mInputRootView, Gravity.BOTTOM | Gravity.LEFT, mX, mY);
        } else {
            update(mX, mY, getWidth(), getHeight());
        }

    }

    /**
     * Builds a throwaway adapter for the mode and returns the first entry of its list.
     */
    public String getPreferedItem(boolean smileyMode) {
        TextAdapter textAdapter = new TextAdapter(mPinyinIME,smileyMode);
        if (textAdapter != null) {
            return textAdapter.getPreferedItem(smileyMode);
        } else {
            return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Log.i(TAG, "+++click item# " + position);
        String symbolStr = "";
        // If show has not run yet, there is no adapter, and the IME receives an empty string.
        if (mTextAdapter != null) {
            symbolStr = mTextAdapter.getItemText(position);
        }
        Log.i(TAG, "+++click str# " + symbolStr);

        mPinyinIME.onSymbolSelected(symbolStr);
    }

    private void updateInputRootView() {
        mInputRootView = mPinyinIME.getWindow().getWindow().getDecorView();
    }
}
