/*
 * Base class for the app's Robolectric tests, run with native graphics so views really draw into
 * bitmaps. It gives subclasses helpers to advance the main looper, drive frames, collect visible
 * texts, and read or write private static fields by class name. The @After hook uses the
 * reflective setters to reset singletons, cached maps and flags after every test.
 */
package com.tools.dminibrowser;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.AdAppHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric keeps the app's static fields from one test to the next; each test leaves them as a
 * fresh process has them, so the next app start begins clean.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    /**
     * Classes are named as strings and reached only through reflection. If a listed class or field
     * no longer exists, every test fails here after its own body has run.
     */
    @After
    public void resetProcessState() throws Exception {
        set("app.core.PrefsStore", "instance", null);
        set("app.core.PrefsStore", "sharedPreferences", null);
        set("app.core.VpnManager", "app", null);
        set("app.core.RemoteConfig", "instance", null);
        set("com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance", null);
        ((Map<?, ?>) get("com.google.firebase.remoteconfig.FirebaseRemoteConfig", "serverValues")).clear();
        set("com.github.shadowsocks.bg.BaseService", "state", com.github.shadowsocks.bg.BaseService.State.Idle);
        ((List<?>) get("com.github.shadowsocks.bg.BaseService", "callbacks")).clear();
        ((Map<?, ?>) get("com.tools.dminibrowser.ui.activity.vpn.VPNActivity", "nodeLatencies")).clear();
        set("com.tools.dminibrowser.ui.activity.vpn.VPNActivity", "lastSpeedTestMillis", 0L);
        set("com.tools.dminibrowser.ui.activity.vpn.VPNActivity", "previousConnectedMillis", 0L);
        set("com.tools.dminibrowser.ui.activity.vpn.VPNActivity", "autoConnectOnResume", false);
        set("butterknife.internal.DebouncingOnClickListener", "enabled", true);
        // customCtrlValues is an instance field of the singleton, so the static get helper cannot
        // reach it. The instance comes from getInstance with a null argument.
        Field values = AdAppHelper.class.getDeclaredField("customCtrlValues");
        values.setAccessible(true);
        ((Map<?, ?>) values.get(AdAppHelper.getInstance(null))).clear();
    }

    protected static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time, advancing the looper's
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets time pass while the screen is drawn at 60 frames a second, as a display would, so that
     * animations driven by drawing (the drawer's slide) run.
     */
    protected static void frames(View screen, long millis) {
        // Draws into an off-screen bitmap of the screen's size, so the view must already be laid
        // out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps of 16 ms come close to 60 frames a second. For 1000 ms, t runs 0, 16, … 992, which
        // makes 63 draws.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            screen.draw(canvas);
        }
    }

    /**
     * The texts a person sees: every shown TextView (buttons too) with some text, in tree order.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also requires every ancestor to be visible, so texts inside hidden containers
        // are skipped, and so are empty TextViews.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first: a view's own text comes before those of its children, in child-index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static Object get(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver means only static fields can be read.
        return field.get(null);
    }

    protected static void set(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        // The value is stored as given, so a primitive field needs a boxed value of its exact
        // type, such as 0L for the long fields.
        field.set(null, value);
    }
}
