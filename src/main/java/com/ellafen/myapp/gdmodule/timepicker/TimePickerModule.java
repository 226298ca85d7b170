/*
 * Exposes a native time picker to JavaScript as the TimePicker module. Each show call builds a new
 * c_2 from the current activity, applies the optional initial time, picker type and 24-hour
 * setting from the option map, and attaches callbacks that forward changes, submission and
 * dismissal as device events. Picker types travel as the integer constants that getConstants
 * exports. createCommands maps each of those integers to a b_2 built on the same c_2 instance that
 * is later shown.
 */
package com.ellafen.myapp.gdmodule.timepicker;

import android.content.DialogInterface;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import d.h.a.g.b_2;
import d.h.a.g.e.a_2;
import d.h.a.g.e.c_2;
import d.h.a.g.e.d.e_2;
import d.h.a.g.e.d.f_2;

import java.util.HashMap;
import java.util.Map;

public class TimePickerModule extends ReactContextBaseJavaModule {

    /**
     * Values 0 to 5 are both the keys of createCommands and the values exported by getConstants,
     * so the two must stay in step.
     */
    public static final int ALL = 0;
    public static final int HOUR = 1;
    public static final int MINUTE = 2;
    public static final int SECOND = 3;
    public static final int MINUTE_AND_SECOND = 4;
    public static final int HOUR_AND_MINUTE = 5;

    public TimePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    /**
     * A fresh map is built for each show call, so every command receives the instance created in
     * that call; there is one entry per constant, six in all.
     */
    private Map<Integer, b_2> createCommands(c_2 timePickerDialog) {
        Map<Integer, b_2> commands = new HashMap<>();

        // one command per picker type, keyed by the exported constants
        commands.put(ALL, new d.h.a.g.e.d.a_2(timePickerDialog));
        commands.put(HOUR, new d.h.a.g.e.d.c_2(timePickerDialog));
        commands.put(MINUTE, new e_2(timePickerDialog));
        commands.put(SECOND, new f_2(timePickerDialog));
        commands.put(MINUTE_AND_SECOND, new d.h.a.g.e.d.d_2(timePickerDialog));
        commands.put(HOUR_AND_MINUTE, new d.h.a.g.e.d.b_2(timePickerDialog));

        return commands;
    }

    /**
     * Any key missing from the map leaves its value at 0, so {hour: 9} sets the hour value to 9
     * and the amPm, minute and second values to 0; values are passed on without range checks.
     */
    private void initTime(ReadableMap timeMap, c_2 timePickerDialog) {
        int pm = 0, hour = 0, minute = 0, second = 0;

        if (timeMap.hasKey("amPm")) {
            pm = timeMap.getInt("amPm");
        }

        if (timeMap.hasKey("hour")) {
            hour = timeMap.getInt("hour");
        }

        if (timeMap.hasKey("minute")) {
            minute = timeMap.getInt("minute");
        }

        if (timeMap.hasKey("second")) {
            second = timeMap.getInt("second");
        }

        timePickerDialog.c.setValue(pm);
        timePickerDialog.d_4.setValue(hour);
        timePickerDialog.e.setValue(minute);
        timePickerDialog.f.setValue(second);
    }

    @ReactMethod
    public void show(ReadableMap option) {
        // A new instance per call, so nothing from an earlier show carries over.
        c_2 timePickerDialog = new c_2(getCurrentActivity());
        Map<Integer, b_2> commands = createCommands(timePickerDialog);

        DeviceEventManagerModule.RCTDeviceEventEmitter emitter;
        // Read before the listeners below because they capture it; JS subscribes to these events
        // through the device event emitter.
        emitter = getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);


        // no options: show the dialog with defaults
        if (option == null) {
            // With no options none of the listeners below are attached, so JS gets no
            // onTimeChanged, onSubmit or onDismiss events for this dialog.
            timePickerDialog.show();
            return;
        }


        // initial time
        if (option.hasKey("initTime")) {
            ReadableMap initTime = option.getMap("initTime");
            // Applied before the type command and the 24-hour setting, so those later steps run
            // with these values already set.
            initTime(initTime, timePickerDialog);
        }

        // picker type
        if (option.hasKey("timePickerType")) {
            int type = option.getInt("timePickerType");
            // The type must be one of the six exported constants, since the map holds no other
            // keys.
            commands.get(type).execute();
        }


        // 24-hour mode hides the AM/PM column
        if (option.hasKey("is24Hour")) {
            boolean is24Hour = option.getBoolean("is24Hour");
            if (is24Hour) {
                // The hour range becomes 0 to 23, e.g. 15 for 3 PM; the else branch sets 1 to 12
                // and makes the c and g views visible again, and it only runs when is24Hour is
                // explicitly false.
                timePickerDialog.d_4.setMinValue(0);
                timePickerDialog.d_4.setMaxValue(23);
                timePickerDialog.c.setVisibility(View.GONE);
                timePickerDialog.g.setVisibility(View.GONE);
            } else {
                timePickerDialog.d_4.setMinValue(1);
                timePickerDialog.d_4.setMaxValue(12);
                timePickerDialog.c.setVisibility(View.VISIBLE);
                timePickerDialog.g.setVisibility(View.VISIBLE);
            }
        }


        // emit every time change to JS
        timePickerDialog.j = new d.h.a.g.e.b_2() {
            @Override
            public void a(int pm, int hour, int minute, int second) {
                WritableMap eventData = Arguments.createMap();
                eventData.putInt("amPm", pm);
                eventData.putInt("hour", hour);
                eventData.putInt("minute", minute);
                eventData.putInt("second", second);
                emitter.emit("onTimeChanged", eventData);
            }
        };


        // emit the chosen time on submit
        timePickerDialog.k = new a_2() {
            @Override
            public void a(int pm, int hour, int minute, int second) {
                WritableMap eventData = Arguments.createMap();
                eventData.putInt("amPm", pm);
                eventData.putInt("hour", hour);
                eventData.putInt("minute", minute);
                eventData.putInt("second", second);
                emitter.emit("onSubmit", eventData);
            }
        };

        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal emits a null payload, so onDismiss listeners receive no time values.
                emitter.emit("onDismiss", null);
            }
        });

        timePickerDialog.show();
    }

    @Override
    public String getName() {
        // JS finds this module among the native modules by this name.
        return "TimePicker";
    }


    @Override
    public Map<String, Object> getConstants() {
        // These keys are what JS passes as timePickerType, e.g. TimePicker.hourAndMinute gives 5.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("all", ALL);
        constants.put("hour", HOUR);
        constants.put("minute", MINUTE);
        constants.put("second", SECOND);
        constants.put("minuteAndSecond", MINUTE_AND_SECOND);
        constants.put("hourAndMinute", HOUR_AND_MINUTE);

        return constants;
    }
}
