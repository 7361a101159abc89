package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

/** Stand-in for the coroutine library (obfuscated name kept): the job functions; the int/Object overloads are the default-argument forms. */
public final class bu {
    public static ay a(bp job, ay handle) {
        job.a(handle);
        return handle;
    }

    public static u a(bp parent) {
        return new u(parent);
    }

    public static u a(bp parent, int mask, Object marker) {
        return a((mask & 1) != 0 ? null : parent);
    }

    public static void a(c.c.g context) {
        if (context instanceof bp) b((bp) context);
    }

    public static void a(c.c.g context, CancellationException cause) {
        if (context instanceof bp) ((bp) context).a(cause);
    }

    public static void b(bp job) {
        if (!job.a()) throw job.b() != null ? job.b() : new CancellationException("completed");
    }
}
