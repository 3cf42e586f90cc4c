/*
 * Connects native app events to React Native screens and manages RN bundles on behalf of a service
 * interface. Native results, such as device binding, device removal pushes, voice-link outcomes
 * and location data, are either passed to callbacks held statically on UAGWNativeMethod as bridge
 * maps, posted on EventBus, or used to open an RN page. Bundle work, such as preloading, server
 * version checks, panel downloads and page launches, goes through a new RnHelper2 built for each
 * call from a context, module id, component name and optional launch bundle. Some of these
 * operations report progress to the caller through a ResultReceiver.
 */
package cn.com.cynoro.ui.rn.serviceImpl

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.ResultReceiver

import cn.com.cynoro.arouter.callback.VoiceAuthorizationDataBean
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.ui.rn.constants.RnPackageType
import cn.com.cynoro.ui.rn.custom.RnHelper2
import cn.com.cynoro.ui.rn.custom.UAGWNativeMethod
import cn.com.cynoro.ui.rn.event.DeviceRemovedPushEvent
import cn.com.cynoro.ui.rn.utils.RnToolHelper

import com.facebook.react.bridge.Arguments

import org.greenrobot.eventbus.EventBus

class RnUsacentService : ICynoRoService {


    override fun onBindDeviceSuccessEvent(bundle: Bundle?) {
        // Nothing happens if the app context or the bundle is null; otherwise the whole bundle is
        // used as the page parameters.
        AppHolder.getAppContext()?.let { context ->
            bundle?.let {
                RnToolHelper.goRNPageByParams(context, it)
            }
        }
    }

    override fun onDeviceRemovedPushEvent(deviceId: String?) {
        // A null id is dropped; otherwise EventBus subscribers receive a DeviceRemovedPushEvent
        // carrying it.
        deviceId?.let { EventBus.getDefault().post(DeviceRemovedPushEvent(it)) }
    }


    override fun handleFailed(resultData: VoiceAuthorizationDataBean?) {
        // The payload is built only when a callback is registered. Its shape is {type: "voice",
        // data: {result: {error, error_description, state}, voiceType}}. Missing error fields
        // become empty strings, but voiceType is put as given and may be null.
        if (UAGWNativeMethod.alexaLinkCallback != null) {
            val resultMap = Arguments.createMap()
            resultMap.putString("type", "voice")
            val dataMap = Arguments.createMap()
            val infoMap = Arguments.createMap()
            val error = resultData?.data?.result?.error ?: ""
            infoMap.putString("error", error)
            val error_description = resultData?.data?.result?.error_description ?: ""
            infoMap.putString("error_description", error_description)
            val state = resultData?.data?.result?.state ?: ""
            infoMap.putString("state", state)
            dataMap.putMap("result", infoMap)
            val voiceType = resultData?.data?.voiceType
            dataMap.putString("voiceType", voiceType)
            resultMap.putMap("data", dataMap)
            UAGWNativeMethod.alexaLinkCallback?.invoke(resultMap)
        }
    }

    override fun onAlexaLinkResult(code: Int) {
        ULog.d("alexa 绑定成功返回：$code")
        if (UAGWNativeMethod.alexaLinkCallback != null) {
            val resultMap = Arguments.createMap()
            resultMap.putString("type", "voice")
            val dataMap = Arguments.createMap()
            // Unlike handleFailed, voiceType is read from the value stored on UAGWNativeMethod,
            // and data.result is the integer code rather than a nested map.
            val voiceType = UAGWNativeMethod.voiceType
            dataMap.putString(
                "voiceType",
                voiceType
            )
            dataMap.putInt(
                "result",
                code
            )
            resultMap.putMap(
                "data",
                dataMap
            )
            // toHashMap turns the bridge map into a plain map so that GsonUtils can format it for
            // the log.
            ULog.d("发送alexa data to Rn：${GsonUtils.formatString(resultMap.toHashMap())}")
            UAGWNativeMethod.alexaLinkCallback?.invoke(resultMap)
        }
    }


    override fun stopSpotAndHiddenRectToRn(
        context: Context?,
        clientId: String?,
        productId: String?,
        deviceId: String?,
        securityId: String?,
        version: Int, resultReceiver: ResultReceiver?,
    ) {
        // These keys are the launch options passed to the RN component; securityId is sent under
        // the name securityKey.
        val launchOptions = Bundle().apply {
            putString("clientID", clientId)
            putString("deviceID", deviceId)
            putString("productID", productId)
            putString("securityKey", securityId)
        }
        // If the context is null, rnHelper is null, every later step is skipped, and the receiver
        // never gets a code.
        val rnHelper =
            context?.let { RnHelper2(it, "uagw_control", "UAGWAPPDevice", launchOptions) }
        // The integer version is sent as text, so 3 becomes "3"; a null productId becomes an empty
        // string.
        rnHelper?.setProductInfo(
            RnPackageType.ProductPreviewDevicePanel,
            productId ?: "",
            "$version"
        )
        // Result codes sent back: 1 preload finished, 2 preload failed, 3 download failed
        rnHelper?.setRnStatusListener(object : RnHelper2.DefaultRnStatusListener(rnHelper) {

            override fun onPreloadFinished() {
                // Each override calls super first, so the default listener handling runs before
                // the caller is notified.
                super.onPreloadFinished()
                resultReceiver?.send(1, null)

            }

            override fun onPreloadFailed() {
                super.onPreloadFailed()
                resultReceiver?.send(2, null)
            }

            override fun onDownloadFailed() {
                super.onDownloadFailed()
                resultReceiver?.send(3, null)
            }
        })
        rnHelper?.goRNPage(true)
    }


