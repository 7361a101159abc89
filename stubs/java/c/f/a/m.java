package c.f.a;

/** Stand-in for the coroutine library (obfuscated name kept): a function of two arguments. */
public interface m<P1, P2, R> {
    R a(P1 p1, P2 p2);
}
