package com.huawei.inputmethod.hwpal.help;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.huawei.inputmethod.hwpal.R;

/**
 * The app's own list of help titles. A row opens HelpActivity on the page of the same position,
 * and HelpActivity's back comes here again.
 */
public class HelpListActivity extends ListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_list);
        String[] titles = getResources().getStringArray(R.array.help_center_title);
        setListAdapter(new ArrayAdapter<String>(this, R.layout.help_list_item, R.id.help_list_title, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra(HelpConstant.EXTRA_KEY_FROM_ACTIVIY, HelpConstant.FROM_ACTIVITY_HELPLIST);
        intent.putExtra(HelpConstant.EXTRA_KEY_TARGET_PAGE, position);
        startActivity(intent);
    }
}
