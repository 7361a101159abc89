package androidx.work;

/** Stand-in for AndroidX WorkManager's worker parameters. */
public class WorkerParameters {
}
