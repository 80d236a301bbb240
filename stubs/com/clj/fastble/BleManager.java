/*
 * Stand-in for FastBle's BleManager: the phone's Bluetooth LE radio. It reaches the chairs that
 * Chair puts in range, and every answer comes on the main looper, as the radio's would.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    /** How long a scan listens before it reports what it found. */
    public static final long SCAN_TIME = 10000;
    private static final BleManager INSTANCE = new BleManager();

    final Map<BleDevice, BleGattCallback> connected = new LinkedHashMap<>();
    private Application context;
    private BleScanRuleConfig scanRule;
    private int reConnectCount;
    private long reConnectInterval;
    private int operateTimeout;
    private Handler scanHandler;
    private BleScanCallback scanCallback;
    private List<BleDevice> found;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void init(Application app) {
        context = app;
    }

    /**
     * Ignores the flag; FastBle turns its own logging on or off with it.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    /** A failed connect is tried count more times, interval ms apart, before onConnectFail. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    /**
     * Stored for the getter only; FastBle uses it to time out operations.
     */
    public void setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
    }

    public boolean isSupportBle() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public List<BleDevice> getAllConnectedDevice() {
        return new ArrayList<>(connected.keySet());
    }

    public boolean isConnected(BleDevice device) {
        return connected.containsKey(device);
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public void scan(final BleScanCallback callback) {
        if (!isBlueEnable()) {
            callback.onScanStarted(false);
            return;
        }
        scanHandler = new Handler(Looper.getMainLooper());
        scanCallback = callback;
        found = new ArrayList<>();
        callback.onScanStarted(true);
        for (final Chair chair : Chair.IN_RANGE) {
            if (advertisesRuleService(chair)) {
                scanHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        found.add(chair.device);
                        callback.onScanning(chair.device);
                    }
                });
            }
        }
        // Always ten seconds, whatever the scan rule says; FastBle takes its scan timeout from the
        // rule.
        scanHandler.postDelayed(finishScan, SCAN_TIME);
    }

    private boolean advertisesRuleService(Chair chair) {
        if (scanRule == null || scanRule.getServiceUuids() == null) {
            return true;
        }
        for (UUID uuid : scanRule.getServiceUuids()) {
            if (uuid.equals(UUID.fromString(chair.service))) {
                return true;
            }
        }
        return false;
    }

    /** Ends a running scan; onScanFinished reports the chairs seen so far. */
    public void cancelScan() {
        if (scanCallback != null) {
            scanHandler.removeCallbacksAndMessages(null);
            scanHandler.post(finishScan);
        }
    }

    private final Runnable finishScan = new Runnable() {
        @Override
        public void run() {
            BleScanCallback callback = scanCallback;
            scanCallback = null;
            if (callback != null) {
                callback.onScanFinished(found);
            }
        }
    };

    public void connect(BleDevice device, BleGattCallback callback) {
        callback.onStartConnect();
        tryConnect(device, callback, reConnectCount, 0);
    }

    private void tryConnect(final BleDevice device, final BleGattCallback callback, final int retries, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Success depends only on whether Chair knows the device; FastBle makes a real
                // GATT connection and also fails at once when Bluetooth is off.
                if (Chair.of(device) != null) {
                    connected.put(device, callback);
                    callback.onConnectSuccess(device, null, 0);
                } else if (retries > 0) {
                    tryConnect(device, callback, retries - 1, reConnectInterval);
                } else {
                    callback.onConnectFail(device, new BleException("Gatt Exception Occurred!"));
                }
            }
        }, delay);
    }

    public void disconnect(final BleDevice device) {
        final BleGattCallback callback = connected.remove(device);
        if (callback != null) {
            Chair.of(device).indications.clear();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onDisConnected(true, device, null, 0);
                }
            });
        }
    }

    private Chair linked(BleDevice device, String service, String characteristic) {
        Chair chair = Chair.of(device);
        return isConnected(device) && chair.service.equals(service) && chair.characteristics.contains(characteristic)
                ? chair : null;
    }

    public void indicate(final BleDevice device, final String service, final String characteristic,
                         final BleIndicateCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                Chair chair = linked(device, service, characteristic);
                if (chair == null) {
                    callback.onIndicateFailure(new BleException("this characteristic not support indicate!"));
                } else {
                    chair.indications.put(characteristic, callback);
                    callback.onIndicateSuccess();
                }
            }
        });
    }

    public void write(final BleDevice device, final String service, final String characteristic, final byte[] data,
                      final BleWriteCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                Chair chair = linked(device, service, characteristic);
                if (chair == null) {
                    callback.onWriteFailure(new BleException("this characteristic not support write!"));
                } else {
                    // Records the bytes with the chair instead of sending them; FastBle also
                    // splits data over 20 bytes into packets and reports each one.
                    chair.received(characteristic).add(new String(data, StandardCharsets.ISO_8859_1));
                    callback.onWriteSuccess(1, 1, data);
                }
            }
        });
    }
}
