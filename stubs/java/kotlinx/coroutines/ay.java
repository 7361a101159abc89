package kotlinx.coroutines;

/** Stand-in for the coroutine library (obfuscated name kept): a handle to dispose of. */
public interface ay {
    void a();
}
