package pl.quarotra.Geocentrum;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Random;

public class GetRandomArrayLuaFunction implements NamedJavaFunction {
	@Override
	public String getName(){
		return "getRandomArray" ;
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
	public int invoke( LuaState luaState ){
		// Create an array table and populate it with 3 random numbers.
		// Array tables lives inside Lua as follows: {1, 2, 3} <---> randomNumbers = { Random->nextDouble(), Random->nextDouble(), Random->nextDouble() }
		Random randomizer = new Random();
		// Each value is in [0.0, 1.0).
		double myArray[] = {
				randomizer.nextDouble(),
				randomizer.nextDouble(),
				randomizer.nextDouble()
		};

		// Push table to the Lua stack and populate it with the above values.
		luaState.newTable(myArray.length, 0);
		// newTable pushed the table, so getTop is its absolute index. It stays valid while values
		// are pushed above it.
		int luaTableStackIndex = luaState.getTop();
		for (int i = 0; i < myArray.length; i++){
			luaState.pushNumber(myArray[i]);        // push table value
			// rawSet pops the value into key i + 1, because Lua arrays start at 1: myArray[0]
			// becomes t[1].
			luaState.rawSet(luaTableStackIndex, i + 1); // set value in Lua table
		}

		// Return the Lua table we just created.
		return 1; 
	}
}
