/*
 * One shared instance is made on the first getInstance call. The context stored by onStart is the
 * one that addClickEvent and onStop later use to reach InstrumentationLogger. It stays in use
 * until the next onStart, even after that screen has stopped, so every call goes to the logger
 * made for the last context shown.
 */
package valnevia.android.instrumentation;

import android.content.Context;

import java.util.HashMap;

import zendezo.android.instrumentation.InstrumentEvents;
import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingCondition;
import zendezo.android.instrumentation.SendingType;

/**
 * The screens' logger: a screen calls onStart when it shows (the page view is stored for the next
 * send), addClickEvent for what the user does there, and onStop when it is left, which sends the
 * stored logs over any network. Everything goes through the app's InstrumentationLogger.
 */
public class LoggerWithQuasar {
	public static final String PageViewEvent = "CI.PageView";

	private static LoggerWithQuasar _instance = null;
	/**
	 * Holds whatever context onStart was last given, not necessarily an application context; it is
	 * null until the first onStart.
	 */
	private Context _appContext = null;

	public static synchronized LoggerWithQuasar getInstance() {
		if (_instance == null) {
			_instance = new LoggerWithQuasar();
		}
		return _instance;
	}

	/**
	 * Records the page view of the screen that shows now; the logger keeps the screen's context.
	 */
	public void onStart(Context context) {
		_appContext = context;
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// The page-view record holds the type PageViewEvent, the current client, the screen's
		// class simple name and the class "Page". It is logged as Batch, so it waits for the next
		// submit.
		dataMap.put("T", PageViewEvent);
		dataMap.put("Client", InstrumentEvents.CurrentClient);
		dataMap.put("name", context.getClass().getSimpleName());
		dataMap.put("class", "Page");
		InstrumentationLogger.getInstance(context).log(SendingType.Batch, dataMap, InstrumentEvents.GeneralEventName);
	}

	/**
	 * Logs a click on the current screen; nothing is logged before a screen has started.
	 */
	public void addClickEvent(String clickEventName) {
		if (_appContext == null) {
			return;
		}
		InstrumentationLogger.getInstance(_appContext).addClickEvent(clickEventName);
	}

	/**
	 * The screen is left: the pending logs are sent if any network is there.
	 */
	public void onStop() {
		if (_appContext == null) {
			return;
		}
		InstrumentationLogger.getInstance(_appContext).SubmitPendingLogs(SendingCondition.AnyNetwork);
	}
}
