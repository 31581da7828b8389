/* Stand-in for Google Play services' Cast MediaInfo (see README): the media that a cast receiver is sent. */
package com.google.android.gms.cast;

/**
 * Holds a content id, type, stream type and metadata set through Builder, whose build returns that
 * same object; toString feeds the receiver's log.
 */
public class MediaInfo {
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private String contentType;
    private int streamType;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public String toString() {
        return contentId + " (" + contentType + ", stream type " + streamType + ") " + metadata;
    }

    public static class Builder {
        private final MediaInfo mediaInfo;

        public Builder(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mediaInfo.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mediaInfo.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return mediaInfo;
        }
    }
}
