/*
 * Runs once per process when the application starts, setting up the utility library and preparing
 * the cloud-phone engine before any screen uses them.
 */
package com.chuanchuanyun.android.jsq_project;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.volcengine.phone.VePhoneEngine;

/** Sets up what the native screens need at run time. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        VePhoneEngine.getInstance().prepare(this);
    }
}
