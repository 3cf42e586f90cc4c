// Stand-in for the phone's system side around the app: its radios (Wi-Fi joined to a network with an address on
// 127.0.0.x, Bluetooth, location) and the system dialogs the app opens (runtime permissions, "turn on Bluetooth"),
// answered as the user would (Allow, unless allow = false). Phone.settle calls answer() for the top activity.
package cn.com.cynoro.host

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

object PhoneSystem {
    /** The user's answer in system dialogs. */
    var allow = true
    /** The Wi-Fi network the phone is joined to. */
    var ssid: String = HomeWifi.SSID
        private set
    private var answered: ShadowActivity.PermissionsRequest? = null

    /** A phone at home: Wi-Fi on and joined to the home network, location on, Bluetooth off, nothing granted yet. */
    fun setUp() {
        allow = true
        answered = null
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        join(HomeWifi.SSID)
    }

    /** Bluetooth on: the devices around advertise to the phone's scans. */
    fun bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        BleWifiDevice.nearby.forEach { it.advertise() }
    }

    /** Joins a Wi-Fi network: the phone gets 127.0.0.2 on it (its gateway, the router or device, being 127.0.0.1). */
    fun join(network: String) {
        val app = RuntimeEnvironment.getApplication()
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(network)
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"))
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.isWifiEnabled = true
        shadowOf(wifi).setConnectionInfo(info)
        ssid = network
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))
    }

    /** A frame drawn: running scrolls (a pager's page change) advance with the clock; true while a scroll moved. */
    fun frame(root: View?): Boolean {
        if (root == null || root.width == 0) return false
        val before = scrolls(root)
        // the whole screen is drawn (recorded, not rasterised): a view outside the canvas is not drawn and its scroll stays
        android.graphics.Picture().apply { root.draw(beginRecording(root.width, root.height)); endRecording() }
        return scrolls(root) != before
    }

    private fun scrolls(v: View): List<Int> =
        listOf(v.scrollX, v.scrollY) + if (v is ViewGroup) (0 until v.childCount).flatMap { scrolls(v.getChildAt(it)) } else emptyList()

    /** Answers the system dialog the activity opened, if any; true when it did. */
    fun answer(activity: Activity?): Boolean {
        activity ?: return false
        val shadow = shadowOf(activity)
        val request = shadow.lastRequestedPermission
        if (request != null && request !== answered) {
            answered = request
            if (allow) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
            val result = IntArray(request.requestedPermissions.size) {
                if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, result)
            return true
        }
        val forResult = shadow.peekNextStartedActivityForResult()
        if (forResult?.intent?.action == BluetoothAdapter.ACTION_REQUEST_ENABLE) {
            shadow.nextStartedActivityForResult
            if (allow) bluetoothOn()
            shadow.receiveResult(forResult.intent, if (allow) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
            return true
        }
        return false
    }
}

/** The user goes to the system Wi-Fi settings, joins the network and comes back to the app. */
fun Phone.joinWifi(network: String): Phone {
    val activity = current ?: return this
    val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
    instrumentation.callActivityOnPause(activity)
    instrumentation.callActivityOnStop(activity)
    PhoneSystem.join(network)
    instrumentation.callActivityOnRestart(activity)
    instrumentation.callActivityOnStart(activity)
    instrumentation.callActivityOnResume(activity)
    return settle()
}

/** The finger swipes a pager (by view id) to its next page. */
fun Phone.swipe(what: String): Phone {
    val pager = find(what) as androidx.viewpager.widget.ViewPager
    pager.currentItem = pager.currentItem + 1
    return settle()
}

/** The camera looks at a QR code showing [text] (a PNG drawn with zxing, given to the ZXingView stand-in). */
fun Phone.showQrCode(text: String): Phone {
    val matrix = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300)
    val bitmap = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888)
    for (x in 0 until 300) for (y in 0 until 300) bitmap.setPixel(x, y, if (matrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    val file = java.io.File.createTempFile("qrcode", ".png", java.io.File("target/run").apply { mkdirs() })
    file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    System.setProperty("cynoro.scan.image", file.absolutePath)
    return settle()
}

/** The devices around the phone in the start command: a Wi-Fi plug (AirKiss / hotspot) and a BLE-provisioned light. */
fun nearbyDevices(): List<AutoCloseable> =
    listOf(WifiDevice("cynoro_plug", "CYP-W001"), BleWifiDevice("cynoro_light", "CYL-B001", 101, "A4:C1:38:00:00:01"))

/** Time passes on the phone: real time (device threads, sockets, the cloud) and the app's main looper together. */
fun Phone.pass(millis: Long): Phone {
    var left = millis
    while (left > 0) {
        val slice = minOf(100L, left)
        Thread.sleep(slice)
        settle(slice)
        left -= slice
    }
    return this
}

/** The popup window (PopupWindow) showing over the current activity, if any: the phone's screen shows it on top. */
fun Phone.popup(): android.view.View? {
    val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    val roots = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
    return roots.filterIsInstance<android.view.View>().lastOrNull { v ->
        v.javaClass.name.startsWith("android.widget.PopupWindow") && v.isAttachedToWindow && v.isShown &&
            generateSequence(v.context) { (it as? android.content.ContextWrapper)?.baseContext }.any { it === current }
    }
}
