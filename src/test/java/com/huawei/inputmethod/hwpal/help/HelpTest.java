/*
 * Opens HelpActivity and HelpListActivity with Robolectric and checks which pages the help pager
 * holds and which activity Back starts, depending on the extras the help was opened with.
 */
package com.huawei.inputmethod.hwpal.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.ListView;

import com.huawei.inputmethod.hwpal.ImeHost;
import com.huawei.inputmethod.hwpal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J17: the help list, its pages and where Back goes from them.
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Points the intent at HelpActivity and runs the activity through setup, so it is created,
     * started and resumed before the test looks at it.
     */
    private static HelpActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), HelpActivity.class);
        return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    }

    /**
     * Back must finish the activity, and the intent it started, or null when it started none, is
     * what the tests check.
     */
    private static Intent back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listRowOpensItsPageAndBackReturnsToTheList() {
        HelpListActivity list = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        ListView rows = list.getListView();
        String[] titles = list.getResources().getStringArray(R.array.help_center_title);
        assertEquals(titles.length, rows.getAdapter().getCount());
        assertEquals(titles[2], rows.getAdapter().getItem(2));

        // Clicking row 2 must start HelpActivity marked as opened from the list, and on that
        // intent the pager holds four pages and opens at page 2, the row clicked.
        shadowOf(rows).performItemClick(2);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("help_list", page.getStringExtra(HelpConstant.EXTRA_KEY_FROM_ACTIVIY));
        HelpActivity help = open(page);
        ViewPager pager = (ViewPager) help.findViewById(R.id.ViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        Intent again = back(help);
        assertEquals(HelpListActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backGoesWhereTheHelpWasOpenedFrom() throws Exception {
        // Opened from the FAQ with target page 7, the pager holds only that page, and Back starts
        // the FAQ class with "faq" as the father key.
        Intent faq = new Intent().putExtra(HelpConstant.EXTRA_KEY_FROM_ACTIVIY, "faq")
                .putExtra(HelpConstant.EXTRA_KEY_TARGET_PAGE, 7);
        HelpActivity help = open(faq);
        assertEquals("only the target page", 1, ((ViewPager) help.findViewById(R.id.ViewPager)).getAdapter().getCount());
        Intent to = back(help);
        assertEquals(HelpConstant.HELP_CENTER_FAQCLASS_NAME, to.getComponent().getClassName());
        assertEquals("faq", to.getStringExtra(HelpConstant.EXTRA_KEY_FATHER_KEY));

        // Opened from search with a query, Back starts the result class with ACTION_SEARCH and
        // passes the query "pinyin" on.
        Intent search = new Intent().putExtra(HelpConstant.EXTRA_KEY_FROM_ACTIVIY, "search")
                .putExtra(HelpConstant.EXTRA_KEY_QUERY_STRING, "pinyin");
        to = back(open(search));
        assertEquals(Intent.ACTION_SEARCH, to.getAction());
        assertEquals(HelpConstant.HELP_CENTER_RESULTCLASS_NAME, to.getComponent().getClassName());
        assertEquals("pinyin", to.getStringExtra(HelpConstant.EXTRA_KEY_QUERY_STRING));

        ImeHost ime = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // Starting the IME for the first time starts the help with the PinyinIME extra set, and
        // Back from that help starts nothing.
        Intent tutorial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("the IME's first use opens the help", tutorial.getBooleanExtra("PinyinIME", false));
        assertNull("opened by the IME: it just closes", back(open(tutorial)));
        // The host is finished here because this class has no @After method.
        ime.finish();
    }
}
