/* Stand-in for the Corona runtime (the Lua game runtime is not rebuilt): it holds the Lua state. */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {
	private final LuaState luaState;

	CoronaRuntime(LuaState luaState) {
		this.luaState = luaState;
	}

	public LuaState getLuaState() {
		return luaState;
	}
}
