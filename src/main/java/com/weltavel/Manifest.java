package com.weltavel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission name declared in the manifest; only apps holding it can exchange JPush message
     * broadcasts with this package.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.weltavel.permission.JPUSH_MESSAGE";
    }
}
