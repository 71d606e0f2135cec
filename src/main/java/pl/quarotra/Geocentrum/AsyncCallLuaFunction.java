package pl.quarotra.Geocentrum;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Lua-callable function that takes a Lua function as argument 1 and runs it later through the
 * Corona runtime dispatcher. It does not run it inside this call.
 */
public class AsyncCallLuaFunction implements NamedJavaFunction {
	@Override
	public String getName(){
		return "asyncCallLuaFunction";
	}
	
	/**
	 * This method is called when the Lua function is called.
	 * <p>
	 * Warning! This method is not called on the main UI thread.
	 * @param luaState Reference to the Lua state.
	 *                 Needed to retrieve the Lua function's parameters and to return values back to Lua.
	 * @return Returns the number of values to be returned by the Lua function.
	 */
	@Override
	public int invoke(LuaState luaState) {
		int luaFunctionStackIndex = 1;
		try {
			// If argument 1 is not a function, checkType throws. The error is only printed, and
			// nothing is scheduled.
			luaState.checkType(luaFunctionStackIndex, LuaType.FUNCTION);
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}

		luaState.pushValue(luaFunctionStackIndex);    // Push Lua function on top of the Lua stack.
		// ref pops the copy pushed above and stores it in the registry. This keeps the function
		// alive until the task runs.
		final int luaFunctionReferenceKey = luaState.ref(LuaState.REGISTRYINDEX); // Create reference to Lua function.

		final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
		Activity activity = CoronaEnvironment.getCoronaActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CoronaRuntimeTask task = new CoronaRuntimeTask() {
					@Override
					public void executeUsing(CoronaRuntime runtime) {
						try {
							LuaState theLuaState = runtime.getLuaState();
							theLuaState.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);  // Push saved Lua function on top of the Lua stack.
							// The reference is released before call, so the registry slot is freed
							// even when the Lua function raises an error.
							theLuaState.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);   // Remove reference to Lua function so it can be garbage collected.

							theLuaState.call(0, 0);   // Call the Lua function. 0 arguments are passed and 0 return values expected.
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
				// The dispatcher was built from the caller's state, while the task itself uses
				// runtime's Lua state.
				dispatcher.send(task);
			}
		});

		// Return the number of values to be returned by the Lua function. Return 0 since returning values to Lua is not being supported.
		return 0;
	}
}
