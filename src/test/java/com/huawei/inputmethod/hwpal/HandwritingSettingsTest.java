/*
 * Robolectric tests of the pen width, pen colour and handwriting language screens. For each
 * screen, ScreenHost starts it, touches a row, reopens it and reads the rows' texts. The test then
 * checks where the "[x]" mark falls and which value the default shared preferences hold. The
 * colour screen is also drawn under an Arabic locale, to find paint in its first sample near the
 * right edge.
 */
package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingSettingsTest {
    @After
    public void processEnds() {
        // Static singletons such as Settings are cleared here, so preferences and state from one
        // test cannot reach the next, which begins as a new process.
        ImeHost.endProcess();
    }

    /** The screen's rows as a user reads them, the touched row chosen and the screen reopened. */
    private static List<String> choose(Class<? extends Activity> type, String touch, String pref, int stored) {
        ScreenHost screen = ScreenHost.start(type);
        screen.touch(touch);
        // The texts are read only after reopening, so the check mark shown has to come from what
        // the screen stored, not from the touch itself.
        screen.touch("reopen");
        List<String> texts = screen.texts();
        screen.finish();
        // The default of -1 is returned when the key is absent, so a screen that stored nothing
        // fails here instead of passing for a stored 0.
        assertEquals(stored, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt(pref, -1));
        return texts;
    }

    // J14: the pen width, pen colour and handwriting language screens store the row chosen and
    // check it when they open again.
    @Test
    public void choicesAreStoredAndCheckedAgain() {
        // Touch names count rows from 1 and the stored value counts from 0: "row:4" stores 3 and
        // checks the fourth box. Likewise "row:20" stores 19 and checks index 19.
        List<String> widths = choose(HwPenWidthSetting.class, "row:4", "penwidth", 3);
        assertEquals("[[ ], [ ], [ ], [x], [ ], Input method settings]", widths.toString());

        List<String> colours = choose(HwPenColorSetting.class, "row:20", "pencolor", 19);
        // The list holds 28 colour rows and one more row, as the width list ends with one. Exactly
        // one "[x]" may appear.
        assertEquals(28 + 1, colours.size());
        assertEquals(19, colours.indexOf("[x]"));
        assertEquals(1, Collections.frequency(colours, "[x]"));

        // Language rows are touched by their visible label. The second label stores 1.
        List<String> langs = choose(HwLangSetting.class, "Traditional Chinese (Taiwan)", "hwlang", 1);
        assertEquals("[Simplified Chinese [ ], Traditional Chinese (Taiwan) [x], Traditional Chinese (Hong Kong) [ ]]",
                langs.subList(0, 3).toString());
    }

    // In Arabic the colour sample sits at the right edge, filled inside its border.
    @Test
    @Config(qualifiers = "ar")
    public void arabicColourSamplesAreFilledAtTheRight() {
        ScreenHost screen = ScreenHost.start(HwPenColorSetting.class);
        // Only the first row's sample view is drawn, at its laid-out size.
        View sample = ((ListActivity) screen.activity()).getListView().getChildAt(0).findViewById(R.id.pencolor);
        Bitmap bitmap = Bitmap.createBitmap(sample.getWidth(), sample.getHeight(), Bitmap.Config.ARGB_8888);
        sample.draw(new Canvas(bitmap));
        // The probe sits 10 pixels in from the right edge, at mid-height. A non-zero alpha there
        // means the right-to-left layout painted the sample's fill at that edge.
        assertNotEquals(0, Color.alpha(bitmap.getPixel(sample.getWidth() - 10, sample.getHeight() / 2)));
        screen.finish();
    }
}
