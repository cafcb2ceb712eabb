package com.telvizo.theftapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
