// Stand-in for BluetoothKit's BleMtuResponse (com.inuker.bluetooth.library; not available here).
package com.inuker.bluetooth.library.connect.response;

public interface BleMtuResponse {
    void onResponse(int code, Integer mtu);
}
