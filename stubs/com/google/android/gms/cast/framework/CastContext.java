/* Stand-in for Google Play services' CastContext (see README): reads the app's OptionsProvider from its manifest and adds the stand-in receiver to MediaRouter. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouter;

public class CastContext {
    private static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext sharedInstance;

    private final Context context;
    private final SessionManager sessionManager;

    private CastContext(Context context, CastOptions options) {
        this.context = context;
        sessionManager = new SessionManager(context, options.getReceiverApplicationId());
        // Adds one fixed route provider to MediaRouter, whereas the real CastContext discovers
        // Cast devices on the network.
        MediaRouter.getInstance(context).addProvider(new ReceiverRouteProvider(context, sessionManager));
    }

    /* One instance for the application */
    public static CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        // Unlike the real shared instance, which is created once, this stub builds a new one
        // whenever the application context changes.
        if (sharedInstance == null || sharedInstance.context != application) {
            sharedInstance = new CastContext(application, readOptions(application));
        }
        return sharedInstance;
    }

    private static CastOptions readOptions(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_KEY);
            if (name == null) {
                throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER_KEY);
            }
            OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(context);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot read the cast options", e);
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
