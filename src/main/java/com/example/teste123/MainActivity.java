/*
 * Hosts a web page as the app's interface in a WebView and lets that page drive native HLS
 * playback and casting through a JavaScript bridge exposed as "Bridge". Bridge methods post
 * player, view and media-route work onto the UI thread, and the ones that return a value block on
 * a CountDownLatch until that work has run. Native events go back to the page by evaluating
 * optional window handlers such as onVideoError, onCast, onBackKeyDown and aftervideoCastSearch,
 * each guarded by a typeof check. Casting has a fixed order: videoCastSearch fills the shared
 * routes list for five seconds, videoCastSelect selects one of those routes, and the session
 * listener loads the stream on the receiver once a session starts.
 */
package com.example.teste123;

import static androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL;
import static androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.mediarouter.media.MediaRouter.RouteInfo;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one ExoPlayer, one WebView and the cast state. The fields below are shared by the lifecycle
 * methods, the bridge, and the route and session callbacks.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and used as the Context for ExoPlayer, CastContext and MediaRouter
     * from inside the inner classes.
     */
    private Activity activity;
    private final String AppName = "StreamBox";
    /**
     * Loaded at startup and by tryReload. Its host is also the only host CustomWebViewClient lets
     * open inside the WebView.
     */
    private final String mainURL = "https://app.streaming.example/Customers/demo/v2/index.html?logo=https://app.streaming.example/Customers/demo/logov2.png&customer_id=YOUR_CUSTOMER_ID";

    private WebView webView;
    private PlayerView playerView;
    private ConstraintLayout mConstraintLayout;

    private WindowInsetsControllerCompat windowInsetsController;

    private CastContext mcastContext;
    private CastSession mcastSession;
    private SessionManager sessionManager;
    /**
     * The route that cast() selects. videoCastSelect sets it to the route matching the page's ID,
     * and updateRoutes also sets it to each newly discovered route.
     */
    private MediaRouter.RouteInfo myRoute ;
    /**
     * Resize mode the page asked for. It starts at 0, onCreateAfter sets it to RESIZE_MODE_FIT,
     * and videoSize applies it only in landscape.
     */
    private int mySize = 0;
    private ExoPlayer player;
    /**
     * myVideo, myChannel and myPgm are read by buildMediaInfo when a stream is loaded on a
     * receiver. They are set by videoCastPlay and videoCastSelect, and videoPlay also sets
     * myVideo.
     */
    private String myVideo = "";
    private String myChannel = "";
    private String myPgm = "";
    private MediaRouter router;
    private MediaRouteSelector selector ;
    /**
     * Filled by MyCallback during a search and cleared when the next search starts. The search
     * result and videoCastSelect both read it, so route IDs are only meaningful against the latest
     * search.
     */
    private List<MediaRouter.RouteInfo> routes = new ArrayList<>();
    private MediaRouter.Callback callback;
    /**
     * Set in onPause only when the player was actually playing, then consumed and reset by
     * onResume. A video the user had paused is therefore not restarted on resume.
     */
    private boolean wasPlaying = false;
    private String myDeviceID = "";
    /**
     * JSON text of the latest track list built in onTracksChanged, returned unchanged by
     * videoTracksInfo. It stays empty until the first tracks change arrives.
     */
    private String js_info = "";
    private String mac_address = "";

    /**
     * Builds everything in a fixed order: system bars, back handling, device ID, the WebView with
     * its bridge, then the player and its listener, and finally cast setup on non-TV devices.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(AppName, "onCreate:  INICIO");

        // Inicializar o WindowInsetsController usando as APIs de compatibilidade do AndroidX
        windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        // Configurar o comportamento para mostrar as barras quando o usuário fizer um gesto de deslize
        windowInsetsController.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        );

        // Atualizar o estado inicial das barras do sistema
        updateSystemBarsVisibility();



        Log.d(AppName, "onCreate");

        {
            activity = this;

            // Back presses never finish the activity here. They go to the page's optional
            // onBackKeyDown, so the page decides whether to navigate or to call exitApp. Without a
            // handler, the typeof guard makes the script do nothing.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    runOnUiThread(() -> {
                        // Send the event to webview
                        Log.d(AppName, "Enviando onBackPressed para o webview");
                        webView.evaluateJavascript("if(typeof window.onBackKeyDown == \"function\"){window.onBackKeyDown()}",
                                value -> Log.d(AppName, "onBackKeyDown: " + value));
                    });
                }
            });

            try
            {

                // getDeviceID returns this ANDROID_ID. If reading it throws, the field keeps its
                // initial empty string.
                this.myDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.d(AppName, "deviceID: " + this.myDeviceID);

            }
            catch(Exception x)
            {
                Log.d(AppName, "Exception getting deviceID: " + x);
            }

            mConstraintLayout = findViewById(R.id.ConstraintLayout);
            // Keeps the screen on for as long as this window is shown, so long playback is not cut
            // off by the screen timeout.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            playerView = findViewById(R.id.player_view);
            webView = findViewById(R.id.webview);

            webView.requestFocus();

            // With a transparent WebView background, any view layered beneath it shows through
            // wherever the page itself draws nothing.
            webView.setBackgroundColor(0x00FFFFFF); // Set the background color to transparent
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Every @JavascriptInterface method of JavaScriptInterface becomes callable from page
            // scripts as window.Bridge. This depends on JavaScript being enabled just above.
            webView.addJavascriptInterface(new JavaScriptInterface(), "Bridge");
            // Replaces the entire user agent string with a fixed value rather than appending to
            // the default one.
            webView.getSettings().setUserAgentString("user-agent-string WebView");
            webView.setWebViewClient(new CustomWebViewClient());
            webView.loadUrl(mainURL);

            // The player view starts hidden and without built-in controls. It is shown by
            // videoPlay, videoShow or onResume.
            playerView.setVisibility(View.INVISIBLE);
            playerView.setUseController(false);
            // A single player is built here and reused for every video. onDestroy releases it.
            player = new ExoPlayer.Builder(activity).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                    // Message and cause are joined with a bar, for example "Source error|Unable to
                    // connect", or "Source error|null" when the error has no cause.
                    Throwable cause = error.getCause();
                    String errorMessage = error.getMessage() + "|" + (cause == null ? null : cause.getMessage());
                    Log.d(AppName, "ERRO " + errorMessage);

                    // Send the event to webview
                    Log.d(AppName, "Enviando onVideoError para o webview");
                    Log.d(AppName, "if(typeof window.onVideoError == \"function\"){window.onVideoError(\"" + errorMessage + "\")}");
                    // JSONObject.quote turns the message into a quoted and escaped JavaScript
                    // string literal, so quotes or newlines in the message cannot break the
                    // injected script.
                    webView.evaluateJavascript("if(typeof window.onVideoError == \"function\"){window.onVideoError(" + JSONObject.quote(errorMessage) + ")}",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    Log.d(AppName, "onVideoError: " + value);
                                }
                            });
                }

                @Override
                public void onTimelineChanged(@NonNull Timeline timeline, int reason) {
                    // This callback is also called when the value of Timeline#getWindowCount() changes (e.g. because the
                    // player switched to a different media source).
                    Log.d(AppName, "onTimelineChanged: " + reason);
                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                    Log.d(AppName, "onIsLoadingChanged: " + isLoading);
                }

                // Rebuilds the whole track list on every change as {"options":[...]}. There is one
                // item per track in a supported audio, video or text group, keyed by the group and
                // index positions that videoTrackChange expects back.
                @Override
                public void onTracksChanged(Tracks tracks) {

                    String aux_track = "";
                    String my_type;
                    boolean track_status;
                    JSONObject item;
                    JSONObject result = new JSONObject();

                    // i is the group's position in tracks.getGroups(). videoTrackChange indexes
                    // the same list, so a stored position only stays valid while the tracks have
                    // not changed since.
                    for (int i=0;i<tracks.getGroups().size();i++){
                        // Unsupported groups are skipped entirely, so the group numbers in the
                        // list can have gaps.
                        if (tracks.getGroups().get(i).isSupported()){

                            int type = tracks.getGroups().get(i).getType();

                            for (int j=0; j<tracks.getGroups().get(i).length; j++){

                                track_status = tracks.getGroups().get(i).isTrackSelected(j);
                                aux_track = "";
                                my_type = "";

                                // AUDIO
                                if (type == C.TRACK_TYPE_AUDIO){
                                    // The language can be null. JSONObject.put with a null value
                                    // leaves the "value" key out of that item.
                                    aux_track = tracks.getGroups().get(i).getTrackFormat(j).language;
                                    my_type = "audio";
                                }

                                // VIDEO
                                String width = "";
                                String height = "";

                                if (type == C.TRACK_TYPE_VIDEO){
                                    // For video, the "value" field carries the bitrate in bits per
                                    // second as text, or "-1" when the format does not know it;
                                    // width and height are also -1 when unknown.
                                    aux_track = String.valueOf(tracks.getGroups().get(i).getTrackFormat(j).bitrate);
                                    width = String.valueOf(tracks.getGroups().get(i).getTrackFormat(j).width);
                                    height = String.valueOf(tracks.getGroups().get(i).getTrackFormat(j).height);
                                    my_type = "quality";
                                }

                                // TEXT
                                if (type == C.TRACK_TYPE_TEXT){
                                    aux_track = tracks.getGroups().get(i).getTrackFormat(j).language;
                                    my_type = "legend";
                                }
                                // C.TRACK_TYPE_AUDIO, VIDEO and TEXT are 1, 2 and 3, so this range
                                // covers exactly the three branches above, and every item added
                                // has its type set.
                                if ((type >= C.TRACK_TYPE_AUDIO) && (type <= C.TRACK_TYPE_TEXT)) {

                                    item = new JSONObject();
                                    try {
                                        item.put("group", i);
                                        item.put("index", j);
                                        item.put("type", my_type);
                                        item.put("value", aux_track);
                                        item.put("width", width);
                                        item.put("height", height);
                                        item.put("active", track_status);
                                        // append creates "options" as an array on the first call,
                                        // so even one track yields an array. An example item is
                                        // {"group":0,"index":1,"type":"quality","value":"2500000","width":"1280","height":"720","active":true}.
                                        result.append("options", item);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Log.d(AppName, "-------------------> " + type + "|" + track_status + "|" + tracks.getGroups().get(i).getTrackFormat(j).bitrate + "|" + tracks.getGroups().get(i).getTrackFormat(j).language);


                                }

                            }
                        }
                    }

                    // When no supported track exists, result has no "options" key and the page
                    // receives "{}".
                    js_info = result.toString();
                    Log.d(AppName, result.toString());
                }
            });
            onCreateAfter();
            playerView.setPlayer(player);

            // Prepare CAST
            if (!isRunningOnTV(activity))
            {
                Log.d(AppName, "Prepare CAST variables");

                mcastContext = CastContext.getSharedInstance(activity);
                if (mcastContext == null) { Log.d(AppName, "nulo mcastContext"); }

                sessionManager = mcastContext.getSessionManager();
                if (sessionManager == null) { Log.d(AppName, "nulo sessionManager");  }
                else
                {
                    Log.d(AppName, "fechar sessão anterior");
                    // endCurrentSession(true) asks the receiver to stop any session still active
                    // from an earlier run, so the app starts with no cast in progress.
                    sessionManager.endCurrentSession(true);
                    sessionManager = mcastContext.getSessionManager();
                }
            }
        }
    }

    // Método para atualizar a visibilidade das barras do sistema com base na orientação
    private void updateSystemBarsVisibility() {
        // Verificar a orientação atual da tela
        int orientation = getResources().getConfiguration().orientation;

        // Landscape hides the status and navigation bars, and the swipe behaviour set in onCreate
        // lets the user reveal them briefly. Both onCreate and onConfigurationChanged call this.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Esconder as barras do sistema (navegação e STB) no modo paisagem
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            // Mostrar as barras do sistema novamente no modo retrato
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop() rather than pause() moves the player to idle, so onResume must prepare it again
        // before play.
        if (player.isPlaying()) {
            Log.d(AppName, "onPause() -> Stop Video");
            wasPlaying = true;
            player.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPlaying) {
            Log.d(AppName, "onResume() -> Start Video");
            wasPlaying = false;
            // The view is shown again because videoPlay may have hidden it, and the restarted
            // video needs to be visible.
            playerView.setVisibility(View.VISIBLE);
            player.prepare();
            player.play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player must not be used again, so this runs only when the activity is
        // being destroyed.
        player.release();
    }

    /**
     * Public hook run once from onCreate, just before the player is attached to its view, that
     * sets the default resize mode.
     */
    public void onCreateAfter() {
        mySize = RESIZE_MODE_FIT;
    }

    /**
     * Detects a TV by the current UI mode type. A missing UiModeManager counts as not a TV.
     */
    private boolean isRunningOnTV(Context context) {
        boolean isTV = false;
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(UI_MODE_SERVICE);
        if (uiModeManager != null) {
            isTV = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
        }
        return isTV;
    }

    /**
     * Selecting the route through MediaRouter only starts the connection. Session progress then
     * arrives at the listener that videoCastSelect registers beforehand.
     */
    private void cast() {
        Log.d(AppName, "VAI SELECIONAR A ROTA: " + myRoute.getName());
        router.selectRoute(myRoute);
    }

    /**
     * Called from onSessionStarted. With a session, it loads myVideo on the receiver with autoplay
     * from position 0 and tells the page onCast(true). Without one, it only tells the page
     * onCast(false).
     */
    private void startCastSession() {
        Log.d(AppName, "startCastSession Start");
        if (mcastSession != null) {
            MediaLoadOptions mediaLoadOptions = new MediaLoadOptions.Builder()
                    .setAutoplay(true)
                    .setPlayPosition(0L)
                    .build();

            mcastSession.getRemoteMediaClient().load(buildMediaInfo(myVideo), mediaLoadOptions);
            Log.d(AppName, "startCastSession End");

            // Send The Event to Webview
            Log.d(AppName, "Enviando onCast(true) para o webview");
            webView.evaluateJavascript("if(typeof window.onCast == \"function\"){window.onCast(true)}",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.d(AppName, "onCast: " + value);
                        }
                    });


        } else {
            Log.d(AppName, "------------------- CAST IS NULL ----------------");
            Log.d(AppName, "startCastSession");
            Log.d(AppName, "------------------- CAST IS NULL ----------------");

            // Send The Event to Webview
            Log.d(AppName, "Enviando onCast(false) para o webview");
            webView.evaluateJavascript("if(typeof window.onCast == \"function\"){window.onCast(false)}",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.d(AppName, "onCast: " + value);
                        }
                    });
        }
    }

    /**
     * Builds the receiver's media description from the URL plus the shared myChannel and myPgm
     * fields, so those fields must be set before loading. The stream is marked as live HLS.
     */
    private MediaInfo buildMediaInfo(String myVideo) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, myChannel);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, myPgm);
        // The URL is passed as the content ID, which the receiver uses to fetch the stream.
        return new MediaInfo.Builder(myVideo)
                .setContentType("application/x-mpegURL")
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setMetadata(movieMetadata)
                .build();
    }

    /**
     * Runs only for configuration changes the manifest declares as handled. It re-applies the bar
     * rule for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSystemBarsVisibility();
        Log.d(AppName, "lucas <----- newConfig.keyboardHidden: " + newConfig.keyboardHidden);
    }

    /**
     * value and value_long are result slots written on the UI thread and read on the bridge thread
     * after latch.await(). The countDown/await pair makes the UI thread's write visible to the
     * reader.
     */
    public class JavaScriptInterface {
        Boolean value = false;

        long value_long = 0L;

        /* Bridge methods are not called on the UI thread, so player and view access is posted to it */

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public boolean isVideoPlaying() {
            // Blocks the calling bridge thread, with no timeout, until the UI thread has read the
            // player state and counted the latch down.
            CountDownLatch latch = new CountDownLatch(1);
            runOnUiThread(() -> {
                value = player.isPlaying();
                Log.d(AppName, "isVideoPlaying(): " + value);
                latch.countDown();
            });

            try {
                // If the wait is interrupted, the method returns whatever value holds at that
                // moment.
                latch.await();
            } catch (InterruptedException x) {
                if (x.getMessage() != null) {
                    Log.d(AppName, x.getMessage());
                }
            }

            return value;
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void exitApp() {
            Log.d(AppName, "Exiting Application");
            // Finishes the activity and also removes its task from the recent apps list.
            finishAndRemoveTask();
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void setBackgroundColor(final String color) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // parseColor accepts forms such as "#000000", "#80FF0000" or "red". A string
                    // it cannot parse makes it throw IllegalArgumentException inside this
                    // Runnable.
                    mConstraintLayout.setBackgroundColor(Color.parseColor(color));
                }
            });
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public String videoTracksInfo() {

            // Returns the snapshot built by onTracksChanged without touching the player, so no
            // UI-thread hop is needed. Before the first tracks change it is the empty string.
            return js_info;

        }

        @SuppressLint("JavascriptInterface")
        //FUNÇÃO: group, index, on/off
        @JavascriptInterface
        public void videoTrackChange(final int group, final int track, final boolean enable) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.d(AppName, "videoTrackChange start: group " + group + " track " + track + " enable " +  enable);

                    // Tracks are read again at call time. If the indexes from the page no longer
                    // fit, get() throws and the catch below logs it.
                    Tracks tracks = player.getCurrentTracks();


                    try {

                        if (enable){
                            player.setTrackSelectionParameters(
                                    player.getTrackSelectionParameters()
                                            .buildUpon()
                                            .setTrackTypeDisabled(tracks.getGroups().get(group).getType(), false)
                                            .setOverrideForType(new TrackSelectionOverride(tracks.getGroups().get(group).getMediaTrackGroup(), track))
                                            .build());
                        } else {
                            player.setTrackSelectionParameters(
                                    player.getTrackSelectionParameters()
                                            .buildUpon()
                                            .clearOverrides()
                                            .build());
                        }
                    }catch (Exception x){Log.d(AppName, "videoTrackChange error: " + x.getMessage());}

                    Log.d(AppName, "videoTrackChange end: group " + group + " track " + track + " enable " +  enable);

                }
            });
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void tryReload() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reloads the main page, which also replaces the bundled fallback page when
                    // that page is showing.
                    webView.loadUrl(mainURL);
                }
            });
        }

        @JavascriptInterface
        public void setFullScreen( final boolean option) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(option) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else{
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            });
        }

        @JavascriptInterface
        public void videoPlay(final String url, final int startMSec) {
            runOnUiThread(() -> {
                Log.d(AppName, "videoPlay function");

                try {
                    // Only a playing video is stopped. A paused one is simply replaced, because
                    // setMediaItem below swaps out the player's current item.
                    if (player.isPlaying()) {
                        Log.d(AppName, "Closing video (if running): " + url);
                        player.stop();
                        playerView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception x) {Log.d(AppName, "Exception 1: " + x);}

                myVideo = url;
                Log.d(AppName, "Starting video: " + url);

                try {
                    playerView.setPlayer(player);

                    MediaItem mediaItem = new MediaItem.Builder()
                            .setUri(Uri.parse(url))
                            .setMimeType("application/x-mpegURL")
                            .build();

                    player.setMediaItem(mediaItem);
                    player.prepare();

                    // Zero or a negative value keeps the default start position, while 90000 would
                    // start at 1:30. Seeking right after prepare is allowed before any data has
                    // loaded.
                    if (startMSec > 0) {
                        player.seekTo(startMSec);
                    }

                    player.play();
                    playerView.setVisibility(View.VISIBLE);
                } catch (Exception e) {Log.d(AppName, "Exception 2: " + e);}
            });
        }

        @JavascriptInterface
        public void videoSize(final String size) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    switch (size) {
                        case "FIT":
                            mySize = RESIZE_MODE_FIT;
                            Log.d(AppName, "RESIZE_MODE_FIT");
                            break;
                        case "FILL":
                            mySize = RESIZE_MODE_FILL;
                            Log.d(AppName, "RESIZE_MODE_FILL");
                            break;
                        default:
                            mySize = RESIZE_MODE_FIT;
                            Log.d(AppName, "RESIZE_MODE_FIT");
                            break;
                    }
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        playerView.setResizeMode(RESIZE_MODE_FIT);
                    } else {
                        playerView.setResizeMode(mySize);
                    }

                }
            });
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public long videoCurrentPosition() {
            value_long = 0;
            CountDownLatch latch = new CountDownLatch(1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        value_long = player.getCurrentPosition();
                        Log.d(AppName, "Current position video: " + value_long);
                        latch.countDown();
                    } catch (Exception e) {Log.d(AppName, "Error: " + e);}
                }
            });

            try {
                latch.await();
            } catch (InterruptedException x) {
                if (x.getMessage() != null) {
                    Log.d(AppName, x.getMessage());
                }
            }

            return value_long;
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public long videoDuration() {
            value_long = 0;
            CountDownLatch latch = new CountDownLatch(1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        value_long = player.getDuration();
                        Log.d(AppName, "Video duration: " + value_long);
                        latch.countDown();
                    } catch (Exception e) {Log.d(AppName, "Error: " + e);}
                }
            });

            try {
                latch.await();
            } catch (InterruptedException x) {
                if (x.getMessage() != null) {
                    Log.d(AppName, x.getMessage());
                }
            }

            return value_long;
        }

        @JavascriptInterface
        public void openURL(final String url, final String app) {
            runOnUiThread(() -> {
                Context context = getApplicationContext();

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(i);
                } catch (ActivityNotFoundException x) {Log.d(AppName, "openURL error: " + x);}
            });
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public String videoGoTo(final long seconds) {
            // obj is filled on the UI thread and serialised here only after await, so the page
            // sees the values that were computed.
            JSONObject obj = new JSONObject();

            CountDownLatch latch = new CountDownLatch(1);
            runOnUiThread(() -> {
                Log.d(AppName, "Backwarding/Forwarding video: " + seconds + " seconds");

                try {
                    long duration;
                    long currentPosition = player.getCurrentPosition();
                    duration = player.getContentDuration();

                    long fixedSeconds = seconds * 1000;
                    Log.d(AppName, "currentPosition: " + currentPosition);
                    Log.d(AppName, "Duration: " + duration);
                    Log.d(AppName, "miliseconds: " + fixedSeconds);

                    long goTo = currentPosition + fixedSeconds;
                    if (goTo < 0) {
                        goTo = 0L;
                    } else if (goTo > duration) {
                        goTo = duration;
                    }

                    Log.d(AppName, "GOTO: " + goTo);
                    obj.put("min",0);
                    obj.put("cur",goTo);
                    obj.put("max",duration);
                    player.seekTo(goTo);
                    latch.countDown();
                } catch (Exception x) { Log.d(AppName, "Error: " + x);}
            });

            try {
                latch.await();
            } catch (InterruptedException x) {
                if (x.getMessage() != null) {
                    Log.d(AppName, x.getMessage());
                }
            }

            return obj.toString();
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void videoStop() {
            // stop() leaves the player idle, so a later play needs videoPlay, which prepares it
            // again.
            runOnUiThread(() -> {
                Log.d(AppName, "Stopping video");
                try {
                    player.stop();
                    Log.d(AppName, "Video stoped");
                } catch (Exception e) {Log.d(AppName, "Error: " + e);}
            });
        }


        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public String getDeviceID() {
            // Returns the ANDROID_ID read in onCreate, or an empty string if reading it failed.
            return  myDeviceID;
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void videoPause() {
            runOnUiThread(() -> {
                Log.d(AppName, "Pausing video");
                try {
                    // pause() keeps the player prepared at its position, so videoResume can
                    // continue from the same point.
                    player.pause();
                    Log.d(AppName, "Video paused");
                } catch (Exception e) {Log.d(AppName, "Error: " + e);}
            });
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void videoResume() {
            runOnUiThread(() -> {
                Log.d(AppName, "Resuming video");
                try {
                    player.play();
                    Log.d(AppName, "Video resumed");
                } catch (Exception e) {Log.d(AppName, "Error: " + e);}
            });
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void videoCastPlay(final String url, final String canal, final String programa, int time) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(AppName, "Video Change");
                    myVideo = url;
                    myChannel = canal;
                    myPgm = programa;
                    Log.d(AppName, myVideo + "|" + myChannel + "|" + myPgm);

                    MediaLoadOptions mediaLoadOptions = new MediaLoadOptions.Builder()
                            .setAutoplay(true)
                            .setPlayPosition(0)
                            .build();

                    // Without an active session nothing is loaded now. Only the stored fields
                    // change.
                    if (mcastSession != null) {
                        mcastSession.getRemoteMediaClient().load(buildMediaInfo(myVideo), mediaLoadOptions);
                    }
                }
            });
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void videoShow(final boolean option) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(option) {
                        Log.d(AppName, "Show video");
                        playerView.setVisibility(View.VISIBLE);
                    }else {
                        Log.d(AppName, "Hide video");
                        playerView.setVisibility(View.INVISIBLE);
                    }

                }
            });
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public boolean isDeviceTv() {

            CountDownLatch latch = new CountDownLatch(1);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    value = isRunningOnTV(activity);
                    Log.d(AppName, "isDeviceTv: " + value);
                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                // nothing
            }

            return value;
        }

        /* Reports casting when the selected route is neither the default nor a Bluetooth route */
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public boolean isVideoCasting() {
            CountDownLatch latch = new CountDownLatch(1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        // Also assigns the shared router field, which cast() later uses to select
                        // a route.
                        router = MediaRouter.getInstance(activity);
                        MediaRouter.RouteInfo routeInfo = router.getSelectedRoute();
                        Log.d(AppName, "isVideoCasting -> " + routeInfo.getName());
                        Log.d(AppName, "isBluetooth -> " + routeInfo.isBluetooth());
                        if (routeInfo.isDefault()) {
                           Log.d(AppName, "isVideoCasting -> Screen is not casting");
                           value = false;
                        } else if (routeInfo.isBluetooth()) {
                            value = false;
                            Log.d(AppName, "isVideoCasting -> Screen is not casting");
                        }
                        else {
                            value = true;
                            Log.d(AppName, "isVideoCasting -> Screen is casting");
                        }
                        Log.d(AppName, "isVideoCasting(): " + value);
                        latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {// Nothing
            }
            return value;
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void videoCastStop() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sessionManager != null) {
                        sessionManager.endCurrentSession(true);
                    }
                }
            });
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void videoCastSearch() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    routes.clear();
                    Log.d(AppName, "Procurar dispositivos");
                    selector = new MediaRouteSelector.Builder()
                            .addControlCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO)
                            .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                            .build();
                    router = MediaRouter.getInstance(activity);
                    // searchCallback pins this search's callback, so the delayed removal removes
                    // the callback this search added, even if a later search has replaced the
                    // callback field in the meantime.
                    callback = new MyCallback();
                    final MediaRouter.Callback searchCallback = callback;
                    // CALLBACK_FLAG_FORCE_DISCOVERY makes MediaRouter actively scan while the
                    // callback is registered, rather than only reporting routes that are already
                    // known.
                    router.addCallback(selector, callback, MediaRouter.CALLBACK_FLAG_FORCE_DISCOVERY);

                    // AFTER 5 SECONDS, CALL STOP
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(AppName, "Parar de procurar dispositivos");
                            router.removeCallback(searchCallback);

                            JSONObject obj = new JSONObject();
                            MediaRouter.RouteInfo route = null;
                            String id = null;
                            String name = null;

                            try {
                                for(int i=0;i<routes.size();i++){

                                    route = routes.get(i);
                                    id = route.getId();
                                    name = route.getName();

                                    Log.d(AppName, id + "|" + name );

                                    // Insert ROUTE into JSONObject
                                    JSONObject info = new JSONObject();
                                    info.put("id", id);
                                    info.put("name", name);
                                    //Append to a JSONArray
                                    obj.append("routes", info);

                                }
                                Log.d(AppName, "----------------");
                            } catch (JSONException e){
                                e.printStackTrace();
                            }


                            Log.d(AppName, "xxxxxxxxxx" + obj.toString());

                            // Send the event to webview
                            Log.d(AppName, "Enviando aftervideoCastSearch para o webview");
                            // The JSON object text is a valid JavaScript object literal, so it is
                            // inserted directly as the handler's argument without quoting.
                            webView.evaluateJavascript("if(typeof window.aftervideoCastSearch == \"function\"){window.aftervideoCastSearch(" + obj.toString() + ")}",
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            Log.d(AppName, "aftervideoCastSearch: " + value);
                                        }
                                    });

                        }
                    }, 5000); // END handler.postDelayed
                }
            });
        }

        @SuppressLint("JavascriptInterface")
        //FUNÇÃO: routeID
        @JavascriptInterface
        public void videoCastSelect(final String routeID, final String url, final String canal, final String programa) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(AppName, "videoCastSelect: routeID: " + routeID);
                    myVideo = url;
                    Log.d(AppName, "videoCastSelect: myVideo: " + myVideo);
                    myChannel = canal;
                    myPgm = programa;

                    MediaRouter.RouteInfo route = null;
                    String id = null;
                    String name = null;

                    for(int i=0;i<routes.size();i++){

                        route = routes.get(i);
                        id = route.getId();
                        name = route.getName();
                        Log.d(AppName, "A: " + id);
                        Log.d(AppName,"B: " + routeID);
                        if(routeID.equals(route.getId())){
                            Log.d(AppName, "Selected route: " + id + "|" + name );
                            myRoute =route;

                            // These are bridge methods called directly here, so each one posts its
                            // own Runnable, which runs after this one finishes.
                            videoStop();
                            videoShow(false); // Hide player view

                            // Register the listener so that a started session calls startCastSession().
                            Log.d(AppName, "VAI INICIAR sessionManagerListener");
                            // The listener is registered before the route is selected, so it does
                            // not miss the session start that cast() triggers.
                            sessionManager.addSessionManagerListener(sessionManagerListener);
                            Log.d(AppName, "VAI INICIAR mcastSession");
                            // Usually still null at this point. onSessionStarted reads the session
                            // again once it actually exists.
                            mcastSession = sessionManager.getCurrentCastSession();

                            // cast() selects the route; the listener then handles session start or failure.
                            cast();
                            // Setting i to the size ends the loop, so the first route with that ID
                            // wins.
                            i = routes.size();
                        }
                    }


                }
            });
        }

        /**
         * Only two events act: a failed start tells the page onCast(false), and a started session
         * refreshes mcastSession and loads the stream through startCastSession. All other events
         * are just logged.
         */
        private final SessionManagerListener<Session> sessionManagerListener =
                new SessionManagerListener<Session>() {

                    @Override
                    public void onSessionEnded(Session session, int error) {
                        Log.d(AppName, "PEDRO onSessionEnded: " + error);
                    }

                    @Override
                    public void onSessionEnding(Session session) {
                        Log.d(AppName, "PEDRO onSessionEnding");
                    }

                    @Override
                    public void onSessionResumeFailed(Session session, int error) {
                        Log.d(AppName, "PEDRO onSessionResumeFailed: " + error);
                    }

                    @Override
                    public void onSessionResumed(Session session, boolean wasSuspended) {
                        Log.d(AppName, "PEDRO onSessionResumed: " + wasSuspended);
                    }

                    @Override
                    public void onSessionResuming(Session session, String sessionid) {
                        Log.d(AppName, "PEDRO onSessionResuming: " + sessionid);
                    }

                    @Override
                    public void onSessionStartFailed(Session session, int error) {
                        Log.d(AppName, "PEDRO onSessionStartFailed: " + error);

                        // Send The Event to Webview
                        webView.evaluateJavascript("if(typeof window.onCast == \"function\"){window.onCast(false)}",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        Log.d(AppName, "onCast: " + value);
                                    }
                                });
                    }

                    @Override
                    public void onSessionStarted(Session session, String sessionid) {
                        Log.d(AppName, "PEDRO onSessionStarted: " + sessionid);

                        mcastSession = sessionManager.getCurrentCastSession();
                        startCastSession();
                    }

                    @Override
                    public void onSessionStarting(Session session) {
                        Log.d(AppName, "PEDRO onSessionStarting");
                    }

                    @Override
                    public void onSessionSuspended(Session session, int error) {
                        Log.d(AppName, "PEDRO onSessionSuspended");
                    }
                };
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(AppName, "abrindo pagina " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Only the service's own site opens here, where the page has the Bridge
            return !Uri.parse(mainURL).getHost().equals(request.getUrl().getHost());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(AppName, "pagina finalizada " + url);
        }

        /**
         * Fires for failed subresources as well as the main page. The description goes to the
         * page's optional onReceivedError handler, and the handler's return value decides whether
         * the bundled page replaces the current one.
         */
        @Override
        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // getDescription returns a CharSequence, and the cast turns it into a String for
            // JSONObject.quote.
            String description = (String) error.getDescription();
            // Send The Event to Webview
            Log.d(AppName, "Enviando onReceivedError(xxx) para o webview");
            webView.evaluateJavascript("if(typeof window.onReceivedError == \"function\"){window.onReceivedError("+JSONObject.quote(description)+")}",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.d(AppName, "onReceivedError: " + value);

                            // The result string is "false" when the page's handler returned false.
                            // It is "null" when no handler exists, because the guarded script
                            // evaluates to undefined. So an offline start with no page loaded
                            // falls back only on a main-frame failure.
                            if("false".equals(value) || ("null".equals(value) && request.isForMainFrame())){
                               // Fall back to the bundled page.
                               webView.loadUrl("file:///android_asset/index.html");
                            }
                        }
                    });
        }
    }

    /**
     * Collects discovered routes into the shared routes list without duplicates. Removed routes
     * are ignored, so they stay listed until the next search clears the list.
     */
    private final class MyCallback extends MediaRouter.Callback {

        /**
         * Skips null routes and the default route, and adds a route only if its ID is not already
         * in the list. A known route keeps its first RouteInfo object even when a change is
         * reported.
         */
        private void updateRoutes(String method, RouteInfo routeinfo) {

            boolean isNew = true;

            if (routeinfo==null) return;
            // Compares against the literal ID "DEFAULT_ROUTE" to leave the device's own route out
            // of the list.
            if (routeinfo.getId().equals("DEFAULT_ROUTE")) return;

            for(int i=0;i<routes.size();i++){
                RouteInfo route = routes.get(i);
                if(route.getId().equals(routeinfo.getId())) {
                    isNew = false;
                    // Jumping i to the size ends the scan at the first matching ID.
                    i = routes.size();
                }
            }
            if(isNew) {
                // Each newly added route also becomes myRoute, although videoCastSelect sets
                // myRoute again before casting.
                myRoute =routeinfo;
                routes.add(routeinfo);
                Log.d(AppName, "ROUTE: " + method + ": " + routeinfo.getName());
            }

        }

        @Override
        public void onRouteAdded(MediaRouter router, RouteInfo routeinfo) {
            updateRoutes("onRouteAdded", routeinfo);
        }

        @Override
        public void onRouteChanged(MediaRouter router, RouteInfo routeinfo) {
            updateRoutes("onRouteChanged", routeinfo);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, RouteInfo routeinfo) {
        }

    }

    /**
     * Returns the hardware address of the first interface that is up, not a loopback, and has an
     * address, in the order the platform lists interfaces. For example, it returns
     * "0A-1B-2C-3D-4E-5F". It returns null when no interface qualifies or any call throws.
     */
    public static String get_MacAddress_Infomir() {
        String mac = null;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes != null) {
                        StringBuilder macBuilder = new StringBuilder();
                        for (int i = 0; i < macBytes.length; i++) {
                            // %02X formats a negative byte as its unsigned 8-bit value, so each
                            // byte gives exactly two uppercase hex digits. The hyphen is skipped
                            // after the last byte.
                            macBuilder.append(String.format("%02X%s", macBytes[i], (i < macBytes.length - 1) ? "-" : ""));
                        }
                        mac = macBuilder.toString();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            mac = null;
        }
        return mac;
    }

    /**
     * Reads the system property ro.boot.mac through reflection on android.os.SystemProperties.get.
     * The class object is passed as the receiver, which a static method ignores. Any reflection
     * failure returns the empty string.
     */
    public String get_MacAddress_FiberHome(){
        String mac = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            mac = (String) get.invoke(c, "ro.boot.mac");
            Log.d(AppName, "MAC: " + mac);
            return mac;
        }catch (Exception x){
            Log.d(AppName, "MAC ERROR: " + x);
            return "";
        }
    }
}
