/* Stand-in for FastBle's BleDevice: one chair as the radio sees it. */
package com.clj.fastble.data;

public class BleDevice {
    private final String name;

    public BleDevice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
