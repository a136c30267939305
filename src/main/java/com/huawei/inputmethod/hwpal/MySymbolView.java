/*
 * A grid of symbols that sets its own background, selector and focus after inflation. It always
 * reports that it is not in touch mode and selects the first item each time it is attached to a
 * window. A released Back key is sent on to the root view.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

public class MySymbolView extends GridView implements View.OnKeyListener {

    private static final String TAG = "MySymbolView";

    public MySymbolView(Context context) {
        super(context);
    }

    public MySymbolView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public MySymbolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundResource(R.drawable.symbol_background);
        setSelector(R.drawable.candidate_hl_bg);
        setFocusable(true);
        setOnKeyListener(this);
    }

    @Override
    public boolean isInTouchMode() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Selecting item 0 on every attach gives key navigation a fixed starting point.
        setSelection(0);
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = true;
        Log.i(TAG, "onKey code " + keyCode);
        // Only the Back key's release is handled: it is re-sent from the root view with
        // FLAG_TRACKING set and consumed. Every other key returns false, so the grid's own
        // handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            getRootView().dispatchKeyEvent(KeyEvent.changeFlags(event, KeyEvent.FLAG_TRACKING));
            Log.i(TAG, "onKey handle back up event ");
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();

        Log.i(TAG, "draw width" + width);
        Log.i(TAG, "draw height" + height);

        // The width and height are only logged; drawing is left entirely to the grid.
        super.draw(canvas);
    }

}
