/*
 * Not part of FastBle: the chair's own side of the radio link, the world's part, used only by the
 * start and the tests. A chair is put in range with its name, service and characteristics; it
 * keeps what it received on each characteristic, sends messages as 20-byte indication packets,
 * and can leave the range, dropping its link, and come back.
 */
package com.clj.fastble;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.data.BleDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Chair {
    static final List<Chair> IN_RANGE = new ArrayList<>();

    final BleDevice device;
    final String service;
    final List<String> characteristics;
    final Map<String, BleIndicateCallback> indications = new HashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();

    private Chair(String name, String service, String... characteristics) {
        this.device = new BleDevice(name);
        this.service = service;
        this.characteristics = Arrays.asList(characteristics);
    }

    public static Chair putInRange(String name, String service, String... characteristics) {
        Chair chair = new Chair(name, service, characteristics);
        IN_RANGE.add(chair);
        return chair;
    }

    /** No chair in range and none connected. */
    public static void reset() {
        IN_RANGE.clear();
        BleManager.getInstance().connected.clear();
    }

    static Chair of(BleDevice device) {
        for (Chair chair : IN_RANGE) {
            if (chair.device == device) {
                return chair;
            }
        }
        return null;
    }

    public BleDevice getDevice() {
        return device;
    }

    /** What the app wrote on a characteristic, one string a write, one char a byte (ISO-8859-1). */
    public List<String> received(String characteristic) {
        List<String> list = received.get(characteristic);
        if (list == null) {
            list = new ArrayList<>();
            received.put(characteristic, list);
        }
        return list;
    }

    /** Sends a message on an indicated characteristic, in packets of 20 bytes. */
    public void send(String characteristic, String message) {
        final BleIndicateCallback callback = indications.get(characteristic);
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        for (int start = 0; callback != null && start < bytes.length; start += 20) {
            final byte[] packet = Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + 20));
            BleManager.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCharacteristicChanged(packet);
                }
            });
        }
    }

    /** Drops the link unexpectedly, and the chair leaves the range. */
    public void leave() {
        IN_RANGE.remove(this);
        indications.clear();
        final BleGattCallback callback = BleManager.getInstance().connected.remove(device);
        if (callback != null) {
            BleManager.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDisConnected(false, device, null, 0);
                }
            });
        }
    }

    /** Back in range after leave(). */
    public void comeBack() {
        IN_RANGE.add(this);
    }
}
