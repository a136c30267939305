/*
 * Drives the IME through ImeHost with key touches to open the symbol window, a GridView, then
 * checks its cell count, what a cell shows and what touching a cell commits to the field. Each
 * test starts its own host in mHost, which the @After method finishes.
 */
package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// J11: the symbol and smiley window, opened from the symbol keyboards.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SymbolWindowTest {
    private ImeHost mHost;

    @After
    public void finish() {
        mHost.finish();
    }

    @Test
    public void pickedSymbolIsCommitted() throws Exception {
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        mHost.touch("?123");
        // From the first symbol keyboard, "more" opens the symbol window, which must then hold 24
        // cells.
        mHost.touch("more");
        assertEquals(24, ImeHost.symbolWindow().getAdapter().getCount());
        mHost.touchSymbol("★");
        assertEquals("★", mHost.text());
    }

    /** The smiley window, opened from the smiley page of the symbol keyboards. */
    private GridView openSmileys() throws Exception {
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // The key names are split on spaces and touched in order: "?123", the pages "2/5" and
        // "3/5", then "more".
        for (String key : "?123 2/5 3/5 more".split(" ")) {
            mHost.touch(key);
        }
        return ImeHost.symbolWindow();
    }

    @Test
    public void smileyPageShowsTheSmileysAndCommitsTheirText() throws Exception {
        GridView grid = openSmileys();
        assertEquals(17, grid.getAdapter().getCount());
        TextView cell = (TextView) grid.getChildAt(0);
        // A smiley cell is drawn by its background, so its text is empty while a drawable must be
        // set.
        assertEquals("a picture, no text", "", cell.getText().toString());
        assertTrue(cell.getBackground() != null);
        mHost.touchSymbol(":-D");
        assertEquals(":-D", mHost.text());
    }

    // A smiley cell the grid reuses for another place shows the smiley of that place.
    @Test
    public void reusedSmileyCellShowsItsNewSmiley() throws Exception {
        GridView grid = openSmileys();
        // Passing the view at place 0 as the view to reuse for place 1 must give it the same
        // drawable state as the cell already showing place 1.
        View reused = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertEquals(grid.getChildAt(1).getBackground().getConstantState(), reused.getBackground().getConstantState());
    }
}
