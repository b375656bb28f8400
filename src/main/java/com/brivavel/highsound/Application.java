package com.brivavel.highsound;

import b.t.b_2;

import c.b.a.a_2;

import f.a.a.a.f_2;

public class Application extends b_2 {

    @Override
    public void onCreate() {
        super.onCreate();

        // Init crashlytics
        a_2 crashlytics = new a_2();
        // The reporter is registered once per process, when the application starts.
        f_2.a(this, crashlytics);


    }
}
