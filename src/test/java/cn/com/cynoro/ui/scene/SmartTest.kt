/*
 * Robolectric UI tests of the Smart tab's family header, automation list and Tap-to-Run list, run
 * through the AppTest base's phone and server. Each test first calls start, which seeds the demo
 * account, logs in, opens Smart and waits until the lists it needs have data. The test then taps
 * and checks state in the list adapters, on the server and in the React Native activity that
 * opens. The fragment and adapter getters look everything up again on each access, so a value read
 * after a family switch or page change comes from the screen as it is now.
 */
package cn.com.cynoro.ui.scene

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.cynoro.AppTest
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.host.CloudServer
import cn.com.cynoro.host.saveLogin
import cn.com.cynoro.iot.R
import cn.com.cynoro.iot.page.main.activity.MainActivity
import cn.com.cynoro.ui.home.manager.HomeDataManager
import cn.com.cynoro.ui.rn.activity.RNDynamicActivity
import cn.com.cynoro.ui.scene.adapter.SmartAutoAdapter
import cn.com.cynoro.ui.scene.adapter.SmartManualAdapter
import cn.com.cynoro.ui.scene.adapter.SmartSceneAdapter
import cn.com.cynoro.ui.scene.constants.SmartManualTaskStatus
import cn.com.cynoro.ui.scene.fragment.SmartFragment
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SmartTest : AppTest() {

    /**
     * Looked up on each access; first throws if no SmartFragment is attached, and the cast throws
     * if the current activity is not MainActivity.
     */
    private val smart get() = (phone.current as MainActivity).supportFragmentManager.fragments.first { it is SmartFragment } as SmartFragment
    /**
     * The fragment comes as a lambda so it is resolved at call time; a null fragment or one whose
     * view is not created throws.
     */
    private fun list(fragment: () -> androidx.fragment.app.Fragment?, id: Int) = fragment()!!.requireView().findViewById<RecyclerView>(id)
    /**
     * A getter rather than a stored value, so after a family switch it reads the adapter that is
     * on screen now.
     */
    private val autos get() = list({ smart.smartAutoFragment }, R.id.rv_smart_automatic).adapter as SmartAutoAdapter
    private val manuals get() = list({ smart.smartManualFragment }, R.id.rv_smart_manual).adapter as SmartManualAdapter
    /** The recommended scenes shown on the Tap-to-Run or Automation page. */
    private fun recommended(manual: Boolean) = list({ if (manual) smart.smartManualFragment else smart.smartAutoFragment },
        if (manual) R.id.rv_manual_scene else R.id.rv_auto_scene).takeIf { it.visibility == View.VISIBLE }
        ?.let { (it.adapter as SmartSceneAdapter).data.map { s -> s.executeName } } ?: listOf()

    /** Logged in with the demo account, on the Smart tab's Automation or Tap-to-Run page. */
    private fun start(manual: Boolean) {
        server.seedDemoAccount()
        TPUtils.put(phone.app, "last_show_update_time", System.currentTimeMillis()) // the update prompt was seen today
        // Login is done when the home data has a current family; the Smart tab is only opened
        // after that.
        phone.saveLogin().launch().settle(1500).until { HomeDataManager.getInstance().curFamilyInfo != null }
        // Both the automations and the recommended automations load after the tab opens, so the
        // wait covers both before any test reads them.
        phone.tap("Smart").until { autos.data.isNotEmpty() && recommended(manual = false).isNotEmpty() }
        // Tap-to-Run is a separate page whose list loads only after this tap.
        if (manual) phone.tap("Tap-to-Run").until { manuals.data.isNotEmpty() }
    }

    /** The view of that id in the list row showing that scene. */
    private fun rowView(list: RecyclerView, name: String, id: Int): View = phone.views(list).first { v ->
        v.id == id && generateSequence(v.parent as View) { it.parent as? View }.first { it.parent === list }
            .let { row -> phone.views(row).any { it is TextView && it.text == name } }
    }

    /**
     * Waits for the editor activity, then returns its component name and sceneType; the !! throws
     * if the launch options bundle is missing. Manual scenes expect sceneType 1 and automations 2.
     */
    private fun rnLaunch() = (phone.until { phone.current is RNDynamicActivity }.current as RNDynamicActivity).intent.let {
        it.getStringExtra("extra_rn_main_component") to it.getBundleExtra("extra_rn_launch_options")!!.getInt("sceneType")
    }

    /** J15: the family's automations and manual scenes, recommended scenes split by hotKey; the family switch changes both lists and Home's family. */
    @Test
    fun smartTabFollowsTheFamily() {
        start(manual = false)
        assertEquals("My Home", phone.current!!.findViewById<TextView>(R.id.tv_smart_family_name).text)
        assertEquals(listOf("Door opens, light on"), autos.data.map { it.executeName })
        assertEquals(listOf("Light on when the door opens"), recommended(manual = false))
        phone.tap("Tap-to-Run").until { manuals.data.isNotEmpty() }
        assertEquals(listOf("Leave home", "Movie time"), manuals.data.map { it.executeName })
        // recommended gives an empty list when the list is hidden, so this passes whether the list
        // is hidden or empty.
        assertEquals(listOf<String>(), recommended(manual = true))
        // The wait covers all three lists, so none of the checks below reads data from the
        // previous family.
        phone.tap("iv_smart_family_switch").tap("Office")
            .until { recommended(manual = true).isNotEmpty() && manuals.data.isEmpty() && autos.data.isEmpty() }
        assertEquals("Office", phone.current!!.findViewById<TextView>(R.id.tv_smart_family_name).text)
        assertEquals(listOf("Leave home", "Good night"), recommended(manual = true))
        assertEquals(listOf<String>(), recommended(manual = false))
        assertEquals(listOf<String>(), manuals.data.map { it.executeName })
        assertEquals(listOf<String>(), autos.data.map { it.executeName })
        // Home's family is held in the HomeDataManager singleton, so the switch on the Smart tab
        // changes it too.
        assertEquals("Office", HomeDataManager.getInstance().curFamilyInfo!!.familyName)
    }

    /** J16: executing a manual scene shows Processing, Success, then Ready, and the server's devices changed; the card opens its editor. */
    @Test
    fun manualSceneRuns() {
        start(manual = true)
        // The adapter keys statuses by scene id, so the id is read before the click.
        val id = manuals.data.first { it.executeName == "Movie time" }.id
        // Clicks the row's action icon, which executes the scene; tapping the row's name instead
        // opens the editor.
        rowView(list({ smart.smartManualFragment }, R.id.rv_smart_manual), "Movie time", R.id.iv_smart_manual_action).performClick()
        // Checked with no wait, so Processing must be set at the moment of the click.
        assertEquals(SmartManualTaskStatus.Processing, manuals.getItemStatus(id))
        phone.until { manuals.getItemStatus(id) == SmartManualTaskStatus.Success }
        // Server property values are read back as Long, so the expected brightness is 30L and not
        // 30.
        assertEquals(30L, (server.device("CYL-0001")!!["properties"] as Map<*, *>)["Bright"])
        phone.until { manuals.getItemStatus(id) == SmartManualTaskStatus.Ready }
        assertEquals(SmartManualTaskStatus.Ready, manuals.getItemStatus(id))
        phone.tap("Movie time")
        assertEquals("scene" to 1, rnLaunch())
    }

    /** J16: a failing execution (the scene's devices are offline) shows the server's message and goes back to Ready. */
    @Test
    fun failingManualSceneShowsItsFailure() {
        start(manual = true)
        // With both devices offline the server rejects the execution, and the app shows its
        // message.
        server.setDeviceOnline("CYL-0001", false)
        server.setDeviceOnline("CYP-0001", false)
        val id = manuals.data.first { it.executeName == "Leave home" }.id
        rowView(list({ smart.smartManualFragment }, R.id.rv_smart_manual), "Leave home", R.id.iv_smart_manual_action).performClick()
        phone.until { manuals.getItemStatus(id) == SmartManualTaskStatus.Ready }
        // The toast text is the server's error message; the status still goes back to Ready.
        assertEquals("The scene's devices are offline", ShadowToast.getTextOfLatestToast())
        assertEquals(SmartManualTaskStatus.Ready, manuals.getItemStatus(id))
    }

    /** J17: an automation's switch turns it off and on on the server; the row opens its editor. */
    @Test
    fun automationSwitchesOffAndOn() {
        start(manual = false)
        // single() throws unless the demo family has exactly one automation.
        val id = autos.data.single().id!!
        // Each tap on the switch's frame toggles the automation; the wait ends once the server has
        // the new onOff value.
        phone.tap("fl_smart_auto_switch").until { server.scene(id)!!["onOff"] == 0 }
        // The on-screen switch must agree with the server after the off toggle.
        assertFalse(phone.find("switch_smart_auto").let { it as androidx.appcompat.widget.SwitchCompat }.isChecked)
        phone.tap("fl_smart_auto_switch").until { server.scene(id)!!["onOff"] == 1 }
        assertTrue(phone.find("switch_smart_auto").let { it as androidx.appcompat.widget.SwitchCompat }.isChecked)
        phone.tap("Door opens, light on")
        // Automations open the same editor component as manual scenes, but with sceneType 2.
        assertEquals("scene" to 2, rnLaunch())
    }
}
