package c.c;

/** Stand-in for the coroutine library (obfuscated name kept): a coroutine context. */
public interface g {
}
