package pl.quarotra.Geocentrum;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A holder for a BLE devices which have been scanned.
 * <p/>
 * This class implements the {@link Comparable} and the {@link Serializable} interfaces.
 * <p/>
 * It can be compared and sorted by the average RSSI.
 * <p/>
 * Also it keeps a list of the last 3 RSSIs and their average.
 */
public class BleDevice implements Serializable, Comparable<BleDevice>
{
    private static final long serialVersionUID = 1L;
   
    /** The device name. Can be null */
    private final String mName;
    /** The device MAC address. */
    private final String mAddress;
    /** The devices average RSSI. */
    private int mAvgRssi = 0;
    /** The list of the last RSSI detected. Starts empty and will grow up to 3 elements */
    private ArrayList<Integer> mRssis = new ArrayList<>(3);
    /** The time stamp of the last scan of the device. In millisec since epoch.
     *  When this is older than a threshold it can/will be expired and removed. */
    private long mScanTime;
    /** The time stamp of the object when it was created. In millisec since epoch. */
    private final long mCreateTime;

    public BleDevice(String name, int rssi, String address, long scanTime, long createTime) {
        mName = name;
        mAddress = address;
        mScanTime = scanTime;
		mCreateTime = createTime;
        // The constructor records the first sample, so mAvgRssi is valid from creation.
        addRssi(rssi, scanTime);
    }

    public BleDevice(BluetoothDevice dev, int rssi, long scanTime, long createTime) {
        this(dev.getName(), rssi, dev.getAddress(), scanTime, createTime);
    }
    
    public String getName() {
        return mName;
    }

    public int getRssi() {
        return mAvgRssi;
    }
    
    public String getAddress() {
        return mAddress;
    }

    public long getScanTime() {
        return mScanTime;
    }

	public long getCreateTime() {
		return mCreateTime;
	}

    public boolean czyUdostepnianie() {
        // True only once three RSSI samples are held, counting the constructor's sample as the
        // first.
        return mRssis.size() > 2;
    }

    public void addRssi(int rssi, long scanTime) {

        mScanTime = scanTime;
        if (mRssis.size() > 0) {
            // Preserve only the last 3 RSSIs
            if (mRssis.size() == 3) {
                // Drops the oldest sample so the window never exceeds 3. For example, 60,70,80
                // plus 90 becomes 70,80,90.
                mRssis.remove(0);
            }
        }

        // Add the incoming RSSI
        mRssis.add(Math.abs(rssi));

        int currentSum = 0;
        for (Integer ri : mRssis) {
            currentSum += ri;
        }
        // mRssis is never empty here. The average is an integer over absolute values: -60 and -71
        // give 131/2 = 65.
        mAvgRssi = currentSum / mRssis.size();
        
    }

    /** Sorts by average RSSI */
    @Override
    public int compareTo(BleDevice another) {
        // Ascending by average magnitude, so a sorted list puts the strongest signal (the smallest
        // value) first.
        return mAvgRssi < another.mAvgRssi ? -1 :
                mAvgRssi > another.mAvgRssi ?  1 : 0;
    }

}
