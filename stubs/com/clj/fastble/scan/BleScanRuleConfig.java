/* Stand-in for FastBle's BleScanRuleConfig: which advertised services a scan lets through. */
package com.clj.fastble.scan;

import java.util.UUID;

/**
 * Only service UUIDs; FastBle's also takes names, address, timeout.
 */
public class BleScanRuleConfig {
    private UUID[] serviceUuids;

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public static class Builder {
        private UUID[] serviceUuids;

        public Builder setServiceUuids(UUID[] uuids) {
            serviceUuids = uuids;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.serviceUuids = serviceUuids;
            return config;
        }
    }
}
