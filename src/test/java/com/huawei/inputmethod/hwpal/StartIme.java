package com.huawei.inputmethod.hwpal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the input method, or one of the app's screens, as the system
 * would, under Robolectric. Properties: start.field (text, number, phone, email, url),
 * start.keys (key labels separated by spaces; "long:x" holds a key, "long:x=y" holds it and picks
 * y in its popup, "swipe-left"/"swipe-right" swipe the keyboard, "back" presses Back,
 * "cand:x" touches the candidate x, "spelling:x" the 9-key spelling x),
 * start.activity (an Activity class of the app instead of the IME), start.png (the picture),
 * start.packs (stand-in language packs installed first, by name, separated by commas),
 * start.strokes (strokes written on the handwriting canvas, "x,y-x,y;x,y-x,y": points of a
 * stroke joined by "-", strokes by ";"; at the "write" of start.keys, else after the keys; the
 * ink is pictured before the canvas recognizes it, in start.png's name with "-ink").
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
        String activity = System.getProperty("start.activity", "");
        if (!activity.isEmpty()) {
            startActivity(activity, png);
            return;
        }
        ImeHost host = ImeHost.start(inputType(System.getProperty("start.field", "text")));
        String strokes = System.getProperty("start.strokes", "").trim();
        String keys = System.getProperty("start.keys", "").trim();
        if (!strokes.isEmpty() && !(" " + keys + " ").contains(" write ")) {
            keys += " write";
        }
        for (String key : keys.split("\\s+")) {
            if (key.isEmpty()) {
                continue;
            }
            if (key.equals("write")) {
                host.write(strokes);
                File ink = new File(png.getPath().replaceFirst("(\\.png)?$", "-ink.png"));
                host.writePng(ink);
                System.out.println("ink picture: " + ink.getAbsolutePath());
                host.awaitRecognition();
            } else if (key.equals("swipe-left") || key.equals("swipe-right")) {
                host.swipe(key.equals("swipe-left"));
            } else if (key.equals("back")) {
                host.back();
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
        }
        System.out.println("text: " + host.text());
        System.out.println("candidates: " + host.candidates());
        System.out.println("keyboard shown: " + host.inputViewShown());
        host.writePng(png);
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

    private static void startActivity(String name, File png) throws Exception {
        if (!name.contains(".")) {
            name = "com.huawei.inputmethod.hwpal." + name;
        }
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        ImeHost.startServices();
        Activity activity = Robolectric.buildActivity(type).setup().get();
        View root = activity.getWindow().getDecorView();
        ImeHost.idle(100);
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("texts: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
