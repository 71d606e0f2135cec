package pl.quarotra.Geocentrum;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Calls the Lua function passed as argument 1 synchronously, with no arguments, before returning.
 */
public class CallLuaFunction implements NamedJavaFunction {
	@Override
	public String getName(){
		return "callLuaFunction" ;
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
	public int invoke(LuaState luaState){
		int luaFunctionStackIndex = 1 ;
		try {
			luaState.checkType(luaFunctionStackIndex, LuaType.FUNCTION);
			
			luaState.pushValue(luaFunctionStackIndex); // Push Lua function on top of the Lua stack.
			// A non-function argument or a Lua error in the callee is only printed. The Lua caller
			// gets no error.
			luaState.call(0, 0);       // Call the Lua function. 0 arguments are pushed and 0 return values expected.
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// Return number of values to be returned by the Lua function. 
		// Return 0 since not returning values back to Lua.
		return 0; 
	}
}
