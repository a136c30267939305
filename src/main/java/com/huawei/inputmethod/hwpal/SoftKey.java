package com.huawei.inputmethod.hwpal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One key of a {@link SoftKeyboard}: its code and label (or icon), its place as fractions of the
 * keyboard (mLeftF..mBottomF) and in pixels (mLeft..mBottom), its type, and the optional extras:
 * the slide-down character (Cid), the popup characters of the long-press mini keyboard, and toggle
 * states that swap code, label and icon.
 */
public class SoftKey {
    public int mKeyCode;
    public String mKeyLabel;
    public String mKeyCid;
    /** 0, 128 (sent by a long press) or 256 (sent by a slide down: the Cid is meant). */
    public int mFlags;
    public SoftKeyType mKeyType;

    public float mLeftF;
    public float mTopF;
    public float mRightF;
    public float mBottomF;
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    protected Drawable mKeyIcon;
    protected Drawable mKeyIconPopup;
    /** Backgrounds of this key alone; null means the key type's. */
    protected Drawable mKeyBg;
    protected Drawable mKeyHlBg;
    protected boolean mRepeat;
    protected boolean mBalloon;
    protected List<Integer> mPopupChars;

    /** Toggle states from the XML (shared by copies), the one in use (null: default) and the defaults. */
    protected List<ToggleState> mToggleStates;
    protected ToggleState mToggleState;
    protected int mDefaultCode;
    protected String mDefaultLabel;
    protected Drawable mDefaultIcon;
    protected Drawable mDefaultIconPopup;

    /** A toggle state of a key: what the key becomes while the state with mStateId is on. */
    public static class ToggleState {
        public int mStateId;
        public int mKeyCode;
        public String mKeyLabel;
        public Drawable mKeyIcon;
        public Drawable mKeyIconPopup;
    }

    public SoftKey() {
    }

    public SoftKey(SoftKey softKey) {
        mKeyCode = softKey.mKeyCode;
        mKeyLabel = softKey.mKeyLabel;
        mKeyCid = softKey.mKeyCid;
        mFlags = softKey.mFlags;
        mKeyType = softKey.mKeyType;
        mLeftF = softKey.mLeftF;
        mTopF = softKey.mTopF;
        mRightF = softKey.mRightF;
        mBottomF = softKey.mBottomF;
        mLeft = softKey.mLeft;
        mTop = softKey.mTop;
        mRight = softKey.mRight;
        mBottom = softKey.mBottom;
        mKeyIcon = softKey.mKeyIcon;
        mKeyIconPopup = softKey.mKeyIconPopup;
        mKeyBg = softKey.mKeyBg;
        mKeyHlBg = softKey.mKeyHlBg;
        mRepeat = softKey.mRepeat;
        mBalloon = softKey.mBalloon;
        mPopupChars = softKey.mPopupChars;
        mToggleStates = softKey.mToggleStates;
        mToggleState = softKey.mToggleState;
        mDefaultCode = softKey.mDefaultCode;
        mDefaultLabel = softKey.mDefaultLabel;
        mDefaultIcon = softKey.mDefaultIcon;
        mDefaultIconPopup = softKey.mDefaultIconPopup;
    }

    public void setKeyAttribute(int code, String label, boolean repeat, boolean balloon) {
        mKeyCode = code;
        mKeyLabel = label;
        mRepeat = repeat;
        mBalloon = balloon;
        mDefaultCode = code;
        mDefaultLabel = label;
    }

    public void setKeyType(SoftKeyType keyType, Drawable keyBg, Drawable keyHlBg) {
        mKeyType = keyType;
        mKeyBg = keyBg;
        mKeyHlBg = keyHlBg;
    }

    /** Sets the key's place as fractions (0..1) of the keyboard's width and height. */
    public void setKeyDimensions(float left, float top, float right, float bottom) {
        mLeftF = left;
        mTopF = top;
        mRightF = right;
        mBottomF = bottom;
    }

    /** Turns the fractions into pixels of a keyboard of the given size. */
    public void setSkbCoreSize(int skbWidth, int skbHeight) {
        mLeft = (int) (mLeftF * skbWidth);
        mRight = (int) (mRightF * skbWidth);
        mTop = (int) (mTopF * skbHeight);
        mBottom = (int) (mBottomF * skbHeight);
    }

    public void setKeyIcon(Drawable icon) {
        mKeyIcon = icon;
    }

    public void setKeyIconPopup(Drawable iconPopup) {
        mKeyIconPopup = iconPopup;
    }

    public Drawable getKeyIconPopup() {
        return mKeyIconPopup;
    }

