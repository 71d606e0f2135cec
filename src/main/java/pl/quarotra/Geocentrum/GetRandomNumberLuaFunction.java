package pl.quarotra.Geocentrum;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Random;

/**
 * Returns one random number to Lua. A new Random is created on every call.
 */
public class GetRandomNumberLuaFunction implements NamedJavaFunction {
	@Override
	public String getName(){
		return "getRandomNumber" ;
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
		// Generate a random number.
		Random randomizer = new Random();
		// The value is in [0.0, 1.0) and never reaches 1.0.
		double value = randomizer.nextDouble();

		// return the random number back to Lua.
		luaState.pushNumber(value);
		return 1; // return 1 object (the random number) back to Lua.
	}
}
