/*
 * Unit tests for BleDevice's signal bookkeeping. Readings become positive magnitudes, and only the
 * last three are averaged, with integer division. czyUdostepnianie turns true at the third
 * reading. Sorting puts the smallest magnitude, that is the strongest signal, first.
 */
package pl.quarotra.Geocentrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BleDeviceTest {
	@Test
	public void keepsTheLastThreeMagnitudesAndTheirAverage() {
		BleDevice device = new BleDevice("Brama", -60, "AA:00:00:00:00:01", 0, 0);
		device.addRssi(-71, 1);
		// (60 + 71) / 2 = 65.5, truncated to 65.
		assertEquals(65, device.getRssi());
		assertFalse(device.czyUdostepnianie());
		device.addRssi(-80, 2);
		assertTrue(device.czyUdostepnianie());
		device.addRssi(-92, 3);
		// The constructor's 60 has dropped out: (71 + 80 + 92) / 3 = 81.
		assertEquals((71 + 80 + 92) / 3, device.getRssi());
	}

	@Test
	public void sortsStrongestFirst() {
		BleDevice weak = new BleDevice("Fontanna", -90, "AA:00:00:00:00:03", 0, 0);
		BleDevice strong = new BleDevice("Wieza", -40, "AA:00:00:00:00:02", 0, 0);
		BleDevice middle = new BleDevice("Brama", -60, "AA:00:00:00:00:01", 0, 0);
		List<BleDevice> devices = Arrays.asList(weak, strong, middle);
		Collections.sort(devices);
		assertEquals(Arrays.asList(strong, middle, weak), devices);
	}
}
