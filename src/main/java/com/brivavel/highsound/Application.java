/*
 * Starts Crashlytics crash reporting through Fabric as soon as the multidex-enabled application
 * object is created.
 */
package com.brivavel.highsound;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class Application extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Init crashlytics
        Crashlytics crashlytics = new Crashlytics();
        Fabric.with(this, crashlytics);


    }
}
