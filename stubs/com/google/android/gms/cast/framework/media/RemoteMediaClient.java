/* Stand-in for Google Play services' RemoteMediaClient (see README): the stand-in receiver takes the media it is sent and logs what it now plays. */
package com.google.android.gms.cast.framework.media;

import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

public class RemoteMediaClient {
    private final String receiverApplicationId;

    public RemoteMediaClient(String receiverApplicationId) {
        this.receiverApplicationId = receiverApplicationId;
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions loadOptions) {
        Log.d("CastReceiver", "receiver " + receiverApplicationId + " plays " + mediaInfo + ", " + loadOptions);
    }
}
