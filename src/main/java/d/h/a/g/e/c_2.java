/*
 * Inflates the time_picker_dialog layout and wires its AM/PM, hour, minute and second
 * NumberPickers into one AlertDialog. A single listener serves all four columns and, like the OK
 * handler, reads every column's current value at the moment of the event, so j and k may be set or
 * replaced after construction; while one is null its event is dropped. The ranges and visibility
 * set here are only the starting state: callers adjust them through the public fields and
 * showColumns.
 */
package d.h.a.g.e;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.imweb.appS201811175befb0e843aec_5c53e3435f10d.R;

import java.text.DateFormatSymbols;

/**
 * Time picker dialog with AM/PM, hour, minute and second columns. It starts as a 24-hour picker
 * with the AM/PM column gone; OK hands the time to k, and every column change hands it to j.
 */
public class c_2 extends AlertDialog {
    public NumberPicker c;
    public NumberPicker d_4;
    public NumberPicker e;
    public NumberPicker f;
    public View g;
    public b_2 j;
    public a_2 k;

    public c_2(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.time_picker_dialog, null);
        c = view.findViewById(R.id.am_pm);
        g = view.findViewById(R.id.am_pm_space);
        d_4 = view.findViewById(R.id.hour);
        e = view.findViewById(R.id.minute);
        f = view.findViewById(R.id.second);

        c.setMinValue(0);
        c.setMaxValue(1);
        // getAmPmStrings gives the locale's two labels, shown for values 0 and 1.
        c.setDisplayedValues(DateFormatSymbols.getInstance().getAmPmStrings());
        d_4.setMinValue(0);
        d_4.setMaxValue(23);
        e.setMinValue(0);
        e.setMaxValue(59);
        f.setMinValue(0);
        f.setMaxValue(59);
        c.setVisibility(View.GONE);
        g.setVisibility(View.GONE);

        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (j != null) {
                    j.a(c.getValue(), d_4.getValue(), e.getValue(), f.getValue());
                }
            }
        };
        c.setOnValueChangedListener(onChange);
        d_4.setOnValueChangedListener(onChange);
        e.setOnValueChangedListener(onChange);
        f.setOnValueChangedListener(onChange);

        setView(view);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (k != null) {
                    k.a(c.getValue(), d_4.getValue(), e.getValue(), f.getValue());
                }
            }
        });
        // With a null listener Cancel only closes the dialog; neither j nor k is called.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    /**
     * Shows the hour, minute and second columns that are asked for and hides the others.
     */
    public void showColumns(boolean hour, boolean minute, boolean second) {
        // GONE, not INVISIBLE, so hidden columns take no space; AM/PM and its spacer are untouched
        // here.
        d_4.setVisibility(hour ? View.VISIBLE : View.GONE);
        e.setVisibility(minute ? View.VISIBLE : View.GONE);
        f.setVisibility(second ? View.VISIBLE : View.GONE);
    }
}
