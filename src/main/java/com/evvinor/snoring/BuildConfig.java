package com.evvinor.snoring;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
