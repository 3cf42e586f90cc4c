package cn.com.cynoro.tool.dialog

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import cn.com.cynoro.network.interfaces.ILoadingView
import cn.com.cynoro.tool.R

/**
 * Centered, wrap-content dialog that spins a progress image. Through ILoadingView, other code can
 * show or hide it from any thread. showLoadingView and hideLoadingView post to the main looper.
 * There, startAni loads the rotate animation before show, and stopAni clears it before dismiss.
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.tool_LoadingDialog), ILoadingView {

    /**
     * Holds the running animation; it is null before startAni and after stopAni.
     */
    var animation: Animation? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        setContentView(
            inflater.inflate(R.layout.tool_dialog_page_loading, null)
        )
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
    }

    fun startAni() {
        // A fresh Animation is loaded on every start, so a restart never reuses an earlier
        // instance.
        animation = AnimationUtils.loadAnimation(context, R.anim.tool_progress_rotate)
        animation?.interpolator = LinearInterpolator()
        // findViewById relies on setContentView in init having already inflated the layout that
        // holds iv_progress.
        findViewById<ImageView>(R.id.iv_progress).startAnimation(animation)
    }

    fun stopAni() {
        findViewById<ImageView>(R.id.iv_progress).clearAnimation()
        animation = null
    }

    override fun showLoadingView() {
        // Posting keeps view work on the main thread. Starting before show means the image is
        // already rotating when the dialog appears.
        Handler(Looper.getMainLooper()).post {
            startAni()
            show()
        }
    }

    override fun hideLoadingView() {
        Handler(Looper.getMainLooper()).post {
            stopAni()
            dismiss()
        }
    }
}
