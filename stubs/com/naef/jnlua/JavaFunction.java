/* Stand-in for JNLua's JavaFunction (JNLua is served by no registry): a Java function that Lua calls. */
package com.naef.jnlua;

public interface JavaFunction {
	/** Reads its arguments at stack indexes 1..n and returns how many values on top go back to Lua. */
	int invoke(LuaState luaState);
}
