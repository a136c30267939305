package com.huawei.inputmethod.hwpal;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's rule for binding a service by an intent with neither component nor package (the
 * voice assistant's model service is bound by its action alone): refused from target SDK 21 on,
 * allowed below, as the system does. Robolectric refuses it whatever the target.
 */
@Implements(className = "android.app.ContextImpl")
public class TargetSdkServiceIntents extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
