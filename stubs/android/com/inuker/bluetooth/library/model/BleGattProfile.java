// Stand-in for BluetoothKit's BleGattProfile (com.inuker.bluetooth.library; not available here): the app only passes it on.
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
