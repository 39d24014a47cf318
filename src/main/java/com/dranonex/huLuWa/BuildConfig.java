package com.dranonex.huLuWa;

public final class BuildConfig {
public static final boolean DEBUG = false;
}
