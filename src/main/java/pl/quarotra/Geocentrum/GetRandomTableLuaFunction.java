package pl.quarotra.Geocentrum;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

/**
 * Returns a table with fields x, y and z, each a random number in [0.0, 1.0).
 */
public class GetRandomTableLuaFunction implements NamedJavaFunction {
	@Override
	public String getName() {
		return "getRandomTable";
	}

	/**
	 * This method is called when the Lua function is called.
	 * <p>
	 * Warning! This method is not called on the main UI thread.
	 *
	 * @param luaState Reference to the Lua state.
	 *                 Needed to retrieve the Lua function's parameters and to return values back to Lua.
	 * @return Returns the number of values to be returned by the Lua function.
	 */
	@Override
	public int invoke(LuaState luaState) {
		// Create table containing of random numbers.
		// Table lives inside Lua like this: myTable = { x = 1.23, y = 4.56, z = 7.89 }
		Random randomizer = new Random();
		// Hashtable order is unspecified. This doesn't matter, because the fields of the Lua table
		// have no order either.
		Hashtable<String, Double> myTable = new Hashtable<String, Double>();
		myTable.put("x", randomizer.nextDouble());
		myTable.put("y", randomizer.nextDouble());
		myTable.put("z", randomizer.nextDouble());

		// Push table to Lua and populate it.
		luaState.newTable(0, myTable.size());
		// The new table is on top of the stack, so its absolute index stays valid as values are
		// pushed above it.
		int luaTableStackIndex = luaState.getTop();
		for (Map.Entry<String, Double> entry : myTable.entrySet()) {
			luaState.pushNumber(entry.getValue());                     // push table value
			// setField pops the value and stores it under the key, leaving the table at
			// luaTableStackIndex for the next entry.
			luaState.setField(luaTableStackIndex, entry.getKey()); // set value in Lua table
		}

		// Return the above table back to Lua.
		return 1; // return 1 object (the above lua table) back to Lua.
	}
}
