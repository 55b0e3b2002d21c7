/*
 * Stand-in for the banner ad view, not rebuilt: an ad service can't be reached here. It inflates
 * from the layout and loadAd loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Would load a banner for the request; there is no ad service, so nothing shows. */
    public void loadAd(AdRequest request) {
    }
}
