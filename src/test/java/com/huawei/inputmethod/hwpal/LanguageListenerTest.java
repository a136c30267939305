package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageListenerTest {
    private static boolean enabled(int langId) {
        return Arrays.stream(Settings.getLangsList()).anyMatch(id -> id == langId);
    }

    // J7: a pack added or removed (LanguageListener) updates the list.
    @Test
    public void packAddedOrRemovedUpdatesTheLanguageList() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        assertFalse(LanguageManage.isLangInstallFromId(65536));
        assertFalse(enabled(65536));

        ImeHost.installPack("pinyin");
        assertTrue(LanguageManage.isLangInstallFromId(65536));
        assertTrue(LanguageManage.getAllInstallLangIdForVector().contains(65536));
        assertTrue(enabled(65536));

        ImeHost.removePack("pinyin");
        assertFalse(LanguageManage.isLangInstallFromId(65536));
        assertFalse(LanguageManage.getAllInstallLangIdForVector().contains(65536));
        assertFalse(enabled(65536));
        host.finish();
    }
}
