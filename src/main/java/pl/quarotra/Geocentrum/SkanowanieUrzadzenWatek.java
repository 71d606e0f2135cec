/*
 * Scans for nearby Bluetooth LE devices in a background loop and keeps a status string that
 * callers read through getUrzadzenia. start checks platform support, sets a status code when BLE
 * is unusable, and launches Task, which repeatedly scans for half a second and then drops devices
 * not seen recently. The scan callback merges each result into mDevices and rebuilds the JSON
 * string. Every method that touches the list, except the callback itself, is synchronized on this
 * instance.
 */
package pl.quarotra.Geocentrum;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SkanowanieUrzadzenWatek {
    static String TAG = "Watek";
    BluetoothAdapter mBluetoothAdapter;
    private String zmienna;
    /**
     * Returned as "0" until start or a scan result changes it; API levels below 18 keep this
     * value.
     */
    private String mUrzadzenia = "0";
    private final LinkedList<BleDevice> mDevices = new LinkedList<BleDevice>();
    /**
     * Devices whose last scan is more than this many milliseconds old are removed by
     * removeOutdated.
     */
    private long mExpirationTime = 4000; /* 4 secs */
    Context ctx;
    public SkanowanieUrzadzenWatek(Context ctx){
        this.ctx = ctx;
    }
    @SuppressLint("NewApi")
    public void start() {
        Log.v(TAG, "start.." + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!ctx.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                mUrzadzenia = "0";
            }
            else {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    mUrzadzenia = "0";
                }else {
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                    if (mBluetoothAdapter == null) {
                        mUrzadzenia = "1";
                        // Device does not support Bluetooth
                    }else if(mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                        mUrzadzenia = "1";
                    }
                }
                // Task starts even when the adapter is null or disabled. With a null adapter the
                // loop never scans, so its first pass replaces the "1" set above with "2".
                Task task = new Task();
                task.execute();
            }
        }
        // Logs a Base64 SHA digest of each signing certificate of the package; any failure, such
        // as the package not being found, is only logged.
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    "pl.quarotra.Geocentrum",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.v("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            Log.v("KeyHash:", e.toString());
        }
    }


    public String getZmienna() {
        return zmienna;
    }

    public synchronized String getUrzadzenia() {
        // Sorting first makes the JSON order follow average RSSI. Because BleDevice stores
        // absolute values, a device at -50 dBm (50) sorts before one at -80 dBm (80).
        Collections.sort(mDevices);
        refreshDevices();
        return mUrzadzenia;
    }
    private BluetoothAdapter.LeScanCallback mLeScanCallback =   new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            long scanTime = new Date().getTime();
            // Add the device or update its RSSI, then rebuild the devices list
            if (mDevices != null) {
                addDevice(device, rssi, scanTime);
                refreshDevices();
                Log.v(TAG, mUrzadzenia);
            }
        }
    };
    /**
     * Matches by MAC address with a linear search, so repeated sightings update one entry's
     * three-reading RSSI window instead of adding a duplicate.
     */
    private synchronized void addDevice(BluetoothDevice dev, int rssi, long scanTime) {
        BleDevice known = null;
        for (BleDevice device : mDevices) {
            if (device.getAddress().equals(dev.getAddress())) {
                known = device;
                break;
            }
        }
        if (known != null) {
            known.addRssi(rssi, scanTime);
        } else {
            BleDevice device = new BleDevice(dev, rssi, scanTime, new Date().getTime());
            mDevices.add(device);
        }

    }
    /**
     * Only devices with three or more readings are written as objects with adres, nazwaPunktu and
     * rssi fields; a device whose JSON put fails is skipped.
     */
    private synchronized void refreshDevices() {
        JSONObject obj;
        JSONArray data = new JSONArray();
            for (BleDevice urzadzenie : mDevices) {
                if(urzadzenie != null){
                    try {
                        if(urzadzenie.getAddress() != null){
                            if (urzadzenie.czyUdostepnianie()) {
                                obj = new JSONObject();
                                obj.put("adres", urzadzenie.getAddress());
                                obj.put("nazwaPunktu", urzadzenie.getName());
                                obj.put("rssi", urzadzenie.getRssi());
                                data.put(obj);
                            }
                        }
                    }catch (JSONException e){

                    }

                }

            }

        // With an empty list the previous value is kept, such as "1" or "2" set by Task. The
        // replace strips every occurrence of the text null from the serialized array, including
        // text inside device names.
        if (mDevices != null && mDevices.size()>0) {
            mUrzadzenia = data.toString().replace("null", "");
        }
    }
    @SuppressLint("NewApi")
    private class Task extends AsyncTask<Void, String, Void> {
        @SuppressLint("NewApi")
        @Override
        protected Void doInBackground(Void... params) {
            while (!isCancelled()) {
                try {
                    if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
                        mBluetoothAdapter.startLeScan(mLeScanCallback);
                        // Each cycle scans for 500 ms before stopping; an interrupt is printed and
                        // the loop carries on to the next cycle.
                        Thread.sleep(500);
                        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        }

                        if (!isCancelled()) {
                            removeOutdated();
                        } else {
                            return null;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs every pass: a disabled adapter reports "1", and otherwise an empty device
                // list reports "2".
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    mUrzadzenia = "1";
                }else if(mDevices != null && mDevices.size() == 0){
                    mUrzadzenia = "2";
                }
            }

            return null;
        }
    }
    private synchronized void removeOutdated() {
        long now = new Date().getTime();
        // Expired devices are gathered first and removed afterwards, so the list is not changed
        // while it is being iterated. With now at 10000 ms, a device last seen at 5500 ms (4500
        // old) is removed, while one seen at 6000 ms (exactly 4000) stays.
        LinkedList<BleDevice> notCurrentDevs = new LinkedList<BleDevice>();
        for (BleDevice device : mDevices) {
            if ((now - device.getScanTime()) > mExpirationTime) {
                notCurrentDevs.add(device);
            }
        }
        mDevices.removeAll(notCurrentDevs);
    }
}
