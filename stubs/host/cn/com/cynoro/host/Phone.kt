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
    /** What the app asked other apps to show (installer, browser, ...), in order. */
    val outside = ArrayList<Intent>()
    private var shot = 0

    init {
        // a device gives every app a native library folder (SoLoader needs it)
        app.applicationInfo.nativeLibraryDir = File("target/run/native").apply { mkdirs() }.absolutePath
        // the phone is online: its active network has internet (what the app reads from NetworkCapabilities)
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        PhoneSystem.setUp()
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
            // time passes in 100 ms slices, so timers posted again while waiting (countdowns) fire too
            var left = if (it == 0) millis else 100
            do { val slice = minOf(left, 100); idleFor(slice); left -= slice } while (left > 0)
            var moved = PhoneSystem.answer(current) or PhoneSystem.frame(current?.window?.decorView)
            val started = stack.lastOrNull()?.let { shadowOf(it.get()).nextStartedActivity } ?: shadowOf(app).nextStartedActivity
            if (started != null && systemScreen(started)) {
                moved = true
            } else if (started?.component != null) {
                if (started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) clearTask()
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(started.component!!.className) as Class<Activity>
                stack.lastOrNull()?.takeIf { !it.get().isFinishing }?.pause()?.stop()
                stack += Robolectric.buildActivity(cls, marshalled(started, cls.classLoader)).setup()
                moved = true
            } else if (started != null && started.action != "android.content.pm.action.REQUEST_PERMISSIONS") { // prompts: PhoneSystem.answer
                outside += started
                println("   -> other app: $started")
            }
            stack.dropLast(1).filter { c -> c.get().isFinishing }.forEach { c -> stack.remove(c); end(c); moved = true }
            while (stack.isNotEmpty() && stack.last().get().isFinishing) { endTop(); moved = true }
            if (!moved && it > 0) return this
        }
        return this
    }

    /** The main looper runs its tasks one by one as time passes; a page finished by one of them (and starting no other)
     *  ends and the page below resumes before the next task runs, as on a device. */
    private fun idleFor(millis: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = android.os.SystemClock.uptimeMillis() + millis
        do {
            while (!looper.isIdle || looper.nextScheduledTaskTime.toMillis() in 1..end) {
                if (stack.size > 1 && stack.last().get().isFinishing && shadowOf(app).peekNextStartedActivity() == null) endTop()
                looper.runOneTask()
            }
            val rest = end - android.os.SystemClock.uptimeMillis()
            if (rest > 0) org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(rest))
        } while (rest > 0)
    }

    private fun endTop() {
        val done = stack.removeAt(stack.size - 1)
        val result = shadowOf(done.get())
        done.pause().stop().destroy()
        stack.lastOrNull()?.let { caller -> // a page started for a result hands it to its caller, as Android does
            runCatching { shadowOf(caller.get()).receiveResult(done.get().intent, result.resultCode, result.resultIntent) }
            caller.restart().resume()
        }
    }

    /** The intent as the started activity gets it on a device: marshalled through the system (extras are copies). */
    private fun marshalled(intent: Intent, loader: ClassLoader): Intent {
        val p = android.os.Parcel.obtain()
        return try {
            intent.writeToParcel(p, 0)
            p.setDataPosition(0)
            Intent.CREATOR.createFromParcel(p).apply { setExtrasClassLoader(loader) }
        } catch (e: RuntimeException) {
            println("Phone: intent extras not parcelable ($e), passed as they are")
            intent
        } finally {
            p.recycle()
        }
    }

    /** System screens the app opens for a result: the user turns Bluetooth on, or location on in its settings, and comes back. */
    private fun systemScreen(intent: Intent): Boolean {
        when (intent.action) {
            android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE -> PhoneSystem.bluetoothOn()
            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS -> shadowOf(app.getSystemService(android.location.LocationManager::class.java)).apply {
                setLocationEnabled(true)
                setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
                setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true)
            }
            else -> return false
        }
        shadowOf(stack.last().get()).receiveResult(intent, Activity.RESULT_OK, null)
        return true
    }

    /** The user leaves the app: the activities still open are destroyed (so nothing of this run outlives it). */
    fun close() {
        stack.removeLastOrNull()?.let { runCatching { it.pause().stop().destroy() } }
        while (stack.isNotEmpty()) runCatching { stack.removeAt(stack.size - 1).destroy() }
    }

    /** An activity finished under the top one is destroyed too (from whatever state it is in). */
    private fun end(c: ActivityController<out Activity>) {
        val state = (c.get() as? androidx.lifecycle.LifecycleOwner)?.lifecycle?.currentState
        if (state == null || state.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) c.pause()
        if (state == null || state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) c.stop()
        c.destroy()
    }

    /** Waits (real time, the cloud answers on other threads) until the screen shows what is expected and no loading
     *  spinner is up, at most 10 s. */
    fun until(expected: () -> Boolean): Phone {
        val end = System.currentTimeMillis() + 10_000
        fun ready() = runCatching(expected).getOrDefault(false) && dialog !is cn.com.cynoro.tool.dialog.LoadingDialog
        while (!ready() && System.currentTimeMillis() < end) { Thread.sleep(50); settle() }
        return this
    }

    private fun clearTask() {
        while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).get().finish()
    }

    /** The top dialog showing over the current activity. */
    val dialog: Dialog?
        get() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.activity().let { a -> a == null || a == current } }

    private fun Dialog.activity(): Activity? {
        var c = context
        while (c is android.content.ContextWrapper) { if (c is Activity) return c; c = c.baseContext }
        return null
    }

    private fun roots(): List<View> = listOfNotNull(popup() ?: dialog?.window?.decorView ?: current?.window?.decorView)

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

    /** A view by id name (e.g. "tv_login") or by its visible text; "id@text": that id in the row showing that text. */
    fun find(what: String): View {
        val id = app.resources.getIdentifier(what.substringBefore('@'), "id", app.packageName)
        if ('@' in what && id != 0) {
            var row: View? = find(what.substringAfter('@'))
            while (row != null && views(row).none { it.id == id }) row = row.parent as? View
            return row?.let { r -> views(r).first { it.id == id } } ?: throw AssertionError("no '$what' on ${current?.javaClass?.simpleName}")
        }
        return views().firstOrNull { id != 0 && it.id == id }
            ?: views().filterIsInstance<TextView>().firstOrNull { it.text.toString() == what }
            ?: views().filterIsInstance<TextView>().firstOrNull { it.text.toString().contains(what) }
            ?: throw AssertionError("no visible view '$what' on ${current?.javaClass?.simpleName}: ${texts()}")
    }

    fun tap(what: String): Phone {
        var v = find(what) // the touch goes up to the first view that handles clicks; a disabled one does nothing
        while (!v.isClickable && v.parent is View) v = v.parent as View
        if (v.isEnabled) v.performClick()
        return settle()
    }

    fun type(what: String, text: String): Phone {
        (find(what) as EditText).setText(text)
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
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.let { println("   last toast=$it") }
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

/** Settles (virtual time, and real time for the app's own threads and the network) until [done] holds or [ms] pass. */
fun Phone.settleUntil(ms: Long = 30000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + ms
    while (!done() && System.currentTimeMillis() < end) { Thread.sleep(50); settle(100) }
    return done()
}

/** A page by activity class (adb shell am start -n) or by ARouter path (as the app's own pages navigate to it). */
fun Phone.startPage(page: String): Phone {
    if (!page.startsWith("/")) return start(Intent().setClassName(app, page))
    com.alibaba.android.arouter.launcher.ARouter.getInstance().build(page).navigation(current ?: app)
    return settle()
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

/**
 * Taps the link showing [text] on the current web page (the page the WebView loaded, fetched as it does): a web link
 * loads in the WebView, a link to another scheme opens the activity that handles it, as Android does.
 */
fun Phone.tapLink(text: String): Phone {
    val web = views().filterIsInstance<android.webkit.WebView>().first()
    val html = java.net.URL(shadowOf(web).lastLoadedUrl).readText()
    val href = Regex("<a href=\"([^\"]+)\">([^<]*)</a>").findAll(html).firstOrNull { it.groupValues[2] == text }?.groupValues?.get(1)
        ?: throw AssertionError("no link '$text' on ${shadowOf(web).lastLoadedUrl}")
    if (href.startsWith("http")) { web.loadUrl(href); return settle() }
    val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(href)).addCategory(Intent.CATEGORY_BROWSABLE)
    val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo ?: throw AssertionError("no activity for $href")
    return start(intent.setClassName(info.packageName, info.name))
}
