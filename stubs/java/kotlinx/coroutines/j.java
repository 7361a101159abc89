package kotlinx.coroutines;

/** Stand-in for the coroutine library (obfuscated name kept): runs a block in a context (a) or as a new job of a scope (launch), at once. */
public final class j {
    public static <T> Object a(c.c.g context, c.f.a.m<? super aj, ? super c.c.d<? super T>, ? extends Object> block, c.c.d<? super T> continuation) {
        aj scope = () -> context;
        return block.a(scope, continuation);
    }

    public static bp a(aj scope, c.c.g context, al start, c.f.a.m<? super aj, ? super c.c.d<? super c.v>, ? extends Object> block) {
        bp job = new bp();
        aj jobScope = () -> job;
        block.a(jobScope, new c.c.d<c.v>() {
        });
        job.c();
        return job;
    }

    @SuppressWarnings("unchecked")
    public static bp a(aj scope, c.c.g context, al start, c.f.a.m block, int mask, Object marker) {
        return a(scope, (mask & 1) != 0 ? null : context, (mask & 2) != 0 ? al.a : start, block);
    }
}
