package d.h.a.g.e.d;

/**
 * Picker type all: hour, minute and second.
 */
public class a_2 implements d.h.a.g.b_2 {
    private final d.h.a.g.e.c_2 dialog;

    public a_2(d.h.a.g.e.c_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void execute() {
        // Sets all three columns, so it undoes any earlier picker type.
        dialog.showColumns(true, true, true);
    }
}