    /** Sets the icons the key returns to when its toggle states are reset. */
    public void setDefaultIcons(Drawable icon, Drawable iconPopup) {
        mKeyIcon = icon;
        mKeyIconPopup = iconPopup;
        mDefaultIcon = icon;
        mDefaultIconPopup = iconPopup;
    }

    public void setPopupChars(String popupChars) {
        mPopupChars = new ArrayList<Integer>();
        for (int i = 0; i < popupChars.length(); i = popupChars.offsetByCodePoints(i, 1)) {
            mPopupChars.add(popupChars.codePointAt(i));
        }
    }

    /** Keys with popup characters open the mini keyboard R.xml.miniskb on a long press. */
    public int getPopupResId() {
        return hasPopupChars() ? R.xml.miniskb : 0;
    }

    public boolean hasPopupChars() {
        return mPopupChars != null && mPopupChars.size() > 0;
    }

    public List<Integer> getPopupChars() {
        return mPopupChars;
    }

    public void addToggleState(ToggleState state) {
        if (mToggleStates == null) {
            mToggleStates = new ArrayList<ToggleState>();
        }
        mToggleStates.add(state);
    }

    public boolean hasToggleStates() {
        return mToggleStates != null;
    }

    public int getToggleStateId() {
        return mToggleState == null ? 0 : mToggleState.mStateId;
    }

    /** Puts the key into the state with stateId; false if it has no such state. */
    public boolean enableToggleState(int stateId) {
        if (mToggleStates != null) {
            for (ToggleState state : mToggleStates) {
                if (state.mStateId == stateId) {
                    mToggleState = state;
                    mKeyCode = state.mKeyCode;
                    mKeyLabel = state.mKeyLabel != null ? state.mKeyLabel : mDefaultLabel;
                    if (state.mKeyIcon != null || state.mKeyLabel != null) {
                        mKeyIcon = state.mKeyIcon;
                        mKeyIconPopup = state.mKeyIconPopup;
                    } else {
                        mKeyIcon = mDefaultIcon;
                        mKeyIconPopup = mDefaultIconPopup;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** Back to the code, label and icons the key was loaded with. */
    public void resetToggleState() {
        if (mToggleStates != null) {
            mToggleState = null;
            mKeyCode = mDefaultCode;
            mKeyLabel = mDefaultLabel;
            mKeyIcon = mDefaultIcon;
            mKeyIconPopup = mDefaultIconPopup;
        }
    }

    public boolean repeatable() {
        return mRepeat;
    }

    public boolean needBalloon() {
        return mBalloon;
    }

    /** An ordinary key sending a key code (user keys are negative, label keys have code 0). */
    public boolean isKeyCodeKey() {
        return mKeyCode > 0;
    }

    public int width() {
        return mRight - mLeft;
    }

    public int height() {
        return mBottom - mTop;
    }

    public String getKeyLabel() {
        return mKeyLabel;
    }

    public String getKeyCid() {
        return mKeyCid;
    }

    public Drawable getKeyBg() {
        return mKeyBg != null ? mKeyBg : mKeyType.mKeyBg;
    }

    public Drawable getKeyHlBg() {
        return mKeyHlBg != null ? mKeyHlBg : mKeyType.mKeyHlBg;
    }

    public int getColor() {
        return mKeyType.mColor;
    }

    public int getColorHl() {
        return mKeyType.mColorHl;
    }

    public int getColorBalloon() {
        return mKeyType.mColorBalloon;
    }

    /**
     * Draws the icon, or else the label, centred on the key with the paint's colour and text size
     * (the label shrinks to fit the key).
     */
    public void drawSoftKey(Canvas canvas, Paint paint) {
        if (mKeyIcon != null) {
            int w = Math.min(mKeyIcon.getIntrinsicWidth(), width());
            int h = Math.min(mKeyIcon.getIntrinsicHeight(), height());
            if (w <= 0 || h <= 0) {
                w = width() / 2;
                h = height() / 2;
            }
            int left = mLeft + (width() - w) / 2;
            int top = mTop + (height() - h) / 2;
            mKeyIcon.setBounds(left, top, left + w, top + h);
            mKeyIcon.draw(canvas);
        } else if (mKeyLabel != null) {
            float textWidth = paint.measureText(mKeyLabel);
            float maxWidth = width() * 0.9f;
            if (textWidth > maxWidth && textWidth > 0) {
                paint.setTextSize(paint.getTextSize() * maxWidth / textWidth);
                textWidth = paint.measureText(mKeyLabel);
            }
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            float x = mLeft + (width() - textWidth) / 2;
            float y = mTop + (height() - (fmi.bottom - fmi.top)) / 2 - fmi.top;
            canvas.drawText(mKeyLabel, x, y, paint);
        }
    }
}
