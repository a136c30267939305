package com.huawei.inputmethod.hwpal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Handler;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSession;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.android.providers.contacts.ContactsProvider;
import com.huawei.inputmethod.hwpal.zialphabetic.ZIAlphabeticEngineService;
import com.huawei.vassistant.ModelService;
import com.huawei.ziri.VAssistantServiceManager;

import update.UpdateServer;

/**
 * The host's part of a run, as the system does it for an input method: a focused text field in
 * an app, the IME service created, bound to the field and asked to show itself; touches land on
 * the keyboard where a finger would press a key. Nothing of the app's own joining is done here.
 */
public class ImeHost {
    public final Activity activity;
    public final EditText field;
    public final PinyinIME ime;
    private final InputMethod mInputMethod;
    private final ServiceController<PinyinIME> mController;

    /** The stand-in language packs' APKs, built by stubs/build-packs.sh. */
    private static final File PACKS = new File("target/packs");

    /** The application whose own services are registered for binding. */
    private static Application sServicesApp;

    private ImeHost(int inputType, int imeOptions) throws Exception {
        // The window manager places each window by its gravity at the size it asks for (the IME's
        // at the bottom of the screen), as on a device, rather than all at the screen's corner.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        startServices();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        activity.setContentView(field);
        field.requestFocus();

        mController = Robolectric.buildService(PinyinIME.class).create();
        ime = mController.get();
        mInputMethod = (InputMethod) ime.onCreateInputMethodInterface();
        // The system gives the IME window its token; here it is set on the window directly.
        Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(ime.getWindow(), new Binder());
        attachSystem();
        startInput();
    }

