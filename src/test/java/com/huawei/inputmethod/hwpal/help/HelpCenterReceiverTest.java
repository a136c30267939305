/*
 * Sends the help center's finish broadcast and checks the reply the app broadcasts: the update
 * action, the app's package and the help titles from the resource array.
 */
package com.huawei.inputmethod.hwpal.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.huawei.inputmethod.hwpal.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterReceiverTest {
    @Test
    public void finishBroadcastIsAnsweredWithTheHelpTitles() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(HelpConstant.HELP_CENTER_FINISH_ACTION));
        // Idling the main looper runs the receivers, so their reply is then the last broadcast
        // sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals(HelpConstant.HELP_CENTER_UPDATE_ACTION, update.getAction());
        assertEquals("com.huawei.inputmethod.hwpal", update.getStringExtra(HelpConstant.EXTRA_KEY_FROM_PACKAGE));
        String[] titles = update.getStringArrayExtra(HelpConstant.EXTRA_KEY_HELP_TITLES);
        // The non-empty check comes first, so an empty resource array cannot pass the array
        // comparison by matching an empty reply.
        assertTrue(titles.length > 0);
        assertArrayEquals(app.getResources().getStringArray(R.array.help_center_title), titles);
    }
}
