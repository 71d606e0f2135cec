/*
 * Stand-in for JNLua's LuaState (JNLua is served by no registry). It keeps JNLua's stack API
 * (absolute and negative indexes, REGISTRYINDEX, a frame for each Java function call) and hands
 * the Lua work on to LuaJ.
 */
package com.naef.jnlua;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
	public static final int REGISTRYINDEX = -10000;

	private final Globals globals = JsePlatform.standardGlobals();
	/**
	 * A plain Java table that Lua code cannot reach, unlike JNLua's registry, which is Lua's own.
	 */
	private final LuaTable registry = new LuaTable();
	private int nextReference = 1;
	/** The current frame: index 1 is element 0. */
	private List<LuaValue> stack = new ArrayList<LuaValue>();

	private LuaValue get(int index) {
		if (index == REGISTRYINDEX) {
			return registry;
		}
		int position = index > 0 ? index - 1 : stack.size() + index;
		return position >= 0 && position < stack.size() ? stack.get(position) : LuaValue.NONE;
	}

	private void push(LuaValue value) {
		stack.add(value);
	}

	private LuaValue popValue() {
		return stack.remove(stack.size() - 1);
	}

	/** Loads a chunk and pushes it as a function. */
	public void load(InputStream inputStream, String chunkname) {
		push(globals.load(inputStream, chunkname, "bt", globals));
	}

	/** Sets a global table of the functions under their names and pushes it. */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaTable module = new LuaTable();
		for (NamedJavaFunction function : functions) {
			module.set(function.getName(), wrap(function));
		}
		globals.set(moduleName, module);
		push(module);
	}

	private LuaValue wrap(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				List<LuaValue> callerFrame = stack;
				stack = new ArrayList<LuaValue>();
				try {
					for (int i = 1; i <= args.narg(); i++) {
						push(args.arg(i));
					}
					int count = function.invoke(LuaState.this);
					return LuaValue.varargsOf(stack.subList(stack.size() - count, stack.size()).toArray(new LuaValue[0]));
				} finally {
					stack = callerFrame;
				}
			}
		};
	}

	/** Calls the function below the argCount arguments on top; a Lua error surfaces as a LuaError. */
	public void call(int argCount, int returnCount) {
		LuaValue[] args = new LuaValue[argCount];
		for (int i = argCount - 1; i >= 0; i--) {
			args[i] = popValue();
		}
		// JNLua instead reports Lua errors as LuaRuntimeException.
		Varargs results = popValue().invoke(LuaValue.varargsOf(args));
		for (int i = 1; i <= returnCount; i++) {
			push(results.arg(i));
		}
	}

	public int getTop() {
		return stack.size();
	}

	public void pop(int count) {
		for (int i = 0; i < count; i++) {
			popValue();
		}
	}

	public void pushValue(int index) {
		push(get(index));
	}

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushNumber(double value) {
		push(LuaValue.valueOf(value));
	}

	public void pushBoolean(boolean value) {
		push(LuaValue.valueOf(value));
	}

	public void pushString(String value) {
		push(LuaValue.valueOf(value));
	}

	/** The type at the index, or null where the index holds no value. */
	public LuaType type(int index) {
		int type = get(index).type();
		return type < 0 ? null : LuaType.values()[type];
	}

	public String toString(int index) {
		LuaValue value = get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	public double toNumber(int index) {
		return get(index).tonumber().todouble();
	}

	public int toInteger(int index) {
		return get(index).tonumber().toint();
	}

	public boolean toBoolean(int index) {
		return get(index).toboolean();
	}

	public void checkType(int index, LuaType type) {
		if (type(index) != type) {
			throw new LuaError("bad argument #" + index + " (" + type.displayText() + " expected, got "
					+ get(index).typename() + ")");
		}
	}

	public double checkNumber(int index) {
		return get(index).checkdouble();
	}

	public boolean checkBoolean(int index) {
		return get(index).checkboolean();
	}

	public void newTable(int arrayCount, int recordCount) {
		push(LuaValue.tableOf(arrayCount, recordCount));
	}

	/** Lua's # without metamethods. */
	public int length(int index) {
		return get(index).rawlen();
	}

	/** Pops the value and sets it at key in the table at index, with metamethods. */
	public void setField(int index, String key) {
		LuaValue table = get(index);
		table.set(key, popValue());
	}

	public void rawGet(int index, int key) {
		push(get(index).rawget(key));
	}

	/** Pops the value and sets it at key in the table at index, without metamethods. */
	public void rawSet(int index, int key) {
		LuaValue table = get(index);
		table.rawset(key, popValue());
	}

	/** Pops a key and pushes the table's next key and value; pushes nothing at the end. */
	public boolean next(int index) {
		LuaValue table = get(index);
		Varargs entry = table.next(popValue());
		if (entry.arg1().isnil()) {
			return false;
		}
		push(entry.arg1());
		push(entry.arg(2));
		return true;
	}

	/** Pops the value, stores it in the table at index, and returns its key. */
	public int ref(int index) {
		LuaValue table = get(index);
		// Unlike luaL_ref, freed keys are never reused, and nil still gets a new key instead of
		// REFNIL.
		int reference = nextReference++;
		table.rawset(reference, popValue());
		return reference;
	}

	public void unref(int index, int reference) {
		get(index).rawset(reference, LuaValue.NIL);
	}
}
