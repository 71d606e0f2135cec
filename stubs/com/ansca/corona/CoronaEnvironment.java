/* Stand-in for the Corona runtime's environment (the Lua game runtime is not rebuilt): its activity and listeners. */
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment {
	static CoronaActivity activity;
	static final List<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();

	private CoronaEnvironment() {
	}

	/**
	 * Stays set after the activity is destroyed; Corona then returns null.
	 */
	public static CoronaActivity getCoronaActivity() {
		return activity;
	}

	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		listeners.add(listener);
	}

	/** Forgets every listener, as a new process would: tests make the app anew in one process. */
	public static void removeAllRuntimeListeners() {
		listeners.clear();
	}
}
