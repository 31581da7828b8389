package com.example.teste123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.mediarouter.media.MediaRouter;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String MAIN_URL = "https://app.streaming.example/Customers/demo/v2/index.html?logo=https://app.streaming.example/Customers/demo/logov2.png&customer_id=YOUR_CUSTOMER_ID";

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView webView = activity.findViewById(R.id.webview);
    private final ShadowWebView page = shadowOf(webView);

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
        assertNotNull(page.getJavascriptInterface("Bridge"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_view).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void backKeyCallsThePage() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.getLastEvaluatedJavascript().contains("window.onBackKeyDown()"));
    }

    @Test
    public void loadErrorFallsBackToTheBundledPageAndTryReloadLoadsTheMainUrl() {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
        page.getWebViewClient().onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertTrue(page.getLastEvaluatedJavascript().contains("window.onReceivedError(\"net::ERR_NAME_NOT_RESOLVED\")"));

        page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());

        ((MainActivity.JavaScriptInterface) page.getJavascriptInterface("Bridge")).tryReload();
        assertEquals(MAIN_URL, page.getLastLoadedUrl());
    }
}
