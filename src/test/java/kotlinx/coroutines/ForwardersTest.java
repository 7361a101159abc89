/*
 * Calls the static methods on h and bt with one shared bp as context and an aj that returns it.
 * The first test expects each block's result back and records what its receiver reports. The
 * second cancels the context with a given CancellationException. It expects the child to become
 * inactive, the ay handle to be disposed and that same exception to be thrown by the next bt.b.
 */
package kotlinx.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.Test;

/** The forwarders h and bt hand their arguments on and return what comes back. */
public class ForwardersTest {
    private final bp context = new bp();
    private final aj scope = () -> context;

    @Test
    public void hRunsTheBlockWithItsContext() throws Exception {
        List<c.c.g> seen = new ArrayList<>();
        String result = h.a(context, (s, continuation) -> {
            seen.add(s.a());
            return "done";
        });
        assertEquals("done", result);
        assertEquals(42, h.a(context, (s, continuation) -> 42, null));
        bp job = h.a(scope, context, al.a, (s, continuation) -> {
            seen.add(s.a());
            return c.v.a;
        });
        assertSame(context, seen.get(0));
        assertSame(job, seen.get(1));
        assertFalse(job.a());
    }

    @Test
    public void btCancelsAndDisposesThroughTheJob() {
        u child = bt.a(context);
        List<String> disposed = new ArrayList<>();
        ay handle = () -> disposed.add("handle");
        assertSame(handle, bt.a(child, handle));
        bt.a(context);
        bt.b(child);
        CancellationException cause = new CancellationException("stop");
        bt.a(context, cause);
        assertFalse(child.a());
        assertEquals(List.of("handle"), disposed);
        // This second bt.b must throw; reaching the next line fails the test.
        try {
            bt.b(child);
            throw new AssertionError("still active");
        } catch (CancellationException e) {
            assertSame(cause, e);
        }
    }
}
