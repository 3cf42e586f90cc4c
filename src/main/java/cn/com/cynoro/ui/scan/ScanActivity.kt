/*
 * Shows a camera QR scanner that first requests camera permission, then scans with a ZXingView and
 * routes on the decoded JSON. A net-config code opens manual Wi-Fi input for the product, and a
 * control-panel code adds a virtual device through ConfigNetService. Anything else resumes
 * spotting. A denial shows a dialog whose settings button opens the app detail page through
 * picForResult, and returning from it requests permission again. onResume restarts scanning, while
 * onStop and onDestroy release the camera view.
 */
package cn.com.cynoro.ui.scan

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.IConfigNetService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.permission.RxPermissions
import cn.com.cynoro.tool.component.base.BaseActivity
import cn.com.cynoro.tool.utils.AppSettingUtils
import cn.com.cynoro.tool.utils.DialogUtils
import cn.com.cynoro.ui.scan.constants.ScanResultType
import cn.com.cynoro.ui.scan.entity.ScanResultInfo

class ScanActivity : BaseActivity(), QRCodeView.Delegate {

    /**
     * Built on first use, after the activity exists.
     */
    val permission by lazy {
        RxPermissions(this)
    }

    private var showPermissionDeniedDialog: Dialog? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity starts. The result is ignored and permission is simply checked again.
     */
    private val picForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        checkPicPermission()
    }

    override fun getLayoutResId(): Int {
        return R.layout.scan_activity_main
    }

    override fun initView() {
        checkPicPermission()
        findViewById<ZXingView>(R.id.scan_code_view).setDelegate(this)
    }

    private fun checkPicPermission() {
        permission.request(Manifest.permission.CAMERA).subscribe {
            if (it) {
                onScan()
            } else {
                permissionDenied()
            }
        }
    }

    /**
     * The refuse button closes the screen. The settings button clears the dialog reference and
     * leaves for the app detail page.
     */
    private fun permissionDenied() {
        showPermissionDeniedDialog = DialogUtils.showDialog(
            this,
            R.string.camera_permission_denied_title,
            R.string.camera_permission_denied_msg,
            R.string.refuse,
            R.string.setting,
            callBack = object : DialogUtils.Companion.CallBack {
                override fun leftClick() {
                    super.leftClick()
                    finish()
                }

                override fun rightClick() {
                    super.rightClick()
                    showPermissionDeniedDialog?.dismiss()
                    showPermissionDeniedDialog = null
                    AppSettingUtils.gotoAppDetailForResult(picForResult)
                }
            },
        )
    }

    private fun onScan() {
        findViewById<ZXingView>(R.id.scan_code_view).visibility = View.VISIBLE
        findViewById<ZXingView>(R.id.scan_code_view).startCamera()
        findViewById<ZXingView>(R.id.scan_code_view).startSpotAndShowRect()
    }

    /**
     * Unparsable text is caught and treated like a missing result. Any result without a productId,
     * such as one whose productId is empty, restarts spotting for the next code.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        ULog.d("扫描结果${result ?: ""}")
        var resultInfo: ScanResultInfo? = null
        try {
            resultInfo = GsonUtils.getObject(result, ScanResultInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (resultInfo == null || TextUtils.isEmpty(resultInfo.productId)) {
            findViewById<ZXingView>(R.id.scan_code_view).startSpot()
            return
        }
        if (ScanResultType.NetConfig.type == resultInfo.type) {
            ArouterHelper.getInstance().build(
                this,
                "/cynoRoDevice/ManualAddWifiInputActivity",
                Bundle().apply { putString("extra_product_id", resultInfo.productId.orEmpty()) },
            )
            finish()
        } else if (ScanResultType.ControlPanel.type == resultInfo.type) {
            // Spotting stops before the hand-off so no further codes are decoded while the virtual
            // device is added.
            findViewById<ZXingView>(R.id.scan_code_view).stopSpotAndHiddenRect()
            // 控制面板虚拟设备
            (ArouterHelper.getInstance().buildService(
                this,
                "/cynoRoDevice/ConfigNetService",
            ) as IConfigNetService).addVirtualDevice(GsonUtils.formatString(resultInfo))
            finish()
        } else {
            // An unrecognized type keeps the scanner running.
            findViewById<ZXingView>(R.id.scan_code_view).startSpot()
        }
    }

    /**
     * Brightness changes and camera open errors are ignored.
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    /**
     * Restarts the camera on each resume, including the return from the settings page.
     */
    override fun onResume() {
        super.onResume()
        onScan()
    }

    override fun onStop() {
        // Stops the camera before the superclass handles the stop.
        findViewById<ZXingView>(R.id.scan_code_view).stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.scan_code_view).onDestroy()
        super.onDestroy()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ScanActivity::class.java)
            context.startActivity(intent)
        }
    }
}
