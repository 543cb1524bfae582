package com.elvarex.mysecretlover;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
