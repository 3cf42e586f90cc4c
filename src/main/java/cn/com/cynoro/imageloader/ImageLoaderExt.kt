/*
 * Loads an image URL into an ImageView through Glide. loadImage starts from an ImageOptions whose
 * ids come from ImageOptions.DrawableOptions.DEFAULT. A nonzero placeHolder then overrides them,
 * and the caller's block runs last before the request is built. Success and failure callbacks are
 * attached only when the block sets one of them. No request starts when the view's context is an
 * Activity that is finishing or destroyed. The other two functions forward to loadImage with fewer
 * arguments.
 */
package cn.com.cynoro.imageloader

import android.app.Activity
import android.graphics.drawable.Drawable
import android.widget.ImageView
import cn.com.cynoro.imageloader.core.ImageOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * 用 Glide 加载图片；placeHolder 同时作为错误图（0 时用 ImageOptions.DrawableOptions.DEFAULT），
 * options 可设置 onSuccess / onFail
 */
fun ImageView.loadImage(
    url: String?,
    placeHolder: Int = 0,
    options: (ImageOptions.() -> Unit)? = null
) {
    val imageOptions = ImageOptions()
    // A placeHolder of 0 keeps the defaults. For example, loadImage(url, R.drawable.x) uses x both
    // while loading and on error.
    if (placeHolder != 0) {
        imageOptions.placeHolderResId = placeHolder
        imageOptions.errorResId = placeHolder
    }
    // Runs after the placeHolder argument is applied, so ids set inside the block take precedence
    // over it.
    options?.invoke(imageOptions)
    val activity = context as? Activity
    // Returns before Glide.with, so no load is started for an Activity that is going away.
    if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
    var request = Glide.with(this).load(url)
    // An id of 0 means "no image" and is not passed to Glide.
    if (imageOptions.placeHolderResId != 0) request = request.placeholder(imageOptions.placeHolderResId)
    if (imageOptions.errorResId != 0) request = request.error(imageOptions.errorResId)
    if (imageOptions.onSuccess != null || imageOptions.onFail != null) {
        request = request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
            ): Boolean {
                imageOptions.onFail?.onFail()
                // Returning false lets Glide continue and show the error drawable in the view.
                return false
            }

            override fun onResourceReady(
                resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                imageOptions.onSuccess?.onSuccess(resource)
                // Returning false lets Glide set the drawable into the view as usual, after the
                // callback has run.
                return false
            }
        })
    }
    request.into(this)
}

/**
 * loadImage(imageView, url, placeHolder) 的写法
 */
fun loadImage(imageView: ImageView, url: String?, placeHolder: Int = 0) {
    imageView.loadImage(url, placeHolder)
}

/**
 * 用默认占位图加载
 */
fun ImageView.load(url: String?) {
    // With no placeholder argument, the ids come from DrawableOptions.DEFAULT, or 0 if it was
    // never set.
    loadImage(url)
}
