package com.huawei.inputmethod.hwpal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the input method, or one of the app's screens, as the system
 * would, under Robolectric. Properties: start.field (text, number, phone, email, url),
 * start.keys (key labels separated by spaces; "long:x" holds a key, "long:x=y" holds it and picks
 * y in its popup, "swipe-left"/"swipe-right" swipe the keyboard, "back" presses Back,
 * "cand:x" touches the candidate x, "spelling:x" the 9-key spelling x),
 * start.activity (an Activity class of the app instead of the IME), start.png (the picture),
 * start.packs (stand-in language packs installed first, by name, separated by commas).
 * Backup: start.backup / start.restore (a folder: the system's backup app copies the backup
 * provider's files into it, or gives them back from it); in start.keys "backup" and "restore"
 * place those steps, "prediction:on" / "prediction:off" set Prediction as the Settings screen
 * stores it. Screens: start.extras (the intent's extras, key=value separated by commas),
 * start.touch (texts to touch one after another, separated by commas; "back" presses Back).
 * start.broadcast: an action another app broadcasts first; the app's answers are printed.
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
        String broadcast = System.getProperty("start.broadcast", "");
        if (!broadcast.isEmpty()) {
            broadcast(broadcast);
            if (activity.isEmpty() && System.getProperty("start.keys", "").trim().isEmpty()) {
                return;
            }
        }
        if (!activity.isEmpty()) {
            startActivity(activity, png);
            return;
        }
        ImeHost host = ImeHost.start(inputType(System.getProperty("start.field", "text")));
        String keys = System.getProperty("start.keys", "").trim();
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
            if (key.equals("backup")) {
                backup(new File(System.getProperty("start.backup")));
            } else if (key.equals("restore")) {
                restore(new File(System.getProperty("start.restore")));
            } else if (key.startsWith("prediction:")) {
                // The Settings screen's "Prediction" box, changed and left (SettingsActivity.onPause).
                Settings.setPrediction(key.endsWith(":on"));
                Settings.writeBack();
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

    private static void startActivity(String name, File png) throws Exception {
        if (!name.startsWith("com.huawei.inputmethod.hwpal.")) {
            name = "com.huawei.inputmethod.hwpal." + name;
        }
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        ImeHost.startServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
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
        List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
        screens.add(Robolectric.buildActivity(type, intent).setup());
        ImeHost.idle(100);
        for (String touch : System.getProperty("start.touch", "").split(",")) {
            if (touch.trim().isEmpty()) {
                continue;
            }
            View top = screens.get(screens.size() - 1).get().getWindow().getDecorView();
            if (touch.trim().equals("back")) {
                long now = SystemClock.uptimeMillis();
                top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                top.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            } else {
                touchText(top, touch.trim());
            }
            ImeHost.idle(500);
            follow(screens);
            System.out.println("touch " + touch.trim() + ": " + (screens.isEmpty() ? "no screen of the app left"
                    : "shows " + screens.get(screens.size() - 1).get().getLocalClassName()));
        }
        if (screens.isEmpty()) {
            return;
        }
        Activity activity = screens.get(screens.size() - 1).get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("texts: " + texts);
        ViewPager pager = ImeHost.find(root, ViewPager.class);
        if (pager != null) {
            System.out.println("page: " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /** A finger down and up on the middle of the shown text. */
    private static void touchText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new IllegalArgumentException("no text " + text + " on the screen");
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ImeHost.idle(50);
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The system's part after a touch (the top screen is resumed, those below it stopped): an
     * Activity that a screen started is started when it resolves (FLAG_ACTIVITY_CLEAR_TOP first
     * closes an earlier one of its class and those above it), else it is printed; the screens
     * that finished are closed, and the one below comes back.
     */
    private static void follow(List<ActivityController<? extends Activity>> screens) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(next, 0);
            if (resolved == null) {
                System.out.println("started, but nothing answers it: " + next);
                continue;
            }
            int from = screens.size();
            for (int i = 0; (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < screens.size(); i++) {
                if (from == screens.size() && screens.get(i).get().getClass().getName().equals(resolved.activityInfo.name)) {
                    from = i;
                }
            }
            if (from == screens.size() && from > 0) {
                screens.get(from - 1).pause().stop();
            }
            for (boolean resumed = true; screens.size() > from; resumed = false) {
                close(screens.remove(screens.size() - 1), resumed);
            }
            Class<? extends Activity> type = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(type, next).setup());
        }
        ActivityController<? extends Activity> top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> gone = screens.remove(i);
                close(gone, gone == top);
            }
        }
        if (!screens.isEmpty() && screens.get(screens.size() - 1) != top) {
            screens.get(screens.size() - 1).restart().resume();
        }
        ImeHost.idle(100);
    }

    private static void close(ActivityController<? extends Activity> screen, boolean resumed) {
        if (resumed) {
            screen.pause().stop();
        }
        screen.destroy();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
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
