package androidx.work;

/** Stand-in for AndroidX WorkManager: a request to run a worker once. */
public class OneTimeWorkRequest {
    final Class<? extends Worker> workerClass;

    private OneTimeWorkRequest(Class<? extends Worker> workerClass) {
        this.workerClass = workerClass;
    }

    public static OneTimeWorkRequest from(Class<? extends Worker> workerClass) {
        return new OneTimeWorkRequest(workerClass);
    }
}
