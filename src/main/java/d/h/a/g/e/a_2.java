package d.h.a.g.e;

/**
 * Called with the chosen time when the time picker dialog is submitted.
 */
public interface a_2 {
    /**
     * Raw column values; pm is the AM/PM index, hour follows the column's range.
     */
    void a(int pm, int hour, int minute, int second);
}
