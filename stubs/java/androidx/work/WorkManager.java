package androidx.work;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AndroidX WorkManager: runs each enqueued request once, at once, off the main thread.
 * As WorkManager does, it makes the worker with the application context and its parameters, calls
 * doWork() and logs the result under "WM-WorkerWrapper".
 */
public class WorkManager {
    private static final String TAG = "WM-WorkerWrapper";
    private final Context context;

    private WorkManager(Context context) {
        this.context = context;
    }

    public static WorkManager getInstance(Context context) {
        return new WorkManager(context.getApplicationContext());
    }

    public void enqueue(OneTimeWorkRequest request) {
        new Thread(() -> {
            try {
                Worker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters());
                Log.i(TAG, "Worker result " + worker.doWork() + " for " + request.workerClass.getName());
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "Could not create worker " + request.workerClass.getName(), e);
            }
        }, "WorkManager").start();
    }
}
