/* Stand-in for FastBle's BleException. */
package com.clj.fastble.exception;

/**
 * Lacks FastBle's error code.
 */
public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
