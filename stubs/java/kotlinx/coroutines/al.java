package kotlinx.coroutines;

/** Stand-in for the coroutine library (obfuscated name kept): how a coroutine starts. */
public enum al {
    a
}
