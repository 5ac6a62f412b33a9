package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics, whose served package runs only with the resources that an
 * Android build generates: getInstance gives one instance, which records nothing.
 */
public class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	public static FirebaseAnalytics getInstance(Context context) {
		if (instance == null) instance = new FirebaseAnalytics();
		return instance;
	}
}
