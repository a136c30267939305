/*
 * Positions and draws a balloon popup for a key or candidate. The setBalloonConfig variants pick
 * what the balloon shows and set its size. delayedShow, delayedUpdate and delayedDismiss store
 * their arguments and hand a runnable to post, which runs it at once or schedules it on the one
 * Handler. Each of these calls removeTimer first, so only the latest request stays pending. The
 * stored location is turned into window coordinates only when a runnable runs, so a parent that
 * moved in the meantime is still followed.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The balloon shown over a pressed key or candidate: a popup window drawing a background and a
 * label, an icon or a language switch key. Show, move and dismiss may be delayed; a new request
 * cancels the pending one. Locations are relative to the parent view.
 */
public class BalloonHint extends PopupWindow {
    /** Room around a label that makes the balloon wider than asked. */
    private static final int LABEL_PADDING = 8;

    private View mParent;
    private int mMeasureSpecMode;
    private BalloonView mBalloonView;
    private Handler mHandler = new Handler();
    private int[] mLocationInParent = new int[2];
    private int[] mParentLocationInWindow = new int[2];
    private int mUpdateWidth;
    private int mUpdateHeight;

    /**
     * Does nothing while the parent has no window token, because showAtLocation needs an attached
     * window. For example, location (10, -40) with the parent at (0, 600) in its window shows the
     * balloon at (10, 560).
     */
    private Runnable mShowRunnable = new Runnable() {
        public void run() {
            if (null == mParent || null == mParent.getWindowToken()) {
                return;
            }
            mParent.getLocationInWindow(mParentLocationInWindow);
            int x = mLocationInParent[0] + mParentLocationInWindow[0];
            int y = mLocationInParent[1] + mParentLocationInWindow[1];
            // A balloon that is already showing is only moved, keeping the size set by the last
            // config.
            if (isShowing()) {
                update(x, y, getWidth(), getHeight());
            } else {
                showAtLocation(mParent, Gravity.NO_GRAVITY, x, y);
            }
            mBalloonView.invalidate();
        }
    };

    private Runnable mUpdateRunnable = new Runnable() {
        public void run() {
            // Unlike a show, a move does nothing for a hidden balloon, so the pending position is
            // dropped.
            if (null == mParent || !isShowing()) {
                return;
            }
            mParent.getLocationInWindow(mParentLocationInWindow);
            update(mLocationInParent[0] + mParentLocationInWindow[0],
                    mLocationInParent[1] + mParentLocationInWindow[1], mUpdateWidth, mUpdateHeight);
            mBalloonView.invalidate();
        }
    };

    private Runnable mDismissRunnable = new Runnable() {
        public void run() {
            dismiss();
        }
    };

    /** measureSpecMode: MeasureSpec.EXACTLY keeps the sizes asked for, others let a label widen. */
    public BalloonHint(Context context, View parent, int measureSpecMode) {
        super(context);
        mParent = parent;
        mMeasureSpecMode = measureSpecMode;
        mBalloonView = new BalloonView(context);
        setContentView(mBalloonView);
        // With no popup background, only BalloonView's mBg is drawn. Turning touch off leaves
        // touches to the views below. Turning clipping off lets the balloon reach past the screen
        // edges, for example above the top row.
        setBackgroundDrawable(null);
        setTouchable(false);
        setClippingEnabled(false);
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
    }

    public void setBalloonBackground(Drawable balloonBg) {
        mBalloonView.mBg = balloonBg;
    }

    public void setBalloonConfig(String label, int textSize, boolean bold, int color,
            int width, int height) {
        BalloonView view = mBalloonView;
        // Passing null for the icon and the custom key clears any earlier icon or custom key, so
        // the last config call decides the content.
        view.set(label, null, null);
        view.mPaint.setTextSize(textSize);
        view.mPaint.setFakeBoldText(bold);
        view.mPaint.setColor(color);
        if (mMeasureSpecMode != View.MeasureSpec.EXACTLY && null != label) {
            // For example, a label 30 pixels wide needs 30 + 2 * 8 = 46, so an asked width of 40
            // becomes 46, while an asked width of 60 stays 60.
            width = Math.max(width, (int) view.mPaint.measureText(label) + 2 * LABEL_PADDING);
        }
        setSize(width, height);
    }

    public void setBalloonConfig(Drawable icon, int width, int height) {
        mBalloonView.set(null, icon, null);
        setSize(width, height);
    }

    public void setBalloonConfig(CustomSoftKey customKey, int width, int height) {
        mBalloonView.set(null, null, customKey);
        setSize(width, height);
    }

    private void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
        mBalloonView.invalidate();
    }

    public void delayedShow(long delay, int[] locationInParent) {
        // The location is copied rather than kept, so callers may reuse their array.
        removeTimer();
        mLocationInParent[0] = locationInParent[0];
        mLocationInParent[1] = locationInParent[1];
        post(mShowRunnable, delay);
    }

    /** Moves a shown balloon; width or height -1 keeps the current one. */
    public void delayedUpdate(long delay, int[] locationInParent, int width, int height) {
        removeTimer();
        mLocationInParent[0] = locationInParent[0];
        mLocationInParent[1] = locationInParent[1];
        mUpdateWidth = width;
        mUpdateHeight = height;
        post(mUpdateRunnable, delay);
    }

    public void delayedDismiss(long delay) {
        removeTimer();
        post(mDismissRunnable, delay);
    }

    /** Cancels a pending show, move or dismiss. */
    public void removeTimer() {
        mHandler.removeCallbacks(mShowRunnable);
        mHandler.removeCallbacks(mUpdateRunnable);
        mHandler.removeCallbacks(mDismissRunnable);
    }

    private void post(Runnable runnable, long delay) {
        // With a delay of zero or less, the runnable runs on the caller's thread before post
        // returns, so the balloon is already shown, moved or dismissed when the delayed call
        // returns.
        if (delay <= 0) {
            runnable.run();
        } else {
            mHandler.postDelayed(runnable, delay);
        }
    }

    /** Content of the balloon. */
    private static class BalloonView extends View {
        Drawable mBg;
        Paint mPaint = new Paint();
        private String mLabel;
        private Drawable mIcon;
        private CustomSoftKey mCustomKey;

        BalloonView(Context context) {
            super(context);
            mPaint.setAntiAlias(true);
        }

        void set(String label, Drawable icon, CustomSoftKey customKey) {
            mLabel = label;
            mIcon = icon;
            mCustomKey = customKey;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            if (null != mBg) {
                mBg.setBounds(0, 0, width, height);
                mBg.draw(canvas);
            }
            // The custom key comes first, then the icon, then the label.
            if (null != mCustomKey) {
                mCustomKey.drawSoftKeyForPopup(canvas, mPaint, width, height);
            } else if (null != mIcon) {
                // The icon is clipped to the view and centred. For example, a 24x24 icon in a
                // 60x40 view gets bounds (18, 8, 42, 32).
                int w = Math.min(mIcon.getIntrinsicWidth(), width);
                int h = Math.min(mIcon.getIntrinsicHeight(), height);
                mIcon.setBounds((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
                mIcon.draw(canvas);
            } else if (null != mLabel) {
                Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
                float x = (width - mPaint.measureText(mLabel)) / 2;
                // This centres the text box and gives its baseline; fmi.top is negative. For
                // example, height 40, top -20 and bottom 5 give (40 - 25) / 2 = 7 in integer
                // division, then 7 + 20 = 27.
                float y = (height - (fmi.bottom - fmi.top)) / 2 - fmi.top;
                canvas.drawText(mLabel, x, y, mPaint);
            }
        }
    }
}
