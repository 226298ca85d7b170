package d.h.a.g.e;

/**
 * Called with the current time whenever a column of the time picker dialog changes.
 */
public interface b_2 {
    /**
     * Same values as the submit callback, sent on every column change.
     */
    void a(int pm, int hour, int minute, int second);
}
