package pl.quarotra.Geocentrum;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Random;

/**
 * Returns one random boolean to Lua. A new Random is created on every call.
 */
public class GetRandomBooleanLuaFunction implements NamedJavaFunction {
	@Override
	public String getName(){
		return "getRandomBoolean" ;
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
		// Generate a random boolean.
		Random randomizer = new Random();
		// true and false are about equally likely.
		boolean value = randomizer.nextBoolean();

		// return the random boolean value back to Lua.
		luaState.pushBoolean(value);
		return 1; // Return 1 object (the boolean value) back to Lua.
	}
}
