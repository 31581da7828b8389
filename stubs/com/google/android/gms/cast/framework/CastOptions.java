/* Stand-in for Google Play services' CastOptions (see README): the receiver application that cast sessions start. */
package com.google.android.gms.cast.framework;

public class CastOptions {
    private final String receiverApplicationId;

    private CastOptions(String receiverApplicationId) {
        this.receiverApplicationId = receiverApplicationId;
    }

    String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public static final class Builder {
        private String receiverApplicationId;

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            this.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(receiverApplicationId);
        }
    }
}
