/*
 * Stand-in for the ad request and its builder, not rebuilt: an ad service can't be reached here.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Names a test device; kept by nothing, as no ad is ever requested. */
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
