/*
 * Robolectric tests that drive the app end to end. Each test launches CoronaActivity, and a
 * listener captures the runtime's Lua state. Lua snippets then run against the geocentrum table,
 * and the tests check the results, the captured stdout and stderr, or the devices the scanner
 * reports. Bluetooth LE is switched on through StartApp before launching, except where the codes
 * for its absence are tested. Sightings reach the app's scan callback through StartApp.sight.
 * forgetApp restores the streams and clears the stub's listeners, so the next test's launch starts
 * clean.
 */
package pl.quarotra.Geocentrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The Lua functions, called from Lua through the table that the app's start registers. */
@RunWith(RobolectricTestRunner.class)
public class GeocentrumTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Stays null in a test that calls launch without start.
	 */
	private BluetoothAdapter adapter;
	/**
	 * Set by launch's listener when the activity creates the runtime; lua() needs it set.
	 */
	private LuaState luaState;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	/**
	 * The real streams, kept so forgetApp can put them back.
	 */
	private final PrintStream systemOut = System.out;
	private final PrintStream systemErr = System.err;

	private void start() {
		adapter = StartApp.switchBluetoothLeOn(context);
		launch();
	}

	/** Launches the runtime's activity, which loads the app and runs main.lua. */
	private void launch() {
		// The scanner's task never ends, and each test starts one in this one process: let each
		// run beside the earlier ones instead of queuing behind them.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
			@Override
			public void onLoaded(CoronaRuntime runtime) {
				// Each launch overwrites this, so after a second launch lua() talks to the newest
				// runtime.
				luaState = runtime.getLuaState();
			}
		});
		Robolectric.buildActivity(CoronaActivity.class).create();
		// Redirected only after create() has already run main.lua, so output from that run is not
		// in out. Autoflush makes each print visible to out.toString() at once.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	/** Runs Lua code and returns its one result as a string. */
	private String lua(String code) {
		luaState.load(new ByteArrayInputStream(code.getBytes(StandardCharsets.UTF_8)), "test");
		// Keeps exactly one result, nil when the chunk returns nothing. A number comes back as its
		// string (2 gives "2"), and any other non-string value gives "null" through
		// String.valueOf.
		luaState.call(0, 1);
		String result = String.valueOf(luaState.toString(-1));
		// Popping the result keeps the stack balanced across repeated lua() calls.
		luaState.pop(1);
		return result;
	}

	/**
	 * Sights the device once per reading given, in order, despite the name.
	 */
	private void sightThrice(String address, String name, int... rssis) throws InterruptedException {
		for (int rssi : rssis) {
			StartApp.sight(adapter, address, name, rssi);
		}
	}

	@After
	public void forgetApp() {
		System.setOut(systemOut);
		System.setErr(systemErr);
		// Without this, the next test's activity would call this test's listener too and hand it a
		// runtime.
		CoronaEnvironment.removeAllRuntimeListeners();
	}

	@Test
	public void startRegistersTheFunctionsAndStartsTheScanner() throws InterruptedException {
		start();
		// The names are sorted in Lua, so the expected string does not depend on the table's
		// iteration order.
		assertEquals("asyncCallLuaFunction callLuaFunction getRandomArray getRandomBoolean getRandomNumber "
				+ "getRandomString getRandomTable printArray printBoolean printNumber printTable", lua(
				"local names = {} for name, f in pairs(geocentrum) do if type(f) == 'function' then "
				+ "names[#names + 1] = name end end table.sort(names) return table.concat(names, ' ')"));
		// The scanner thread starts its LE scan on its own schedule, so the test polls for up to
		// 300 × 10 ms = 3 s for a callback before asserting.
		for (int i = 0; i < 300 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void callLuaFunctionCallsBeforeReturning() {
		start();
		assertEquals("true", lua("local called = false "
				+ "geocentrum.callLuaFunction(function() called = true end) return tostring(called)"));
	}

	@Test
	public void asyncCallLuaFunctionCallsLater() {
		start();
		// called is a global, not a local, so the second chunk can read it after the main looper
		// runs.
		assertEquals("false", lua("called = false "
				+ "geocentrum.asyncCallLuaFunction(function() called = true end) return tostring(called)"));
		// Running the main looper's queue delivers the deferred call.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true", lua("return tostring(called)"));
	}

	@Test
	public void getFunctionsReturnRandomValues() {
		start();
		// Accepts only numbers in [0, 1).
		String unit = "local function unit(x) return type(x) == 'number' and x >= 0 and x < 1 end ";
		assertEquals("true", lua(unit + "return tostring(unit(geocentrum.getRandomNumber()))"));
		assertEquals("boolean", lua("return type(geocentrum.getRandomBoolean())"));
		assertEquals("true", lua(unit + "local a = geocentrum.getRandomArray() "
				+ "return tostring(#a == 3 and unit(a[1]) and unit(a[2]) and unit(a[3]))"));
		assertEquals("true", lua(unit + "local t = geocentrum.getRandomTable() "
				+ "return tostring(unit(t.x) and unit(t.y) and unit(t.z))"));
	}

	@Test
	public void printFunctionsPrintTheirItems() {
		start();
		lua("geocentrum.printNumber(5) geocentrum.printBoolean(false) geocentrum.printArray({}) "
				+ "geocentrum.printArray({'a', 2}) geocentrum.printTable({k = 'v', [3] = true, [false] = 1, [{}] = 2})");
		// Dropping \r keeps the line checks independent of the platform's line separator.
		String printed = out.toString().replace("\r", "");
		assertTrue(printed, printed.startsWith("printNumber(): value = 5.0\nprintBoolean(): value = false\n"
				+ "printArray()\n{\n   [1] = a\n   [2] = 2.0\n}\nprintTable()\n{\n"));
		assertTrue(printed, printed.contains("   [k] = v\n") && printed.contains("   [3] = true\n"));
		// 12 lines: 2 scalar lines, 5 for {'a', 2}, and 5 for the table. So printArray({}) prints
		// nothing, and of the table only k and 3 appear; the false and table keys are left out.
		// Numbers print as doubles, hence 5.0 and 2.0.
		assertEquals(printed, 12, printed.split("\n").length);
	}

	@Test
	public void badArgumentsArePrintedAndRaiseNoLuaError() {
		start();
		// Emptying the main looper first lets the later isIdle check show that the bad
		// asyncCallLuaFunction(1) queued nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ok", lua("geocentrum.callLuaFunction(1) geocentrum.callLuaFunction(function() error('boom') end) "
				+ "geocentrum.asyncCallLuaFunction(1) geocentrum.printNumber('x') geocentrum.printBoolean(1) "
				+ "geocentrum.printArray(1) geocentrum.printTable(1) return 'ok'"));
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		// Bad arguments print nothing to stdout, and the error raised inside the callback reaches
		// stderr instead of failing the chunk.
		assertEquals("", out.toString());
		assertTrue(err.toString(), err.toString().contains("boom"));
	}

	@Test
	public void getRandomStringReportsTheDevicesSeenThriceStrongestFirst() throws InterruptedException {
		start();
		sightThrice("AA:00:00:00:00:01", "Brama", -70, -72, -71);
		sightThrice("AA:00:00:00:00:02", "Wieza", -60, -50, -61);
		StartApp.sight(adapter, "AA:00:00:00:00:03", "Most", -40);
		StartApp.sight(adapter, "AA:00:00:00:00:03", "Most", -40);
		// Wieza averages (60 + 50 + 61) / 3 = 57 and Brama (70 + 72 + 71) / 3 = 71, so Wieza comes
		// first. Most, sighted only twice, is left out.
		assertEquals("[{\"adres\":\"AA:00:00:00:00:02\",\"nazwaPunktu\":\"Wieza\",\"rssi\":57},"
				+ "{\"adres\":\"AA:00:00:00:00:01\",\"nazwaPunktu\":\"Brama\",\"rssi\":71}]",
				lua("return geocentrum.getRandomString()"));
	}

	@Test
	public void getRandomStringMayBeCalledWhileDevicesAreSighted() throws Exception {
		start();
		BluetoothAdapter.LeScanCallback callback = StartApp.sight(adapter, "AA:00:00:00:00:00", "Brama", -70);
		AtomicBoolean sighting = new AtomicBoolean(true);
		FutureTask<Void> calls = new FutureTask<Void>(() -> {
			while (sighting.get()) {
				lua("return geocentrum.getRandomString()");
			}
			return null;
		});
		new Thread(calls).start();
		for (int i = 1; i < 2000; i++) {
			// Distinct for each i, and never the :00:00 already sighted above; for example, i =
			// 300 gives AA:00:00:00:01:2C.
			String address = String.format("AA:00:00:00:%02X:%02X", i / 256, i % 256);
			callback.onLeScan(ShadowBluetoothDevice.newInstance(address), -60, new byte[0]);
		}
		sighting.set(false);
		calls.get();
	}

	@Test
	public void aDeviceNotSeenForOverFourSecondsIsDropped() throws InterruptedException {
		start();
		sightThrice("AA:00:00:00:00:01", "Brama", -70, -72, -71);
		// 5.5 s is comfortably past the four-second limit, so Brama is no longer reported.
		Thread.sleep(5500);
		assertEquals("2", lua("return geocentrum.getRandomString()"));
	}

	@Test
	public void getRandomStringTellsWhyNoDevicesCome() {
		// Without start, the LE feature is off at first. The second launch has the feature on but
		// no adapter switched on. Each state gives its own code.
		launch();
		assertEquals("0", lua("return geocentrum.getRandomString()"));
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		launch();
		assertEquals("1", lua("return geocentrum.getRandomString()"));
	}
}
