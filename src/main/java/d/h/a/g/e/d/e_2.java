/*
 * On execute, shows only the minute column, hiding hour and second; AM/PM is left as it is.
 */
package d.h.a.g.e.d;

/**
 * Picker type minute only.
 */
public class e_2 implements d.h.a.g.b_2 {
    private final d.h.a.g.e.c_2 dialog;

    public e_2(d.h.a.g.e.c_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void execute() {
        dialog.showColumns(false, true, false);
    }
}