    /**
     * Looper.myQueue() needs a Looper on the calling thread. The idle handler runs only after the
     * queue has drained.
     */
    override fun rnPreload(
        context: Context?, module_id: String?, component_family: String?,
        bundle: Bundle?, ignoreIfIsPreloading: Boolean, resultReceiver: ResultReceiver?,
    ) {
        // Preload once the main thread's message queue becomes idle
        Looper.myQueue().addIdleHandler {
            // The module id and component family are both required; if either is null, nothing is
            // preloaded and the receiver is never called. A null or non-Activity context makes the
            // cast throw.
            module_id?.let { id ->
                component_family?.let { componentFamily ->
                    RnHelper2.preload(
                        context as Activity,
                        id,
                        componentFamily,
                        bundle,
                        ignoreIfIsPreloading,
                        resultReceiver
                    )
                }
            }
            // Returning false removes the idle handler, so the preload runs at most once per call.
            false
        }
    }


    override fun checkServerVersion(
        context: Context?,
        scene_module_id: String?,
        component_scene: String?,


        ) {
        // Each ?: return quietly ends the call when its argument is null, before any helper is
        // created.
        RnHelper2(context ?: return, scene_module_id ?: return, component_scene ?: return, null).apply {
            checkServerVersion(RnHelper2.DefaultServerRNUpdateListener(this, true), true)
        }
    }

    override fun sLocationInfoCallback(
        isFromRn: Boolean,
        city: String?,
        latitude: String?,
        longitude: String?,
        address: String?,
    ) {
        // Data is forwarded only when the request came from RN and a callback is registered; the
        // four strings are put as given, including nulls.
        if (isFromRn && UAGWNativeMethod.sLocationInfoCallback != null) {
            val dataMap = Arguments.createMap()
            dataMap.putString("city", city)
            dataMap.putString("latitude", latitude)
            dataMap.putString("longitude", longitude)
            dataMap.putString("address", address)
            UAGWNativeMethod.sLocationInfoCallback?.invoke(dataMap)
        }
    }

    override fun isModuleAssetsReady(scene_module_id: String?): Boolean {
        // A null module id counts as not ready.
        return  RnHelper2.isModuleAssetsReady(scene_module_id ?: return false)
    }

    override fun dowloadPlate(
        context: Context?,
        scene_module_id: String?,
        component_scene: String?,
        productId: String?,
        deviceId: String?,
        bundle: Bundle?,
    ) {
        // A null context, module id or component ends the call before a helper is built.
        RnHelper2(
            context ?: return,
            scene_module_id ?: return,
            component_scene ?: return,
            bundle
        )
            .apply {
                // The product info is set before the version check so that the check uses it; the
                // version is left empty.
                setProductInfo(
                    RnPackageType.ProductDevicePanel,
                    productId ?: "",
                    ""
                )
            }
            .apply {
                checkServerVersion(RnHelper2.DefaultServerRNUpdateListener(this, true), true)
            }
    }

   /**
    * All arguments are non-null except the bundle, and they are passed straight through to a new
    * helper.
    */
   override fun goRNPage(
       context: Context,
       checkNewVersion: Boolean,
       main_module_id: String,
       component_scene: String,
       bundle: Bundle?,
   ){ RnHelper2(
           context,
           main_module_id,
           component_scene,
           launchOptions = bundle
       ).goRNPage(checkNewVersion)
   }

    override fun setSelectedProductIDAndDeviceID(productID: String?, deviceID: String?) {
        // Both values overwrite the fields on the shared RnToolHelper instance, including null
        // values.
        RnToolHelper.getInstance().currentProductID = productID
        RnToolHelper.getInstance().currentDeviceID = deviceID
    }

    override fun isUpdating(context: Context?, moduleId: String?): Boolean {

        // The context is not used; a null moduleId throws NullPointerException.
        return RnHelper2.isUpdating(moduleId!!)

    }

    override fun checkServerVersion(
        context: Context?,
        scene_module_id: String?,
        component_scene: String?,
        silentCheck: Boolean,
        resultReceiver: ResultReceiver?,

        ) {
        // Unlike the shorter overload, a null argument here throws NullPointerException instead of
        // returning quietly.
        RnHelper2(
            context!!,
            scene_module_id!!,
            component_scene!!,
            null
        ).apply {
            checkServerVersion(
                object : RnHelper2.DefaultServerRNUpdateListener(this, true) {
                    override fun onServerRNUpdateFailed() {
                        super.onServerRNUpdateFailed()
                    }

                    override fun onServerRNUpdateSuccess() {
                        super.onServerRNUpdateSuccess()
                    }

                    override fun onServerRnNoNewVersion() {
                        super.onServerRnNoNewVersion()
                    }
                },
                resultReceiver,
                silentCheck
            )
        }
    }
}
