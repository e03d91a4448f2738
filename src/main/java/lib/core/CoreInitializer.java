/*
 * Its one call makes the InstrumentationLogger singleton early with the application context; the
 * returned instance is dropped, because only its creation matters.
 */
package lib.core;

import android.content.Context;

import zendezo.android.instrumentation.InstrumentationLogger;

/**
 * Starts the app's core services when the app starts: the instrumentation logger is made with the
 * application context, so its storage loads at start and the screens' loggers share it.
 */
public class CoreInitializer {

	public static void init(Context context) {
		InstrumentationLogger.getInstance(context.getApplicationContext());
	}
}
