package com.huawei.inputmethod.hwpal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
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
 * "cand:x" touches the candidate x, "spelling:x" the 9-key spelling x),
 * start.activity (an Activity class of the app instead of the IME), start.png (the picture),
 * start.packs (stand-in language packs installed first, by name, separated by commas; vassistant
 * is the voice assistant), start.spoken (what the voice assistant hears, one text a dictation,
 * separated by "|"), "sym:x" in start.keys touches x in the symbol window,
 * start.touch (for a screen: what to touch one after another, separated by commas: a text shown,
 * "row:N", "seek:N", "back", "reopen"). With both start.activity and start.keys the screen runs
 * first, then the IME starts in the same process. start.contacts: the phone's contacts (names
 * separated by commas, "sim:" before a name on the SIM card); start.locale: the phone's language
 * (e.g. zh-CN); start.server=stopped: the update server is stopped once the screen shows.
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
        for (String key : System.getProperty("start.keys", "").trim().split("\\s+")) {
            if (key.isEmpty()) {
                continue;
            }
            if (key.equals("swipe-left") || key.equals("swipe-right")) {
                host.swipe(key.equals("swipe-left"));
            } else if (key.equals("back")) {
                host.back();
            } else if (key.startsWith("sym:")) {
                host.touchSymbol(key.substring(4));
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
        System.out.println("text: " + host.text());
        System.out.println("candidates: " + host.candidates());
        System.out.println("keyboard shown: " + host.inputViewShown());
        if (host.inputViewShown()) {
            System.out.println("keyboard height: " + host.keyboard().getHeight());
        }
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
        if (!name.contains(".")) {
            name = "com.huawei.inputmethod.hwpal." + name;
        }
        ScreenHost screen = ScreenHost.start(Class.forName(name).asSubclass(Activity.class));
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
        System.out.println("texts: " + screen.texts());
        for (int i = 0; i < screen.dialogsShown.size() - 1; i++) {
            System.out.println("dialog showed: " + screen.dialogsShown.get(i));
        }
        if (!screen.dialogTexts().isEmpty()) {
            System.out.println("dialog: " + screen.dialogTexts());
        }
        for (Intent intent : screen.notStarted) {
            System.out.println("not started (nothing answers it here): " + intent);
        }
        screen.writePng(png);
        System.out.println("picture: " + png.getAbsolutePath());
        return screen;
    }
}
