package pl.quarotra.Geocentrum;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Prints argument 1 as a number and returns nothing to Lua.
 */
public class PrintNumberLuaFunction implements NamedJavaFunction {
	@Override
	public String getName(){
		return "printNumber" ;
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
		// Get the Lua function's first argument which is the number.
		try {
			// A failed argument check is caught and printed. Lua sees no error and gets no result.
			double value = luaState.checkNumber(1);
			System.out.println("printNumber(): value = " + Double.toString(value));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// Return number of values to be returned by the Lua function (which is 0) back to Lua.
		return 0; 
	}
}
