/*
 * Static entry points that each pass their arguments unchanged to the method of bu with the same
 * name and parameters, returning its result where there is one.
 */
package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

public final class bt {
    public static final ay a(bp job, ay handle) {
        return bu.a(job, handle);
    }

    public static final u a(bp job) {
        return bu.a(job);
    }

    public static u a(bp job, int mask, Object marker) {
        return bu.a(job, mask, marker);
    }

    public static final void a(c.c.g context) {
        bu.a(context);
    }

    public static final void a(c.c.g context, CancellationException cause) {
        bu.a(context, cause);
    }

    public static final void b(bp job) {
        bu.b(job);
    }
}
