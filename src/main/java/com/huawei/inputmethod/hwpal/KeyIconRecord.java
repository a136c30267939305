/*
 * Plain record pairing a key code with its normal and popup icons.
 */
package com.huawei.inputmethod.hwpal;

import android.graphics.drawable.Drawable;

class KeyIconRecord {
    int keyCode;
    Drawable icon;
    Drawable iconPopup;
}
