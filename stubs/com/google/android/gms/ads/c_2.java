/*
 * Stand-in for the ad request and its builder, not rebuilt: an ad service can't be reached here.
 */
package com.google.android.gms.ads;

public class c_2 {

    /** The ad request's builder. */
    public static class a_2 {

        /** Names a test device; kept by nothing, as no ad is ever requested. */
        public a_2 b(String testDevice) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
