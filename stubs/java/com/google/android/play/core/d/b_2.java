package com.google.android.play.core.d;

/** Stand-in for Play Core (obfuscated name kept): told when a task fails. */
public interface b_2 {
    void a(Exception exception);
}
