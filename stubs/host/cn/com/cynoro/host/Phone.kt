// Stand-in for the phone itself (screen and fingers): runs the app's activities in Robolectric the way Android
// starts them, follows the activities the app starts and finishes, taps and types into views, and prints the screen.
package cn.com.cynoro.host

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class Phone {
    val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var shot = 0

    init {
        // a device gives every app a native library folder (SoLoader needs it)
        app.applicationInfo.nativeLibraryDir = File("target/run/native").apply { mkdirs() }.absolutePath
        // location services on, as on most phones
        val location = shadowOf(app.getSystemService(android.location.LocationManager::class.java))
        location.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        location.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true)
    }

    val current: Activity? get() = stack.lastOrNull()?.get()

    /** The launcher icon: the manifest's MAIN/LAUNCHER activity. */
    fun launch(extras: Intent? = null): Phone {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        extras?.extras?.let { intent.putExtras(it) }
        return start(intent)
    }

    fun start(intent: Intent): Phone {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack += Robolectric.buildActivity(cls, intent).setup()
        return settle()
    }

    /** Runs the main looper (and time) until the app is idle, then follows started and finished activities. */
    fun settle(millis: Long = 0): Phone {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (it == 0) millis else 100))
            current?.window?.decorView?.let(::frame)
            var moved = false
            val started = stack.lastOrNull()?.let { shadowOf(it.get()).nextStartedActivity } ?: shadowOf(app).nextStartedActivity
            if (started?.component != null) {
                if (started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) clearTask()
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(started.component!!.className) as Class<Activity>
                stack.lastOrNull()?.takeIf { !it.get().isFinishing }?.pause()?.stop()
                stack += Robolectric.buildActivity(cls, started).setup()
                moved = true
            }
            while (stack.isNotEmpty() && stack.last().get().isFinishing) {
                val done = stack.removeAt(stack.size - 1).pause().stop().destroy().get()
                stack.lastOrNull()?.let { prev -> // the caller gets the result when it started the finished one for a result
                    runCatching { shadowOf(prev.get()).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent) }
                    prev.restart().resume()
                }
                moved = true
            }
            if (!moved && it > 0) return this
        }
        return this
    }

    /** Waits (real time, the cloud answers on other threads) until the screen shows what is expected and no loading
     *  spinner is up, at most 10 s. */
    fun until(expected: () -> Boolean): Phone {
        val end = System.currentTimeMillis() + 10_000
        fun ready() = runCatching(expected).getOrDefault(false) && dialog !is cn.com.cynoro.tool.dialog.LoadingDialog
        while (!ready() && System.currentTimeMillis() < end) { Thread.sleep(50); settle() }
        return this
    }

    /** What a drawn frame does besides drawing: scrolling views (a ViewPager's page change) move on. */
    private fun frame(v: View) {
        v.computeScroll()
        if (v is ViewGroup) for (i in 0 until v.childCount) frame(v.getChildAt(i))
    }

    private fun clearTask() {
        while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).get().finish()
    }

    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    val popup: android.widget.PopupWindow? get() = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }

    private fun roots(): List<View> = listOfNotNull(popup?.contentView ?: dialog?.window?.decorView ?: current?.window?.decorView)

    fun views(root: View? = null): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (!v.isVisible || (v.width > 0 && !v.getGlobalVisibleRect(android.graphics.Rect()))) return
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        (root?.let { listOf(it) } ?: roots()).forEach { walk(it) }
        return out
    }

    fun texts(): List<String> = views().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    /** A view by id name (e.g. "tv_login") or by its visible text. */
    fun find(what: String): View {
        val id = app.resources.getIdentifier(what, "id", app.packageName)
        return views().firstOrNull { id != 0 && it.id == id }
            ?: views().filterIsInstance<TextView>().firstOrNull { it.text.toString() == what }
            ?: views().filterIsInstance<TextView>().firstOrNull { it.text.toString().contains(what) }
            ?: throw AssertionError("no visible view '$what' on ${current?.javaClass?.simpleName}: ${texts()}")
    }

    fun tap(what: String): Phone {
        // a finger on a text inside a list item or row presses the first clickable view under it
        val v = find(what)
        generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable }.let { it ?: v }.performClick()
        return settle()
    }

    fun type(what: String, text: String): Phone {
        (find(what) as EditText).setText(text)
        return settle()
    }

    /** The user taps "Allow" on the permission prompt the current activity raised last. */
    fun allow(): Phone {
        val activity = current ?: return this
        val request = shadowOf(activity).lastRequestedPermission ?: return this
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
        return settle()
    }

    fun back(): Phone {
        dialog?.let { it.onBackPressed(); return settle() }
        current?.onBackPressed()
        return settle()
    }

    /** Prints the current activity, the dialog and the visible texts, and saves the screen as a PNG. */
    fun print(label: String): Phone {
        println("== [$label] activity=${current?.javaClass?.simpleName} dialog=${dialog?.javaClass?.simpleName}")
        println("   texts=${texts()}")
        val root = roots().firstOrNull() ?: return this
        if (root.width > 0 && root.height > 0) {
            val b = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(b))
            val f = File("target/run/${"%02d".format(++shot)}-${label.replace(Regex("[^A-Za-z0-9_-]"), "_")}.png")
            f.parentFile.mkdirs()
            f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return this
    }
}

/** A saved login, as the app's login (LoginPresenter.handleLoginResp) saves it: user_info, USER_INFO_json, user_token. */
fun Phone.saveLogin(account: String = CloudServer.DEMO_ACCOUNT, password: String = CloudServer.DEMO_PASSWORD): Phone {
    val resp = cn.com.cynoro.network.CynoroNetClient.createApi(cn.com.cynoro.ui.login.api.LoginServiceApi::class.java)
        .login(account, password, "").blockingFirst()
    val login = com.google.gson.Gson().fromJson(resp.data, cn.com.cynoro.ui.login.entity.LoginResp::class.java)
    cn.com.cynoro.ui.login.utils.LoginHelper.getInstance().saveUserInfo(app, cn.com.cynoro.ui.login.entity.UserInfo(
        login.id, login.mobile, login.token, login.username, null, null, login.temperatureUnit, login.loginType))
    cn.com.cynoro.ui.login.utils.LoginHelper.saveUserInfoJson(app, resp.data.toString())
    cn.com.cynoro.datahelper.TPUtils.put(app, "user_token", login.token)
    return this
}