    /**
     * The system's side of the IME's requests: a request to hide itself (Back) is answered by
     * hiding the soft input, as the input method manager does, and the window goes when the IME
     * says it is no longer visible.
     */
    private void attachSystem() throws Exception {
        Field field = InputMethodService.class.getDeclaredField("mPrivOps");
        field.setAccessible(true);
        Object privOps = field.get(ime);
        Class<?> ops = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
        Object system = Proxy.newProxyInstance(ops.getClassLoader(), new Class<?>[] {ops}, (proxy, method, args) -> {
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof CompletableFuture) {
                    ((CompletableFuture<Object>) arg).complete(null);
                }
            }
            if (method.getName().equals("hideMySoftInput")) {
                new Handler(Looper.getMainLooper()).post(() -> mInputMethod.hideSoftInput(0, null));
            } else if (method.getName().equals("applyImeVisibilityAsync") && !((Boolean) args[1])) {
                // The window manager hides the IME's window.
                new Handler(Looper.getMainLooper()).post(() -> ime.getWindow().hide());
            }
            return method.getName().equals("asBinder") ? new Binder() : null;
        });
        privOps.getClass().getMethod("set", ops).invoke(privOps, system);
    }

    /**
     * The IME's process ends: the service is destroyed, as when the system unbinds it, and the
     * app's singletons go with the process (the next run is a new process).
     */
    public void finish() {
        mController.destroy();
        endProcess();
    }

    /** The app's singletons go with its process (the next run is a new process). */
    public static void endProcess() {
        try {
            setStatic(Settings.class, "mInstance", null);
            setStatic(Settings.class, "mRefCount", 0);
            setStatic(InputModeSwitcher.class, "mInstance", null);
            setStatic(LanguageManage.class, "mIsInit", false);
            Field symbolWindow = SymbolWindow.class.getDeclaredField("mInstance");
            symbolWindow.setAccessible(true);
            if (symbolWindow.get(null) != null) {
                ((SymbolWindow) symbolWindow.get(null)).dismiss();
            }
            symbolWindow.set(null, null);
            setStatic(SymbolWindow.class, "mPinyinIME", null);
            setStatic(FloatingCandidateWindow.class, "mInstance", null);
            USBKeyboardManager.setTone('\0');
            setStatic(VAssistantServiceManager.class, "sInstance", null);
            ModelService.silence();
            LanguageManage.mLangUpdatelist.clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static ImeHost start(int inputType) throws Exception {
        return start(inputType, EditorInfo.IME_NULL);
    }

    public static ImeHost start(int inputType, int imeOptions) throws Exception {
        return new ImeHost(inputType, imeOptions);
    }

    /**
     * The system's part of binding the app's own services, which the app binds by explicit
     * intents: a bindService for one of them connects to what its onBind returns, the service
     * being created when it is first bound (BIND_AUTO_CREATE), here when the connection asks the
     * binder for its interface. Registered once per application, before the IME starts.
     * HandWritingService loads the recognizer from the app's files folder by its device path:
     * that path leads to the files folder here, as on a device. The device around the app is set
     * up with them.
     */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (sServicesApp == app) {
            return;
        }
        sServicesApp = app;
        startService(app, BaiduEngineService.class);
        startService(app, ZIAlphabeticEngineService.class);
        startService(app, HandWritingService.class);
        startDevice();
    }

    /**
     * The device's path of the app's files folder leads to this run's files folder. Runs that
     * write by hand share that path: one at a time.
     */
    private static void linkDeviceFiles(Application app) {
        try {
            Path files = Paths.get("/data/data/" + app.getPackageName() + "/files");
            Files.createDirectories(files.getParent());
            Files.deleteIfExists(files);
            Files.createSymbolicLink(files, app.getFilesDir().toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in update server's cell files (stubs/update). */
    private static final File UPDATES = new File("stubs/update");

    /**
     * The device around the app: its external storage mounted with room, the phone's contacts
     * (stubs/java, the names ContactsProvider.setNames gives) and the network, where the update
     * server stand-in (stubs/java) answers as the JVM's HTTP proxy.
     */
    private static void startDevice() {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 65536, 32768, 32768);
        ContactsProvider contacts = Robolectric.buildContentProvider(ContactsProvider.class)
                .create(ContactsContract.AUTHORITY).get();
        ShadowContentResolver.registerProviderInternal(ContactsProvider.SIM_AUTHORITY, contacts);
        startUpdateServer(UPDATES);
    }

    /** The update server serves the cell files of dir; the JVM reaches it as its HTTP proxy. */
    public static void startUpdateServer(File dir) {
        try {
            System.setProperty("http.proxyPort", String.valueOf(UpdateServer.start(dir)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    private static void startService(Application app, final Class<? extends Service> type) {
        final Intent intent = new Intent(app, type);
        Binder binder = new Binder() {
            private IBinder mService;

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                if (mService == null) {
                    if (type == HandWritingService.class) {
                        linkDeviceFiles(app);
                    }
                    mService = Robolectric.buildService(type, intent).create().get().onBind(intent);
                }
                return mService.queryLocalInterface(descriptor);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), binder);
    }

    /**
     * Installs the stand-in pack NAME (target/packs/NAME.apk) as the system installs an app and
     * sends the system's PACKAGE_ADDED broadcast for it. Before start: the pack is there when the
     * IME starts; while the IME runs: a pack added. Returns the pack's package name.
     */
    public static String installPack(String name) {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(PACKS, name + ".apk").getAbsoluteFile();
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        if (info == null) {
            throw new IllegalArgumentException("no pack " + apk);
        }
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        if (info.packageName.equals(VOICE_ASSISTANT)) {
            startModelService(app);
        }
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, info.packageName);
        return info.packageName;
    }

    /** The voice assistant's package (stubs/packs/vassistant). */
    public static final String VOICE_ASSISTANT = "com.huawei.vassistant";

    /**
     * The voice assistant's model service (stubs/java), which its app declares for an action and
     * the IME binds by that action alone: the system would create it and resolve the action to it.
     */
    private static void startModelService(Application app) {
        Intent intent = new Intent(ModelService.ACTION);
        IBinder binder = Robolectric.buildService(ModelService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(VOICE_ASSISTANT, ModelService.class.getName()), binder);
    }

    /** Removes an installed pack as the system uninstalls an app, with PACKAGE_REMOVED. */
    public static void removePack(String name) {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(PACKS, name + ".apk").getAbsoluteFile();
        String pkg = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName;
        shadowOf(app.getPackageManager()).removePackage(pkg);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
    }

    /**
     * The system's package broadcast. Robolectric registers the manifest's receivers with their
     * actions only, so an intent with data misses them: the receivers the manifest declares for it
     * are created and called here, as the system does, after the app's registered ones had it.
     */
    private static void packageBroadcast(String action, String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                        .getDeclaredConstructor().newInstance();
                receiver.onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The field gets the focus: the IME starts input on it and shows its window. */
    public void startInput() {
        EditorInfo info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        mInputMethod.bindInput(new InputBinding(ic, new Binder(), 1000, 1));
        mInputMethod.startInput(ic, info);
        mInputMethod.showSoftInput(0, null);
        idle(100);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public View window() {
        return ime.getWindow().getWindow().getDecorView();
    }

    public SkbContainer keyboard() {
        return find(window(), SkbContainer.class);
    }

    public SoftKeyboardView keyboardView() {
        ViewFlipper flipper = (ViewFlipper) keyboard().findViewById(R.id.alpha_floatable);
        return (SoftKeyboardView) flipper.getCurrentView();
    }

    public SoftKeyboard softKeyboard() {
        return keyboardView().getSoftKeyboard();
    }

    public String text() {
        return field.getText().toString();
    }

    /**
     * The candidates area that shows candidates now: the IME's, or the handwriting column of the
     * canvas window; the IME's when none does.
     */
    private CandidatesContainer candidatesArea() {
        for (View root : windowViews()) {
            CandidatesContainer container = find(root, CandidatesContainer.class);
            if (container != null && container.isShown() && container.mDecInfo != null
                    && !container.mDecInfo.isCandidatesListEmpty()) {
                return container;
            }
        }
        return find(window(), CandidatesContainer.class);
    }

    /** The candidates the candidates area shows now. */
    public List<String> candidates() {
        CandidatesContainer container = candidatesArea();
        List<String> result = new ArrayList<String>();
        if (container != null && container.isShown() && container.mDecInfo != null) {
            result.addAll(container.mDecInfo.mCandidatesList);
        }
        return result;
    }

    /** The key shown with this label; "space", "delete", "shift", "enter" name those keys. */
    public SoftKey key(String name) {
        SoftKeyboard skb = softKeyboard();
        for (int row = 0; row < skb.getRowNum(); row++) {
            for (int col = 0; col < skb.getKeyNum(row); col++) {
                SoftKey key = skb.getKey(row, col);
                if (name.equalsIgnoreCase(key.getKeyLabel()) || key.mKeyCode == namedCode(name)) {
                    return key;
                }
            }
        }
        throw new IllegalArgumentException("no key " + name + " on the keyboard shown");
    }

    private static int namedCode(String name) {
        switch (name) {
            case "space": return KeyEvent.KEYCODE_SPACE;
            case "delete": return KeyEvent.KEYCODE_DEL;
            case "enter": return KeyEvent.KEYCODE_ENTER;
            case "shift": return InputModeSwitcher.USERKEY_SHIFT;
            case "lang": return InputModeSwitcher.USERKEY_LANGUAGE;
            default:
                // The digit keys of the 9-key keyboards show their letters; the digit names them.
                return name.length() == 1 && Character.isDigit(name.charAt(0))
                        ? KeyEvent.KEYCODE_0 + name.charAt(0) - '0' : Integer.MIN_VALUE;
        }
    }

    /** A finger on the key's centre for the given time, then up. */
    public void press(String name, long holdMillis) {
        SoftKey key = key(name);
        int[] at = keyCentre(key);
        long down = SystemClock.uptimeMillis();
        dispatch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        idle(holdMillis);
        dispatch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
        idle(50);
    }

    public void touch(String name) {
        press(name, 30);
    }

    /** Touches the keys named, separated by spaces. */
    public void type(String names) {
        for (String name : names.split(" ")) {
            touch(name);
        }
    }

    public void longPress(String name) {
        press(name, 1200);
    }

    /** A finger held on a key until its popup opens, then released on the popup's key label. */
    public void longPressAndChoose(String name, String choice) {
        SoftKey key = key(name);
        int[] at = keyCentre(key);
        long down = SystemClock.uptimeMillis();
        dispatch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        idle(1200);
        dispatch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
        idle(50);
        SoftKeyboardView popup = popup();
        SoftKeyboard skb = popup.getSoftKeyboard();
        for (int col = 0; col < skb.getKeyNum(0); col++) {
            SoftKey k = skb.getKey(0, col);
            if (choice.equals(k.getKeyLabel())) {
                long t = SystemClock.uptimeMillis();
                int x = (k.mLeft + k.mRight) / 2;
                int y = (k.mTop + k.mBottom) / 2;
                popup.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                popup.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
                idle(50);
                return;
            }
        }
        throw new IllegalArgumentException("no " + choice + " in the popup of " + name);
    }

    /** The long-press mini keyboard shown, or null. */
    public static SoftKeyboardView popup() {
        SoftKeyboardView popup = null;
        for (View root : windowViews()) {
            View v = root.findViewById(R.id.softkeyboardview);
            if (v != null && v.isShown()) {
                popup = (SoftKeyboardView) v;
            }
        }
        return popup;
    }

    /** A finger down on the key, slid down by half a key, then up: the key's second character. */
    public void slideDown(String name) {
        SoftKey key = key(name);
        int[] at = keyCentre(key);
        int y = at[1] + key.height() / 2 + keyboard().getResources().getDimensionPixelSize(R.dimen.slide_distance_valve);
        long down = SystemClock.uptimeMillis();
        dispatch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        idle(30);
        dispatch(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_MOVE, at[0], y, 0));
        idle(30);
        dispatch(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, at[0], y, 0));
        idle(50);
    }

    /**
     * A finger on a candidate shown in the candidates area, or in the 9-key spellings over the
     * keyboard (spellings true).
     */
    public void touchCandidate(String text, boolean spellings) {
        CandidatesContainer container = spellings ? find(window(), PinyinCandidatesContainer.class)
                : candidatesArea();
        draw();
        ViewFlipper flipper = (ViewFlipper) container.mFlipper;
        CandidateView view = (CandidateView) flipper.getCurrentView();
        int start = view.mDecInfo.mPageStart.get(container.mCurrentPage);
        int index = view.mDecInfo.mCandidatesList.indexOf(text) - start;
        if (index < 0 || index >= view.mCandRects.size()) {
            throw new IllegalArgumentException("no candidate " + text + " on the page shown");
        }
        android.graphics.RectF rect = view.mCandRects.get(index);
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        container.getLocationInWindow(origin);
        float x = at[0] - origin[0] + rect.centerX();
        float y = at[1] - origin[1] + rect.centerY();
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        container.dispatchTouchEvent(event);
        idle(30);
        event = MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y, 0);
        container.dispatchTouchEvent(event);
        idle(50);
    }

    /**
     * A finger on the item of the symbol window that stands for this text (a symbol, or the text
     * of a smiley picture).
     */
    public void touchSymbol(String text) {
        GridView grid = symbolWindow();
        if (grid == null) {
            throw new IllegalStateException("no symbol window shown");
        }
        TextAdapter adapter = (TextAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
            if (text.equals(adapter.getItemText(i)) && cell != null) {
                int[] at = new int[2];
                int[] origin = new int[2];
                cell.getLocationInWindow(at);
                grid.getRootView().getLocationInWindow(origin);
                float x = at[0] - origin[0] + cell.getWidth() / 2f;
                float y = at[1] - origin[1] + cell.getHeight() / 2f;
                long down = SystemClock.uptimeMillis();
                grid.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                idle(30);
                grid.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y, 0));
                idle(200);
                return;
            }
        }
        throw new IllegalArgumentException("no " + text + " shown in the symbol window");
    }

    /** The grid of the symbol window while it is shown, else null. */
    public static GridView symbolWindow() {
        for (View root : windowViews()) {
            View grid = root.findViewById(R.id.myGrid);
            if (grid != null && grid.isShown()) {
                return (GridView) grid;
            }
        }
        return null;
    }

    /** The speech panel's title while the panel is shown, else null. */
    public String speechPanel() {
        SpeechContainer panel = find(window(), SpeechContainer.class);
        return panel != null && panel.isShown()
                ? ((TextView) panel.findViewById(R.id.speech_title)).getText().toString() : null;
    }

    /** The speech panel's button (Cancel while it listens, OK after an error). */
    public Button speechButton() {
        return (Button) find(window(), SpeechContainer.class).findViewById(R.id.speech_positive);
    }

    /** Time passes while the speech panel listens (its button offers Cancel), as a user waits. */
    public void waitWhileListening() {
        String cancel = ime.getString(R.string.speech_cancel);
        for (int i = 0; i < 100 && speechPanel() != null && cancel.contentEquals(speechButton().getText()); i++) {
            idle(50);
        }
    }

    /** The candidates the 9-key spellings column shows. */
    public List<String> spellings() {
        PinyinCandidatesContainer container = find(window(), PinyinCandidatesContainer.class);
        List<String> result = new ArrayList<String>();
        if (container != null && container.isShown() && container.mDecInfo != null) {
            result.addAll(container.mDecInfo.mCandidatesList);
        }
        return result;
    }

    /** A quick horizontal swipe across the keyboard, right to left when toLeft. */
    public void swipe(boolean toLeft) {
        SkbContainer skb = keyboard();
        int y = skb.getHeight() / 2;
        int from = toLeft ? skb.getWidth() * 4 / 5 : skb.getWidth() / 5;
        int to = toLeft ? skb.getWidth() / 5 : skb.getWidth() * 4 / 5;
        long down = SystemClock.uptimeMillis();
        dispatch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            dispatch(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        }
        dispatch(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, to, y, 0));
        // The flip animates; frames are drawn until it ends.
        for (int i = 0; i < 40; i++) {
            draw();
            idle(20);
        }
    }

    /** Back as the system delivers a key to the IME: through its input method session. */
    public void back() {
        InputMethodSession session = (InputMethodSession) ime.onCreateInputMethodSessionInterface();
        InputMethodSession.EventCallback done = (seq, handled) -> { };
        long now = SystemClock.uptimeMillis();
        session.dispatchKeyEvent(0, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0), done);
        session.dispatchKeyEvent(0, new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0), done);
        idle(50);
    }

    /** A hardware keyboard is attached (attachKeyboard); caps lock is on. */
    private boolean mKeyboardAttached;
    private boolean mCapsLock;

    /** The keys the IME left, which the system passed on to the app's window, by their names. */
    public final List<String> passedToApp = new ArrayList<String>();

    /**
     * A hardware keyboard is plugged in: the configuration says so (a QWERTY keyboard, not
     * hidden) and the system tells the IME of the new configuration; its keys take the screen
     * out of touch mode, as a device's do. The IME's window then has no keyboard to give it a
     * height, and Robolectric's window manager lays a window of no height out again and again:
     * from here a window takes the screen unless it asks for a size (popups do); deviceFrame
     * tells where a device places each.
     */
    public void attachKeyboard() {
        System.setProperty("robolectric.windowManager.useRequestedSize", "false");
        android.content.res.Configuration config = new android.content.res.Configuration(
                ime.getResources().getConfiguration());
        config.keyboard = android.content.res.Configuration.KEYBOARD_QWERTY;
        config.keyboardHidden = android.content.res.Configuration.KEYBOARDHIDDEN_NO;
        config.hardKeyboardHidden = android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO;
        ime.getResources().updateConfiguration(config, ime.getResources().getDisplayMetrics());
        ime.onConfigurationChanged(config);
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false);
        mKeyboardAttached = true;
        idle(100);
    }

    /**
     * Keys as a hardware keyboard sends them, by their KeyEvent names: "A", "SPACE", "CAPS_LOCK"
     * (it toggles caps lock), modifiers held by "+" ("SHIFT_LEFT+A", "ALT_LEFT+W"). Each press and
     * release goes through the IME's input method session, as the system delivers keys; what the
     * IME does not take goes on to the app's window. Then the field reports its cursor to the IME
     * if the IME asked for it, as the system passes that on.
     */
    public void hardKey(String keys) {
        InputMethodSession session = (InputMethodSession) ime.onCreateInputMethodSessionInterface();
        String[] names = keys.split("\\+");
        int meta = mCapsLock ? KeyEvent.META_CAPS_LOCK_ON : 0;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < names.length; i++) {
            int code = keyCode(names[i]);
            int held = i < names.length - 1 ? modifierMeta(code) : 0;
            meta |= held;
            hardKeyEvent(session, new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0, meta), names[i]);
        }
        for (int i = names.length - 1; i >= 0; i--) {
            int code = keyCode(names[i]);
            hardKeyEvent(session, new KeyEvent(down, down + 50, KeyEvent.ACTION_UP, code, 0, meta), names[i]);
            meta &= ~modifierMeta(code);
        }
        if (keyCode(names[names.length - 1]) == KeyEvent.KEYCODE_CAPS_LOCK) {
            mCapsLock = !mCapsLock;
        }
        idle(50);
        InputMethodManager imm = field.getContext().getSystemService(InputMethodManager.class);
        if (imm.isCursorAnchorInfoEnabled()) {
            session.updateCursorAnchorInfo(field.getCursorAnchorInfo(0, new CursorAnchorInfo.Builder(), new Matrix()));
            idle(50);
        }
    }

    /** The keys named, separated by spaces, one after another (hardKey). */
    public void hardKeys(String keys) {
        for (String key : keys.trim().split("\\s+")) {
            hardKey(key);
        }
    }

    private void hardKeyEvent(InputMethodSession session, KeyEvent event, String name) {
        session.dispatchKeyEvent(0, event, (seq, handled) -> {
            if (!handled) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    passedToApp.add(name);
                }
                activity.dispatchKeyEvent(event);
            }
        });
    }

    private static int keyCode(String name) {
        try {
            return KeyEvent.class.getField("KEYCODE_" + name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no key " + name);
        }
    }

    private static int modifierMeta(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_SHIFT_LEFT: return KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;
            case KeyEvent.KEYCODE_SHIFT_RIGHT: return KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_RIGHT_ON;
            case KeyEvent.KEYCODE_ALT_LEFT: return KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON;
            case KeyEvent.KEYCODE_ALT_RIGHT: return KeyEvent.META_ALT_ON | KeyEvent.META_ALT_RIGHT_ON;
            case KeyEvent.KEYCODE_CTRL_LEFT: return KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;
            case KeyEvent.KEYCODE_CTRL_RIGHT: return KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_RIGHT_ON;
            default: return 0;
        }
    }

    /** The list of the floating candidates window while it is shown, else null. */
    public static ListView floatingCandidates() {
        for (View root : windowViews()) {
            ListView list = find(root, VerticalCandidateView.class);
            if (list != null && list.isShown()) {
                return list;
            }
        }
        return null;
    }

    /** The candidates of a list, in order. */
    public static List<String> items(ListView list) {
        List<String> items = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    /** The field's cursor on the screen: its left, top and bottom. */
    public Rect cursorOnScreen() {
        int[] at = new int[2];
        field.getLocationOnScreen(at);
        android.text.Layout layout = field.getLayout();
        int line = layout.getLineForOffset(field.getSelectionStart());
        int x = at[0] + field.getTotalPaddingLeft() + (int) layout.getPrimaryHorizontal(field.getSelectionStart());
        int y = at[1] + field.getTotalPaddingTop();
        return new Rect(x, y + layout.getLineTop(line), x, y + layout.getLineBottom(line));
    }

    public boolean inputViewShown() {
        return ime.getWindow().isShowing() && keyboard() != null && keyboard().isShown();
    }

    private int[] keyCentre(SoftKey key) {
        int[] skv = new int[2];
        int[] container = new int[2];
        keyboardView().getLocationInWindow(skv);
        keyboard().getLocationInWindow(container);
        return new int[] {skv[0] - container[0] + (key.mLeft + key.mRight) / 2,
                skv[1] - container[1] + (key.mTop + key.mBottom) / 2};
    }

    private void dispatch(MotionEvent event) {
        keyboard().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the IME window once, as a frame would, at the clock's time (animations advance). */
    public Bitmap draw() {
        View root = window();
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            if (info != null) {
                Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                drawingTime.setLong(info, SystemClock.uptimeMillis());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The IME's window and the windows it places on the screen itself (the handwriting
        // canvas), each where it is; popups placed within the IME's window are left out.
        List<View> roots = new ArrayList<View>();
        roots.add(root);
        Rect bounds = screenFrame(root);
        for (View other : windowViews()) {
            if (other != root && other.isShown() && other.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) other.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0
                    && other != activity.getWindow().getDecorView()) {
                roots.add(other);
                bounds.union(screenFrame(other));
            }
        }
        if (mKeyboardAttached) {
            // A hardware keyboard types: the screen is pictured, the app's window under the
            // windows shown over it (the IME's, the floating candidates), each where a device
            // places it.
            roots.clear();
            bounds = deviceFrame(activity.getWindow().getDecorView());
            for (View view : windowViews()) {
                if (view.isShown()) {
                    roots.add(view);
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width()), Math.max(1, bounds.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View view : roots) {
            Rect frame = mKeyboardAttached ? deviceFrame(view) : screenFrame(view);
            canvas.save();
            canvas.translate(frame.left - bounds.left, frame.top - bounds.top);
            view.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * Where a device's window manager places a window (with a hardware keyboard Robolectric's
     * gives the screen to each window that asks for no size): at the size it asks for or
     * measures, by its gravity, on the screen, or, for a window attached to another and not laid
     * out in the screen (a popup), on that window.
     */
    public static Rect deviceFrame(View root) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
        Rect container = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        if (lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                && (lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) == 0) {
            for (View parent : windowViews()) {
                if (parent != root && parent.getWindowToken() == lp.token) {
                    container = deviceFrame(parent);
                }
            }
        }
        int width = lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? container.width() : root.getWidth();
        int height = lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? container.height() : root.getHeight();
        Rect frame = new Rect();
        android.view.Gravity.apply(lp.gravity, width, height, container, lp.x, lp.y, frame);
        return frame;
    }

    private static Rect screenFrame(View root) {
        int[] at = new int[2];
        root.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + root.getWidth(), at[1] + root.getHeight());
    }

    /**
     * A finger writes on the handwriting canvas shown: strokes "x,y-x,y-...;x,y-..." in the
     * canvas's coordinates, each moving through its points.
     */
    public void write(String strokes) {
        View root = null;
        HwCanvas canvas = null;
        for (View view : windowViews()) {
            HwCanvas found = find(view, HwCanvas.class);
            if (found != null && found.isShown()) {
                root = view;
                canvas = found;
            }
        }
        if (canvas == null) {
            throw new IllegalStateException("no handwriting canvas shown");
        }
        int[] at = new int[2];
        canvas.getLocationOnScreen(at);
        Rect frame = screenFrame(root);
        for (String stroke : strokes.split(";")) {
            long down = SystemClock.uptimeMillis();
            long time = down;
            int[] last = null;
            for (String point : stroke.trim().split("-")) {
                String[] xy = point.split(",");
                int x = at[0] + Integer.parseInt(xy[0].trim());
                int y = at[1] + Integer.parseInt(xy[1].trim());
                if (last == null) {
                    touchWindow(root, frame, MotionEvent.ACTION_DOWN, down, time, x, y);
                } else {
                    // The finger passes every few pixels between two points.
                    int steps = Math.max(1, Math.max(Math.abs(x - last[0]), Math.abs(y - last[1])) / 8);
                    for (int i = 1; i <= steps; i++) {
                        time += 10;
                        touchWindow(root, frame, MotionEvent.ACTION_MOVE, down, time,
                                last[0] + (x - last[0]) * i / steps, last[1] + (y - last[1]) * i / steps);
                    }
                }
                last = new int[] {x, y};
            }
            touchWindow(root, frame, MotionEvent.ACTION_UP, down, time + 10, last[0], last[1]);
        }
    }

    /** The time the canvas waits after the last stroke passes: it recognizes what was written. */
    public void awaitRecognition() throws InterruptedException {
        Thread.sleep(Settings.getCvsTimeout() + 300);
        idle(50);
    }

    /** A touch at a point of the screen, delivered to the window there in its coordinates. */
    private static void touchWindow(View root, Rect frame, int action, long down, long time, int x, int y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        event.offsetLocation(-frame.left, -frame.top);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    public void writePng(File file) throws IOException {
        Bitmap bitmap = draw();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The root views of every window shown (the IME's, its popups). */
    public static List<View> windowViews() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Method names = global.getClass().getMethod("getViewRootNames");
            List<View> views = new ArrayList<View>();
            for (String name : (String[]) names.invoke(global)) {
                Method root = global.getClass().getMethod("getRootView", String.class);
                views.add((View) root.invoke(global, name));
            }
            return views;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
