/*
 * Stand-in for the Corona runtime's task dispatcher (the Lua game runtime is not rebuilt): send
 * queues the task, which runs later on the Android main thread with the dispatcher's Lua state.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final CoronaRuntime runtime;

	public CoronaRuntimeTaskDispatcher(LuaState luaState) {
		runtime = new CoronaRuntime(luaState);
	}

	public void send(final CoronaRuntimeTask task) {
		// Tasks run on Android's main thread here, not Corona's runtime thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				task.executeUsing(runtime);
			}
		});
	}
}
