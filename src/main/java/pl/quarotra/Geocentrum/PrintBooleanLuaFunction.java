package pl.quarotra.Geocentrum;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Prints argument 1 as a boolean and returns nothing to Lua.
 */
public class PrintBooleanLuaFunction implements NamedJavaFunction {
	@Override
	public String getName(){
		return "printBoolean" ;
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
		// Get the Lua function's first argument which is the boolean value.
		try {
			// A failed argument check is caught and printed. Lua sees no error and gets no result.
			boolean value = luaState.checkBoolean(1);
			System.out.println("printBoolean(): value = " + Boolean.toString(value));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0; // Return number of values to be returned by the Lua function (which is 0) back to Lua.
	}
}
