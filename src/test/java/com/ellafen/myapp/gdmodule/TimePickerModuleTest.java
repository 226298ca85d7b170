/*
 * Tests the TimePicker module through JsHost: each test calls show, takes the dialog it opened
 * from ShadowDialog, and checks its columns, values and ranges and the events sent to JS. Events
 * are recorded in emission order, so assertTime's index follows that order; each test gets a fresh
 * JsHost, closed in tearDown.
 */
package com.ellafen.myapp.gdmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import com.ellafen.myapp.JsHost;
import com.ellafen.myapp.gdmodule.timepicker.TimePickerModule;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import d.h.a.g.e.c_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TimePickerModuleTest {
    private JsHost host;
    private TimePickerModule module;

    @Before
    public void setUp() throws Exception {
        host = new JsHost();
        module = host.module("TimePicker");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private c_2 show(ReadableMap option) {
        module.show(option);
        return (c_2) ShadowDialog.getLatestDialog();
    }

    /**
     * One digit per view, 1 for VISIBLE and 0 otherwise: "11110" for AM/PM, spacer, hour, minute,
     * second means all but second shown.
     */
    private static String visible(View... views) {
        StringBuilder columns = new StringBuilder();
        for (View view : views) {
            columns.append(view.getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return columns.toString();
    }

    private void assertTime(int index, int pm, int hour, int minute, int second) {
        ReadableMap data = host.eventData.get(index);
        assertEquals(Arrays.asList(pm, hour, minute, second), Arrays.asList(data.getInt("amPm"),
                data.getInt("hour"), data.getInt("minute"), data.getInt("second")));
    }

    @Test
    public void twelveHourPickerEmitsChangesSubmitAndDismiss() {
        // amPm 1, hour 3 and is24Hour false should give a 12-hour picker at 3 PM, hour range 1 to
        // 12, with AM/PM shown.
        c_2 dialog = show(JavaOnlyMap.of(
                "initTime", JavaOnlyMap.of("amPm", 1, "hour", 3, "minute", 15, "second", 30),
                "timePickerType", TimePickerModule.HOUR_AND_MINUTE, "is24Hour", false));

        assertTrue(dialog.isShowing());
        assertEquals("11110", visible(dialog.c, dialog.g, dialog.d_4, dialog.e, dialog.f));
        assertEquals(1, dialog.c.getValue());
        assertEquals(Arrays.asList(3, 1, 12, 15), Arrays.asList(dialog.d_4.getValue(),
                dialog.d_4.getMinValue(), dialog.d_4.getMaxValue(), dialog.e.getValue()));

        dialog.e.setValue(16);
        // setValue alone does not notify, so the listener is called by hand, producing the
        // onTimeChanged event.
        shadowOf(dialog.e).getOnValueChangeListener().onValueChange(dialog.e, 15, 16);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Change first, then OK's submit, then the dismissal that running the looper delivers.
        assertEquals(Arrays.asList("onTimeChanged", "onSubmit", "onDismiss"), host.eventNames);
        assertTime(0, 1, 3, 16, 30);
        // The submit carries the same 3:16:30 PM as the change event, since both read the columns
        // as they stand.
        assertTime(1, 1, 3, 16, 30);
    }

    @Test
    public void twentyFourHourPickerCancelsWithDismissOnly() {
        // Only hour is given; in 24-hour form AM/PM and spacer stay hidden and hour runs 0 to 23.
        c_2 dialog = show(JavaOnlyMap.of("initTime", JavaOnlyMap.of("hour", 15),
                "timePickerType", TimePickerModule.ALL, "is24Hour", true));

        assertEquals("00111", visible(dialog.c, dialog.g, dialog.d_4, dialog.e, dialog.f));
        assertEquals(15, dialog.d_4.getValue());
        assertEquals(23, dialog.d_4.getMaxValue());

        // Cancel has a null listener, so only onDismiss reaches JS.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onDismiss"), host.eventNames);
    }

    @Test
    public void eachPickerTypeShowsItsColumns() {
        Map<String, Object> constants = module.getConstants();
        // Each pair names a type constant and the hour, minute, second visibility it should give.
        String[][] expected = {{"hour", "100"}, {"minute", "010"}, {"second", "001"},
                {"minuteAndSecond", "011"}, {"hourAndMinute", "110"}, {"all", "111"}};
        for (String[] type : expected) {
            c_2 dialog = show(JavaOnlyMap.of("timePickerType", constants.get(type[0])));
            // type[0] is the failure message, naming the type whose columns differ.
            assertEquals(type[0], type[1], visible(dialog.d_4, dialog.e, dialog.f));
        }
    }

    @Test
    public void showWithoutOptionOpensTheDefaultPicker() {
        // A null option still opens a dialog, with the same columns as the all type in 24-hour
        // form.
        c_2 dialog = show(null);

        assertTrue(dialog.isShowing());
        assertEquals("00111", visible(dialog.c, dialog.g, dialog.d_4, dialog.e, dialog.f));
    }
}
