package pl.quarotra.Geocentrum;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class PrintTableLuaFunction implements NamedJavaFunction {
	@Override
	public String getName() {
		return "printTable";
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
		try {
			// Check if the parameter that was passed in is a Lua table.
			int luaTableStackIndex = 1;
			luaState.checkType(luaTableStackIndex, LuaType.TABLE);

			System.out.println("printTable()");
			System.out.println("{");

			// Iterate over all Lua table key-value pairs and output them.
			// This loop is equivilant to the following Lua code: for key, value in pairs(theTable) do ... end
			luaState.pushNil();   // Start pairs() iterations.
			// next pops the previous key and pushes the next key and value. It returns false,
			// pushing nothing, once the table is exhausted.
			while (luaState.next(luaTableStackIndex)) {
				String key = null;

				// Fetch key/index name; only string and number keys are printed.
				LuaType luaKeyType = luaState.type(-2);
				switch (luaKeyType) {
					case STRING:
						key = luaState.toString(-2);
						break;
					case NUMBER:
						// Number keys are printed as integers, so a fractional key loses its
						// fraction.
						key = Integer.toString(luaState.toInteger(-2));
						break;
					case BOOLEAN:
					case TABLE:
					case FUNCTION:
					case THREAD:
					case USERDATA:
					default:
						// Pairs with other key types are skipped, but their value is still popped
						// below.
						break;
				}

				// Print Lua table's key-value pair.
				if (key != null) {
					String value;
					LuaType luaValueType = luaState.type(-1);
					switch (luaValueType) {
						case STRING:
							value = luaState.toString(-1);
							break;
						case NUMBER:
							value = Double.toString(luaState.toNumber(-1));
							break;
						case BOOLEAN:
							value = Boolean.toString(luaState.toBoolean(-1));
							break;
						default:
							value = luaValueType.displayText();
							break;
					}
					// Guards against a null string conversion, so the line prints an empty value
					// instead of "null".
					if (value == null) {
						value = "";
					}
					System.out.println("   [" + key + "] = " + value);
				}

				// Only the value is popped. The key must stay on top for the next call to next.
				luaState.pop(1);  // Pops the last pushed object (table's value) off the stack.
			}

			System.out.println("}");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0; // Return number of values to be returned by the Lua function (which is none) back to Lua.
	}
}
