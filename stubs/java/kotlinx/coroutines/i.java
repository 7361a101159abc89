package kotlinx.coroutines;

/** Stand-in for the coroutine library (obfuscated name kept): runs a block to its end on the calling thread and returns its result. */
public final class i {
    @SuppressWarnings("unchecked")
    public static <T> T a(c.c.g context, c.f.a.m<? super aj, ? super c.c.d<? super T>, ? extends Object> block)
            throws InterruptedException {
        aj scope = () -> context;
        return (T) block.a(scope, new c.c.d<T>() {
        });
    }

    @SuppressWarnings("unchecked")
    public static Object a(c.c.g context, c.f.a.m block, int mask, Object marker) throws InterruptedException {
        return a((mask & 1) != 0 ? null : context, block);
    }
}
