/*
 * Checks MainActivity under Robolectric through the JavaScript interface it registers as "Bridge"
 * on its WebView, and through the shadows of its views and window. Each test gets a fresh activity
 * set up in the field initializers, and the controller is kept so configuration changes can be
 * replayed on it. Page callbacks are checked by reading the last JavaScript the activity
 * evaluated. Where the activity waits for the page's answer, the test feeds that answer to the
 * stored callback. The global MediaRouter is reset after each test so cast routes don't carry
 * over.
 */
package com.example.teste123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.mediarouter.media.MediaRouter;

import java.lang.reflect.Proxy;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HexFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String MAIN_URL = "https://app.streaming.example/Customers/demo/v2/index.html?logo=https://app.streaming.example/Customers/demo/logov2.png&customer_id=YOUR_CUSTOMER_ID";

    /**
     * A mask of both bar types, compared against the types the window asks to show: BARS means
     * both shown, 0 means both hidden.
     */
    private static final int BARS = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();

    /**
     * Kept so that configurationChange can be run on the same activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final WebView webView = activity.findViewById(R.id.webview);
    private final ShadowWebView page = shadowOf(webView);
    private final MainActivity.JavaScriptInterface bridge = (MainActivity.JavaScriptInterface) page.getJavascriptInterface("Bridge");
    private final PlayerView playerView = activity.findViewById(R.id.player_view);

    @After
    public void resetMediaRouter() {
        MediaRouter.resetGlobalRouter();
    }

    @Test
    public void launchLoadsThePageWithTheBridgeAndHidesThePlayer() {
        WebSettings settings = webView.getSettings();
        assertEquals(MAIN_URL, page.getLastLoadedUrl());
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals("user-agent-string WebView", settings.getUserAgentString());
        assertNotNull(bridge);
        assertNotNull(playerView.getPlayer());
        assertEquals(View.INVISIBLE, playerView.getVisibility());
        // The screen is kept on from launch, before any video plays.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void linksToOtherSitesStayOutOfThePage() {
        WebViewClient client = page.getWebViewClient();
        // A page on the same host stays in the WebView (false). A page on another host is taken
        // out of it (true).
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://app.streaming.example/Customers/demo/v2/guide.html", true)));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://elsewhere.example/index.html", true)));
    }

    @Test
    public void recreatedWithSavedStateLoadsThePageAndPauses() {
        // Setting up with a Bundle takes the restore path. The page is still loaded from MAIN_URL.
        ActivityController<MainActivity> recreated = Robolectric.buildActivity(MainActivity.class).setup(new Bundle());
        assertEquals(MAIN_URL, shadowOf((WebView) recreated.get().findViewById(R.id.webview)).getLastLoadedUrl());
        // Runs the rest of the lifecycle so pausing, stopping and destroying a restored activity
        // are exercised too.
        recreated.pause().stop().destroy();
    }

    @Test
    public void backKeyCallsThePage() {
        // The back press goes to the page's handler rather than closing the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.getLastEvaluatedJavascript().contains("window.onBackKeyDown()"));
    }

    /**
     * Builds a WebResourceRequest as a dynamic proxy. getUrl returns the parsed url, and every
     * other method returns the boxed mainFrame flag, which is what isForMainFrame needs. Any
     * method whose return type is not boolean, such as getRequestHeaders, would fail with
     * ClassCastException.
     */
    private WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : (Object) mainFrame);
    }

    private void receiveError(boolean mainFrame) {
        // Reports a host-lookup failure for MAIN_URL with the given frame flag.
        page.getWebViewClient().onReceivedError(webView, request(MAIN_URL, mainFrame), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }

    @Test
    public void loadErrorFallsBackToTheBundledPageAndTryReloadLoadsTheMainUrl() {
        // A sub-frame error is still passed to the page as window.onReceivedError with the error
        // text.
        receiveError(false);
        assertTrue(page.getLastEvaluatedJavascript().contains("window.onReceivedError(\"net::ERR_NAME_NOT_RESOLVED\")"));
        // When the page answers "null" to a sub-frame error, the main URL is loaded again.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals(MAIN_URL, page.getLastLoadedUrl());
        // When it answers "false", the bundled asset page is loaded instead.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());

        bridge.tryReload();
        assertEquals(MAIN_URL, page.getLastLoadedUrl());
        // For a main-frame error, "null" already leads to the bundled page, unlike the sub-frame
        // case above.
        receiveError(true);
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());
    }

    private void turn(int orientation) {
        // Copies the current configuration and changes only the orientation, so the other settings
        // stay as they are.
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.orientation = orientation;
        controller.configurationChange(configuration);
    }

    private int visibleSystemBars() {
        // Keeps only the two bar bits of the requested visible types.
        return activity.getWindow().getInsetsController().getRequestedVisibleTypes() & BARS;
    }

    @Test
    public void videoShowAndSize() {
        bridge.videoShow(true);
        assertEquals(View.VISIBLE, playerView.getVisibility());
        bridge.videoShow(false);
        assertEquals(View.INVISIBLE, playerView.getVisibility());
        // "FILL" in portrait still gives FIT.
        bridge.videoSize("FILL");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.getResizeMode());
        turn(Configuration.ORIENTATION_LANDSCAPE);
        bridge.videoSize("FILL");
        // FILL is applied only in landscape. "ZOOM" below gives FIT again.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView.getResizeMode());
        bridge.videoSize("ZOOM");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.getResizeMode());
    }

    @Test
    public void backgroundFullScreenAndSystemBars() {
        bridge.setBackgroundColor("#112233");
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) activity.findViewById(R.id.ConstraintLayout).getBackground()).getColor());
        bridge.setFullScreen(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        bridge.setFullScreen(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Landscape hides both bars, and portrait shows both again.
        turn(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(0, visibleSystemBars());
        turn(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(BARS, visibleSystemBars());
    }

    @Test
    public void deviceFactsOnAPhoneAndOnATv() throws Exception {
        assertFalse(bridge.isDeviceTv());
        // The ID, the mac property and TV mode are set before a second activity is built, so its
        // setup sees them. The first activity is already created.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ShadowSystemProperties.override("ro.boot.mac", "00:11:22:33:44:55");
        shadowOf((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        MainActivity tv = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.JavaScriptInterface tvBridge = (MainActivity.JavaScriptInterface) shadowOf((WebView) tv.findViewById(R.id.webview)).getJavascriptInterface("Bridge");
        assertTrue(tvBridge.isDeviceTv());
        assertEquals("0123456789abcdef", tvBridge.getDeviceID());
        // The FiberHome address is the ro.boot.mac property as set.
        assertEquals("00:11:22:33:44:55", tv.get_MacAddress_FiberHome());
        tvBridge.videoCastStop();

        // The expected address comes from the first interface that is up, not loopback and gives a
        // hardware address; interfaces with no address leave mac null and the loop goes on. For
        // bytes 00 11 22 33 44 55 it is 001122334455. The method's result has its dashes removed
        // before comparing, so 00-11-22-33-44-55 matches, and both sides are null when no
        // interface qualifies.
        byte[] mac = null;
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (mac == null && network.isUp() && !network.isLoopback()) {
                mac = network.getHardwareAddress();
            }
        }
        String infomir = MainActivity.get_MacAddress_Infomir();
        assertEquals(mac == null ? null : HexFormat.of().withUpperCase().formatHex(mac), infomir == null ? null : infomir.replace("-", ""));
    }

    @Test
    public void openUrlAndExit() {
        // In "browser" mode a VIEW intent for the URL is started as a new task.
        bridge.openURL("https://example.com/guide", "browser");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/guide", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // From here, starting an activity that nothing resolves throws. The call below, with a
        // scheme nothing handles, must therefore be handled inside openURL for exitApp to be
        // reached.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.openURL("nosuchscheme:guide", "app");
        bridge.exitApp();
        assertTrue(activity.isFinishing());
    }
}
