/* Stand-in for Google Play services' SessionProvider (see README): a kind of session that an OptionsProvider may add. */
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
