package com.fenvabex.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvabex.fm.app.PermissionCheckActivity;
import com.unity3d.player.UnityPlayer;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.security.auth.x500.X500Principal;

import wj.utils.PrivacyPageActivity;

/**
 * Stand-in for the game engine (Unity) and for the device around the game, used by the tests and the start command.
 * start() starts the program as Android does once the manifest's application exists: the launch gate, then every
 * activity the app starts inside itself (with the lifecycle a device gives them); activities started outside the app
 * (browser, store, installer, share, camera) are only recorded. The engine hears every message the Java side sends
 * through UnityPlayer.UnitySendMessage, and calls the Java side by class and method name, as Unity's AndroidJavaClass
 * and the JNI do. main() is the start command: the stand-in server, the program, then one call per line of standard
 * input (see README), printing each answer and each message to the engine when it is sent.
 */
public final class Engine {

    /** Every message sent to the engine, "gameObject method message", oldest first. */
    public static final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /** Activities started outside the app, oldest first. */
    public static final List<Intent> outside = new ArrayList<>();

    private static final List<ActivityController<?>> stack = new ArrayList<>();
    private static volatile boolean echo;
    private static Intent forResult;
    private static Activity forResultStarter;
    private static ShadowActivity.PermissionsRequest answered;
    /** The surface views and texture views the display has given a surface. */
    private static final Set<View> surfaced = Collections.newSetFromMap(new WeakHashMap<>());
    private static StandInServer server;

