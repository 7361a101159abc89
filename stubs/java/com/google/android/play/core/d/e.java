package com.google.android.play.core.d;

/** Stand-in for Play Core (obfuscated name kept): a task that has already completed; listeners run at once. d() is success, b() the result, a() the failure. */
public class e<T> {
    private final T result;
    private final Exception failure;

    public e(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public boolean d() {
        return failure == null;
    }

    public T b() {
        return result;
    }

    public Exception a() {
        return failure;
    }

    public e<T> a(a_2<T> onComplete) {
        onComplete.a(this);
        return this;
    }

    public e<T> a(b_2 onFailure) {
        if (failure != null) onFailure.a(failure);
        return this;
    }

    public e<T> a(c_2<T> onSuccess) {
        if (failure == null) onSuccess.a(result);
        return this;
    }
}
