/*
 * A settings list offering three handwriting-language rows, with one of them marked as chosen. The
 * shared Settings store is acquired in onCreate, written back in onPause and released in
 * onDestroy, so the static getters and setters are only used between those calls. mChecked holds
 * one flag per row. setCheckData keeps exactly one flag true, and adjustChecks copies the flags
 * onto the ListView. A tap therefore changes the flags, then the view, then the stored language
 * index.
 */
package com.huawei.inputmethod.hwpal;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class HwLangSetting extends ListActivity {
    private static final String KEY_SETTING_TIMEOUT = "setting_timeout";
    private static String TAG = "HwLangSetting";
    ArrayList<Boolean> mChecked;

    /** item click event handler **/
    @Override protected void onListItemClick(ListView l, View v, int position, long id) {
        // The flags must be updated before adjustChecks copies them, or the view would show the
        // previous choice.
        setCheckData(position);
        adjustChecks();
        Settings.setHwLang(position);
    }

    private void buildItems() {
        int len = 3;

        ArrayList<CharSequence> items = new ArrayList<CharSequence>(len);
        ArrayList<Boolean> checked = new ArrayList<Boolean>(len);
        items.add(this.getString(R.string.setting_hw_simp));
        items.add(this.getString(R.string.setting_hw_trad1));
        items.add(this.getString(R.string.setting_hw_trad2));
        checked.add(Boolean.valueOf(false));
        checked.add(Boolean.valueOf(false));
        checked.add(Boolean.valueOf(false));

        int selid = Settings.getHwLang();
        // A stored index outside 0..2 (for example 3 or -1) leaves all three rows unchecked
        // instead of throwing.
        if (selid < len && selid >= 0) {
            checked.set(selid, true);
        }

        // adjustChecks returns early while mChecked is null, so this assignment must happen before
        // the call in onCreate.
        mChecked = checked;
        setListAdapter(new GroupsAdapter(items));
    }

    private void setCheckData(int selpos) {
        ArrayList<Boolean> checked = mChecked;
        int count = checked.size();
        for (int i = 0; i < count; i++) {
            checked.set(i, false);
        }
        // selpos must be below the list size; clicks only deliver 0..2 here.
        checked.set(selpos, true);
    }

    private void adjustChecks() {
        ListView lv = getListView();
        if (lv == null || mChecked == null) return;
        ArrayList<Boolean> checked = mChecked;
        int count = lv.getCount();
        for (int i = 0; i < count; i++) {
            // Both mChecked and the list were built with three entries, so get(i) stays in range.
            lv.setItemChecked(i, checked.get(i).booleanValue());
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_hw_sc_list);
        // Multiple-choice mode would let rows toggle independently; the single-choice look comes
        // from mChecked being pushed in adjustChecks.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        Context context = getApplicationContext();
        // The Settings instance must exist before buildItems reads getHwLang.
        Settings.getInstance(context);
        buildItems();
        adjustChecks();
    }

    @Override protected void onDestroy() {
        Settings.releaseInstance();
        super.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
        Settings.writeBack();
    }

    public boolean onPreferenceChange(Preference preference, Object objValue) {
        final String key = preference.getKey();

        if (KEY_SETTING_TIMEOUT.equals(key)) {
            int value = Integer.parseInt((String) objValue);
            try {
                Settings.setCvsTimeout(value);
            } catch (NumberFormatException e) {
                Log.i(TAG, "could not persist screen timeout setting", e);
            }
        }
        return true;
    }

    /**
     * Shows each label in a radio-style row and reports every row as enabled, so all three stay
     * clickable.
     */
    private final class GroupsAdapter extends ArrayAdapter<CharSequence> {

        public GroupsAdapter(ArrayList<CharSequence> items) {
            super(HwLangSetting.this, R.layout.setting_list_item_radio, android.R.id.text1, items);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            v.setEnabled(true);
            return v;
        }
    }

}
