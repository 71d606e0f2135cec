/*
 * Stand-in for the Corona runtime's activity (the Lua game runtime is not rebuilt): when created,
 * it makes the runtime and its Lua state, tells each listener onLoaded, then runs main.lua from
 * the app's assets.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.io.InputStream;

public class CoronaActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoronaEnvironment.activity = this;
		CoronaRuntime runtime = new CoronaRuntime(new LuaState());
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onLoaded(runtime);
		}
		try (InputStream script = getAssets().open("main.lua")) {
			runtime.getLuaState().load(script, "main.lua");
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		// Nothing follows main.lua here: no frame loop or events, unlike Corona.
		runtime.getLuaState().call(0, 0);
	}
}
