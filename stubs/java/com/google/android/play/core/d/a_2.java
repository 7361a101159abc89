package com.google.android.play.core.d;

/** Stand-in for Play Core (obfuscated name kept): told when a task completes. */
public interface a_2<T> {
    void a(e<T> task);
}
