package com.ellafen.myapp;

import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import android.app.Activity;

import com.ellafen.myapp.gdmodule.GDPackage;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays React Native's part for the tests and the example: the JS side, which records each event it
 * receives and each value a promise resolves, and the native maps, which are plain JavaOnlyMaps.
 * The native modules are GDPackage's, taken from the packages of MainApplication's ReactNativeHost,
 * on a context whose current activity is a started activity.
 */
public class JsHost {
    public final List<String> eventNames = new ArrayList<>();
    public final List<ReadableMap> eventData = new ArrayList<>();
    public final List<Object> resolved = new ArrayList<>();
    public final ReactApplicationContext context;
    public final Activity activity;
    public final List<NativeModule> modules = new ArrayList<>();
    private final MockedStatic<Arguments> arguments;

    public JsHost() throws Exception {
        // A mocked instance, so no JS engine runs; events go to the emitter below.
        CatalystInstance catalystInstance = mock(CatalystInstance.class);
        // The context reads the queue configuration when initialized; RETURNS_MOCKS answers with
        // mock queues.
        when(catalystInstance.getReactQueueConfiguration()).thenReturn(mock(ReactQueueConfiguration.class, RETURNS_MOCKS));
        // Name and payload are added together, so eventNames and eventData share indexes.
        RCTDeviceEventEmitter emitter = (name, data) -> {
            eventNames.add(name);
            eventData.add((ReadableMap) data);
        };
        doReturn(emitter).when(catalystInstance).getJSModule(RCTDeviceEventEmitter.class);

        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.initializeWithInstance(catalystInstance);
        // setup runs create, start and resume, so the activity can serve as the current activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onHostResume makes this activity the context's current activity for the modules.
        context.onHostResume(activity);
        for (ReactPackage reactPackage : packages()) {
            // Only GDPackage's modules are created; the other packages stay unbuilt.
            if (reactPackage instanceof GDPackage) {
                modules.addAll(reactPackage.createNativeModules(context));
            }
        }
        // Arguments.createMap needs React Native's native code; here it returns a JavaOnlyMap.
        // close must run before another JsHost, since a second static mock of Arguments on the
        // same thread fails.
        arguments = mockStatic(Arguments.class);
        arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
    }

    /** The packages of MainApplication's ReactNativeHost, read as React Native reads them. */
    public static List<ReactPackage> packages() throws Exception {
        ReactNativeHost host = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        // getPackages is protected, so it is called by reflection.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<ReactPackage> packages = (List<ReactPackage>) getPackages.invoke(host);
        return packages;
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        // An unknown name fails at once instead of returning null.
        throw new IllegalArgumentException(name);
    }

    /** A JS promise whose resolved (or rejected) value is added to resolved. */
    public Promise promise() {
        // Both outcomes add args[0], so a rejection looks the same as a resolve.
        return new PromiseImpl(args -> resolved.add(args[0]), args -> resolved.add(args[0]));
    }

    public void close() {
        arguments.close();
    }
}
