/*
 * Broadcast receiver that reacts only to package added or removed broadcasts whose package name,
 * lowercased, starts with the language prefix. When both checks pass, it initialises
 * LanguageManage with the received context and hands it the intent to update its language list.
 */
package com.huawei.inputmethod.hwpal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LanguageListener extends BroadcastReceiver{

    public static final String LANGUAGE_PACKAGE_NAME_PREFIX = "com.huawei.inputmethod.language";

    /**
     * Callback contract for adding or removing languages; it is declared here but not called by
     * this receiver.
     */
    public interface LanguageUpdate {
        void onLanguageAdd(LangData langData);
        void onLanguageRemove(LangData langData, int index);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LanguageListener", "onReceive");
        // For package broadcasts the data URI's scheme-specific part is the package name.
        // Lowercasing it lets a mixed-case name match the all-lowercase prefix.
        if (intent.getData() == null
                || !intent.getData().getEncodedSchemeSpecificPart().toLowerCase()
                        .startsWith(LANGUAGE_PACKAGE_NAME_PREFIX)) {
            return;
        }
        String action = intent.getAction();
        if (action == null
                || !(action.equals(Intent.ACTION_PACKAGE_ADDED) || action
                        .equals(Intent.ACTION_PACKAGE_REMOVED))) {
            return;
        }
        // Initialisation comes first so that updateLanguage works against a context-bound
        // LanguageManage.
        LanguageManage.initialize(context);
        LanguageManage.updateLanguage(intent);
    }
}
