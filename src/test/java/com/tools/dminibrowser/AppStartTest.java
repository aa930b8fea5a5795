/*
 * Finds the launch intent through the package manager and builds whatever activity it names, so
 * the test follows the manifest instead of naming a screen. Between steps, the base class's idle
 * and frames move the main looper forward so posted work and the drawer animation run.
 */
package com.tools.dminibrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start, as Android does it: the manifest's Application, then its launcher activity.
 * Also the README's start command: it prints the texts on the screen and writes
 * target/vpn-screen.png and target/vpn-drawer.png.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void startsOnTheVpnScreenAndItsDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DMiniBrowserApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws at once if the manifest's launcher entry is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idle(100);
        View screen = activity.getWindow().getDecorView();
        List<String> texts = texts(screen);
        System.out.println("VPN screen: " + texts);
        // Exactly one visible text is expected before the drawer opens, so any new visible label
        // on this screen breaks this check.
        assertEquals(Arrays.asList("Connect"), texts);
        png(screen, "target/vpn-screen.png");

        activity.findViewById(R.id.iv_back).performClick();
        // The drawer slides only while frames are drawn, so idling alone would leave it closed and
        // its entries hidden.
        frames(screen, 1000);
        texts = texts(screen);
        System.out.println("VPN screen, drawer open: " + texts);
        assertTrue(texts.containsAll(Arrays.asList("VIP", "Become VIP", "Privacy policy", "Terms of service")));
        png(screen, "target/vpn-drawer.png");
    }

    private static void png(View view, String path) throws Exception {
        // Takes the view's laid-out size, so layout must have happened; a zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
