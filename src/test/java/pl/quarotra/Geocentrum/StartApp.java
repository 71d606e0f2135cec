/*
 * Both the launcher run as a test and a helper the tests call. switchBluetoothLeOn prepares the
 * Robolectric shadows. sight blocks until the app has registered an LE scan callback, then
 * delivers one advertisement with an empty scan record. run reads the sightings file line by line
 * and idles the main looper at the end, so tasks posted during the sightings get run.
 */
package pl.quarotra.Geocentrum;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ConcurrentModificationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command's launcher, not a test: under Robolectric it plays the hosts' part. It makes
 * the device one with Bluetooth LE switched on, launches the runtime's CoronaActivity (which runs
 * main.lua), hands the app's scan callback each sighting of the file (address name rssi a line),
 * then runs the main thread's queue.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		// Sends android.util.Log output to stdout, so the app's logs show during the run.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = switchBluetoothLeOn(context);
		Robolectric.buildActivity(CoronaActivity.class).create();
		// The path comes from the sightings system property, defaulting to sightings.txt in the
		// working directory.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("sightings", "sightings.txt")))) {
			String[] sighting = line.trim().split("\\s+");
			// Lines that do not split into exactly three fields, blank ones included, are skipped.
			// A non-numeric third field throws NumberFormatException and ends the run.
			if (sighting.length == 3) {
				sight(adapter, sighting[0], sighting[1], Integer.parseInt(sighting[2]));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Makes the device one with Bluetooth LE and its adapter switched on. */
	static BluetoothAdapter switchBluetoothLeOn(Context context) {
		// Both the LE feature and an enabled adapter are set, since GeocentrumTest gets different
		// codes when either is missing.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		return adapter;
	}

	/** Waits until the app scans, then hands its scan callback the sighting, and returns the callback. */
	static BluetoothAdapter.LeScanCallback sight(BluetoothAdapter adapter, String address, String name, int rssi) throws InterruptedException {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		BluetoothAdapter.LeScanCallback callback = null;
		// The sleep comes first, so every call waits at least 10 ms. If several callbacks are
		// registered, the last one listed wins. The loop never ends if the app never scans.
		while (callback == null) {
			Thread.sleep(10);
			try {
				for (BluetoothAdapter.LeScanCallback scanning : shadowOf(adapter).getLeScanCallbacks()) {
					callback = scanning;
				}
			} catch (ConcurrentModificationException ex) {
				// The app started or stopped its scan meanwhile: look again.
			}
		}
		// Called directly on the caller's thread, so the app's callback finishes before sight
		// returns.
		callback.onLeScan(device, rssi, new byte[0]);
		return callback;
	}
}
