package d.h.a.i;

import app.push.net.util.Logger;

/**
 * Hands log lines on to the app's logger.
 */
public class a_2 {
    public static void a(int priority, String tag, String msg) {
        // The Kotlin object Logger is reached from Java through its INSTANCE field.
        Logger.INSTANCE.log(priority, tag, msg);
    }
}
