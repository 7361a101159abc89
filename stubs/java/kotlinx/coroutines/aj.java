package kotlinx.coroutines;

/** Stand-in for the coroutine library (obfuscated name kept): a coroutine scope, with its context. */
public interface aj {
    c.c.g a();
}
