package c;

/** Stand-in for the coroutine library (obfuscated name kept): Unit. */
public final class v {
    public static final v a = new v();

    private v() {
    }
}
