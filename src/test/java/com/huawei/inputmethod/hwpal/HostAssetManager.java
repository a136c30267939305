package com.huawei.inputmethod.hwpal;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The host's resource lookup as the platform's: a device's AssetManager takes a resource name
 * with a leading '@' ("@xml/skb_qwerty_fr", as LanguageManage and USBKeyboardManager ask for
 * it), Robolectric's transliteration of it does not. Named in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class HostAssetManager extends ShadowArscAssetManager14 {
    @Implementation
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        String plain = name != null && name.startsWith("@") ? name.substring(1) : name;
        return ShadowArscAssetManager10.nativeGetResourceIdentifier(ptr, plain, defType, defPackage);
    }
}
