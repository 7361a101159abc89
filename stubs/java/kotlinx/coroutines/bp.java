package kotlinx.coroutines;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/** Stand-in for the coroutine library (obfuscated name kept): a job, itself a context element: active until completed or cancelled, then its handles are disposed. */
public class bp implements c.c.g {
    private boolean active = true;
    private CancellationException cause;
    private final List<ay> handles = new ArrayList<>();

    public synchronized boolean a() {
        return active;
    }

    public synchronized CancellationException b() {
        return cause;
    }

    public void a(CancellationException cause) {
        synchronized (this) {
            if (!active) return;
            this.cause = cause != null ? cause : new CancellationException("cancelled");
        }
        c();
    }

    public void c() {
        List<ay> done;
        synchronized (this) {
            active = false;
            done = new ArrayList<>(handles);
            handles.clear();
        }
        for (ay handle : done) handle.a();
    }

    public void a(ay handle) {
        synchronized (this) {
            if (active) {
                handles.add(handle);
                return;
            }
        }
        handle.a();
    }
}
