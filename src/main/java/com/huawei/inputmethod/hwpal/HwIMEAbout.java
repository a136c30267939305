/*
 * Shows the about screen: the action bar title and one text line built from two string resources
 * with the installed version name between them. The up arrow closes the screen.
 */
package com.huawei.inputmethod.hwpal;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

public class HwIMEAbout extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_hw_about);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(getString(R.string.hwime_about_title));
		CharSequence text = getResources().getText(
				R.string.hwime_about_content1);
		CharSequence text2 = getResources().getText(
				R.string.hwime_about_content2);
		// Stays empty if the package lookup fails, so the text reads the first resource, a space,
		// then the second.
		String versionName = "";
		try {
			versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("HwIMEAbout", e.getMessage());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(text).append(" ").append(versionName).append(text2);
		
		TextView tv = (TextView) findViewById(R.id.about_text_view);
		tv.setText(sb.toString());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow finishes the activity rather than opening a parent screen.
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
