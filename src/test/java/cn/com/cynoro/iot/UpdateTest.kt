package cn.com.cynoro.iot

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import cn.com.cynoro.AppTest
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.host.saveLogin
import cn.com.cynoro.iot.page.main.activity.MainActivity
import cn.com.cynoro.iot.update.helper.AppUpdateHelper
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.iot.network.ApiService
import cn.com.cynoro.update.utils.FileUtil
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/** J32: app update (check, prompt rules, download with progress, MD5 check, installer). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // j32 first: update.DownloadManager keeps the first Application it is given
class UpdateTest : AppTest() {

    @Before
    fun forgetDialogs() { // the helper's dialogs are statics: drop the previous test's (their activity is gone)
        AppUpdateHelper.updateTipsDialog = null
        AppUpdateHelper.mobileNetworkTipsDialog = null
        AppUpdateHelper.updateProgressDialog = null
    }

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(50); phone.settle() }
        assertTrue("still on ${phone.current?.javaClass?.simpleName}: ${phone.texts()}", done())
    }

    private fun network(transport: Int) {
        val cm = phone.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        // The helper picks the Wi-Fi or mobile-data path from the active network's transport.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun main(): MainActivity {
        server.seedDemoAccount()
        phone.saveLogin().launch().settle(1500)
        return phone.current as MainActivity
    }

    private fun dialogText() = phone.texts().joinToString("|")

    /**
     * Falls back to cacheDir when there is no external cache.
     */
    private fun apk() = File(phone.app.externalCacheDir ?: phone.app.cacheDir, "uagw_android.apk")

    /**
     * The installer intent is recognised by the APK MIME type; lastOrNull ignores earlier outside
     * intents.
     */
    private fun installer() = phone.outside.lastOrNull { it.type == "application/vnd.android.package-archive" }

    /** J32: a newer version on the server: the dialog on the main screen, download in the background, MD5 checked, installer. */
    @Test
    fun j32UpdateDownloadsAndInstalls() {
        server.setLatestApp("1.1.0", false)
        network(NetworkCapabilities.TRANSPORT_WIFI)
        main()
        until { phone.dialog != null && dialogText().contains("Version: 1.1.0") }
        phone.tap(phone.app.getString(R.string.app_update_now))
        until { installer() != null }
        // The fileMd5Url field holds the expected MD5, compared here with the downloaded file's.
        val md5 = CynoroNetClient.createApi(ApiService::class.java).getAppUpdate("1", "1.0.0", "").blockingFirst().data!!.fileMd5Url
        assertEquals(md5, FileUtil.getFileMD5(apk()))
        // The APK is handed to the installer as a content URI, not a file path.
        assertEquals("content", installer()!!.data!!.scheme)
    }

    /** Rule: nothing without a newer version; a normal update is offered once a day, a forced one every time. */
    @Test
    fun updatePromptRules() {
        network(NetworkCapabilities.TRANSPORT_WIFI)
        val main = main()
        // Fixed waits where a dialog must stay absent, since there is nothing to wait for.
        Thread.sleep(300); phone.settle()
        assertNull(phone.dialog) // the server has nothing newer than 1.0.0
        server.setLatestApp("1.1.0", false)
        AppUpdateHelper.checkAppUpdateInfo()
        until { phone.dialog != null }
        phone.tap(phone.app.getString(R.string.cancel))
        // A second check on the same day with the same version.
        AppUpdateHelper.checkAppUpdateInfo()
        Thread.sleep(300); phone.settle()
        assertNull(phone.dialog) // shown less than 24 h ago
        server.setLatestApp("1.2.0", true)
        AppUpdateHelper.checkAppUpdateInfo()
        until { phone.dialog != null && dialogText().contains("Version: 1.2.0") }
        assertFalse(phone.texts().contains(main.getString(R.string.cancel))) // forced: no way out
    }

    /** Rule: on mobile data the download waits for the user's consent; a forced update shows its progress and the MD5 is checked. */
    @Test
    fun mobileDataWarningAndMd5Check() {
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        main()
        val info = CynoroNetClient.createApi(ApiService::class.java).getAppUpdate("1", "0.9.0", "").blockingFirst().data!!
        val host = ArouterHelper.getInstance().buildService(phone.current!!, "/cynoRoHost/CynoRoHostService") as ICynoRoService
        host.handleAppUpdateInfo("[]") // an update answer that does not parse: nothing shown, no crash
        phone.settle()
        assertNull(phone.dialog)
        host.handleAppUpdateInfo(Gson().toJson(info.copy(updateType = 1, fileMd5Url = "0".repeat(32))))
        until { phone.dialog != null }
        phone.tap(phone.app.getString(R.string.app_update_now))
        // Mobile data: confirming the update shows the mobile-network prompt before any download.
        assertTrue(dialogText().contains(phone.app.getString(R.string.app_update_mobile_net_title)))
        phone.tap(phone.app.getString(R.string.app_update_mobile_net_confirm))
        until { phone.dialog == null } // the download ended: the wrong MD5 refused the file
        // The progress dialog stays in the static after it closes, so its final text can still be
        // read.
        val progress = AppUpdateHelper.updateProgressDialog!!.findViewById<TextView>(R.id.tv_app_update_down_progress)
        assertEquals("100%", progress.text.toString())
        // A refused file is deleted and never offered to the installer.
        assertFalse(apk().exists())
        assertNull(installer())
        // isDownloading is cleared, so a later check can download again.
        assertFalse(AppUpdateHelper.isDownloading)
    }
}
