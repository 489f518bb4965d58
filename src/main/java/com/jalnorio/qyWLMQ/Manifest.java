package com.jalnorio.qyWLMQ;

/**
 * Permission names kept as string constants so callers don't repeat the literal.
 */
public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
