package com.pelnenix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
