/*
 * Checks casting by calling MainActivity's JavaScript bridge under Robolectric: searching for
 * routes, selecting the receiver, changing the cast stream and stopping. Each test builds a fresh
 * activity in the field initializers and takes the bridge the WebView registered as "Bridge".
 * Results come back as JavaScript the activity evaluates in the page, which the tests read from
 * the WebView shadow. Main-looper time is advanced by hand so that search results and route
 * selection, which arrive later, are delivered before the asserts.
 */
package com.example.teste123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.mediarouter.media.MediaRouter;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * The field order matters: the page and bridge are looked up on the activity built just above.
     */
    private final ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webview));
    private final MainActivity.JavaScriptInterface bridge = (MainActivity.JavaScriptInterface) page.getJavascriptInterface("Bridge");

    @After
    public void resetMediaRouter() {
        // MediaRouter keeps one instance per process, so without this reset the routes and
        // selected route of one test would carry into the next.
        MediaRouter.resetGlobalRouter();
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Starts a search and lets five seconds of main-looper time pass so the result is posted. It
     * then cuts the JSON object out of the last evaluated call: the text after the prefix, minus
     * the last two characters, so a call written as window.aftervideoCastSearch({"routes":[...]});
     * yields {"routes":[...]}.
     */
    private JSONArray search() throws JSONException {
        bridge.videoCastSearch();
        advance(5);
        String js = page.getLastEvaluatedJavascript();
        String prefix = "window.aftervideoCastSearch(";
        return new JSONObject(js.substring(js.indexOf(prefix) + prefix.length(), js.length() - 2)).getJSONArray("routes");
    }

    /**
     * Gives the newest message logged under the CastReceiver tag. It throws if nothing was logged,
     * because index size-1 is then -1.
     */
    private static String receiverLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CastReceiver");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void searchListsTheReceiverAndNotThePhone() throws JSONException {
        // The search runs twice to show the receiver is listed once each time and the second
        // discovery doesn't add it again. The phone's own default route is not in the list.
        JSONArray routes = search();
        assertEquals(1, routes.length());
        assertEquals("Living Room TV", routes.getJSONObject(0).getString("name"));
        assertEquals(1, search().length());
    }

    @Test
    public void selectCastsTheStreamAndCastPlayChangesIt() throws JSONException {
        // Called while no cast session exists, before any search.
        bridge.videoCastPlay("http://cast.test/a.m3u8", "Channel 1", "News", 0);
        String routeId = search().getJSONObject(0).getString("id");
        // An unknown route id must leave casting off.
        bridge.videoCastSelect("no such route", "http://cast.test/a.m3u8", "Channel 1", "News");
        advance(1);
        assertFalse(bridge.isVideoCasting());

        // The video is shown first so that the check below proves casting hides the player.
        bridge.videoShow(true);
        bridge.videoCastSelect(routeId, "http://cast.test/a.m3u8", "Channel 1", "News");
        advance(1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_view).getVisibility());
        assertTrue(page.getLastEvaluatedJavascript().contains("window.onCast(true)"));
        assertTrue(bridge.isVideoCasting());
        // The log text is the failure message so a mismatch shows what was sent. Stream type 2 and
        // media type 1 are the live-stream and movie constants of the cast classes.
        assertTrue(receiverLog(), receiverLog().contains("http://cast.test/a.m3u8 (application/x-mpegURL, stream type 2) media type 1 {title=Channel 1, subtitle=News}"));

        // No looper time is advanced, so the new media must reach the receiver during this call.
        bridge.videoCastPlay("http://cast.test/b.m3u8", "Channel 2", "Film", 0);
        assertTrue(receiverLog().contains("http://cast.test/b.m3u8 (application/x-mpegURL, stream type 2) media type 1 {title=Channel 2, subtitle=Film}"));
    }

    @Test
    public void castStopEndsTheSession() throws JSONException {
        bridge.videoCastSelect(search().getJSONObject(0).getString("id"), "http://cast.test/a.m3u8", "Channel 1", "News");
        advance(1);
        assertTrue(bridge.isVideoCasting());
        // The session ends only after looper time passes, once the route change is delivered.
        bridge.videoCastStop();
        advance(1);
        assertFalse(bridge.isVideoCasting());
    }
}
