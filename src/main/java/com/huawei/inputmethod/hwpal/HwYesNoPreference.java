/*
 * Builds its dialog message from the current screen-style flag, choosing a full or half message.
 * On close it stores the yes/no answer as the new flag and writes Settings back at once.
 */
package com.huawei.inputmethod.hwpal;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.android.internal.preference.YesNoPreference;

/**
 * Yes/no dialog preference that stores the screen style setting.
 */
class HwYesNoPreference extends YesNoPreference {
    private static final String TAG = "HwYesNoPreference";

    public HwYesNoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // true selects the full-screen message and false selects the half-screen one.
        if (Settings.getCvsStyle()) {
            builder.setMessage(R.string.setting_screen_style_dlgmsgfull);
        } else {
            builder.setMessage(R.string.setting_screen_style_dlgmsghalf);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        Log.i(TAG, "onDialogClosed positiveResult: " + positiveResult);
        try {
            // Runs on every close, so answering no or dismissing the dialog stores false.
            Settings.setCvsStyle(positiveResult);
            Settings.writeBack();
        } catch (NumberFormatException e) {
            // do nothing
        };
        Log.i(TAG, "onDialogClosed getCvsStyle: " + Settings.getCvsStyle());
    }
}
