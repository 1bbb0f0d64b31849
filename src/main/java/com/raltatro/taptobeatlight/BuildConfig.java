package com.raltatro.taptobeatlight;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
