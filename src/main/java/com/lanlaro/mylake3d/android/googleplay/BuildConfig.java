package com.lanlaro.mylake3d.android.googleplay;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
