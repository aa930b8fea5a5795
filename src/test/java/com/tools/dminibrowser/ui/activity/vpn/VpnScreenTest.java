/*
 * Drives VPNActivity through Robolectric against a BaseService that reports each state change at
 * once, and checks the profile the screen builds, its button text, status colour, server rows and
 * timer. Server lists reach the app in one of two ways: cached through AppPrefs.setVpnList, or
 * fetched. For a fetch, serveConfig starts a local HttpServer and swaps the shared
 * HttpRequestBuilder.client for one that sends every request there; stopServer puts a plain client
 * back after each test. The server thread shares served, requests and answerGate with the test, so
 * a test can change the answer, count answers and hold one back.
 */
package com.tools.dminibrowser.ui.activity.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.tools.dminibrowser.AppTestBase;
import com.tools.dminibrowser.DMiniBrowserApp;
import com.tools.dminibrowser.R;
import com.tools.dminibrowser.privacy.PolicyWebActivity;
import com.tools.dminibrowser.ui.activity.subscription.PaymentPlan2Activity;

import app.core.AppPrefs;
import app.core.HttpRequestBuilder;
import app.core.PrefsStore;
import app.core.ProfileStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;

public class VpnScreenTest extends AppTestBase {
    static final String SERVERS = "{\"servers\":["
            + server("US", "Region", "127.0.0.11", "8381", "pass-one") + ","
            + server("UK", "Region", "127.0.0.12", "8382", "pass-two") + ","
            + server("JP", "Harbor", "127.0.0.13", "8383", "pass-three") + "]}";
    /**
     * The expected node names in list order, numbering each region_name's servers from 1: the two
     * Region servers become Region #1 and Region #2, and the single Harbor server becomes Harbor
     * #1.
     */
    static final List<String> NODE_NAMES = Arrays.asList("Region #1", "Region #2", "Harbor #1");

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Volatile because the server thread reads it on every request, while a test may switch it to
     * another body between starts.
     */
    private volatile String served;
    /**
     * Counted only after an answer has been written and closed, so a rise means a whole body went
     * out.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * A zero count lets every request through; a test sets a count of 1 to hold answers until it
     * counts down.
     */
    private volatile CountDownLatch answerGate = new CountDownLatch(0);

    /**
     * Writes every value as a JSON string, the port included, and always gives the method as
     * aes-256-cfb.
     */
    static String server(String country, String region, String ip, String port, String password) {
        return "{\"country_code\":\"" + country + "\",\"region_name\":\"" + region + "\",\"ip\":\"" + ip
                + "\",\"auth_shadowsocks\":{\"password\":\"" + password + "\",\"server_port\":\"" + port
                + "\",\"method\":\"aes-256-cfb\"}}";
    }

