package c.c;

/** Stand-in for the coroutine library (obfuscated name kept): a continuation. */
public interface d<T> {
}
