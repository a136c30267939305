package com.huawei.inputmethod.hwpal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.android.providers.contacts.ContactsProvider;
import com.huawei.vassistant.ModelService;

import update.UpdateServer;

/**
 * The start command (README): runs the input method, or one of the app's screens, as the system
 * would, under Robolectric. Properties: start.field (text, number, phone, email, url),
 * start.keys (key labels separated by spaces; "long:x" holds a key, "long:x=y" holds it and picks
 * y in its popup, "swipe-left"/"swipe-right" swipe the keyboard, "back" presses Back,
 * "cand:x" touches the candidate x, "spelling:x" the 9-key spelling x, "install:p" and
 * "remove:p" install or remove the stand-in pack p while the IME runs),
 * start.activity (an Activity class of the app instead of the IME), start.png (the picture),
 * start.packs (stand-in language packs installed first, by name, separated by commas; vassistant
 * is the voice assistant), start.spoken (what the voice assistant hears, one text a dictation,
 * separated by "|"), "sym:x" in start.keys touches x in the symbol window,
 * start.touch (for a screen: what to touch one after another, separated by commas: a text shown,
 * "row:N", "seek:N", "back", "reopen"), start.extras (the intent's extras, key=value separated by
 * commas). With both start.activity and start.keys the screen runs first, then the IME starts in
 * the same process. Backup: start.backup / start.restore (a folder: the system's backup app copies
 * the backup provider's files into it, or gives them back from it); in start.keys "backup" and
 * "restore" place those steps. start.broadcast: an action another app broadcasts first; the app's
 * answers are printed. start.strokes (strokes written on the handwriting canvas, "x,y-x,y;x,y-x,y":
 * points of a stroke joined by "-", strokes by ";"; at the "write" of start.keys, else after the
 * keys; the ink is pictured before the canvas recognizes it, in start.png's name with "-ink").
 * start.contacts: the phone's contacts (names separated by commas, "sim:" before a name on the
 * SIM card); start.locale: the phone's language (e.g. zh-CN); start.server=stopped: the update
 * server is stopped once the screen shows.
 * start.hkeys: after start.keys a hardware keyboard is attached and these keys are sent as it
 * sends them (KeyEvent names without KEYCODE_, separated by spaces; "SHIFT_LEFT+A" holds the
 * modifier); the keys the IME leaves go on to the app, and the floating candidates are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartIme {
    @Test
    public void start() throws Exception {
        File png = new File(System.getProperty("start.png", "target/start.png"));
        for (String pack : System.getProperty("start.packs", "").split(",")) {
            if (!pack.trim().isEmpty()) {
                ImeHost.installPack(pack.trim());
            }
        }
        for (String spoken : System.getProperty("start.spoken", "").split("\\|")) {
            ModelService.say(spoken);
        }
        ContactsProvider.setNames(System.getProperty("start.contacts", "").split(","));
        String locale = System.getProperty("start.locale", "");
        if (!locale.isEmpty()) {
            Locale phone = Locale.forLanguageTag(locale);
            Locale.setDefault(phone);
            RuntimeEnvironment.setQualifiers("+" + phone.getLanguage()
                    + (phone.getCountry().isEmpty() ? "" : "-r" + phone.getCountry()));
        }
        String activity = System.getProperty("start.activity", "");
        String broadcast = System.getProperty("start.broadcast", "");
        if (!broadcast.isEmpty()) {
            broadcast(broadcast);
            if (activity.isEmpty() && System.getProperty("start.keys") == null) {
                return;
            }
        }
        if (!activity.isEmpty()) {
            boolean ime = System.getProperty("start.keys") != null;
            ScreenHost screen = startActivity(activity,
                    ime ? new File(png.getPath().replaceFirst("\\.png$", "") + "-screen.png") : png);
            if (!ime) {
                return;
            }
            screen.finish();
        }
        ImeHost host = ImeHost.start(inputType(System.getProperty("start.field", "text")));
        String strokes = System.getProperty("start.strokes", "").trim();
        String keys = System.getProperty("start.keys", "").trim();
        if (!strokes.isEmpty() && !(" " + keys + " ").contains(" write ")) {
            keys += " write";
        }
        // A backup or restore asked for runs where start.keys names it, else after the keys.
        for (String step : new String[] {"backup", "restore"}) {
            if (!System.getProperty("start." + step, "").isEmpty() && !(" " + keys + " ").contains(" " + step + " ")) {
                keys += " " + step;
            }
        }
        for (String key : keys.trim().split("\\s+")) {
            if (key.isEmpty()) {
                continue;
            }
            if (key.equals("write")) {
                host.write(strokes);
                File ink = new File(png.getPath().replaceFirst("(\\.png)?$", "-ink.png"));
                host.writePng(ink);
                System.out.println("ink picture: " + ink.getAbsolutePath());
                host.awaitRecognition();
            } else if (key.equals("backup")) {
                backup(new File(System.getProperty("start.backup")));
            } else if (key.equals("restore")) {
                restore(new File(System.getProperty("start.restore")));
            } else if (key.equals("swipe-left") || key.equals("swipe-right")) {
                host.swipe(key.equals("swipe-left"));
            } else if (key.equals("back")) {
                host.back();
            } else if (key.startsWith("sym:")) {
                host.touchSymbol(key.substring(4));
            } else if (key.startsWith("install:")) {
                ImeHost.installPack(key.substring(8));
            } else if (key.startsWith("remove:")) {
                ImeHost.removePack(key.substring(7));
            } else if (key.startsWith("cand:") || key.startsWith("spelling:")) {
                host.touchCandidate(key.substring(key.indexOf(':') + 1), key.startsWith("spelling:"));
            } else if (key.startsWith("long:") && key.contains("=")) {
                String[] pair = key.substring(5).split("=", 2);
                host.longPressAndChoose(pair[0], pair[1]);
            } else if (key.startsWith("long:")) {
                host.longPress(key.substring(5));
            } else {
                host.touch(key);
            }
            host.waitWhileListening();
        }
        String hkeys = System.getProperty("start.hkeys", "").trim();
        if (!hkeys.isEmpty()) {
            host.attachKeyboard();
            host.hardKeys(hkeys);
        }
        System.out.println("text: " + host.text());
        System.out.println("candidates: " + host.candidates());
        if (!hkeys.isEmpty()) {
            System.out.println("keys passed on to the app: " + host.passedToApp
                    + (host.activity.isFinishing() ? " (the app's activity finishes)" : ""));
            ListView floating = ImeHost.floatingCandidates();
            if (floating != null) {
                Rect at = ImeHost.deviceFrame(floating.getRootView());
                Rect cursor = host.cursorOnScreen();
                System.out.println("floating candidates: " + ImeHost.items(floating) + ", rows "
                        + floating.getFirstVisiblePosition() + "-" + floating.getLastVisiblePosition()
                        + " shown, selected " + floating.getSelectedItemPosition() + ", window at (" + at.left + ","
                        + at.top + ") " + at.width() + "x" + at.height() + ", the cursor at ("
                        + cursor.left + "," + cursor.top + "-" + cursor.bottom + ")");
            } else {
                System.out.println("floating candidates: not shown");
            }
        }
        System.out.println("keyboard shown: " + host.inputViewShown());
        if (host.inputViewShown()) {
            System.out.println("keyboard height: " + host.keyboard().getHeight());
        }
        SoftKeyboardView popup = ImeHost.popup();
        if (popup != null) {
            List<String> labels = new ArrayList<String>();
            for (int col = 0; col < popup.getSoftKeyboard().getKeyNum(0); col++) {
                labels.add(popup.getSoftKeyboard().getKey(0, col).getKeyLabel());
            }
            System.out.println("popup: " + labels);
        }
        int lang = host.ime.getInputModeSwitcher().getInputLang();
        System.out.println("language: " + LanguageManage.getAllLanguage()[lang >> 16].langLabel);
        String panel = host.speechPanel();
        System.out.println("speech panel: " + (panel != null ? panel : "not shown"));
        GridView symbols = ImeHost.symbolWindow();
        System.out.println("symbol window shown: " + (symbols != null));
        if (symbols != null) {
            // The symbol window lies over the IME's: the picture is of it.
            Bitmap bitmap = Bitmap.createBitmap(symbols.getRootView().getWidth(), symbols.getRootView().getHeight(),
                    Bitmap.Config.ARGB_8888);
            symbols.getRootView().draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else {
            host.writePng(png);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /** Another app's broadcast of that action; the app's broadcasts in answer are printed. */
    private static void broadcast(String action) {
        Application app = RuntimeEnvironment.getApplication();
        int sent = shadowOf(app).getBroadcastIntents().size() + 1;
        app.sendBroadcast(new Intent(action));
        ImeHost.idle(100);
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        for (Intent answer : all.subList(sent, all.size())) {
            StringBuilder extras = new StringBuilder();
            Bundle bundle = answer.getExtras() == null ? new Bundle() : answer.getExtras();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                extras.append(' ').append(key).append('=')
                        .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
            System.out.println("answered: " + answer.getAction() + extras);
        }
    }

    /** The system's backup app: the provider's files listed and copied into dir. */
    private static void backup(File dir) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String listed : BackupApp.backup(dir)) {
            String name = listed.substring(0, listed.indexOf(' '));
            File own = new File(app.getFilesDir(), name);
            own = own.exists() ? own : app.getSharedPreferencesPath(name);
            boolean equal = Arrays.equals(Files.readAllBytes(own.toPath()),
                    Files.readAllBytes(new File(dir, name).toPath()));
            System.out.println("backup: " + listed + " bytes, copy " + (equal ? "equals " : "differs from ")
                    + app.getDataDir().toPath().relativize(own.toPath()));
        }
    }

    /** The system's backup app: the files of dir given back; the provider's refusal is printed. */
    private static void restore(File dir) throws Exception {
        try {
            System.out.println("restore: " + BackupApp.restore(dir) + " files given back from " + dir);
        } catch (RuntimeException e) {
            System.out.println("restore refused: " + e);
        }
    }

    private static int inputType(String field) {
        switch (field) {
            case "number": return InputType.TYPE_CLASS_NUMBER;
            case "phone": return InputType.TYPE_CLASS_PHONE;
            case "email": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "url": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            default: return InputType.TYPE_CLASS_TEXT;
        }
    }

    private static ScreenHost startActivity(String name, File png) throws Exception {
        if (!name.startsWith("com.huawei.inputmethod.hwpal.")) {
            name = "com.huawei.inputmethod.hwpal." + name;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name).asSubclass(Activity.class));
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                String value = pair[1].trim();
                if (value.matches("-?\\d+")) {
                    intent.putExtra(pair[0].trim(), Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(pair[0].trim(), Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(pair[0].trim(), value);
                }
            }
        }
        ScreenHost screen = ScreenHost.start(intent);
        if ("stopped".equals(System.getProperty("start.server"))) {
            UpdateServer.stop();
        }
        for (String touch : System.getProperty("start.touch", "").split(",")) {
            if (touch.trim().isEmpty()) {
                continue;
            }
            try {
                screen.touch(touch.trim());
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
        System.out.println("screen: " + screen.activity().getLocalClassName());
        System.out.println("texts: " + screen.texts());
        ViewPager pager = ImeHost.find(screen.activity().getWindow().getDecorView(), ViewPager.class);
        if (pager != null) {
            System.out.println("page: " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        }
        for (int i = 0; i < screen.dialogsShown.size() - 1; i++) {
            System.out.println("dialog showed: " + screen.dialogsShown.get(i));
        }
        if (!screen.dialogTexts().isEmpty()) {
            System.out.println("dialog: " + screen.dialogTexts());
        }
        for (Intent next : screen.notStarted) {
            System.out.println("not started (nothing answers it here): " + next);
        }
        screen.writePng(png);
        System.out.println("picture: " + png.getAbsolutePath());
        return screen;
    }
}
