/*
 * The constructor drops context and parameters, which AndroidX keeps for getApplicationContext().
 */
package androidx.work;

import android.content.Context;

/** Stand-in for AndroidX WorkManager's worker base and its result. */
public abstract class ListenableWorker {
    public ListenableWorker(Context context, WorkerParameters parameters) {
    }

    public static class Result {
        private Result() {
        }

        public static Result success() {
            return new Result();
        }

        @Override
        public String toString() {
            return "SUCCESS";
        }
    }
}
