package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config's settings under their obfuscated name; a_2 is the builder. */
public class f {
    public final long minimumFetchIntervalSeconds;

    f(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    public static class a_2 {
        private long interval = 43200L;

        public a_2 a(long minimumFetchIntervalSeconds) {
            this.interval = minimumFetchIntervalSeconds;
            return this;
        }

        public f a() {
            return new f(interval);
        }
    }
}
