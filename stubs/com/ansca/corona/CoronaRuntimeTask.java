/* Stand-in for the Corona runtime's task (the Lua game runtime is not rebuilt): work run on the runtime. */
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
