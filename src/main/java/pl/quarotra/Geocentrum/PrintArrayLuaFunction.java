package pl.quarotra.Geocentrum;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class PrintArrayLuaFunction implements NamedJavaFunction {
	@Override
	public String getName(){
		return "printArray" ;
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
		try {
			int luaTableStackIndex = 1;
			luaState.checkType(luaTableStackIndex, LuaType.TABLE);
			
			// Uses Lua's # length. An empty table prints nothing at all, not even the braces.
			int tableSize = luaState.length(luaTableStackIndex); 
			if ( tableSize > 0 ) {
				System.out.println("printArray()");
				System.out.println("{");
				
				for ( int i = 1; i <= tableSize; i++ ) {
					// rawGet bypasses metatables and pushes t[i]. Holes inside the range are
					// printed by their type's display text.
					luaState.rawGet(luaTableStackIndex, i);

					StringBuilder strBuilder = new StringBuilder( "   [" + Integer.toString(i) + "] = " );

					LuaType luaValueType = luaState.type(-1);
					switch( luaValueType ) {
						case STRING:
							strBuilder.append(luaState.toString(-1));
							break;
						case NUMBER:
							strBuilder.append(Double.toString(luaState.toNumber(-1)));
							break;
						case BOOLEAN:
							strBuilder.append(Boolean.toString(luaState.toBoolean(-1)));
							break;
						default:
							// Other types print their type's display text instead of a value.
							strBuilder.append(luaValueType.displayText());
							break;
					}

					System.out.println( strBuilder.toString() );
					// Popping keeps the stack balanced, so index -1 refers to the next element on
					// the following pass.
					luaState.pop(1); // Pops the last pushed object (arrays' value) off the stack.
				}
				
				System.out.println("}");
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// Return the number of values to be returned by the Lua function. 
		// Return 0 since returning values to Lua is not being supported. 
		return 0; 
	}
}
