/* Stand-in for Google Play services' OptionsProvider (see README): the app's class, named in its manifest, that gives the CastOptions. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
