/*
 * Adds and removes language packs under Robolectric and checks what LanguageManage and Settings
 * report afterwards. Packs come from ImeHost helpers, except the Taiwan handwriting package, which
 * is built here as a shadow package manager entry followed by a direct LanguageListener broadcast.
 * A third test runs a settings screen's lifecycle and checks that Settings stays neither among
 * LanguageManage's update listeners nor among the locale-change receivers.
 */
package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.InputType;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageListenerTest {
    /**
     * Runs after every test, pass or fail, because these tests add and remove packs and listeners
     * that the next test would otherwise start with.
     */
    @After
    public void processEnds() {
        ImeHost.endProcess();
    }

    /**
     * Reads the enabled list from Settings separately from LanguageManage's installed state, so
     * the asserts cover both places a pack must show up.
     */
    private static boolean enabled(int langId) {
        return Arrays.stream(Settings.getLangsList()).anyMatch(id -> id == langId);
    }

    // J7: a pack added or removed (LanguageListener) updates the list.
    @Test
    public void packAddedOrRemovedUpdatesTheLanguageList() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // Before the pinyin pack arrives, id 65536 is neither installed nor enabled; the asserts
        // after the install tie that id to this pack.
        assertFalse(LanguageManage.isLangInstallFromId(65536));
        assertFalse(enabled(65536));

        ImeHost.installPack("pinyin");
        assertTrue(LanguageManage.isLangInstallFromId(65536));
        assertTrue(LanguageManage.getAllInstallLangIdForVector().contains(65536));
        assertTrue(enabled(65536));

        // Removal must undo all three views: the installed check, the installed id vector and the
        // enabled list.
        ImeHost.removePack("pinyin");
        assertFalse(LanguageManage.isLangInstallFromId(65536));
        assertFalse(LanguageManage.getAllInstallLangIdForVector().contains(65536));
        assertFalse(enabled(65536));
        host.finish();
    }

    /** The Taiwan handwriting package, as the system installs or removes it: the handwriting pack's files. */
    private static void taiwanHandwriting(String action) {
        Application app = RuntimeEnvironment.getApplication();
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            String apk = new File("target/packs/handwriting.apk").getAbsolutePath();
            PackageInfo info = new PackageInfo();
            info.packageName = LanguageManage.LANG_HWTW_NAME;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.sourceDir = apk;
            info.applicationInfo.publicSourceDir = apk;
            // The package manager entry changes before the broadcast in both branches, so the
            // listener sees a system state that matches the action.
            shadowOf(app.getPackageManager()).installPackage(info);
        } else {
            shadowOf(app.getPackageManager()).removePackage(LanguageManage.LANG_HWTW_NAME);
        }
        // Calls the receiver directly with a package: URI naming the Taiwan package, in place of a
        // system broadcast.
        new LanguageListener().onReceive(app, new Intent(action, Uri.parse("package:" + LanguageManage.LANG_HWTW_NAME)));
    }

    // Of two handwriting packages, removing one leaves handwriting listed with the other one's
    // name and dictionary.
    @Test
    public void handwritingStaysWhileOneOfItsPackagesRemains() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        File dictionary = new File(RuntimeEnvironment.getApplication().getFilesDir(), "HW_L.ldb");
        ImeHost.installPack("handwriting");
        // Adding and then removing the Taiwan package while the plain pack stays must keep the
        // plain label and the shared HW_L.ldb dictionary.
        taiwanHandwriting(Intent.ACTION_PACKAGE_ADDED);
        taiwanHandwriting(Intent.ACTION_PACKAGE_REMOVED);
        assertTrue(LanguageManage.getAllInstallLangLablesForVector().contains("Handwriting"));
        assertTrue(dictionary.exists());

        // Reverse case: with only the Taiwan package left, id 131072 stays installed but is listed
        // under the Taiwan label, and the dictionary is kept.
        taiwanHandwriting(Intent.ACTION_PACKAGE_ADDED);
        ImeHost.removePack("handwriting");
        assertTrue(LanguageManage.isLangInstallFromId(131072));
        assertTrue(LanguageManage.getAllInstallLangLablesForVector().contains("Handwriting (Traditional, Taiwan)"));
        assertFalse(LanguageManage.getAllInstallLangLablesForVector().contains("Handwriting"));
        assertTrue(dictionary.exists());
        host.finish();
    }

    // Settings, released by its last user (a settings screen opened and closed alone), hears no
    // language change and no locale change.
    @Test
    public void releasedSettingsListenNoMore() {
        // Setup followed by destroy runs the screen's whole lifecycle, so its use of Settings is
        // both taken and released.
        Robolectric.buildActivity(HwPenColorSetting.class).setup().destroy();
        assertFalse(LanguageManage.mLangUpdatelist.stream().anyMatch(listener -> listener instanceof Settings));
        // Counts registered locale-change receivers whose class is nested in Settings; zero means
        // none was left behind.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(Intent.ACTION_LOCALE_CHANGED)).stream()
                .filter(receiver -> receiver.getClass().getEnclosingClass() == Settings.class).count());
    }
}
