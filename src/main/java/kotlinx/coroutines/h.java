/*
 * Static entry points that pass their arguments through unchanged: the two overloads declaring
 * InterruptedException go to i.a, and the other three go to j.a, returning whatever those return.
 */
package kotlinx.coroutines;

public final class h {
    public static final <T> T a(c.c.g context, c.f.a.m<? super aj, ? super c.c.d<? super T>, ? extends Object> block)
            throws InterruptedException {
        return i.a(context, block);
    }

    public static Object a(c.c.g context, c.f.a.m block, int mask, Object marker) throws InterruptedException {
        return i.a(context, block, mask, marker);
    }

    public static final <T> Object a(c.c.g context, c.f.a.m<? super aj, ? super c.c.d<? super T>, ? extends Object> block, c.c.d<? super T> continuation) {
        return j.a(context, block, continuation);
    }

    public static final bp a(aj scope, c.c.g context, al start, c.f.a.m<? super aj, ? super c.c.d<? super c.v>, ? extends Object> block) {
        return j.a(scope, context, start, block);
    }

    /**
     * The raw-typed overloads that take mask and marker pass both on as given; this class never
     * reads them.
     */
    public static bp a(aj scope, c.c.g context, al start, c.f.a.m block, int mask, Object marker) {
        return j.a(scope, context, start, block, mask, marker);
    }
}
