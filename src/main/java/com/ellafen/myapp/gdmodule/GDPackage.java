/*
 * Hands React Native this app's native modules and view managers, building new instances on each
 * call, with the modules bound to the given context.
 */
package com.ellafen.myapp.gdmodule;

import com.ellafen.myapp.gdmodule.timepicker.TimePickerModule;
import com.ellafen.myapp.gdmodule.utils.UtilsModule;
import com.ellafen.myapp.gdmodule.webview.ReactWebViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GDPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list; JsHost and the tests look these modules up by
        // name, GDUtils and TimePicker.
        return Arrays.<NativeModule>asList(new UtilsModule(reactContext), new TimePickerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new ReactWebViewManager());
    }
}
