/* Stand-in for a cast receiver device (see README): one remote-playback route in MediaRouter, found by each discovery; selecting it starts a cast session. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

final class ReceiverRouteProvider extends MediaRouteProvider {
    private final SessionManager sessionManager;
    private int discoveries;

    ReceiverRouteProvider(Context context, SessionManager sessionManager) {
        super(context);
        this.sessionManager = sessionManager;
    }

    /* Each discovery answers anew; a receiver once found stays known when discovery stops */
    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        if (request == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        filter.addCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO);
        Bundle found = new Bundle();
        found.putInt("discovery", ++discoveries);
        // Every non-null request publishes the same fixed route. The real framework lists devices
        // it actually finds. The counter in the extras makes each descriptor differ from the last.
        setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(new MediaRouteDescriptor.Builder("receiver", "Living Room TV")
                        .addControlFilter(filter)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                        .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                        .setExtras(found)
                        .build())
                .build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        // The route id is ignored. Selecting starts a session, and unselecting ends it.
        return new RouteController() {
            @Override
            public void onSelect() {
                sessionManager.start();
            }

            @Override
            public void onUnselect() {
                sessionManager.end();
            }
        };
    }
}
