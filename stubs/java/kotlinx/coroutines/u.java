package kotlinx.coroutines;

/** Stand-in for the coroutine library (obfuscated name kept): a job completed by hand, a child of its parent. */
public class u extends bp {
    public u(bp parent) {
        if (parent != null) parent.a(() -> a(parent.b()));
    }
}
