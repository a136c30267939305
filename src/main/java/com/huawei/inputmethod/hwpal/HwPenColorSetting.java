/*
 * A pen-colour picker: a single-choice list of 28 rows, each drawing a sample through
 * CheckedColorView. The row index is also the colour index. A tap stores it with
 * Settings.setPenColor, and onCreate pre-checks the stored index. The shared Settings instance is
 * acquired in onCreate, written back in onPause and released in onDestroy. The action-bar home
 * button finishes the activity.
 */
package com.huawei.inputmethod.hwpal;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class HwPenColorSetting extends ListActivity {
    /**
     * Set in onCreate before the adapter exists, because GroupsAdapter inflates every new row
     * through it.
     */
    private LayoutInflater mInflater;

    /** item click event handler **/
    @Override protected void onListItemClick(ListView l, View v, int position, long id) {
        Settings.setPenColor(position);
    }

    private void buildItems() {
        // Builds values 0..27 in order, so item i always equals i, which getPosition and getView
        // rely on.
        int len = 28;

        ArrayList<Integer> items = new ArrayList<Integer>(len);
        for (int i = 0; i < len; i++) {
            items.add(i);
        }

        setListAdapter(new GroupsAdapter(items));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = this.getLayoutInflater();
        setContentView(R.layout.setting_hw_pen_list);
        ActionBar mActionBar = this.getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getString(R.string.ime_settings_activity_name));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Context context = getApplicationContext();
        // Must run before the list is checked against getPenColor below.
        Settings.getInstance(context);
        buildItems();
        // Checks the saved colour's row; the stored value is expected to fall within 0..27.
        getListView().setItemChecked(Settings.getPenColor(), true);
    }

    @Override protected void onDestroy() {
        Settings.releaseInstance();
        super.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
        Settings.writeBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The up arrow simply finishes; onPause then persists whatever was tapped.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private final class GroupsAdapter extends ArrayAdapter<Integer> {
        ArrayList<Integer> mItems;

        public GroupsAdapter(ArrayList<Integer> items) {
            super(HwPenColorSetting.this, R.layout.setting_pencolor_list_item, R.id.pencolor, items);
            mItems = items;
        }

        /**
         * Reuses a recycled row when one is given; otherwise inflates a new one without attaching
         * it, with parent only supplying layout parameters.
         */
        private View inflateIfNeed(View view, int layout, ViewGroup parent, boolean attachToRoot) {
            if (view != null) {
                return view;
            } else {
                return mInflater.inflate(layout, parent, attachToRoot);
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int pos) {
            return true;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Integer getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getPosition(Integer item) {
            // Valid only because each item's value equals its index.
            return item;
        }

        @Override
        public boolean hasStableIds() {
            // IDs are positions and the item set never changes, so IDs stay stable.
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = inflateIfNeed(convertView, R.layout.setting_pencolor_list_item, parent, false);
            CheckedColorView data = (CheckedColorView)v.findViewById(R.id.pencolor);
            // The colour comes from the row position, which matches getItem(position) for this
            // list.
            data.setColor(position);
            return v;
        }
    }

}
