package com.pelnenix.hamsterdrop;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
