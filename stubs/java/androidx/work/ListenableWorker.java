package androidx.work;

import android.content.Context;

/** Stand-in for AndroidX WorkManager's worker base and its result. */
public abstract class ListenableWorker {
    private final Context context;

    public ListenableWorker(Context context, WorkerParameters parameters) {
        this.context = context;
    }

    public final Context getApplicationContext() {
        return context.getApplicationContext();
    }

    public static class Result {
        private final boolean success;

        private Result(boolean success) {
            this.success = success;
        }

        public static Result success() {
            return new Result(true);
        }

        public static Result failure() {
            return new Result(false);
        }

        @Override
        public String toString() {
            return success ? "Success" : "Failure";
        }
    }
}
