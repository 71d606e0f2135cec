/*
 * Wires the app into the Corona runtime. The listener added in onCreate runs each time a runtime
 * loads. Each run starts one new scanner thread and publishes eleven Java functions to Lua. The
 * same running thread is handed to GetRandomStringLuaFunction, so that function and the scanner
 * share it.
 */
package pl.quarotra.Geocentrum;

import android.app.Application;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * The app's start: once the Corona runtime has loaded, starts the device scanner and registers
 * the Lua functions as the global table "geocentrum".
 */
public class CoronaApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
			@Override
			public void onLoaded(CoronaRuntime runtime) {
				SkanowanieUrzadzenWatek watek = new SkanowanieUrzadzenWatek(CoronaApplication.this);
				watek.start();

				NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
						new CallLuaFunction(),
						new AsyncCallLuaFunction(),
						new GetRandomNumberLuaFunction(),
						new GetRandomBooleanLuaFunction(),
						new GetRandomArrayLuaFunction(),
						new GetRandomTableLuaFunction(),
						new PrintNumberLuaFunction(),
						new PrintBooleanLuaFunction(),
						new PrintArrayLuaFunction(),
						new PrintTableLuaFunction(),
						new GetRandomStringLuaFunction(watek),
				};
				LuaState luaState = runtime.getLuaState();
				luaState.register("geocentrum", luaFunctions);
				// register leaves the new table on top of the Lua stack. This pop takes it off, so
				// the runtime gets its stack back as it was before onLoaded.
				luaState.pop(1);
			}
		});
	}
}
