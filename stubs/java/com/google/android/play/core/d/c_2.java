package com.google.android.play.core.d;

/** Stand-in for Play Core (obfuscated name kept): told a task's result when it succeeds. */
public interface c_2<T> {
    void a(T result);
}
