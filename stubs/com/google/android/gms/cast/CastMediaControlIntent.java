/* Stand-in for Google Play services' CastMediaControlIntent (see README): the id of the default media receiver application. */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    private CastMediaControlIntent() {
    }
}
