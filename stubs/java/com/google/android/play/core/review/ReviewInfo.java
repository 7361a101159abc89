package com.google.android.play.core.review;

/** Stand-in for Play Core (obfuscated name kept): the handle of one review flow. */
public class ReviewInfo {
}
