/* Stand-in for Google Play services' CastSession (see README): a session with the stand-in receiver, which takes media through its RemoteMediaClient. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient;

    CastSession(String receiverApplicationId) {
        remoteMediaClient = new RemoteMediaClient(receiverApplicationId);
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
