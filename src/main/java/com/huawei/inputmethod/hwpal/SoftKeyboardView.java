package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Draws a {@link SoftKeyboard}: its background, each key's background (the pressed one for keys
 * that PointerTracker reports pressed), its icon or label and its slide-down character in the
 * corner, and a dark veil while the keyboard is dimmed under a popup. Key coordinates are view
 * coordinates inside the padding.
 */
public class SoftKeyboardView extends View {
    /** Veil drawn over a dimmed keyboard. */
    private static final int DIM_COLOR = 0x80000000;

    private SoftKeyboard mSoftKeyboard;

    /** True while the keyboard is dimmed (a popup mini keyboard is over it). */
    public boolean mDimSkb;

    /** Offset of this view in the SkbContainer, for balloons shown over the keys. */
    public int[] mOffsetToSkbContainer = new int[2];

    private Paint mPaint;
    private int mCornerColor;

    public SoftKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mCornerColor = context.getResources().getColor(R.color.corner_number_color);
    }

    public SoftKeyboard getSoftKeyboard() {
        return mSoftKeyboard;
    }

    /**
     * Shows the keyboard; the switcher goes to every CustomSoftKey (they draw from it) and its
     * letter case to the keyboard (mini keyboards get no other). False if skb is null.
     */
    public boolean setSoftKeyboard(SoftKeyboard skb, InputModeSwitcher inputModeSwitcher) {
        if (null == skb) {
            return false;
        }
        mSoftKeyboard = skb;
        if (null != inputModeSwitcher) {
            for (int row = 0; row < skb.getRowNum(); row++) {
                for (int col = 0; col < skb.getKeyNum(row); col++) {
                    SoftKey key = skb.getKey(row, col);
                    if (key instanceof CustomSoftKey) {
                        ((CustomSoftKey) key).setInputModeSwitcher(inputModeSwitcher);
                    }
                }
            }
            skb.setQwertyUpperCase(inputModeSwitcher.getToggleStates().mQwertyUpperCase);
        }
        requestLayout();
        invalidate();
        return true;
    }

    /** A changed keyboard (new one, toggle states, size) is measured and drawn again. */
    public void setKeyboardChanged(boolean changed) {
        if (changed) {
            requestLayout();
            invalidate();
        }
    }

    public void dimSoftKeyboard(boolean dimSkb) {
        mDimSkb = dimSkb;
        invalidate();
    }

    public void setOffsetToSkbContainer(int[] offsetToSkbContainer) {
        mOffsetToSkbContainer[0] = offsetToSkbContainer[0];
        mOffsetToSkbContainer[1] = offsetToSkbContainer[1];
    }

    public void invalidateKey(SoftKey softKey) {
        if (null == softKey) {
            return;
        }
        invalidate(softKey.mLeft + getPaddingLeft(), softKey.mTop + getPaddingTop(),
                softKey.mRight + getPaddingLeft(), softKey.mBottom + getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (null == mSoftKeyboard) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = mSoftKeyboard.getSkbCoreWidth() + getPaddingLeft() + getPaddingRight();
        int height = mSoftKeyboard.getSkbCoreHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        SoftKeyboard skb = mSoftKeyboard;
        if (null == skb) {
            return;
        }
        Drawable skbBg = skb.getSkbBackground();
        if (null != skbBg) {
            skbBg.setBounds(0, 0, getWidth(), getHeight());
            skbBg.draw(canvas);
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        Environment env = Environment.getInstance();
        List<SoftKey> pressedKeys = PointerTracker.findAllPressdKey();
        int xMargin = skb.getKeyXMargin();
        int yMargin = skb.getKeyYMargin();
        for (int row = 0; row < skb.getRowNum(); row++) {
            for (int col = 0; col < skb.getKeyNum(row); col++) {
                SoftKey key = skb.getKey(row, col);
                boolean pressed = pressedKeys.contains(key);
                Drawable keyBg = pressed ? key.getKeyHlBg() : key.getKeyBg();
                if (null != keyBg) {
                    keyBg.setBounds(key.mLeft + xMargin, key.mTop + yMargin,
                            key.mRight - xMargin, key.mBottom - yMargin);
                    keyBg.draw(canvas);
                }
                int textSize = env.getKeyTextSize(key.mKeyType.mKeyTypeId);
                mPaint.setColor(pressed ? key.getColorHl() : key.getColor());
                mPaint.setTextSize(textSize);
                key.drawSoftKey(canvas, mPaint);
                if (null != key.mKeyCid && !(key instanceof CustomSoftKey)) {
                    // The slide-down character, small in the top right corner.
                    mPaint.setColor(mCornerColor);
                    mPaint.setTextSize(textSize / 2);
                    Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
                    float x = key.mRight - xMargin - mPaint.measureText(key.mKeyCid)
                            - env.getCornerTextAdjust();
                    float y = key.mTop + yMargin - fmi.top + env.getCornerTextAdjust();
                    canvas.drawText(key.mKeyCid, x, y, mPaint);
                }
            }
        }
        canvas.restore();
        if (mDimSkb) {
            canvas.drawColor(DIM_COLOR);
        }
    }
}