    /** Creates the manifest's providers, launches the gate as the launcher does, follows the app for a second; returns the top activity. */
    public static Activity start(Class<? extends Activity> gate) throws Exception {
        heard.clear();
        outside.clear();
        stack.clear();
        UnityPlayer.receiver = (object, method, message) -> {
            heard.add(object + " " + method + " " + message);
            if (echo) System.out.println("engine <- " + object + " " + method + " " + message);
        };
        GameTestService.install();
        sign();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0)); // any video plays, 5 s
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY); // the gallery
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows today
        for (ProviderInfo p : app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        stack.add(Robolectric.buildActivity(gate, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
        settle();
        waitFor(1000); // up for a second
        return top();
    }

    /** Installs the game signed, as every app on a device is: a certificate of its own, made here (never the maker's). */
    @SuppressWarnings("deprecation")
    private static void sign() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair key = generator.generateKeyPair();
        X509V1CertificateGenerator certificate = new X509V1CertificateGenerator();
        X500Principal name = new X500Principal("CN=" + app().getPackageName());
        certificate.setSerialNumber(BigInteger.ONE);
        certificate.setIssuerDN(name);
        certificate.setSubjectDN(name);
        certificate.setNotBefore(new Date());
        certificate.setNotAfter(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
        certificate.setPublicKey(key.getPublic());
        certificate.setSignatureAlgorithm("SHA256withRSA");
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature(certificate.generate(key.getPrivate()).getEncoded())};
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper until idle a few times, giving background work (threads, local HTTP) time to post back. */
    public static void settle() throws Exception {
        for (int i = 0; i < 6; i++) {
            shadowOf(getMainLooper()).idle();
            follow();
            Thread.sleep(10);
        }
    }

    /** Lets that much (fake) time pass on the main looper. */
    public static void waitFor(long ms) throws Exception {
        for (long t = 0; t < ms; t += 1000) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, ms - t)));
            Thread.sleep(10);
            follow();
        }
        settle();
    }

    /** Calls a static method by name, as the engine does (e.g. "wj.utils.WJUtils", "cpp_actionvoid", 3, "t|m"). */
    public static Object call(String className, String method, Object... args) throws Exception {
        for (Method m : Class.forName(className).getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                Object answer = m.invoke(null, args);
                settle();
                return answer;
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activities the app started inside itself, records the others; finished activities go away. */
    private static void follow() throws Exception {
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) started.add(0, i);
        boolean newest = true;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app()).getNextStartedActivityForResult()) != null; ) {
            if (r.requestCode >= 0 && newest) {
                forResult = r.intent;
                forResultStarter = top();
                newest = false;
            }
        }
        for (Intent intent : started) {
            ComponentName c = intent.getComponent();
            ResolveInfo r = c == null ? app().getPackageManager().resolveActivity(intent, 0) : null;
            if (r != null) c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            if (c == null || !c.getPackageName().equals(app().getPackageName())) {
                outside.add(intent);
                continue;
            }
            ActivityController<?> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) below.pause();
            stack.add(Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent).setup());
            if (below != null) below.stop();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i).close();
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
        }
        for (View w : windows()) surface(w);
    }

    /** Gives each visible SurfaceView and TextureView its surface once, as the display does. */
    private static void surface(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof SurfaceView && surfaced.add(v)) {
            for (SurfaceHolder.Callback c : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(((SurfaceView) v).getHolder());
            }
        }
        TextureView.SurfaceTextureListener listener = v instanceof TextureView ? ((TextureView) v).getSurfaceTextureListener() : null;
        if (listener != null && surfaced.add(v)) listener.onSurfaceTextureAvailable(new SurfaceTexture(0), v.getWidth(), v.getHeight());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) surface(((ViewGroup) v).getChildAt(i));
    }

    private static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(0, d);
        return shown; // latest first
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = null;
        if (v.getId() > 0) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (id != null || !text.isEmpty() || v.getTag() instanceof String || !v.getClass().getName().matches("(com\\.)?android.*")) {
            System.out.println("  " + v.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (v.getTag() instanceof String ? " tag=" + v.getTag() : "") + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    private static View find(View v, String textOrId) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && textOrId.equals(((TextView) v).getText().toString())) return v;
        if (textOrId.equals(v.getClass().getSimpleName())) return v;
        try {
            if (v.getId() > 0 && textOrId.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
        } catch (Exception ignored) {
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), textOrId);
            if (found != null) return found;
        }
        return null;
    }

    /** The windows on screen: the dialogs, latest first, then the top activity's. */
    private static List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (Dialog d : dialogs()) windows.add(d.getWindow().getDecorView());
        if (top() != null) windows.add(top().getWindow().getDecorView());
        return windows;
    }

    /**
     * Taps the visible view with that text, id name or class name, in the latest dialog first, then the top activity:
     * the nearest clickable view at or above it gets the click, unless it is disabled.
     */
    public static void click(String textOrId) throws Exception {
        for (View w : windows()) {
            View v = find(w, textOrId);
            if (v != null) {
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                if (v.isClickable() && v.isEnabled()) v.performClick();
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no visible view \"" + textOrId + "\"");
    }

    /** Types into the focused text field of the latest dialog or the top activity, key by key as a keyboard does. */
    private static void type(String text) throws Exception {
        for (char c : text.toCharArray()) {
            View field = null;
            for (View w : windows()) {
                View focus = w.findFocus();
                if (field == null && focus != null && focus.onCheckIsTextEditor()) field = focus;
            }
            if (field == null) throw new IllegalStateException("no focused text field");
            field.onCreateInputConnection(new EditorInfo()).commitText(String.valueOf(c), 1);
            settle();
        }
    }

    private static int[] setPermissions(String[] names, boolean grant) {
        if (grant) shadowOf(app()).grantPermissions(names);
        else shadowOf(app()).denyPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        return results;
    }

    /**
     * Answers the pending permission page: the "install from this source" setting, a fragment's runtime permission
     * request (both answered as activity results), or else the runtime request of the top-most activity that has one.
     */
    private static void answerPermissions(boolean grant) throws Exception {
        String action = forResult == null ? null : forResult.getAction();
        if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(action)) {
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(grant);
            answer(grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            return;
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action)) {
            String[] names = forResult.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            answer(Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, setPermissions(names, grant)));
            return;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
            if (p == null || p == answered) continue;
            answered = p;
            a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, setPermissions(p.requestedPermissions, grant));
            settle();
            return;
        }
        throw new IllegalStateException("no pending permission request");
    }

    /** Returns the result of the last activity started for a result to the activity that started it. */
    private static void answer(int resultCode, Intent data) throws Exception {
        if (forResult == null) throw new IllegalStateException("no activity started for a result");
        Intent request = forResult;
        forResult = null;
        shadowOf(forResultStarter).receiveResult(request, resultCode, data);
        settle();
    }

    /** One console line (see README); answers are printed. */
    public static void command(String line) throws Exception {
        settle(); // the device catches up with what happened since the last command
        String[] w = line.split(" ", 4);
        String rest2 = w.length > 2 ? line.split(" ", 3)[2] : null;
        switch (w[0]) {
            case "void":
                call("wj.utils.WJUtils", "cpp_actionvoid", Integer.parseInt(w[1]), rest2);
                break;
            case "callback":
                call("wj.utils.WJUtils", "cpp_actionvoid_callback", Integer.parseInt(w[1]), Integer.parseInt(w[2]), w.length > 3 ? w[3] : null);
                break;
            case "ret":
                System.out.println("= " + call("wj.utils.WJUtils", "cpp_action_retstring", Integer.parseInt(w[1]), rest2));
                break;
            case "channel":
                System.out.println("= " + call("com.fenvabex.jni.ChannelUtils", "android_call_action_return_string", Integer.parseInt(w[1]), rest2));
                break;
            case "ad":
                call("com.fenvabex.jni.AdUtils", "android_call_action_void", Integer.parseInt(w[1]), rest2);
                break;
            case "screen":
                System.out.println("activity " + (top() == null ? "-" : top().getClass().getName()));
                if (top() != null) print(top().getWindow().getDecorView());
                for (Dialog d : dialogs()) {
                    System.out.println("dialog " + d.getClass().getName());
                    print(d.getWindow().getDecorView());
                }
                Toast toast = ShadowToast.getLatestToast();
                if (toast != null) System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
                break;
            case "click":
                click(line.substring(6));
                break;
            case "type":
                type(line.substring(5));
                break;
            case "back":
                if (!dialogs().isEmpty()) dialogs().get(0).onBackPressed();
                else if (top() != null) top().onBackPressed();
                settle();
                break;
            case "pause":
                stack.get(stack.size() - 1).pause().stop();
                settle();
                break;
            case "resume":
                stack.get(stack.size() - 1).restart().resume();
                settle();
                break;
            case "wait":
                waitFor(Long.parseLong(w[1]));
                break;
            case "grant":
            case "deny":
                answerPermissions(w[0].equals("grant"));
                break;
            case "result":
                Intent data = w.length > 2 ? new Intent().setData(Uri.parse(w[2])) : null;
                Uri output = forResult == null ? null : forResult.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output != null && data != null) { // a camera app: the picture goes to EXTRA_OUTPUT
                    try (InputStream in = new FileInputStream(data.getData().getPath());
                         OutputStream out = app().getContentResolver().openOutputStream(output)) {
                        in.transferTo(out);
                    }
                    data = null;
                }
                answer(w[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                break;
            case "requests":
                for (StandInServer.Received r : server.received()) System.out.println(r);
                break;
            case "intents":
                for (Intent i : outside) {
                    Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
                    System.out.println("intent " + i.toUri(0) + (inner == null ? "" : " -> " + inner.toUri(0)));
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    /** The start command: [permission] picks PermissionCheckActivity as the gate instead of PrivacyPageActivity. */
    public static void main(String[] args) {
        System.setProperty("engine.gate", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Console.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Run by main under Robolectric: the program, then the engine's calls from standard input until its end. */
    @RunWith(RobolectricTestRunner.class)
    @Config(instrumentedPackages = {"com.fenvabex.utils", "wj.utils"}) // their clock (45 s, 90 s rules) is the looper's
    public static class Console {
        @Test
        public void run() throws Exception {
            server = StandInServer.start();
            System.out.println("server " + server.url("/"));
            echo = true;
            boolean permission = System.getProperty("engine.gate").startsWith("perm");
            start(permission ? PermissionCheckActivity.class : PrivacyPageActivity.class);
            System.out.println("activity " + (top() == null ? "-" : top().getClass().getName()));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) continue;
                if (System.console() == null) System.out.println("> " + line.trim());
                try {
                    command(line.trim());
                } catch (Throwable e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    System.out.println("! " + cause);
                }
            }
            echo = false;
            server.stop();
        }
    }
}
