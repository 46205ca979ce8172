// The run console (stand-in for the game's JS side and for the device's user): starts the app
// under Robolectric with the API, ad and mediation server stand-ins, then reads lines
// "<JSFunction method> [argument]" from standard input and calls the method as the game's JS
// would. After each line it runs the main looper until the app is quiet, printing what happened:
// the callbacks to the game (printed by the engine stand-in), toasts, dialogs, API and ad server
// requests and started intents. As on a device, screens of the app that are started open on top,
// a showing dialog takes the window focus from the top screen, screens that finish are paused,
// stopped and destroyed, an app package the app asks to install is installed and reported, and
// WeChat (WeChatStandIn) answers a sign-in request. "{api}" and "{ads}" in a line become the
// servers' addresses. Other lines: "screenshot <file.png>" (the top window: a dialog over the
// newest screen, or the screen), "quit". Videos play as the device would (15 s each).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import org.cocos2dx.javascript.bridge.JSFunction;
import org.cocos2dx.javascript.bridge.PluginActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class Console {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {
        private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        private final Set<View> surfaced = new HashSet<>();
        private final AtomicInteger calls = new AtomicInteger();
        private Application app;
        private ApiServer api;
        private AdServer ads;
        private int toasts;
        private int apiHits;
        private int adHits;
        private AlertDialog dialog;
        private Activity unfocused;

        @Test
        public void run() throws Exception {
            api = ApiServer.start();
            ads = AdServer.start();
            MediationServer mediation = MediationServer.start();
            System.setProperty("bpdzz.api.url", api.url());
            System.setProperty("bpdzz.h5.url", api.h5Url());
            System.setProperty("bpdzz.ads.url", ads.url());
            System.setProperty("bpdzz.mediation.url", mediation.configUrl());
            app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
            Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
            Cocos2dxJavascriptJavaBridge.hook = script -> calls.incrementAndGet();
            // The device's media player: every video lasts 15 s and shows its first frame at once.
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(15000, 0);
                info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                return info;
            });
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            screens.add(Robolectric.buildActivity(PluginActivity.class, launcher).setup());
            settle();
            System.out.println("ready: API server " + api.root() + ", ad server " + ads.url() + ", mediation server " + mediation.url());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim().replace("{api}", api.root()).replace("{ads}", ads.url());
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] parts = line.split("\\s+", 2);
                String argument = parts.length > 1 ? parts[1] : null;
                if (parts[0].equals("quit")) {
                    break;
                } else if (parts[0].equals("screenshot")) {
                    screenshot(new File(argument != null ? argument : "screenshot.png"));
                } else {
                    call(parts[0], argument);
                }
                settle();
            }
            api.stop();
            ads.stop();
            mediation.stop();
        }

        /** Calls JSFunction's static method; one that takes a string gets the argument, or "". */
        private void call(String name, String argument) {
            for (Method method : JSFunction.class.getMethods()) {
                if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() <= 1) {
                    try {
                        method.invoke(null, method.getParameterCount() == 0 ? new Object[0] : new Object[] {argument != null ? argument : ""});
                    } catch (InvocationTargetException e) {
                        System.out.println("threw: " + e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
            System.out.println("no such call: " + name);
        }

        /** Runs the main looper and its clock until nothing has happened for a second of wall time. */
        private void settle() throws InterruptedException {
            long quietSince = System.currentTimeMillis();
            int seen = calls.get();
            for (int round = 0; round < 600 && System.currentTimeMillis() - quietSince < 1000; round++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                    surface(window);
                }
                if (report() || calls.get() != seen) {
                    seen = calls.get();
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(20);
            }
        }

        /** Prints new toasts, dialogs and started intents, acting on the intents; true when there were any. */
        private boolean report() {
            boolean any = false;
            List<Toast> shown = shadowOf(app).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                Toast toast = shown.get(toasts);
                String text = toast.getView() != null ? texts(toast.getView()) : ReflectionHelpers.getField(shadowOf(toast), "text");
                System.out.println("toast: " + text);
                any = true;
            }
            List<String> hits = api.hits("");
            for (; apiHits < hits.size(); apiHits++) {
                System.out.println("API server: " + hits.get(apiHits));
                any = true;
            }
            List<String> adRequests = ads.hits("");
            for (; adHits < adRequests.size(); adHits++) {
                System.out.println("ad server: " + adRequests.get(adHits));
                any = true;
            }
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest != dialog) {
                dialog = latest;
                System.out.println("dialog: " + shadowOf(latest).getMessage());
                any = true;
            }
            List<Intent> started = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, intent);
            }
            for (Intent intent : started) {
                System.out.println("started: " + intent);
                open(intent);
                any = true;
            }
            for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> screen = it.next();
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                    it.remove();
                    System.out.println("closed: " + screen.get().getClass().getSimpleName());
                    any = true;
                }
            }
            // As on a device, a dialog that shows takes the window focus from the top screen.
            Dialog latestDialog = ShadowDialog.getLatestDialog();
            boolean showing = latestDialog != null && latestDialog.isShowing();
            ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
            if (showing && unfocused == null) {
                unfocused = top.get();
                top.windowFocusChanged(false);
            } else if (!showing && unfocused == top.get()) {
                unfocused = null;
                top.windowFocusChanged(true);
            }
            return any;
        }

        private void open(Intent intent) {
            if ("application/vnd.android.package-archive".equals(intent.getType())) {
                String name = intent.getData().getLastPathSegment().replaceFirst("\\.apk$", "");
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                shadowOf(app.getPackageManager()).installPackage(info);
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
                System.out.println("installed: " + name);
            } else if (WeChatStandIn.answer(app, intent)) {
                System.out.println("WeChat: the user agrees to sign in");
            } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    screens.add(Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true));
                } catch (ClassNotFoundException e) {
                    System.out.println("no such screen: " + intent.getComponent());
                }
            }
        }

        /** Gives each new video view its surface, as the device's compositor would. */
        private void surface(View view) {
            if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null && surfaced.add(view)) {
                ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                surface(((ViewGroup) view).getChildAt(i));
            }
        }

        private static String texts(View view) {
            if (view instanceof TextView) {
                return ((TextView) view).getText().toString();
            }
            StringBuilder joined = new StringBuilder();
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    String text = texts(((ViewGroup) view).getChildAt(i));
                    joined.append(joined.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
                }
            }
            return joined.toString();
        }

        /** Draws the top window: a dialog that is showing, else the newest screen that is still open. */
        private void screenshot(File file) throws Exception {
            Dialog shown = ShadowDialog.getLatestDialog();
            View root = (shown != null && shown.isShowing() ? shown.getWindow() : screens.get(screens.size() - 1).get().getWindow()).getDecorView();
            if (root.getWidth() == 0) {
                int width = app.getResources().getDisplayMetrics().widthPixels;
                int height = app.getResources().getDisplayMetrics().heightPixels;
                root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, width, height);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        }
    }
}
