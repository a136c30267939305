package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinyinIMETest {
    private ImeHost mHost;

    /** The keyboard's own jobs are run with word prediction off, as the user may set it. */
    private ImeHost start(int inputType) throws Exception {
        return start(inputType, EditorInfo.IME_NULL);
    }

    private ImeHost start(int inputType, int imeOptions) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Prediction", false).commit();
        mHost = ImeHost.start(inputType, imeOptions);
        return mHost;
    }

    @After
    public void finish() {
        mHost.finish();
    }

    private static void type(ImeHost host, String keys) {
        for (String key : keys.split(" ")) {
            host.touch(key);
        }
    }

    // J1: the keyboard follows the field; Back hides it.
    @Test
    public void keyboardFollowsTheFieldAndBackHidesIt() throws Exception {
        ImeHost host = start(InputType.TYPE_CLASS_NUMBER);
        assertTrue(host.inputViewShown());
        assertEquals(R.xml.skb_num, host.softKeyboard().getSkbXmlId());
        type(host, "4 2");
        assertEquals("42", host.text());

        int[][] fields = {
            {InputType.TYPE_CLASS_PHONE, R.xml.skb_phone},
            {InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, R.xml.skb_mail},
            {InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, R.xml.skb_net},
            {InputType.TYPE_CLASS_TEXT, R.xml.skb_qwerty_en},
        };
        for (int[] field : fields) {
            host.field.setInputType(field[0]);
            host.startInput();
            assertEquals(field[1], host.softKeyboard().getSkbXmlId());
        }

        host.back();
        assertFalse(host.inputViewShown());
    }

    // J2: letters, shift, space and delete reach the field; vibration as set.
    @Test
    public void typesOnTheQwertyKeyboard() throws Exception {
        Settings.setVibrate(true);
        ImeHost host = start(InputType.TYPE_CLASS_TEXT);
        type(host, "h e l l o space shift w o r l d delete");
        assertEquals("hello Worl", host.text());
        assertTrue(shadowOf((Vibrator) host.ime.getSystemService("vibrator")).isVibrating()
                || shadowOf((Vibrator) host.ime.getSystemService("vibrator")).getMilliseconds() > 0);

        host.press("delete", 1500);
        assertTrue("a held delete repeats", host.text().length() < "hello Wor".length());
        for (int i = 0; i < 12; i++) {
            host.touch("delete");
        }
        assertEquals("", host.text());
    }

    // J2: enter performs the field's action, or breaks the line in a multi-line field.
    @Test
    public void enterFollowsTheField() throws Exception {
        ImeHost host = start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        type(host, "a enter b");
        assertEquals("a\nb", host.text());
    }

    // J3: the symbol keyboard types a symbol and goes back unless locked; a swipe shows the 9-key
    // layout; the layout grid picks a mode.
    @Test
    public void switchesLayouts() throws Exception {
        ImeHost host = start(InputType.TYPE_CLASS_TEXT);
        host.touch("?123");
        assertEquals(R.xml.skb_en_symbols, host.softKeyboard().getSkbXmlId());
        host.touch("!");
        assertEquals("!", host.text());
        assertEquals(R.xml.skb_qwerty_en, host.softKeyboard().getSkbXmlId());

        host.swipe(true);
        assertEquals(R.xml.skb_9key_en, host.softKeyboard().getSkbXmlId());
        assertTrue(Settings.is9Key(196608));
        host.swipe(true);
        assertEquals(R.xml.skb_qwerty_en, host.softKeyboard().getSkbXmlId());

        thumbnails(host).getChildAt(1).performClick();
        ImeHost.idle(50);
        assertEquals("the English 9-key thumbnail", R.xml.skb_9key_en, host.softKeyboard().getSkbXmlId());
    }

    /** The layout thumbnails, opened with the Mode key and laid out. */
    private static GridView thumbnails(ImeHost host) {
        host.touch("Mode");
        GridView grid = null;
        for (View root : ImeHost.windowViews()) {
            grid = grid != null ? grid : (GridView) root.findViewById(R.id.gridview);
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 320, grid.getMeasuredHeight());
        return grid;
    }

    // J3: a thumbnail the grid reuses for another place picks that place's mode and highlight.
    @Test
    public void reusedThumbnailPicksItsNewPlace() throws Exception {
        ImeHost host = start(InputType.TYPE_CLASS_TEXT);
        GridView grid = thumbnails(host);
        View reused = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertEquals("the English 9-key thumbnail is not the mode shown",
                grid.getChildAt(1).getBackground().getConstantState(), reused.getBackground().getConstantState());
        reused.performClick();
        ImeHost.idle(50);
        assertEquals(R.xml.skb_9key_en, host.softKeyboard().getSkbXmlId());
    }

    // J3: the same in landscape, where the Chinese list holds QWERTY and the two handwritings.
    @Test
    @Config(qualifiers = "land")
    public void reusedLandscapeThumbnailPicksItsNewPlace() throws Exception {
        ImeHost.installPack("pinyin");
        ImeHost.installPack("handwriting");
        ImeHost host = start(InputType.TYPE_CLASS_TEXT);
        host.touch("lang");
        host.touch("lang");
        assertEquals(65536, host.ime.getInputModeSwitcher().getInputLang());
        GridView grid = thumbnails(host);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, grid.getChildAt(0), grid).performClick();
        ImeHost.idle(50);
        assertEquals(131072, host.ime.getInputModeSwitcher().getInputLang());
        assertTrue("full-screen handwriting", Settings.getCvsStyle());
    }

    // J2, J3: shift twice locks the capitals; the lock key keeps the symbol keyboard, whose
    // next-page key goes through the symbol pages.
    @Test
    public void capsAndSymbolLock() throws Exception {
        ImeHost host = start(InputType.TYPE_CLASS_TEXT);
        type(host, "shift shift a b shift c");
        assertEquals("ABc", host.text());

        type(host, "?123 Lock ! 2/5");
        assertEquals(R.xml.skb_web_symbols, host.softKeyboard().getSkbXmlId());
        type(host, "3/5 4/5");
        assertEquals(R.xml.skb_sym4, host.softKeyboard().getSkbXmlId());
        type(host, "ABC");
        assertEquals(R.xml.skb_qwerty_en, host.softKeyboard().getSkbXmlId());
        assertEquals("ABc!", host.text());
    }

    // J4: a long press opens the alternates and the chosen one is typed; a slide down gives the
    // key's second character.
    @Test
    public void longPressOffersAlternates() throws Exception {
        ImeHost host = start(InputType.TYPE_CLASS_TEXT);
        host.longPressAndChoose("e", "é");
        assertEquals("é", host.text());
        host.slideDown("w");
        assertEquals("é2", host.text());
    }

    // J4: in capitals the German popup of S keeps ß one letter.
    @Test
    public void capitalPopupKeepsSharpS() throws Exception {
        ImeHost.installPack("german");
        ImeHost host = start(InputType.TYPE_CLASS_TEXT);
        type(host, "lang shift");
        host.longPress("s");
        assertEquals("ß", ImeHost.popup().getSoftKeyboard().getKey(0, 0).getKeyLabel());
    }
}
