// Stand-in for BluetoothKit's BleUnnotifyResponse (com.inuker.bluetooth.library; not available here).
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    void onResponse(int code);
}
