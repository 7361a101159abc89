package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config: one value, with its source (0 static, 1 default, 2 remote). */
public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public String asString() {
        return value;
    }

    /** Throws IllegalArgumentException (NumberFormatException) when the value is not a long. */
    public long asLong() {
        return Long.parseLong(value.trim());
    }

    public int getSource() {
        return source;
    }
}
