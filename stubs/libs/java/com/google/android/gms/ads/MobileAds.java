// Stand-in for Google Mobile Ads' MobileAds: there is no ad network here, so nothing starts.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static final class Settings {
    }

    public static void initialize(Context context, String applicationCode, Settings settings) {
    }
}
