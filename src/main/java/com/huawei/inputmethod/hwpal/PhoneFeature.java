/*
 * Builds a query string with three parameters, ua, uid and from. They describe the device's screen
 * size in pixels, model and OS release, carry its identifier reversed, and end with a fixed source
 * tag.
 */
package com.huawei.inputmethod.hwpal;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneFeature {

    public static String getPhoneFeatureString(WindowManager wm) {
        StringBuilder sb = new StringBuilder();
        // ua=bd_800_1280_ME860_android-401_a4
        // uid=bd_<imei_reverse>
        // from=1100s

        DisplayMetrics display = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display);
        // Width and then height in pixels come from the default display, each followed by an
        // underscore.
        sb.append("ua=bd_").append(display.widthPixels).append("_").append(display.heightPixels)
                .append("_");

        String model = Build.MODEL;
        if (StringUtils.isNotBlank(model)) {
            // Underscores in the model become hyphens so that only the separators use underscores.
            // If URL encoding fails, the unencoded model is appended.
            model = model.replace('_', '-');
            try {
                model = URLEncoder.encode(model, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append(model).append("_");
        } else {
            sb.append("UNKOWN").append("_");
        }

        String release = Build.VERSION.RELEASE;
        if (StringUtils.isNotBlank(release)) {
            // Dots and underscores become hyphens, e.g. release "4.0.1" becomes "4-0-1".
            release = release.replace("_", "-").replace(".", "-");
            sb.append(release).append("_");
        } else {
            sb.append("UNKOWN").append("_");
        }
        sb.append("a4").append("&");

        sb.append("uid=bd_");
        String imei = Settings.getImei();
        // The identifier from Settings.getImei is appended with its characters in reverse order.
        sb.append(new StringBuilder(imei).reverse()).append("&");
        sb.append("from=1100s");

        return sb.toString();
    }

}
