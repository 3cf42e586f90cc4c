// Stand-in for BluetoothKit's BluetoothClient (com.inuker.bluetooth.library; no Bluetooth radio here).
// Works over an in-JVM registry of simulated devices (test hook: registerDevice / unregisterDevice with a DeviceSim).
// connect() succeeds only for registered macs; writes go to the sim and the frames it returns are delivered to the
// notify listeners of that device; every answer arrives on the main thread, like the real library's callbacks.
package com.inuker.bluetooth.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.inuker.bluetooth.library.Constants.REQUEST_FAILED;
import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DEVICE_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DEVICE_CONNECTING;
import static com.inuker.bluetooth.library.Constants.STATUS_DEVICE_DISCONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

public class BluetoothClient {

    private static final Map<String, DeviceSim> DEVICES = new ConcurrentHashMap<>();
    private static final Set<BluetoothClient> CLIENTS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /** Test hook: makes a simulated device with this mac reachable. */
    public static void registerDevice(String mac, DeviceSim sim) {
        DEVICES.put(mac, sim);
    }

    /** Test hook: the device goes away; clients connected to it see STATUS_DISCONNECTED. */
    public static void unregisterDevice(String mac) {
        DEVICES.remove(mac);
        BluetoothClient[] clients;
        synchronized (CLIENTS) {
            clients = CLIENTS.toArray(new BluetoothClient[0]);
        }
        for (BluetoothClient c : clients) {
            c.disconnect(mac);
        }
    }

    private static final class NotifyReg {
        final UUID service;
        final UUID character;
        final BleNotifyResponse response;

        NotifyReg(UUID service, UUID character, BleNotifyResponse response) {
            this.service = service;
            this.character = character;
            this.response = response;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> status = new ConcurrentHashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new ConcurrentHashMap<>();
    private final Map<String, List<NotifyReg>> notifies = new ConcurrentHashMap<>();

    /**
     * The context is ignored in this stub, while BluetoothKit's client builds on it to work with
     * the system Bluetooth stack.
     */
    public BluetoothClient(Context context) {
        CLIENTS.add(this);
    }

    public void connect(String mac, BleConnectResponse response) {
        if (!DEVICES.containsKey(mac)) {
            main.post(() -> { if (response != null) response.onResponse(REQUEST_FAILED, null); });
            return;
        }
        if (isConnected(mac)) {
            // This stub always hands back an empty BleGattProfile, whereas BluetoothKit reports
            // the services it discovered on the device.
            main.post(() -> { if (response != null) response.onResponse(REQUEST_SUCCESS, new BleGattProfile()); });
            return;
        }
        status.put(mac, STATUS_DEVICE_CONNECTING);
        main.post(() -> {
            Integer s = status.get(mac);
            if (s == null || s != STATUS_DEVICE_CONNECTING || !DEVICES.containsKey(mac)) {
                status.remove(mac, STATUS_DEVICE_CONNECTING);
                if (response != null) response.onResponse(REQUEST_FAILED, null);
                return;
            }
            status.put(mac, STATUS_DEVICE_CONNECTED);
            if (response != null) response.onResponse(REQUEST_SUCCESS, new BleGattProfile());
            fireStatus(mac, STATUS_CONNECTED);
        });
    }

    public void disconnect(String mac) {
        Integer s = status.remove(mac);
        notifies.remove(mac);
        if (s != null && s == STATUS_DEVICE_CONNECTED) {
            main.post(() -> fireStatus(mac, STATUS_DISCONNECTED));
        }
    }

    public int getConnectStatus(String mac) {
        Integer s = status.get(mac);
        return s == null ? STATUS_DEVICE_DISCONNECTED : s;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (listener == null) return;
        List<BleConnectStatusListener> list = statusListeners.computeIfAbsent(mac, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) list.add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) list.remove(listener);
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        boolean ok = isConnected(mac);
        if (ok && response != null) {
            List<NotifyReg> regs = notifies.computeIfAbsent(mac, k -> new CopyOnWriteArrayList<>());
            regs.removeIf(r -> r.service.equals(service) && r.character.equals(character));
            regs.add(new NotifyReg(service, character, response));
        }
        main.post(() -> { if (response != null) response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED); });
    }

    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        boolean ok = isConnected(mac);
        List<NotifyReg> regs = notifies.get(mac);
        if (regs != null) regs.removeIf(r -> r.service.equals(service) && r.character.equals(character));
        main.post(() -> { if (response != null) response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED); });
    }

    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        final byte[] bytes = value == null ? new byte[0] : value.clone();
        main.post(() -> {
            DeviceSim sim = DEVICES.get(mac);
            if (!isConnected(mac) || sim == null) {
                if (response != null) response.onResponse(REQUEST_FAILED);
                return;
            }
            List<byte[]> frames = sim.onWrite(service, character, bytes);
            if (response != null) response.onResponse(REQUEST_SUCCESS);
            if (frames == null || frames.isEmpty()) return;
            UUID target = sim.notifyCharacter(service, character);
            List<NotifyReg> regs = notifies.get(mac);
            if (regs == null) return;
            for (byte[] frame : frames) {
                for (NotifyReg r : regs) {
                    if (r.service.equals(service) && (target == null || r.character.equals(target))) {
                        r.response.onNotify(r.service, r.character, frame.clone());
                    }
                }
            }
        });
    }

    /**
     * The requested MTU is echoed back as granted without any device negotiating it, whereas
     * BluetoothKit reports the MTU the device actually agreed to.
     */
    public void requestMtu(String mac, int mtu, BleMtuResponse response) {
        boolean ok = isConnected(mac);
        main.post(() -> { if (response != null) response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED, ok ? mtu : null); });
    }

    /**
     * This stub's body is empty, while BluetoothKit refreshes the device's GATT cache here.
     */
    public void refreshCache(String mac) {
    }

    private boolean isConnected(String mac) {
        Integer s = status.get(mac);
        return s != null && s == STATUS_DEVICE_CONNECTED;
    }

    private void fireStatus(String mac, int st) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) return;
        for (BleConnectStatusListener l : list) {
            l.onConnectStatusChanged(mac, st);
        }
    }
}
