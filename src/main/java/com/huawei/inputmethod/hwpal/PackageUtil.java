/*
 * Creates a Context for another installed package with CONTEXT_IGNORE_SECURITY. It returns null,
 * after printing the stack trace, when the base context is null or the package is not found.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
    public static Context getOuterPackageContext(Context baseContext, String packageName) {
        Context context = null;
        if (baseContext != null) {
            try {
                context = baseContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return context;
    }
}