    /**
     * The list's own format: "hexCiphertext:hexIv", AES/CBC/PKCS5 under the given key.
     */
    static String encrypted(String json, String key) throws Exception {
        byte[] iv = new byte[16];
        // Each call draws a fresh random IV, so encrypting the same JSON twice gives different
        // text; tests therefore compare a stored list with the exact string they made.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // key.getBytes() uses the default charset; both ASCII keys in this class give 32 bytes,
        // which makes an AES-256 key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv));
        // The ciphertext comes first and the IV second, joined by a single colon.
        return hex(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))) + ":" + hex(iv);
    }

    public static String encryptedServers() throws Exception {
        return encrypted(SERVERS);
    }

    static String encrypted(String json) throws Exception {
        // Every list in these tests uses this key, except one bad list in aBadListChangesNothing.
        return encrypted(json, "CONFIG_DECRYPTION_KEY_PLACEHOLDR");
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Gives two lowercase digits per byte; Formatter treats a negative byte as unsigned,
            // so (byte) -1 gives ff rather than -1.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Sends the app's requests to a server on this machine that answers with what `served` holds.
     */
    private void serveConfig(String body) throws Exception {
        served = body;
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Holds this request on the server thread until a test counts the gate down; with
                // the default zero count it returns at once.
                answerGate.await();
            } catch (InterruptedException e) {
                // Wrapped in IOException because that is the only checked exception the handler
                // may throw.
                throw new java.io.IOException(e);
            }
            // Read on each request, so whatever a test has put in served by then is what the next
            // fetch gets.
            byte[] bytes = served.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            requests.incrementAndGet();
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
        // The interceptor rewrites every URL the app asks for to this server's /config, whatever
        // its host or path; the client is static, so stopServer must restore a plain one.
        HttpRequestBuilder.client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(url).build())).build();
    }

    @Before
    public void vpnPermissionGranted() {
        // A null prepare result means the VPN permission is already held, so Connect starts the
        // service with no permission screen; connectAnswering overrides this.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            // stop(0) closes the server at once, without waiting for exchanges in progress.
            server.stop(0);
        }
        HttpRequestBuilder.client = new OkHttpClient();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, running idle(10) and a 10 ms sleep each round, then asserts, so
        // a condition that is never met fails the test instead of hanging it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private VPNActivity start() {
        // setup() takes the activity through create, start and resume.
        VPNActivity activity = Robolectric.buildActivity(VPNActivity.class).setup().get();
        frames(activity.getWindow().getDecorView(), 100);
        return activity;
    }

    private static void click(VPNActivity activity, View view) {
        view.performClick();
        frames(activity.getWindow().getDecorView(), 1500);
    }

    private static Profile onlyProfile() {
        List<Profile> profiles = ProfileStore.getAllProfiles();
        // A connect must leave exactly one stored profile; the helper fails the test otherwise.
        assertEquals(1, profiles.size());
        return profiles.get(0);
    }

    /**
     * The region names in the list, the checked one marked with a star.
     */
    private static List<String> rows(VPNActivity activity) {
        List<String> rows = new java.util.ArrayList<>();
        // Row 0 is the Select fastest server entry, so node i is child i + 1.
        for (int i = 0; i < activity.rcServerList.getChildCount(); i++) {
            View row = activity.rcServerList.getChildAt(i);
            android.widget.ImageView signal = row.findViewById(R.id.iv_signal);
            // A row counts as checked only when its signal image was made from ic_check; a null
            // drawable counts as unchecked.
            boolean checked = signal.getDrawable() != null
                    && shadowOf(signal.getDrawable()).getCreatedFromResId() == R.drawable.ic_check;
            rows.add(((TextView) row.findViewById(R.id.tv_region_name)).getText() + (checked ? "*" : ""));
        }
        return rows;
    }

    private static int statusColour(VPNActivity activity) {
        // Throws if the status image has no filter or a filter of another kind, so every caller
        // also checks that a colour filter was set.
        return ((PorterDuffColorFilter) activity.vpnStatus.getColorFilter()).getColor();
    }

    /**
     * Connecting asks for the VPN permission first; the answer comes back as the request's result.
     */
    private static void connectAnswering(VPNActivity activity, int answer) {
        // A non-null prepare result makes the activity open the permission screen for a result,
        // which must use request code 10000.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        activity.btnConnect.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, request.requestCode);
        // Sends the answer, RESULT_OK or RESULT_CANCELED, back to the activity as if the
        // permission screen had closed.
        shadowOf(activity).receiveResult(request.intent, answer, null);
        frames(activity.getWindow().getDecorView(), 1500);
    }

    @Test
    public void connectsToACachedNodeThenDisconnects() throws Exception {
        AppPrefs.setVpnList(app, encrypted(SERVERS));
        VPNActivity activity = start();

        connectAnswering(activity, android.app.Activity.RESULT_OK);
        Profile profile = onlyProfile();
        int index = NODE_NAMES.indexOf(profile.getName());
        assertTrue(profile.getName(), index >= 0);
        assertEquals("127.0.0.1" + (index + 1), profile.getHost());
        assertEquals(8381 + index, profile.getRemotePort());
        assertEquals(Arrays.asList("pass-one", "pass-two", "pass-three").get(index), profile.getPassword());
        assertEquals("aes-256-cfb", profile.getMethod());
        assertEquals(BaseService.State.Connected, activity.state);
        assertEquals("Disconnect", activity.btnConnect.getText().toString());
        assertEquals(app.getColor(R.color.accent), statusColour(activity));
        List<String> rows = rows(activity);
        // Joining the rows, dropping the stars and splitting again compares the names in order,
        // whichever row is checked.
        assertEquals(Arrays.asList("Select fastest server", "Region #1", "Region #2", "Harbor #1"),
                Arrays.asList(String.join(",", rows).replace("*", "").split(",")));
        // The connected node's own row must carry the star.
        assertTrue(rows.contains(profile.getName() + "*"));
        idle(1000);
        // After idle(1000) the timer must show a single-digit second count, such as Connected
        // 00:00:01.
        assertTrue(activity.tvConnectStatus.getText().toString().matches("Connected 00:00:0\\d"));

        click(activity, activity.btnConnect);
        assertEquals(BaseService.State.Stopped, activity.state);
        assertEquals("Connect", activity.btnConnect.getText().toString());
        assertEquals(app.getColor(R.color.th), statusColour(activity));
        assertEquals("", activity.tvConnectStatus.getText().toString());
        // Disconnecting clears the last used node to an empty string.
        assertEquals("", AppPrefs.getVpnLastUsedNode(app));
    }

    @Test
    public void stopsNobodyAskedForKeepConnectAndTheTimerRightAndDestroyEndsTheTick() throws Exception {
        AppPrefs.setVpnList(app, encrypted(SERVERS));
        ActivityController<VPNActivity> controller = Robolectric.buildActivity(VPNActivity.class).setup();
        VPNActivity activity = controller.get();
        // Stopped with no session before it: no time is carried into the next session's timer.
        BaseService.stop();
        idle(100);
        assertEquals(0L, get(VPNActivity.class.getName(), "previousConnectedMillis"));
        // The service stops by itself after a session: Connect starts it again.
        click(activity, activity.btnConnect);
        // Stopping the service here acts as the session ending by itself while the screen still
        // shows Connected.
        BaseService.stop();
        idle(100);
        click(activity, activity.btnConnect);
        assertEquals(BaseService.State.Connected, activity.state);
        controller.destroy();
        // Destroying the activity must leave no pending timerMessage on its handler.
        assertFalse(activity.handler.hasMessages(activity.timerMessage));
    }

    @Test
    public void aDeniedVpnPermissionLeavesItDisconnected() throws Exception {
        AppPrefs.setVpnList(app, encrypted(SERVERS));
        VPNActivity activity = start();
        connectAnswering(activity, android.app.Activity.RESULT_CANCELED);
        // Idle's ordinal, 0, shows the service was never started, not even stopped.
        assertEquals(BaseService.State.Idle.ordinal(), BaseService.binder.getState());
        assertEquals("Connect", activity.btnConnect.getText().toString());
        assertEquals(app.getColor(R.color.th), statusColour(activity));
    }

    @Test
    public void pickingAnotherNodeWhileConnectedRestartsOnIt() throws Exception {
        AppPrefs.setVpnList(app, encrypted(SERVERS));
        VPNActivity activity = start();
        click(activity, activity.btnConnect);
        String first = onlyProfile().getName();
        // Takes the next node round the list, wrapping at the end: if first is Harbor #1 at index
        // 2, other is index 0, Region #1.
        String other = NODE_NAMES.get((NODE_NAMES.indexOf(first) + 1) % 3);

        List<BaseService.State> seen = new java.util.ArrayList<>();
        // Registered after the first connect, so only the switch is recorded; BaseService reports
        // changes synchronously, so the list is complete once the click returns.
        BaseService.binder.registerCallback((state, name, msg) -> seen.add(BaseService.State.values()[state]));
        // The + 1 skips the fastest-server row.
        click(activity, activity.rcServerList.getChildAt(NODE_NAMES.indexOf(other) + 1));

        // Picking a node while connected must stop the service and then start it again, in exactly
        // this order.
        assertEquals(Arrays.asList(BaseService.State.Stopping, BaseService.State.Stopped,
                BaseService.State.Connecting, BaseService.State.Connected), seen);
        assertEquals(other, onlyProfile().getName());
        assertEquals(BaseService.State.Connected, activity.state);
        assertTrue(rows(activity).contains(other + "*"));
        assertFalse(rows(activity).contains(first + "*"));
    }

    @Test
    public void aConnectBeforeAnyListWaitsForTheFetchedOne() throws Exception {
        // A count of 1 holds the fetched answer back until the test has clicked Connect.
        answerGate = new CountDownLatch(1);
        serveConfig(encrypted(SERVERS));
        VPNActivity activity = start();
        activity.btnConnect.performClick();
        // No profile exists yet, because with no cached list the click has nothing to connect to.
        assertTrue(ProfileStore.getAllProfiles().isEmpty());
        answerGate.countDown();

        // No second click follows, so the earlier click must take effect once the answer arrives.
        waitFor(() -> activity.state == BaseService.State.Connected);
        assertTrue(NODE_NAMES.contains(onlyProfile().getName()));
        // The fetched text is cached exactly as it was served.
        assertEquals(served, AppPrefs.getVpnList(app));
        // The speed test's local proxy (libss-local.so) can't start here: every node stays untested.
        @SuppressWarnings("unchecked")
        Map<Object, Long> latencies = (Map<Object, Long>) get(VPNActivity.class.getName(), "nodeLatencies");
        assertEquals(3, latencies.size());
        // The values are checked only after a 300 ms sleep, so a latency written late would still
        // be caught.
        Thread.sleep(300);
        for (Long latency : latencies.values()) {
            assertEquals(Long.MAX_VALUE, (long) latency);
        }
    }

    @Test
    public void aBadListChangesNothing() throws Exception {
        String good = encrypted(SERVERS);
        // A list under the good key whose only server, Bay, matches no expected name; its two
        // halves make the first two bad lists.
        String[] part = encrypted("{\"servers\":[" + server("SG", "Bay", "127.0.0.14", "8384", "p") + "]}").split(":");
        // The three bad lists are: ciphertext with no colon or IV; the same with its first hex
        // digit cut, which leaves an odd-length hex string; and a well-formed SERVERS list under
        // another 32-byte key.
        String[] badLists = {
                part[0],
                part[0].substring(1) + ":" + part[1],
                encrypted(SERVERS, "ANOTHER_KEY_OF_THIRTY_TWO_BYTES!")};
        serveConfig(good);
        for (String bad : badLists) {
            // Each round starts from the good cached list and serves a bad one.
            AppPrefs.setVpnList(app, good);
            served = bad;
            int before = requests.get();
            VPNActivity activity = start();
            // Waits until the bad list has been served; the sleep and idle then give the app time
            // to handle it before the cache is checked.
            waitFor(() -> requests.get() > before);
            Thread.sleep(200);
            idle(100);
            assertEquals(good, AppPrefs.getVpnList(app));
            click(activity, activity.btnConnect);
            // The node must still come from the good list; a node outside NODE_NAMES would fail
            // here.
            assertTrue(NODE_NAMES.contains(onlyProfile().getName()));
            // Disconnects so the next round starts from Stopped.
            click(activity, activity.btnConnect);
        }
    }

    @Test
    public void aFailedFetchKeepsTheCachedList() throws Exception {
        String good = encrypted(SERVERS);
        AppPrefs.setVpnList(app, good);
        // Every fetch fails with an IOException; stopServer still restores a plain client
        // afterwards.
        HttpRequestBuilder.client = new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new java.io.IOException("no network");
        }).build();
        VPNActivity activity = start();
        Thread.sleep(200);
        idle(100);
        click(activity, activity.btnConnect);
        assertEquals(BaseService.State.Connected, activity.state);
        assertEquals(good, AppPrefs.getVpnList(app));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesTheDrawer() {
        VPNActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The screen must pass exactly these URLs under WEB_URL.
        String[] urls = {"https://policy.example/privacy_policy.html", "https://policy.example/terms_of_service.html"};
        int[] items = {R.id.nav_privacy_policy, R.id.nav_terms_of_service};
        for (int i = 0; i < 2; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PolicyWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("WEB_URL"));
            PolicyWebActivity web = Robolectric.buildActivity(PolicyWebActivity.class, intent).setup().get();
            // Takes the WebView as the first child of the content view.
            WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(urls[i], shadowOf(webView).getLastLoadedUrl());
        }
        nav.getMenu().performIdentifierAction(R.id.nav_vip, 0);
        Intent vip = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentPlan2Activity.class.getName(), vip.getComponent().getClassName());
        // The VIP item sends no TITLE, while the not-VIP item sends Become VIP.
        assertFalse(vip.hasExtra("TITLE"));
        nav.getMenu().performIdentifierAction(R.id.nav_not_vip, 0);
        assertEquals("Become VIP", shadowOf(activity).getNextStartedActivity().getCharSequenceExtra("TITLE").toString());

        View screen = activity.getWindow().getDecorView();
        // The back arrow opens the drawer rather than leaving the screen.
        activity.findViewById(R.id.iv_back).performClick();
        frames(screen, 1000);
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(nav));
        // The first Back only closes the open drawer; the second finishes the activity.
        activity.onBackPressed();
        frames(screen, 1000);
        assertFalse(drawer.isDrawerOpen(nav));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void perAppModeReconnectsAtStartAndTheScreenTakesTheState() throws Exception {
        AppPrefs.setVpnList(app, encrypted(SERVERS));
        // Turning global mode off selects per-app mode, which the screen shows through
        // tvOnlyForApp.
        PrefsStore.getInstance(app).putBoolean(AppPrefs.KEY_VPN_GLOBAL_MODE, false);
        AppPrefs.setVpnLastUsedNode(app, "Harbor #1");
        Profile stored = new Profile();
        stored.setName("Harbor #1");
        ProfileStore.createProfile(stored);

        ((DMiniBrowserApp) app).onCreate();
        assertEquals(BaseService.State.Connected.ordinal(), BaseService.binder.getState());

        VPNActivity activity = start();
        // The screen must take the running state when it starts, without waiting for a change.
        assertEquals(BaseService.State.Connected, activity.state);
        assertEquals("Disconnect", activity.btnConnect.getText().toString());
        assertEquals(View.VISIBLE, activity.tvOnlyForApp.getVisibility());
        assertTrue(rows(activity).contains("Harbor #1*"));
    }

    @Test
    public void theScreenTakesAStoppedServiceState() {
        // The service is stopped before the screen exists, so the screen must read that state
        // rather than hear it as a change.
        BaseService.stop();
        VPNActivity activity = start();
        assertEquals(BaseService.State.Stopped, activity.state);
        assertEquals("Connect", activity.btnConnect.getText().toString());
        assertEquals(app.getColor(R.color.th), statusColour(activity));
    }
}
