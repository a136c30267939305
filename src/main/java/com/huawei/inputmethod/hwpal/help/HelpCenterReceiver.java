/*
 * Answers the HELP_CENTER_FINISH_ACTION broadcast by sending HELP_CENTER_UPDATE_ACTION. The reply
 * carries this package's name and the help_center_title string array. Intents with any other
 * action are ignored.
 */
package com.huawei.inputmethod.hwpal.help;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.inputmethod.hwpal.R;

public class HelpCenterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action is ignored instead of failing on equals.
        if (action != null) {
            if (action.equals(HelpConstant.HELP_CENTER_FINISH_ACTION)) {
                Intent update = new Intent(HelpConstant.HELP_CENTER_UPDATE_ACTION);
                update.putExtra(HelpConstant.EXTRA_KEY_FROM_PACKAGE, HelpConstant.HWIME_PACKAGE_NAME);
                String[] titles = context.getResources()
                        .getStringArray(R.array.help_center_title);
                update.putExtra(HelpConstant.EXTRA_KEY_HELP_TITLES, titles);
                context.sendBroadcast(update);
            }
        }
    }
}
