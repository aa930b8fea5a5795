/*
 * Drives a Shadowsocks-based VPN from one screen. It loads an encrypted server list, first from
 * preferences and then from a remote config, and decrypts and parses it into VPNNode items. On
 * connect it turns a chosen node into the single stored Profile and asks VpnManager to start the
 * service. Service state arrives through the ServiceConnector callbacks and is kept in the state
 * field, which the click handler, the one-second timer message and the disconnect check all read.
 * A connect asked for before nodes exist waits in pendingConnect, and background threads measure
 * each node's latency into a static map that random selection consults.
 */
package com.tools.dminibrowser.ui.activity.vpn;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.crashlytics.android.Crashlytics;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.google.android.material.navigation.NavigationView;
import com.tools.dminibrowser.DMiniBrowserApp;
import com.tools.dminibrowser.R;
import com.tools.dminibrowser.adapter.VPNListAdapter;
import com.tools.dminibrowser.ads.AdFullControl;
import com.tools.dminibrowser.base.BaseActivity;
import com.tools.dminibrowser.model.VPNNode;
import com.tools.dminibrowser.privacy.PolicyWebActivity;
import com.tools.dminibrowser.ui.activity.subscription.PaymentPlan2Activity;

import app.core.AppPrefs;
import app.core.SocksProxy;
import app.core.SocksSocket;
import app.core.CryptoUtil;
import app.core.Analytics;
import app.core.HexUtil;
import app.core.HttpRequestBuilder;
import app.core.IoUtils;
import app.core.StringCallback;
import app.core.ClassTags;
import app.core.DrawerToggle;
import app.core.VpnManager;
import app.core.ServiceConnector;
import app.core.ProfileStore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VPNActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, VPNListAdapter.VPNNodeSelectListener, ServiceConnector.StateListener {
    @BindView(R.id.tv_connection_status)
    TextView tvConnectStatus;
    @BindView(R.id.btn_connect)
    Button btnConnect;
    @BindView(R.id.iv_vpn_status)
    ImageView vpnStatus;
    @BindView(R.id.ll_server_list)
    LinearLayout llServerList;
    @BindView(R.id.tv_only_for_app)
    TextView tvOnlyForApp;
    @BindView(R.id.iv_vpn_connecting)
    ImageView vpnConnecting;
    @BindView(R.id.rc_server_list)
    RecyclerView rcServerList;
    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    /**
     * Created in initData with the activity's handler and released in onDestroy; it delivers
     * onServiceConnected and onStateChanged.
     */
    ServiceConnector serviceConnector;
    /**VPN request code**/
    int vpnRequestCode = 10000;
    /**
     * The what-value of the repeating clock message that handler reschedules on every tick.
     */
    int timerMessage = 10001;
    /*连接开始时间*/
    private static long connectStartMillis = System.currentTimeMillis();
    /**
     * Length of the last finished session, written only when a Stopped state follows a Connected
     * one.
     */
    private static long previousConnectedMillis = 0;
    /*The service has been Connected since the last Stopped*/
    private boolean connectedSinceStop = false;
    /*各个节点的连接延迟*/
    private static ConcurrentHashMap<VPNNode, Long> nodeLatencies = new ConcurrentHashMap<>();
    /**
     * Set only when a node test succeeds, so the 250 s cooldown in speedTestNodes starts only
     * after at least one node answered.
     */
    private static long lastSpeedTestMillis = 0;
    /**
     * Blocks connectVpn from starting a second attempt; it is cleared on Stopped, in disconnectVpn
     * and when VPN permission is refused.
     */
    private boolean connecting;
    /**
     * Last known service state; onStateChanged and onServiceConnected write it, and clicks, the
     * timer and disconnectVpn read it.
     */
    BaseService.State state = BaseService.State.Idle;
    /*服务器节点列表*/
    List<VPNNode> nodes;
    /*需要连接VPN*/
    private boolean pendingConnect = false;
    /*选择节点后再次发起连接请求*/
    private boolean pendingConnectAfterSelect = false;
    /*VIP支付成功后自动连接*/
    public static boolean autoConnectOnResume = false;
    /*节点列表适配器*/
    private VPNListAdapter nodeAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_vpn;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Binding must come first, because later calls and callbacks touch the bound views.
        ButterKnife.bind(this);
        // VpnManager keeps a static app reference, so it is set up only once per process, here or
        // in autoReconnect.
        if (VpnManager.app == null) {
            VpnManager.init(getApplication(), ClassTags.forClass(VPNActivity.class));
        }
        serviceConnector = new ServiceConnector(handler, true);
        serviceConnector.connect(this, this);
        Analytics.getInstance(this).logEvent("VPN页面出现", "");
        //请求服务器列表
        fetchServerConfig();
        // Starts the one-second tick that keeps the connection-time label current.
        handler.sendEmptyMessage(timerMessage);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.inflateMenu(R.menu.activity_navi_drawer_vip);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Styling runs once, on the first slide. findViewById returns the first view with that id,
        // so only the first menu item's text and compound drawables get the prd tint.
        DrawerToggle toggle = new DrawerToggle(this, drawer,
                R.string.on, R.string.off) {
            boolean textStyled = false;

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (!textStyled) {
                    View textView = drawerView.findViewById(R.id.design_menu_item_text);
                    if (textView instanceof CheckedTextView) {
                        CheckedTextView tv = (CheckedTextView) textView;
                        tv.setTextColor(VPNActivity.this.getResources().getColor(R.color.prd));
                        Drawable[] drawables = tv.getCompoundDrawables();
                        for (int i = 0; i < drawables.length; i++) {
                            Drawable drawable = drawables[i];
                            if (drawable != null) {
                                drawable.setTint(VPNActivity.this.getResources().getColor(R.color.prd));
                            }
                        }
                    }
                    textStyled = true;
                }
                Log.d("VPNActivity", "onDrawerSlide" + slideOffset);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread creating the
     * activity and runs its messages there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: connectStartMillis 65 s ago and previousConnectedMillis 30,000 gives 95,000
            // ms, shown as 00:01:35. States other than Connected and Stopped leave the label as it
            // was.
            if (msg.what == timerMessage) {
                if (state == BaseService.State.Connected) {
                    tvConnectStatus.setText(String.format(Locale.US,
                            getString(R.string.connection_time),
                            formatDuration(System.currentTimeMillis() - connectStartMillis + previousConnectedMillis)));
                } else if (state == BaseService.State.Stopped) {
                    tvConnectStatus.setText("");
                }

                // The handler reschedules itself every time, so the tick repeats until onDestroy
                // removes it.
                handler.sendEmptyMessageDelayed(timerMessage, 1000);
            }
        }
    };

    /**
     * The privacy and terms entries pass their URL to PolicyWebActivity as WEB_URL, and
     * nav_not_vip passes the item title as TITLE. The drawer closes for every item, and returning
     * true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_privacy_policy) {
            Intent intent = new Intent(this, PolicyWebActivity.class);
            intent.putExtra("WEB_URL", getString(R.string.privacy_policy_url));
            startActivity(intent);
            Analytics.getInstance(this).logEvent("VPN页面出现", "导航栏", "隐私政策");
        } else if (id == R.id.nav_terms_of_service) {
            Intent intent = new Intent(this, PolicyWebActivity.class);
            intent.putExtra("WEB_URL", getString(R.string.terms_of_service_url));
            startActivity(intent);
            Analytics.getInstance(this).logEvent("VPN页面出现", "导航栏", "服务协议");
        } else if (id == R.id.nav_vip) {
            startActivity(new Intent(this, PaymentPlan2Activity.class));
        } else if (id == R.id.nav_not_vip) {
            Intent intent = new Intent(this, PaymentPlan2Activity.class);
            intent.putExtra("TITLE", item.getTitle());
            startActivity(intent);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @OnClick({R.id.btn_connect, R.id.iv_back, R.id.iv_setting, R.id.animate_state_ll})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.animate_state_ll:
                Analytics.getInstance(this).sendEvent("VPN页面", "点击大圆圈");
                // falls through
            case R.id.btn_connect:
                // Only Connected leads to a disconnect; Idle, Connecting, Stopping and Stopped all
                // try to connect, and connectVpn defers the attempt if one is already running.
                if (state == BaseService.State.Connected) {
                    Analytics.getInstance(this).sendEvent("VPN页面", "点击断开按钮");
                    animateConnectingRing(true);
                    disconnectVpn();
                    // Clearing the last-used node makes autoReconnect skip reconnecting after a
                    // deliberate disconnect.
                    AppPrefs.setVpnLastUsedNode(this, "");
                } else {
                    Analytics.getInstance(this).sendEvent("VPN页面", "点击连接按钮");
                    animateConnectingRing(false);
                    connectVpn();
                }
                break;
            case R.id.iv_back:
                Analytics.getInstance(this).sendEvent("VPN页面", "点击菜单按钮");
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.openDrawer(Gravity.START);
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The app-only notice is changed here only while connected; in other states its visibility
        // is left as it is.
        if (AppPrefs.isVpnGlobalMode(this)) {
            if (state == BaseService.State.Connected) {
                tvOnlyForApp.setVisibility(View.GONE);
            }
        } else {
            if (state == BaseService.State.Connected) {
                tvOnlyForApp.setVisibility(View.VISIBLE);
            }
        }

        AdAppHelper.getInstance(this).getCustomCtrlValue("vpn_global_mode", "0");

        // The flag is cleared before connecting, so a single payment success triggers only one
        // automatic connect.
        if (autoConnectOnResume) {
            autoConnectOnResume = false;
            Analytics.getInstance(this).sendEvent("VPN页面", "VIP支付成功自动连接");
            animateConnectingRing(false);
            connectVpn();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press; otherwise the default back handling finishes the
        // activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            Analytics.getInstance(this).sendEvent("VPN页面", "后退关闭导航栏");
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Analytics.getInstance(this).sendEvent("VPN页面", "后退退出");
            super.onBackPressed();
        }
    }

    /**
     * Acts only in per-app mode with a remembered node name, and starts the first stored profile.
     * selectNode leaves just the one profile it created, so that is the profile used. Any
     * exception is swallowed, leaving the service unstarted.
     */
    public static void autoReconnect(Context context, Application application) {
        if (!AppPrefs.isVpnGlobalMode(context) && !TextUtils.isEmpty(AppPrefs.getVpnLastUsedNode(context))) {
            try {
                List<Profile> profileList = ProfileStore.getAllProfiles();
                if (profileList != null) {
                    for (Profile profile : profileList) {
                        if (VpnManager.app == null) {
                            VpnManager.init(application, ClassTags.forClass(VPNActivity.class));
                        }
                        VpnManager.switchProfile(profile.getId());
                        VpnManager.startService();
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取服务器列表
     */
    private void fetchServerConfig() {
        // The request is asynchronous. A successful body replaces the node list and starts the
        // latency test, and a failure is only logged.
        HttpRequestBuilder.get().url("https://config.example/config").build().execute(new StringCallback<String>() {
            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                return response.body().string();
            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    Analytics.getInstance(VPNActivity.this).sendEvent("VPN页面", "获取服务器列表成功");
                    parseServerConfig(response);
                    speedTestNodes();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Analytics.getInstance(VPNActivity.this).sendEventWithParam("VPN页面", "获取服务器列表失败", "错误", e.getMessage());
            }
        });

        // The cached config is parsed at once, so nodes can be filled before the network reply
        // arrives; a later successful reply overwrites both the list and the cache.
        String list = AppPrefs.getVpnList(this);
        if (!TextUtils.isEmpty(list)) {
            parseServerConfig(list);
        }
    }

    /***
     * 服务器配置信息解密
     * @param config
     */
    private void parseServerConfig(String config) {
        // The expected form is two hex strings, the ciphertext and the IV, joined by one colon.
        // Any other shape is ignored without a message.
        if (config != null) {
            String parts[] = config.split(":");
            if (parts.length == 2) {
                String cipherHex = parts[0];
                String ivHex = parts[1];

                try {
                    byte[] bytes = HexUtil.decodeHex(cipherHex.toCharArray());
                    byte[] iv = HexUtil.decodeHex(ivHex.toCharArray());
                    // The key is the platform-default encoding of a fixed string, passed to
                    // CryptoUtil.decrypt together with the IV from the config.
                    byte[] key = "CONFIG_DECRYPTION_KEY_PLACEHOLDR".getBytes();
                    byte[] plain = CryptoUtil.decrypt(bytes, key, iv);
                    String plainText = new String(plain);
                    List<VPNNode> serverList = parseServers(plainText);

                    // Only a non-empty result replaces nodes and is cached, so a config that
                    // decrypts or parses badly keeps the previous list. The cache stores the
                    // still-encrypted text.
                    if (serverList != null && serverList.size() > 0) {
                        nodes = serverList;
                        // Replays a connect that connectVpn deferred because nodes were not loaded
                        // yet.
                        if (pendingConnect) {
                            pendingConnect = false;
                            connectVpn();
                        }
                        AppPrefs.setVpnList(this, config);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a fresh adapter on each call instead of updating the old one; scheduleStateReset and
     * onServiceConnected both call it.
     */
    private void showServerList() {
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        llServerList.setVisibility(View.VISIBLE);
        nodeAdapter = new VPNListAdapter(this, nodes, this);
        rcServerList.setLayoutManager(manager);
        rcServerList.setAdapter(nodeAdapter);
        nodeAdapter.notifyDataSetChanged();
        if (AppPrefs.isVpnGlobalMode(this)) {
            tvOnlyForApp.setVisibility(View.GONE);
        } else {
            tvOnlyForApp.setVisibility(View.VISIBLE);
        }
    }


    /**
     * regionIndexes is shared across all entries so that nodes in the same region get numbered.
     * Example: regions A, B, A become "A #1", "B #1", "A #2". A JSON error outside a single entry
     * ends the loop but keeps the nodes already parsed.
     */
    private List<VPNNode> parseServers(String serverJson) {
        HashMap<String, Integer> regionIndexes = new HashMap<>();
        List<VPNNode> serverList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(serverJson);
            JSONArray servers = jsonObject.getJSONArray("servers");
            for (int i = 0; i < servers.length(); i++) {
                JSONObject node = servers.getJSONObject(i);
                VPNNode serverNode = parseNode(node, regionIndexes);
                if (serverNode != null) {
                    serverList.add(serverNode);
                }
            }
        } catch (Exception e) {
        }
        return serverList;
    }

    /**
     * Returns null if any field is missing. The counter is bumped only after all fields have been
     * read, so a malformed entry does not use up a number. The port stays a string until
     * selectNode parses it.
     */
    private VPNNode parseNode(JSONObject node, HashMap<String, Integer> regionIndexes) {
        try {
            String country = node.getString("country_code");
            String region = node.getString("region_name");
            String ipaddr = node.getString("ip");
            JSONObject auth = node.getJSONObject("auth_shadowsocks");
            String password = auth.getString("password");
            String serverPort = auth.getString("server_port");
            String encryptionMethod = auth.getString("method");

            if (regionIndexes.get(region) == null) {
                regionIndexes.put(region, 1);
            } else {
                regionIndexes.put(region, regionIndexes.get(region) + 1);
            }

            int index = regionIndexes.get(region);
            VPNNode serverNode = new VPNNode();
            serverNode.setCountryCode(country);
            serverNode.setRegionName(region + " #" + index);
            serverNode.setIp(ipaddr);
            serverNode.setPassword(password);
            serverNode.setPort(serverPort);
            serverNode.setMethod(encryptionMethod);

            return serverNode;
        } catch (Exception e) {
        }
        return null;
    }

    private void speedTestNodes() {
        if (nodes == null) {
            return;
        }

        final long currTime = System.currentTimeMillis();
        // Cooldown of 250,000 ms; a call inside that window leaves the existing measurements
        // untouched.
        if (currTime - lastSpeedTestMillis < 250 * 1000L) { //还在冷却时间
            return;
        }

        // Every current node starts at Long.MAX_VALUE, so a node whose test never succeeds counts
        // as unusable in selectNode.
        nodeLatencies.clear(); //清空节点延迟信息
        for (final VPNNode node : nodes) {
            if (nodeLatencies.get(node) == null) {
                nodeLatencies.put(node, Long.MAX_VALUE);
            }
        }

        // Each node's local proxy gets its own port, counting up from 12345; with three nodes the
        // ports are 12345, 12346 and 12347, so the parallel tests do not collide.
        int port = 12345;
        for (final VPNNode node : nodeLatencies.keySet()) {
            final int finalPort = port;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Starts the bundled ss-local binary as a local SOCKS proxy pointing at
                        // this node's address, port, password and cipher.
                        String libPath = new File(getApplicationInfo().nativeLibraryDir, "libss-local.so").getAbsolutePath();
                        Process process = new ProcessBuilder(libPath,
                                "-b", "127.0.0.1",
                                "-l", String.valueOf(finalPort),
                                "-s", node.getIp(),
                                "-p", node.getPort(),
                                "-k", node.getPassword(),
                                "-m", node.getMethod()).start();

                        // A fixed one-second wait for the proxy to start listening; there is no
                        // readiness check, so a slower start makes the test fail.
                        Thread.sleep(1000);

                        boolean ok = false;
                        long startTime = System.currentTimeMillis();
                        SocksSocket socket = null;
                        // Sends a plain HTTP GET through the node's SOCKS proxy and reads until
                        // the server closes. The time measured covers the connection, the request
                        // and the whole response.
                        try {
                            String REQUEST_METHOD = "GET";
                            String host = "www.google.com";
                            int port = 80;
                            String file = "/";
                            SocksProxy socksProxy = new SocksProxy("127.0.0.1", finalPort);
                            socket = new SocksSocket(socksProxy, host, port);
                            OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream());
                            BufferedWriter bw = new BufferedWriter(out);
                            bw.write(REQUEST_METHOD + " " + file + " HTTP/1.1\r\n");

                            bw.write("Host: " + host + "\r\n");
                            bw.write("User-Agent: socket-proxy/1.0\r\n");
                            bw.write("Connection: close\r\n");
                            bw.write("\r\n");
                            bw.flush();

                            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
                            BufferedReader br = new BufferedReader(new InputStreamReader(in, "utf-8"));
                            String line = null;
                            while ((line = br.readLine()) != null) {
                            }
                            br.close();
                            bw.close();

                            socket.close();

                            ok = true;
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        } finally {
                            IoUtils.closeQuietly(socket);
                        }

                        // Only a successful test writes a latency; a failed one leaves
                        // Long.MAX_VALUE for that node.
                        if (ok) {
                            long cost = System.currentTimeMillis() - startTime;
                            nodeLatencies.put(node, cost);
                            lastSpeedTestMillis = System.currentTimeMillis();
                            System.out.println("speedTest cost=" + cost + ", node=" + node.getIp());
                        }

                        process.destroy();
                    } catch (final Exception e) {
                        Crashlytics.logException(e);
                    }

                }
            }).start();

            port++;
        }
    }

    /***
     * 连接VPN
     */
    private void connectVpn() {
        // Both "already connecting" and "no nodes yet" set pendingConnect; parseServerConfig
        // replays it after its next successful parse.
        if (!connecting && nodes != null) {
            Analytics.getInstance(this).sendEvent("VPN页面", "开始连接VPN");
            connecting = true;
            /* 随机选择服务器节点 */
            selectNode(nodes.get(new Random().nextInt(nodes.size())), true);

            // prepare returns null when VPN permission is already granted; the code then calls
            // onActivityResult with RESULT_OK itself, so both paths start the service in the same
            // place.
            Intent prepare = VpnService.prepare(this);
            if (prepare != null) {
                startActivityForResult(prepare, vpnRequestCode);
            } else {
                onActivityResult(vpnRequestCode, Activity.RESULT_OK, null);
            }
        } else {
            /* 需要连接VPN **/
            pendingConnect = true;
        }
    }

    /****
     * 断开VPN连接
     */
    private void disconnectVpn() {
        // A no-op unless the current state can be stopped; in that case the connecting flag is
        // left unchanged.
        if (state.getCanStop()) {
            Analytics.getInstance(this).sendEvent("VPN页面", "开始断开VPN");
            connecting = false;
            VpnManager.stopService();
        }
    }

    private RotateAnimation rotateAnimation;

    /***
     * 连接动画
     */
    private void animateConnectingRing(boolean isDisconnect) {
        //1.开始
        if (isDisconnect) {
            rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setDuration(1000); //设置动画持续时间
            rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            vpnConnecting.setImageResource(R.drawable.state_ring_stopping);
            vpnConnecting.startAnimation(rotateAnimation);
        } else {
            // Going 360 to 0 spins opposite to the stopping ring.
            rotateAnimation = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            vpnConnecting.setImageResource(R.drawable.state_ring_connectiong);
            vpnConnecting.startAnimation(rotateAnimation);
        }

        //2.收缩大圆圈到左上角
        if (!isDisconnect) animateToConnectedLayout();
    }

    /**
     * Reads sizes from layout params, so it needs fixed sizes there; MATCH_PARENT or WRAP_CONTENT
     * would give negative constants instead of pixels.
     */
    private void animateToConnectedLayout() {
        Resources resources = getResources();
        final ViewGroup group = findViewById(R.id.animate_state_ll);
        final int height = group.getLayoutParams().height;
        int width = group.getLayoutParams().width;
        // Scaling by 0.5 about the centre shrinks the view by a quarter of its width on each side.
        // Example: width 400 leaves a visible 200 starting at x + 100, so x = -100 + margin puts
        // its left edge at the margin.
        group.animate()
                .x(-width / 4 + getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin))
                .y(-height / 4 + resources.getDimensionPixelOffset(R.dimen.activity_vertical_margin))
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setDuration(500)
                .start();

        //3.收缩按钮
        ViewGroup connectLl = findViewById(R.id.connect_ll);
        final int buttonWidth = btnConnect.getLayoutParams().width;
        final int buttonHeight = btnConnect.getLayoutParams().height + resources.getDimensionPixelSize(R.dimen.default_text_size)
                + resources.getDimensionPixelOffset(R.dimen.activity_vertical_margin);

        // Scaling by 0.875 trims 1/16 of the width from each side. Example: a 320 px button is
        // drawn 280 wide starting at x + 20, so its right edge lands at screen width minus the
        // margin.
        connectLl.animate()
                .x(getResources().getDisplayMetrics().widthPixels - buttonWidth
                        + buttonWidth / 16
                        - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin))
                .y(height / 2
                        + getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin)
                        - buttonHeight + buttonHeight / 16)
                .scaleX(0.875f).scaleY(0.875f)
                .setDuration(500)
                .start();

        //4.显示列表
        llServerList.animate().y(height / 2 + resources.getDimensionPixelOffset(R.dimen.activity_vertical_margin) * 2)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Makes the list tall enough to fill the parent below the shrunken circle,
                        // and sets its top margin to the parent height so the layout starts it out
                        // of view.
                        llServerList.getLayoutParams().height = ((ViewGroup) llServerList.getParent()).getMeasuredHeight() - height / 2
                                + resources.getDimensionPixelOffset(R.dimen.activity_vertical_margin) * 2;
                        ((ViewGroup.MarginLayoutParams) llServerList.getLayoutParams()).topMargin
                                = ((ViewGroup) llServerList.getParent()).getMeasuredHeight();
                        llServerList.requestLayout();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .setStartDelay(500)
                .setDuration(500)
                .start();
    }

    /***
     * 状态重置
     */
    private void scheduleStateReset() {
        // Posted through handler so that onDestroy's removeCallbacksAndMessages also cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rotateAnimation != null) {
                    // Replaces the endless repeat with a single repeat, so the ring finishes its
                    // current spin and stops instead of cutting off mid-turn.
                    rotateAnimation.setRepeatCount(1);
                    rotateAnimation = null;
                }
                vpnConnecting.setImageResource(R.drawable.state_ring);

                //显示服务器列表
                showServerList();

            }
        }, 10);

    }

    /**
     * With random set, the caller's node is replaced by a tested node when one exists. The node
     * chosen is the last one in the map's iteration order whose latency is below Long.MAX_VALUE,
     * not the fastest one.
     */
    private void selectNode(VPNNode node, boolean random) {
        /* 取消选择所有节点 **/
        for (VPNNode itemNode : nodes) {
            itemNode.setSelected(false);
        }

        if (random) {
            /* 优先使用测速成功的节点 **/
            VPNNode bestNode = null;
            for (VPNNode latencyNode : nodeLatencies.keySet()) {
                if (nodeLatencies.get(latencyNode) < Long.MAX_VALUE) {
                    bestNode = latencyNode;
                }
            }
            if (bestNode != null) {
                node = bestNode;
            }
        }

        // The profile name is the node's numbered region name, which onServiceConnected later
        // matches against to highlight the node.
        Profile profile = new Profile();
        profile.setName(node.getRegionName());
        profile.setHost(node.getIp());
        // A port that is not numeric throws NumberFormatException here, outside any catch.
        profile.setRemotePort(Integer.parseInt(node.getPort()));
        profile.setPassword(node.getPassword());
        profile.setMethod(node.getMethod());
        profile.setRoute("all");
        profile.setRemoteDns("8.8.8.8");
        // Outside global mode, per-app proxying is turned on.
        if (AppPrefs.isVpnGlobalMode(this)) {
            profile.setProxyApps(false);
        } else {
            profile.setProxyApps(true);
        }
        AppPrefs.setVpnLastUsedNode(this, node.getRegionName());

        node.setSelected(true);

        if (random) {
            Analytics.getInstance(this).logEvent("VPN页面", "随机选择节点", node.getIp());
        } else {
            Analytics.getInstance(this).logEvent("VPN页面", "手动选择节点", node.getIp());
        }

        // Every stored profile is deleted before the new one is created, so the store ends up
        // holding a single profile.
        try {
            List<Profile> allList = ProfileStore.getAllProfiles();
            if (allList != null) {
                for (Profile p : allList) {
                    //默认只用一个节点
                    ProfileStore.deleteProfile(p.getId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            profile = ProfileStore.createProfile(profile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VpnManager.switchProfile(profile.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On approval a running service is stopped and then started again so it picks up the new
        // profile. On refusal the ring, the list and the connect button are reset.
        if (requestCode == vpnRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (state.getCanStop()) {
                    VpnManager.stopService();
                }
                VpnManager.startService();
            } else {
                scheduleStateReset();
                disconnectVpn();
                connecting = false;
                btnConnect.setText(R.string.connect);
                btnConnect.setBackgroundResource(R.drawable.vpn_connection_button_bg);
                vpnStatus.setColorFilter(getResources().getColor(R.color.th), PorterDuff.Mode.SRC_IN);
            }
        } else if (requestCode == 1001 && requestCode == RESULT_OK) {
            Analytics.getInstance(this).sendEvent("VPN页面", "VIP支付成功自动连接");
            animateConnectingRing(false);
            connectVpn();
        }
    }

    /**
     * VPN状态改变回调
     */
    @Override
    public void onStateChanged(BaseService.State state, String profileName, String msg) {
        // The state is stored first, so the timer tick and later clicks see the new value.
        this.state = state;
        if (state == BaseService.State.Stopped) {
            Analytics.getInstance(this).sendEvent("VPN页面", "状态改变_断开");
            // Holds only the most recent session's length, not a running total. For example, a 90
            // s session followed by 30 s of a new one shows 00:02:00. A stop with no session since
            // the last one, such as a failed connect, leaves it as it is.
            if (connectedSinceStop) {
                previousConnectedMillis = System.currentTimeMillis() - connectStartMillis;
            }
            connectedSinceStop = false;
            connecting = false;
            scheduleStateReset();
            btnConnect.setText(R.string.connect);
            btnConnect.setBackgroundResource(R.drawable.vpn_connection_button_bg);
            vpnStatus.setColorFilter(getResources().getColor(R.color.th), PorterDuff.Mode.SRC_IN);
            // Completes a node switch from onNodeSelected, which stopped the service and left the
            // start for this Stopped callback.
            if (pendingConnectAfterSelect) {
                pendingConnectAfterSelect = false;
                VpnManager.startService();
            }
        } else if (state == BaseService.State.Connected) {
            Analytics.getInstance(this).sendEvent("VPN页面", "状态改变_连接成功");
            // Each new connection resets the start time, so the label counts from zero plus the
            // previous session's length.
            connectStartMillis = System.currentTimeMillis();
            connectedSinceStop = true;
            scheduleStateReset();
            vpnStatus.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
            btnConnect.setText(R.string.disconnect);
            btnConnect.setBackgroundResource(R.drawable.vpn_disconnection_button_bg);
            // The full-screen ad is shown only while fullAdCount is positive.
            if (DMiniBrowserApp.fullAdCount > 0) {
                AdFullControl.VPNConnectedFullAd.showAd();
            }
        }
    }

    @Override
    public void onServiceConnected(IShadowsocksService service) {
        try {
            // Maps the service's integer state codes 0 to 4 onto BaseService.State. An unknown
            // code or a remote exception leaves the previous state in place.
            switch (service.getState()) {
                case 0:
                    state = BaseService.State.Idle;
                    break;
                case 1:
                    state = BaseService.State.Connecting;
                    break;
                case 2:
                    state = BaseService.State.Connected;
                    break;
                case 3:
                    state = BaseService.State.Stopping;
                    break;
                case 4:
                    state = BaseService.State.Stopped;
                    break;
            }
        } catch (Exception e) {
            //ignore
        }

        if (state == BaseService.State.Stopped) {
            btnConnect.setText(R.string.connect);
            btnConnect.setBackgroundResource(R.drawable.vpn_connection_button_bg);
            vpnStatus.setColorFilter(getResources().getColor(R.color.th), PorterDuff.Mode.SRC_IN);
        } else if (state == BaseService.State.Connected) {//已连接
            // Binding to a service that is already connected does not reset connectStartMillis, so
            // the timer keeps counting from the static start time.
            connectedSinceStop = true;
            scheduleStateReset();
            vpnStatus.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
            btnConnect.setText(R.string.disconnect);
            btnConnect.setBackgroundResource(R.drawable.vpn_disconnection_button_bg);

            // Highlights the node whose region name equals the stored profile's name. If nodes is
            // still null, the exception is swallowed and the list is not shown, but the layout
            // still animates.
            try {
                List<Profile> profiles = ProfileStore.getAllProfiles();
                if (profiles.size() > 0) {
                    Profile profile = profiles.get(0);
                    for (VPNNode node : nodes) {
                        node.setSelected(false);
                    }

                    String name = profile.getName();
                    for (VPNNode node : nodes) {
                        if (node.getRegionName().equals(name)) {
                            node.setSelected(true);
                            break;
                        }
                    }
                    showServerList();
                }
            } catch (Exception ignored) {
            }
            animateToConnectedLayout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceConnector != null) {
            serviceConnector.disconnect(this);
        }
        // Drops the repeating tick and any pending state reset, which would otherwise run against
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        AdFullControl.ExitVPNFull.showAd();
    }

    /**
     * Example: 3,725,000 ms is 3,725 s, shown as 01:02:05. Hours are not capped, so 100 hours
     * prints as "100".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        String hoursStr = String.valueOf(hours);
        if (hours < 10) {
            hoursStr = "0" + hoursStr;
        }

        String minutesStr = String.valueOf(minutes);
        if (minutes < 10) {
            minutesStr = "0" + minutesStr;
        }

        String secondsStr = String.valueOf(secs);
        if (secs < 10) {
            secondsStr = "0" + secondsStr;
        }

        return hoursStr + ":" + minutesStr + ":" + secondsStr;
    }

    @Override
    public void onNodeSelected(VPNNode node) {
        // A "random" entry in the list goes through the same tested-node preference as connectVpn.
        if (node.isRandom()) {
            /* 随机选择节点 */
            selectNode(nodes.get(new Random().nextInt(nodes.size())), true);
        } else selectNode(node, false);

        // If the service is running, it is stopped and onStateChanged restarts it on Stopped;
        // otherwise it starts at once, without the permission prompt that connectVpn uses.
        if (state.getCanStop()) {
            VpnManager.stopService();
            pendingConnectAfterSelect = true;
        } else {
            VpnManager.startService();
        }

    }

    /**
     * Required by ServiceConnector.StateListener; this screen takes no action on idle, traffic or
     * route events.
     */
    @Override
    public void onServiceIdle() {

    }

    @Override
    public void trafficUpdated(long profileId, TrafficStats trafficStats) {

    }

    @Override
    public void trafficPersisted(long profileId) {

    }

    @Override
    public void onRouteChanged() {

    }
}
