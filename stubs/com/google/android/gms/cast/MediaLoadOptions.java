/* Stand-in for Google Play services' Cast MediaLoadOptions (see README): how a cast receiver starts the media it is sent. */
package com.google.android.gms.cast;

public class MediaLoadOptions {
    private boolean autoplay;
    private long playPosition;

    @Override
    public String toString() {
        return "autoplay " + autoplay + " at " + playPosition + " ms";
    }

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            options.playPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
