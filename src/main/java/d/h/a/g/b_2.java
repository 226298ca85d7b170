package d.h.a.g;

/**
 * A command that sets up the time picker dialog for one picker type.
 */
public interface b_2 {
    /**
     * Each implementation sets which dialog columns are visible.
     */
    void execute();
}
