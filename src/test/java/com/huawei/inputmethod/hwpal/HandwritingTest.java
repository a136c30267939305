/*
 * Robolectric tests of handwriting with the handwriting pack installed. ImeHost installs the pack,
 * starts the IME on a text field and presses the language key to reach handwriting. Strokes are
 * then written onto the shown HwCanvas, and the tests wait out the recognition delay before
 * reading candidates. The tests cover recognition by stroke count and direction, choosing a
 * candidate and the predictions after it, paging the candidate column with flings, and stored pen
 * and language settings reaching the ink and the recognizer. They also cover a full-screen canvas
 * passing a tap through to a keyboard key.
 */
package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// J9: handwriting with the handwriting pack installed.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingTest {
    /**
     * Set by startHandwriting, so every test must call it before finish runs, or finish
     * dereferences null.
     */
    private ImeHost mHost;

    @After
    public void finish() {
        mHost.finish();
    }

    private HwCanvas canvas() {
        // Several windows may contain an HwCanvas. Only a shown one counts, so null means
        // handwriting is not on screen, which the tests assert after leaving it.
        for (View root : ImeHost.windowViews()) {
            HwCanvas canvas = ImeHost.find(root, HwCanvas.class);
            if (canvas != null && canvas.isShown()) {
                return canvas;
            }
        }
        return null;
    }

    /** The handwriting pack installed, the IME started, the language key pressed to handwriting. */
    private void startHandwriting() throws Exception {
        ImeHost.installPack("handwriting");
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        mHost.touch("lang");
        // The switcher must report this input language after one language-key press, before any
        // stroke is written.
        assertEquals(131072, mHost.ime.getInputModeSwitcher().getInputLang());
        assertTrue("the canvas is shown", canvas() != null);
    }

    private void write(String strokes) throws Exception {
        mHost.write(strokes);
        // awaitRecognition sleeps in real time for the canvas timeout plus 300 ms and then idles
        // the main looper. Without it, the candidates would be read before recognition posts them.
        mHost.awaitRecognition();
    }

    @Test
    public void oneStrokeIsRecognizedChosenAndFollowedByPredictions() throws Exception {
        startHandwriting();
        write("10,50-200,50");
        assertEquals("一", mHost.candidates().get(0));
        // Passing false picks the candidates area instead of the 9-key spellings column.
        mHost.touchCandidate("一", false);
        assertEquals("一", mHost.text());
        assertEquals(Arrays.asList("个", "下", "起", "样"), mHost.candidates());

        mHost.touch("lang");
        // A second press moves the switcher to another input language and must hide the canvas. A
        // third press brings handwriting back.
        assertEquals(196608, mHost.ime.getInputModeSwitcher().getInputLang());
        assertTrue("leaving handwriting hides the canvas", canvas() == null);
        mHost.touch("lang");
        assertTrue("returning shows it again", canvas() != null);
    }

    @Test
    public void strokesAreReadByCountAndDirection() throws Exception {
        startHandwriting();
        // Strokes are separated by ';' and their points by '-'. Two horizontal strokes give 二,
        // three give 三, and one horizontal plus one vertical give 十.
        write("10,50-200,50;10,90-200,90");
        assertEquals("二", mHost.candidates().get(0));
        write("10,50-200,50;10,90-200,90;10,130-200,130");
        assertEquals("三", mHost.candidates().get(0));
        write("10,80-200,80;100,20-100,160");
        assertEquals("十", mHost.candidates().get(0));
        write("20,20-20,160;60,20-60,160;100,20-100,160;140,20-140,160");
        // Four vertical strokes give no candidates, and nothing is committed to the field.
        assertTrue("strokes the table does not know", mHost.candidates().isEmpty());
        assertEquals("", mHost.text());
    }

    @Test
    public void candidatesColumnPagesWithAVerticalFling() throws Exception {
        startHandwriting();
        write("10,50-200,50");
        // The column lives in the canvas window's view tree, not in the IME window.
        CandidatesContainer column = ImeHost.find(canvas().getRootView(), CandidatesContainer.class);
        // The draw lays out the column's pages, so mPageStart holds the start of page two. pageEnd
        // is the index of that page's first candidate, and the assertion requires at least two
        // candidates on page one and a second page.
        mHost.draw();
        int pageEnd = column.mDecInfo.mPageStart.get(1);
        assertTrue(pageEnd > 1 && pageEnd < column.mDecInfo.mTotalChoicesNum);

        fling(column, -1);
        assertEquals(1, column.mCurrentPage);
        String next = column.mDecInfo.mCandidatesList.get(pageEnd);
        mHost.touchCandidate(next, false);
        assertEquals(next, mHost.text());

        // A fresh stroke refills the column at page 0. One fling up and one back return to page 0,
        // and a further fling down stays there.
        write("10,50-200,50");
        mHost.draw();
        fling(column, -1);
        fling(column, 1);
        assertEquals(0, column.mCurrentPage);
        fling(column, 1);
        assertEquals("no page before the first", 0, column.mCurrentPage);
    }

    /** A quick vertical swipe on the view: up (-1) or down (1). */
    private void fling(View view, int direction) {
        long down = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        int from = view.getHeight() / 2;
        // Four events 10 ms apart: DOWN at i 0, MOVE at i 1 and 2, UP at i 3. Each moves 30 px
        // further, so a direction of -1 ends 90 px above the centre. The idle after each event
        // lets posted handlers run.
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : (i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE);
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x, from + direction * i * 30, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            ImeHost.idle(10);
        }
        ImeHost.idle(50);
    }

    /** Colour and thickness of the ink where the canvas's column x crosses row y (half-screen canvas). */
    private int[] inkAcross(int x, int y) {
        Bitmap screen = mHost.draw();
        int[] at = new int[2];
        int[] origin = new int[2];
        canvas().getLocationOnScreen(at);
        mHost.window().getLocationOnScreen(origin);
        // Canvas coordinates become bitmap coordinates by adding the canvas's screen offset from
        // the IME window.
        x += at[0] - origin[0];
        y += at[1] - origin[1];
        int ink = screen.getPixel(x, y);
        int top = y;
        int bottom = y;
        // The scan runs up and down while the pixel keeps the ink colour, so the run's length is
        // the stroke's thickness. For example, rows 48 to 52 give 5. The ink must be bordered by
        // another colour inside the bitmap.
        while (screen.getPixel(x, top - 1) == ink) {
            top--;
        }
        while (screen.getPixel(x, bottom + 1) == ink) {
            bottom++;
        }
        return new int[] {ink, bottom - top + 1};
    }

    @Test
    public void penAndLanguageSettingsReachTheInkAndTheRecognizer() throws Exception {
        // As the handwriting screens store them.
        Settings.getInstance(RuntimeEnvironment.getApplication());
        // The settings are stored and released before the IME starts, so it reads them at start.
        // Colour 3 and width 4 must draw opaque red ink.
        Settings.setPenColor(3);
        Settings.setPenWidth(4);
        Settings.setHwLang(1);
        Settings.writeBack();
        Settings.releaseInstance();
        startHandwriting();
        // There is no await here, so the ink is measured while the stroke is still on the canvas.
        mHost.write("10,50-200,50");
        int[] wide = inkAcross(100, 50);
        assertEquals(0xFFFF0000, wide[0]);

        // Changed while the IME runs: the pen follows when handwriting is shown again.
        Settings.setPenColor(0);
        // The running IME picks up these values only when handwriting is shown again, hence the
        // two language-key presses.
        Settings.setPenWidth(0);
        mHost.touch("lang");
        mHost.touch("lang");
        mHost.write("10,50-200,50");
        int[] thin = inkAcross(100, 50);
        assertEquals(0xFF0000FF, thin[0]);
        assertTrue(wide[1] + " wider than " + thin[1], wide[1] > thin[1]);

        // Waiting out the pending stroke keeps it from joining the next strokes written.
        mHost.awaitRecognition();
        write("100,20-40,100;100,20-160,100;100,60-100,160");
        assertEquals("traditional characters", "個", mHost.candidates().get(0));
    }

    @Test
    public void fullScreenCanvasRecognizesAndPassesTapsToTheKeys() throws Exception {
        Settings.getInstance(RuntimeEnvironment.getApplication());
        // The canvas style is set before the IME starts, so it opens the full-screen keyboard
        // layout.
        Settings.setCvsStyle(true);
        Settings.releaseInstance();
        startHandwriting();
        assertEquals(R.xml.skb_hw_full, mHost.softKeyboard().getSkbXmlId());
        int[] at = new int[2];
        canvas().getLocationOnScreen(at);
        assertEquals(mHost.window().getRootView().getResources().getDisplayMetrics().heightPixels,
                canvas().getHeight());
        write("10,50-200,50;10,90-200,90");
        assertEquals("二", mHost.candidates().get(0));

        SoftKey comma = mHost.key("，");
        int[] key = new int[2];
        mHost.keyboardView().getLocationOnScreen(key);
        // This is a single-point stroke at the comma key's centre. The keyboard view's screen
        // position plus the key's centre, minus the canvas's screen position, gives canvas
        // coordinates. A tap there must reach the key and commit "，".
        write((key[0] + (comma.mLeft + comma.mRight) / 2 - at[0]) + ","
                + (key[1] + (comma.mTop + comma.mBottom) / 2 - at[1]));
        assertEquals("，", mHost.text());
    }
}
