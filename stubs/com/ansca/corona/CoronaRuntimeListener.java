/* Stand-in for the Corona runtime's listener (the Lua game runtime is not rebuilt): told when the runtime has loaded. */
package com.ansca.corona;

public interface CoronaRuntimeListener {
	/**
	 * Corona's listener also has onStarted, onSuspended, onResumed and onExiting.
	 */
	void onLoaded(CoronaRuntime runtime);
}
