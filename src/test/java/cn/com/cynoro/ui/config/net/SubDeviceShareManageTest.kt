/*
 * Drives the app on a simulated phone against the test's cloud server through four flows: pairing
 * a gateway's Zigbee children, the search window timing out and being retried, editing the remark
 * of a received share, and deleting and reordering devices in device management. Every test first
 * seeds the demo account and launches logged in. The pairing tests then open the gateway's search
 * page with findChildren, after pairedElsewhere has used the app's own REST client to mark some
 * children as already paired, so the search finds fewer or none. Assertions read both the phone's
 * texts and the server's stored device records, so each check covers the screen step and what it
 * saved.
 */
package cn.com.cynoro.ui.config.net

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.cynoro.AppTest
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.host.CloudServer
import cn.com.cynoro.host.saveLogin
import cn.com.cynoro.host.settleUntil
import cn.com.cynoro.host.startPage
import cn.com.cynoro.iot.R
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.ui.config.net.activity.AddZigBeeDevicesSuccessActivity
import cn.com.cynoro.ui.config.net.activity.DeviceManageActivity
import cn.com.cynoro.ui.config.net.activity.FindZigBeeDevicesActivity
import cn.com.cynoro.ui.config.net.adapter.DeviceManageGridAdapter
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SubDeviceShareManageTest : AppTest() {
    /**
     * Seeded gateway whose children these tests pair; the child ids used below begin with this id.
     */
    private val gateway = "CYG-0001"

    private fun loggedIn() {
        server.seedDemoAccount()
        // The launched app gets 1500 ms to load Home before a test opens other pages from it.
        phone.saveLogin().launch().settle(1500)
    }

    /**
     * Read from the server on every use, so it reflects the current record; it throws if the
     * gateway is missing or its familyId is not a String.
     */
    private val familyId get() = server.device(gateway)!!["familyId"] as String

    /** Another phone of the account has already paired these children (through the same REST API). */
    private fun pairedElsewhere(vararg children: String) {
        val api = CynoroNetClient.createApi(ConfigNetApiService::class.java)
        // blockingFirst waits for each response, so both requests are done on the server before
        // the search page opens.
        api.zigbeeSwitch(mapOf("deviceId" to gateway, "familyId" to familyId, "onOff" to 1, "productId" to CloudServer.PRODUCT_GATEWAY)).blockingFirst()
        // The children go as one JSON array string; for "CYG-0001-zb03" it is
        // [{"deviceId":"CYG-0001-zb03"}].
        api.batchAddOrModifyDeviceInfo(mapOf("parentDeviceId" to gateway, "parentProductId" to CloudServer.PRODUCT_GATEWAY, "familyId" to familyId,
            "deviceInfoDTOList" to children.joinToString(",", "[", "]") { "{\"deviceId\":\"$it\"}" })).blockingFirst()
    }

    /** The gateway's "add sub-device", as ResetDeviceTipsActivity opens it. */
    private fun findChildren() {
        // Needs a current activity as the launching context, so loggedIn must run first.
        FindZigBeeDevicesActivity.start(phone.current!!, gateway, CloudServer.PRODUCT_GATEWAY)
        phone.settle()
    }

    private fun roomChip(list: RecyclerView, row: Int, room: String): View {
        val rooms = list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<RecyclerView>(R.id.rv_rooms)
        // Matches the chip by its exact text among the laid-out children; first throws if that
        // room's chip is not bound yet.
        return (0 until rooms.childCount).map { rooms.getChildAt(it) }.first { (it as TextView).text == room }
    }

    /** J26: the gateway's pairing finds its two free children; one renamed, each put in a room, both saved under the gateway. */
    @Test
    fun pairsTwoZigbeeChildren() {
        loggedIn()
        findChildren()
        // settleUntil returns whether the condition came true, so the test fails if the two
        // children are not found in time.
        assertTrue(phone.settleUntil { phone.texts().contains("2 devices found") })
        phone.tap("Done")
        val list = (phone.current as AddZigBeeDevicesSuccessActivity).findViewById<RecyclerView>(R.id.rv_devices)
        // Row 0 is the child that the asserts later read as zb02, so it is the one renamed "Hall
        // switch" and put in Bedroom.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_device_name).performClick()
        phone.settle().type("et_edit_device_name", "Hall switch").tap("Save").settle(500)
        roomChip(list, 0, "Bedroom").performClick()
        roomChip(list, 1, "Kitchen").performClick()
        phone.tap("tv_save")
        // Waits for the second child's record as the sign that the save has reached the server,
        // then checks both records.
        assertTrue(phone.settleUntil { server.device("CYG-0001-zb03") != null })
        val switch = server.device("CYG-0001-zb02")!!
        val door = server.device("CYG-0001-zb03")!!
        assertEquals(listOf("Hall switch", "Bedroom", gateway), listOf(switch["deviceName"], switch["roomName"], switch["parentDeviceId"]))
        // The door child was not renamed, so it keeps its default name and must be stored in the
        // gateway's family.
        assertEquals(listOf("Door sensor", "Kitchen", familyId), listOf(door["deviceName"], door["roomName"], door["familyId"]))
    }

    /** J26: nothing left to pair: after the 10-minute window the timeout dialog offers a retry. */
    @Test
    fun nothingFoundTimesOut() {
        loggedIn()
        // Both children are already paired, so the search has nothing to find.
        pairedElsewhere("CYG-0001-zb02", "CYG-0001-zb03")
        findChildren()
        // Advances the clock by the whole window: 10 × 60 × 1000 = 600000 ms.
        phone.settle(10 * 60 * 1000L)
        assertTrue(phone.texts().containsAll(listOf("Adding device timed out", "Retry")))
    }

    /** J26: timed out with nothing found, Retry: the old poll of the gateway's children stops when the new one starts. */
    @Test
    fun retryAfterTimeoutPollsOnce() {
        loggedIn()
        pairedElsewhere("CYG-0001-zb02", "CYG-0001-zb03")
        findChildren()
        phone.settle(10 * 60 * 1000L)
        val page = phone.current as FindZigBeeDevicesActivity
        // The first poll's Observable, kept so it can be compared by identity after the retry.
        val first = page.queryZigBeeDeviceTaskObservable!!
        phone.tap("Retry")
        assertTrue(phone.settleUntil { page.queryZigBeeDeviceTaskObservable !== first })
        // The old poll must be disposed, so two polls never run at once.
        assertTrue(first.isDisposed)
    }

    /** One child found: at the window's end "Finish" opens the single-device screen, and the room chosen there is saved. */
    @Test
    fun singleChildFinishesIntoChosenRoom() {
        loggedIn()
        // Only zb03 is already paired, so zb02 is the single child found and the one saved below.
        pairedElsewhere("CYG-0001-zb03")
        findChildren()
        assertTrue(phone.settleUntil { phone.texts().contains("1 devices found") })
        // Finish shows only once the window has ended, so the clock is advanced before tapping it.
        phone.settle(10 * 60 * 1000L).tap("Finish")
        assertTrue(phone.current is AddZigBeeDevicesSuccessActivity)
        phone.tap("Kitchen").tap("tv_add_device_finish")
        assertTrue(phone.settleUntil { server.device("CYG-0001-zb02") != null })
        assertEquals("Kitchen", server.device("CYG-0001-zb02")!!["roomName"])
    }

    /** J27: the received shares list the friend's family; the detail refuses an empty remark, saves one on the server. */
    @Test
    fun editsReceivedShareRemark() {
        loggedIn()
        phone.startPage("/cynoRoDevice/ReceivedShareDeviceActivity")
        assertTrue(phone.settleUntil { CloudServer.FRIEND_ACCOUNT in phone.texts() })
        phone.tap(CloudServer.FRIEND_ACCOUNT)
        assertTrue(phone.texts().contains("Friend's plug"))
        phone.tap("rl_share_detail_remark").tap("Save")
        // Saving an empty remark must only show the empty-remark toast.
        assertEquals(phone.app.getString(R.string.share_device_detail_remark_empty), ShadowToast.getTextOfLatestToast())
        phone.type("et_share_remark", "Neighbours").tap("Save")
        assertTrue(phone.settleUntil { phone.dialog == null && phone.texts().contains("Neighbours") })
        // Reopening the list reloads it from the server, so seeing the remark again proves it was
        // stored there.
        phone.back().back().startPage("/cynoRoDevice/ReceivedShareDeviceActivity")
        assertTrue(phone.settleUntil { phone.texts().contains("Neighbours") })
    }

    /** J14 device manage: two chosen devices are deleted (they leave the family); a dragged order is kept on Done. */
    @Test
    fun deletesTwoAndKeepsDraggedOrder() {
        loggedIn()
        ArouterHelper.getInstance().build(phone.current!!, "/cynoRoDevice/DeviceManageActivity", Bundle().apply { putString("extra_family_id", familyId) })
        phone.settle()
        assertTrue(phone.current is DeviceManageActivity)
        phone.tap("Smart plug").tap("Door sensor").tap("tv_device_manage_delete").tap("Confirm")
        assertTrue(phone.settleUntil { server.device("CYP-0001") == null })
        // "Door sensor" is the gateway child zb01, so both chosen devices must be gone from the
        // server.
        assertNull(server.device("CYG-0001-zb01"))
        val grid = phone.current!!.findViewById<RecyclerView>(R.id.rv_device_manage)
        // Calling the drag module's start, moving and end callbacks by hand acts out a drag from
        // position 1 onto position 0.
        val drag = (grid.adapter as DeviceManageGridAdapter).draggableModule
        phone.settle()
        drag.onItemDragStart(grid.findViewHolderForAdapterPosition(1)!!)
        drag.onItemDragMoving(grid.findViewHolderForAdapterPosition(1)!!, grid.findViewHolderForAdapterPosition(0)!!)
        drag.onItemDragEnd(grid.findViewHolderForAdapterPosition(0)!!)
        phone.tap("Done")
        // Done saves the order and leaves the page; the sort fields are read only after it has
        // closed.
        assertTrue(phone.settleUntil { phone.current !is DeviceManageActivity })
        assertEquals(listOf(0, 1), listOf(server.device(gateway)!!["sort"], server.device("CYL-0001")!!["sort"]))
    }
}
