// Test hook for the BluetoothKit stand-in (not part of the real library): a simulated BLE peripheral,
// registered with BluetoothClient.registerDevice(mac, sim).
package com.inuker.bluetooth.library;

import java.util.List;
import java.util.UUID;

public interface DeviceSim {
    /** Bytes written to (service, character); returns the notification frames the device sends back (may be empty or null). */
    List<byte[]> onWrite(UUID service, UUID character, byte[] value);

    /**
     * The characteristic the frames answering a write on (service, character) are notified on;
     * null (the default) means every characteristic of that service with notifications enabled.
     */
    default UUID notifyCharacter(UUID service, UUID writtenCharacter) {
        return null;
    }
}
