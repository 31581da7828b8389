/* Stand-in for Google Play services' Cast Session (see README): a connection to a cast receiver. */
package com.google.android.gms.cast.framework;

public abstract class Session {
}
