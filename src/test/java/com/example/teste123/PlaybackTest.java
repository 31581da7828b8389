/*
 * Plays real HLS streams in MainActivity's player under Robolectric and checks what the bridge
 * reports and controls: start position, pause and resume, seeking, state, track choice, errors and
 * the activity lifecycle. One local HTTP server serves the test streams for the whole class. Each
 * test gets a fresh activity and its player, which is released afterwards. Because loading runs
 * off the main thread, tests poll through waitUntil, which advances main-looper time and real time
 * together until a condition holds.
 */
package com.example.teste123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.mediarouter.media.MediaRouter;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Shared by all tests of the class, started before the first and stopped after the last.
     */
    private static HttpServer server;

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final ShadowWebView page = shadowOf((WebView) controller.get().findViewById(R.id.webview));
    private final MainActivity.JavaScriptInterface bridge = (MainActivity.JavaScriptInterface) page.getJavascriptInterface("Bridge");
    private final PlayerView playerView = controller.get().findViewById(R.id.player_view);
    private final Player player = playerView.getPlayer();

    /* Serves the HLS test streams of src/test/hls on this machine */
    @BeforeClass
    public static void serveStreams() throws IOException {
        // Port 0 lets the system pick a free port. url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Maps the request path onto files under src/test/hls, relative to the working
            // directory. For example, /master.m3u8 is read from src/test/hls/master.m3u8.
            Path file = Path.of("src/test/hls", exchange.getRequestURI().getPath());
            byte[] body = Files.readAllBytes(file);
            // The body length is known in advance, so the response is sent with a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServing() {
        server.stop(0);
    }

    @After
    public void releasePlayerAndMediaRouter() {
        // The player is released after each test so its loading threads stop.
        player.release();
        MediaRouter.resetGlobalRouter();
    }

    private static String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 5000 rounds, each with 10 ms of looper time and 2 ms of real sleep. The sleep lets
        // the player's background threads progress, so the wait lasts about 10 s of real sleep and
        // 50 s of looper time before the final assert fails.
        for (int i = 0; i < 5000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void play() throws InterruptedException {
        bridge.videoPlay(url("master.m3u8"), 0);
        waitUntil(player::isPlaying);
    }

    private boolean ptLegendActive() throws JSONException {
        // Option 1 must be the "pt" legend of group 2. The method returns whether that legend is
        // active.
        JSONObject pt = new JSONObject(bridge.videoTracksInfo()).getJSONArray("options").getJSONObject(1);
        assertEquals("legend pt 2", pt.getString("type") + " " + pt.getString("value") + " " + pt.getInt("group"));
        return pt.getBoolean("active");
    }

    @Test
    public void videoPlayPlaysTheStreamFromStartMSec() throws InterruptedException {
        // Starts 500 ms in, so once playing the position is at least 500.
        bridge.videoPlay(url("master.m3u8"), 500);
        waitUntil(player::isPlaying);
        assertTrue(player.getCurrentPosition() >= 500);
        assertEquals(View.VISIBLE, playerView.getVisibility());
    }

    @Test
    public void pauseResumeGoToAndStop() throws InterruptedException {
        play();
        bridge.videoPause();
        assertFalse(player.isPlaying());
        bridge.videoResume();
        assertTrue(player.isPlaying());
        // The argument is scaled by 1000 and clamped to the range. -100 gives 0 and 1 gives 1000
        // ms; 100 below gives the 2000 ms maximum, the length of the test stream.
        assertEquals("{\"min\":0,\"cur\":0,\"max\":2000}", bridge.videoGoTo(-100));
        assertEquals("{\"min\":0,\"cur\":1000,\"max\":2000}", bridge.videoGoTo(1));
        assertEquals(1000, player.getCurrentPosition());
        assertEquals("{\"min\":0,\"cur\":2000,\"max\":2000}", bridge.videoGoTo(100));
        bridge.videoStop();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void stateIsThePlayersOwn() throws InterruptedException {
        play();
        assertTrue(bridge.isVideoPlaying());
        assertEquals(player.getCurrentPosition(), bridge.videoCurrentPosition());
        assertEquals(2000, bridge.videoDuration());
        bridge.videoPause();
        assertFalse(bridge.isVideoPlaying());
    }

    @Test
    public void tracksAreListedAndChosen() throws Exception {
        play();
        assertFalse(ptLegendActive());
        // Turns on track 0 of group 2. The change applies after the player reselects tracks, hence
        // the wait. Text tracks report empty width and height.
        bridge.videoTrackChange(2, 0, true);
        waitUntil(() -> bridge.videoTracksInfo().contains("\"value\":\"pt\",\"width\":\"\",\"height\":\"\",\"active\":true"));
        assertTrue(ptLegendActive());
        bridge.videoTrackChange(2, 0, false);
        waitUntil(() -> bridge.videoTracksInfo().contains("\"value\":\"pt\",\"width\":\"\",\"height\":\"\",\"active\":false"));
    }

    @Test
    public void playbackErrorIsSentToThePage() throws InterruptedException {
        // bad.m3u8 makes the player fail. The page gets an error text that starts with the error
        // kind and its cause, joined by "|".
        bridge.videoPlay(url("bad.m3u8"), 0);
        waitUntil(() -> player.getPlayerError() != null);
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("window.onVideoError(\"Source error|Cannot find sync byte"));
    }

    @Test
    public void pausingTheAppStopsTheVideoAndResumingPlaysIt() throws InterruptedException {
        play();
        // Pausing the activity leaves the player idle. Resuming starts playback again without
        // another call from the page.
        controller.pause();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        controller.resume();
        waitUntil(player::isPlaying);
    }
}
