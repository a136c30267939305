package com.huawei.inputmethod.hwpal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Checkable;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of a run for the app's screens, as the system and a finger do it: starts an
 * Activity of the app, touches what it shows (a text, a list row, a seek bar's place), starts the
 * app's Activities that a screen starts, delivers Back, and reads the texts shown on the screen and
 * its open dialog. Nothing of the app's own joining is done here.
 */
public class ScreenHost {
    private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<ActivityController<? extends Activity>>();
    /** Intents the screens started that no Activity of the app answers. */
    public final List<Intent> notStarted = new ArrayList<Intent>();

    public static ScreenHost start(Class<? extends Activity> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static ScreenHost start(Intent intent) {
        ImeHost.startServices();
        // What was started before (the IME's first-use help) is not this screen's to follow.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        ScreenHost host = new ScreenHost();
        host.open(intent);
        return host;
    }

    private void open(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            notStarted.add(intent);
            return;
        }
        // FLAG_ACTIVITY_CLEAR_TOP: an earlier screen of that class and those above it go first.
        for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < mScreens.size(); i++) {
            if (mScreens.get(i).get().getClass() == type) {
                while (mScreens.size() > i) {
                    close();
                }
            }
        }
        if (!mScreens.isEmpty()) {
            top().pause();
        }
        mScreens.add(Robolectric.buildActivity(type, intent).setup());
        if (mScreens.size() > 1) {
            mScreens.get(mScreens.size() - 2).stop();
        }
        ImeHost.idle(100);
    }

    private ActivityController<? extends Activity> top() {
        return mScreens.get(mScreens.size() - 1);
    }

    public Activity activity() {
        return top().get();
    }

    /**
     * One touch: "back" presses Back, "reopen" leaves the screen and opens it again, "seek:N"
     * slides the seek bar shown to step N, "row:N" touches the Nth row of the list shown, any
     * other text touches the view showing that text. Then a screen that finished goes (the first
     * one stays shown), and the Activities of the app that the screen started are started. A
     * touch that opens a progress dialog waits while it works.
     */
    public void touch(String what) {
        if (what.equals("back")) {
            back();
        } else if (what.equals("reopen")) {
            Intent intent = activity().getIntent();
            close();
            open(intent);
        } else if (what.startsWith("seek:")) {
            seek(Integer.parseInt(what.substring(5)));
        } else if (what.startsWith("row:")) {
            AbsListView list = ImeHost.find(window(), AbsListView.class);
            tap(row(list, Integer.parseInt(what.substring(4)) - 1));
        } else {
            tap(view(what));
        }
        settle(300);
        waitWhileBusy();
        while (mScreens.size() > 1 && activity().isFinishing()) {
            close();
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                open(next);
            } else {
                notStarted.add(next);
            }
        }
    }

    /**
     * Time passes while the open dialog shows its progress bar (the app works in a thread of its
     * own), as a user waits, at most ten seconds.
     */
    private void waitWhileBusy() {
        for (int i = 0; i < 200; i++) {
            View dialog = dialogWindow();
            View progress = dialog != null ? dialog.findViewById(android.R.id.progress) : null;
            if (progress == null || !progress.isShown()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            settle(50);
        }
    }

    /** What the open dialogs showed, each change in turn (the last one is shown now). */
    public final List<List<String>> dialogsShown = new ArrayList<List<String>>();

    /** The app's main thread works for this time, one task after another; each new dialog text is noted. */
    private void settle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        while (!looper.isIdle() || (!looper.getNextScheduledTaskTime().isZero()
                && looper.getNextScheduledTaskTime().toMillis() <= end)) {
            looper.runOneTask();
            List<String> shown = dialogTexts();
            if (!shown.isEmpty() && (dialogsShown.isEmpty() || !shown.equals(dialogsShown.get(dialogsShown.size() - 1)))) {
                dialogsShown.add(shown);
            }
        }
        ImeHost.idle(Math.max(0, end - SystemClock.uptimeMillis()));
    }

    /** Back goes to the open dialog, else to the screen. */
    private void back() {
        View dialog = dialogWindow();
        if (dialog != null) {
            long now = SystemClock.uptimeMillis();
            dialog.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            dialog.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else {
            activity().onBackPressed();
        }
    }

    /** The screen on top goes (paused, stopped, destroyed); the one under it comes back. */
    private void close() {
        top().pause().stop().destroy();
        mScreens.remove(mScreens.size() - 1);
        if (!mScreens.isEmpty()) {
            top().restart().resume();
        }
        ImeHost.idle(100);
    }

    /** The user leaves the app: every screen goes. */
    public void finish() {
        while (!mScreens.isEmpty()) {
            close();
        }
    }

    /** The decor of the open dialog on top of the screen (a window with the screen's token), or null. */
    private View dialogWindow() {
        View decor = activity().getWindow().getDecorView();
        List<View> roots = ImeHost.windowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root != decor && root.isShown() && ((WindowManager.LayoutParams) root.getLayoutParams()).token
                    == activity().getWindow().getAttributes().token) {
                return root;
            }
        }
        return null;
    }

    /** Where a finger lands: the open dialog, else the screen. */
    private View window() {
        View dialog = dialogWindow();
        return dialog != null ? dialog : activity().getWindow().getDecorView();
    }

    /** The view shown with this text; a list is scrolled to the row that shows it. */
    private View view(String text) {
        View found = findText(window(), text);
        for (View v = found; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) v.getParent();
                return findText(row(list, list.getPositionForView(v)), text);
            }
        }
        if (found != null) {
            return found;
        }
        for (AbsListView list : lists(window(), new ArrayList<AbsListView>())) {
            Adapter adapter = list.getAdapter();
            for (int pos = 0; adapter != null && pos < adapter.getCount(); pos++) {
                if (findText(adapter.getView(pos, null, list), text) != null) {
                    return findText(row(list, pos), text);
                }
            }
        }
        throw new IllegalArgumentException("not shown: " + text);
    }

    /** The row of the list at this position, scrolled into view. */
    private static View row(AbsListView list, int pos) {
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        if (row == null || row.getTop() < 0 || row.getBottom() > list.getHeight()) {
            list.setSelection(pos);
            ImeHost.idle(100);
            row = list.getChildAt(pos - list.getFirstVisiblePosition());
        }
        return row;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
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

    private static List<AbsListView> lists(View view, List<AbsListView> out) {
        if (view instanceof AbsListView && view.isShown()) {
            out.add((AbsListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** A finger down at the view's centre and up again, on the window that shows it. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        slide(view.getRootView(), at[0] + view.getWidth() / 2, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /** The seek bar shown, slid from its thumb's place to step N of its scale. */
    private void seek(int step) {
        SeekBar bar = ImeHost.find(window(), SeekBar.class);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        int left = at[0] + bar.getPaddingLeft();
        slide(bar.getRootView(), left + width * bar.getProgress() / bar.getMax(), left + width * step / bar.getMax(),
                at[1] + bar.getHeight() / 2);
    }

    private static void slide(View root, int fromX, int toX, int y) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        ImeHost.idle(30);
        if (fromX != toX) {
            for (int i = 1; i <= 4; i++) {
                root.dispatchTouchEvent(MotionEvent.obtain(down, down + 30 + 10 * i, MotionEvent.ACTION_MOVE,
                        fromX + (toX - fromX) * i / 4, y, 0));
            }
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The texts the screen shows, every row of its lists included ("[x]" a checked box or row). */
    public List<String> texts() {
        return texts(activity().getWindow().getDecorView(), new ArrayList<String>());
    }

    /** The texts the open dialog shows, empty without one. */
    public List<String> dialogTexts() {
        View dialog = dialogWindow();
        return dialog == null ? new ArrayList<String>() : texts(dialog, new ArrayList<String>());
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            Adapter adapter = list.getAdapter();
            for (int pos = 0; adapter != null && pos < adapter.getCount(); pos++) {
                View row = list.getChildAt(pos - list.getFirstVisiblePosition());
                boolean choice = list.getChoiceMode() != AbsListView.CHOICE_MODE_NONE;
                if (row == null) {
                    row = adapter.getView(pos, null, list);
                    if (choice && row instanceof Checkable) {
                        ((Checkable) row).setChecked(list.isItemChecked(pos));
                    }
                }
                List<String> cells = texts(row, new ArrayList<String>());
                if (choice && !(row instanceof Checkable)) {
                    cells.add(list.isItemChecked(pos) ? "[x]" : "[ ]");
                }
                out.add(String.join(" ", cells));
            }
            return out;
        }
        if (view instanceof Checkable) {
            String mark = ((Checkable) view).isChecked() ? "[x]" : "[ ]";
            boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
            out.add(text ? ((TextView) view).getText() + " " + mark : mark);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /** A picture of the screen with its open dialog in the middle. */
    public void writePng(File file) throws IOException {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View dialog = dialogWindow();
        if (dialog != null) {
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
