package com.brabevio.apletv;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
