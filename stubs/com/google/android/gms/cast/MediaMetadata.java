/* Stand-in for Google Play services' Cast MediaMetadata (see README): the title and subtitle that a cast receiver shows. */
package com.google.android.gms.cast;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITLE = "subtitle";

    private final int mediaType;
    private final Map<String, String> values = new LinkedHashMap<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return "media type " + mediaType + " " + values;
    }
}
