package com.huawei.inputmethod.hwpal;

import android.graphics.drawable.Drawable;

/**
 * A key type of a keyboard template: the key background, the pressed background and the label
 * colours shared by every key of that type. The id also picks the text sizes in
 * {@link Environment#getKeyTextSize(int)} and {@link Environment#getBalloonTextSize(int)}.
 */
public class SoftKeyType {
    public int mKeyTypeId;
    public Drawable mKeyBg;
    public Drawable mKeyHlBg;
    public int mColor;
    public int mColorHl;
    public int mColorBalloon;

    public SoftKeyType(int id, Drawable bg, Drawable hlBg) {
        mKeyTypeId = id;
        mKeyBg = bg;
        mKeyHlBg = hlBg;
    }

    public void setColors(int color, int colorHl, int colorBalloon) {
        mColor = color;
        mColorHl = colorHl;
        mColorBalloon = colorBalloon;
    }
}
