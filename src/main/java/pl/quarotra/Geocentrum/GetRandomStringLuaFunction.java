package pl.quarotra.Geocentrum;

import android.os.Build;
import android.util.Log;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Returns the scanner's device-state string to Lua, not a random value.
 */
public class GetRandomStringLuaFunction implements NamedJavaFunction {
	@Override
	public String getName(){
		return "getRandomString" ;
	}
	private SkanowanieUrzadzenWatek watek;
	/**
	 * w may be null, in which case invoke always returns "0".
	 */
	GetRandomStringLuaFunction(SkanowanieUrzadzenWatek w){
		watek = w;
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
	public int invoke( LuaState luaState ) {
		// Fetch the scanned devices state ("0" when no scanner is available).

		Log.v("invoke", "invoke" + (Build.VERSION.SDK_INT));
		String value = "0";
		if(watek != null) {
			// getUrzadzenia also sorts and rebuilds the device list, so every call refreshes the
			// string it returns.
			value = watek.getUrzadzenia();
		}

		// return the devices string back to Lua.
		luaState.pushString(value);
		return 1; // return 1 object (the devices string) back to Lua.
	}
}
