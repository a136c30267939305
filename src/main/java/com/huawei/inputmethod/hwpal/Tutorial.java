/*
 * Activity that only logs its creation and shows the setting_hw_about layout, holding no state.
 */
package com.huawei.inputmethod.hwpal;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Tutorial extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Tutorial","huawei tutorial create");
        setContentView(R.layout.setting_hw_about);

    }
    
    
}
