package com.adjust.sdk;

/** Stand-in for the Adjust SDK: an event, by its token. */
public class AdjustEvent {
    final String token;

    public AdjustEvent(String token) {
        this.token = token;
    }
}
