/* Stand-in for the Google Mobile Ads service, which cannot be had here: no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is loaded: the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
