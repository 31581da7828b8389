/* Stand-in for Google Play services' SessionManager (see README): a cast session lasts while the stand-in receiver's route is selected in MediaRouter. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import java.util.LinkedHashSet;
import java.util.Set;

public class SessionManager {
    private final Context context;
    private final String receiverApplicationId;
    private final Set<SessionManagerListener<Session>> listeners = new LinkedHashSet<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager(Context context, String receiverApplicationId) {
        this.context = context;
        this.receiverApplicationId = receiverApplicationId;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * stopCasting is ignored here, whereas the real SessionManager uses it to decide whether the
     * receiver application also stops. This stub always ends the session and selects the default
     * route.
     */
    public void endCurrentSession(boolean stopCasting) {
        if (currentSession != null) {
            end();
            MediaRouter.getInstance(context).getDefaultRoute().select();
        }
    }

    /* The receiver's route was selected */
    void start() {
        CastSession session = new CastSession(receiverApplicationId);
        for (SessionManagerListener<Session> listener : listeners) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        String sessionId = "session-" + ++sessionCount;
        for (SessionManagerListener<Session> listener : listeners) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    /* The receiver's route was unselected */
    void end() {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<Session> listener : listeners) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        for (SessionManagerListener<Session> listener : listeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}
