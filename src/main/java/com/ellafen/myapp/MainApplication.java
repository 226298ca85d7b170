package com.ellafen.myapp;

import android.app.Application;
import android.content.Intent;

import com.ellafen.myapp.gdmodule.GDPackage;
import com.ellafen.myapp.gdmodule.utils.ForecdTerminationService;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Off, so no developer menu or packager connection is used.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // GDPackage adds the GDUtils and TimePicker modules and the RCTWebView view; JsHost
            // reads this list.
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new GDPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            // Entry module of the JS bundle; it must match the name the bundle registers.
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stops itself when the app's task is removed. API 26+ refuses the start when the process
        // starts in the background, for a push for example; that must not stop the push.
        try {
            startService(new Intent(this, ForecdTerminationService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
