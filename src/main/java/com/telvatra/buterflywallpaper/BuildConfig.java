package com.telvatra.buterflywallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
