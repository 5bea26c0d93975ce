// Stand-in for the consent debug settings (Google User Messaging Platform), which Maven Central does not serve.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {
    final DebugGeography debugGeography;
    final List<String> testDeviceHashedIds;

    ConsentDebugSettings(DebugGeography debugGeography, List<String> testDeviceHashedIds) {
        this.debugGeography = debugGeography;
        this.testDeviceHashedIds = testDeviceHashedIds;
    }

    /**
     * Only the EEA value exists in this stub; the real UMP enum also has DEBUG_GEOGRAPHY_DISABLED
     * and DEBUG_GEOGRAPHY_NOT_EEA.
     */
    public enum DebugGeography {
        DEBUG_GEOGRAPHY_EEA
    }

    public static class Builder {
        private DebugGeography debugGeography;
        private final List<String> testDeviceHashedIds = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder setDebugGeography(DebugGeography geography) {
            debugGeography = geography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography, new ArrayList<>(testDeviceHashedIds));
        }
    }
}
