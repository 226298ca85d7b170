/*
 * On execute, shows only the second column, hiding hour and minute; AM/PM is left as it is.
 */
package d.h.a.g.e.d;

/**
 * Picker type second only.
 */
public class f_2 implements d.h.a.g.b_2 {
    private final d.h.a.g.e.c_2 dialog;

    public f_2(d.h.a.g.e.c_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void execute() {
        dialog.showColumns(false, false, true);
    }
}
