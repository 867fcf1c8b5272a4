package com.meltavel.szty.fishhunter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
