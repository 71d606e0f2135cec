/* Stand-in for JNLua's LuaType (JNLua is served by no registry): the Lua types, in Lua's order. */
package com.naef.jnlua;

public enum LuaType {
	NIL("nil"), BOOLEAN("boolean"), LIGHTUSERDATA("light userdata"), NUMBER("number"), STRING("string"),
	TABLE("table"), FUNCTION("function"), USERDATA("userdata"), THREAD("thread");

	private final String displayText;

	LuaType(String displayText) {
		this.displayText = displayText;
	}

	public String displayText() {
		return displayText;
	}
}
