/*
 * Per-load settings that ImageView.loadImage reads: placeholder and error resource ids plus
 * optional success and failure callbacks. Each new instance copies its ids from the static
 * DrawableOptions.DEFAULT, so DEFAULT must be filled in before options are created.
 */
package cn.com.cynoro.imageloader.core;

import android.graphics.drawable.Drawable;

/**
 * 单次加载的配置：占位图、错误图与结果回调
 */
public class ImageOptions {
    /**
     * The int is copied at construction, so later changes to DEFAULT do not affect existing
     * instances.
     */
    public int placeHolderResId = DrawableOptions.DEFAULT.placeHolderResId;
    public int errorResId = DrawableOptions.DEFAULT.errorResId;
    OnSuccess onSuccess;
    OnFail onFail;

    /** 加载成功，在主线程回调 */
    public void onSuccess(OnSuccess onSuccess) {
        this.onSuccess = onSuccess;
    }

    /** 加载失败，在主线程回调 */
    public void onFail(OnFail onFail) {
        this.onFail = onFail;
    }

    public OnSuccess getOnSuccess() {
        return onSuccess;
    }

    public OnFail getOnFail() {
        return onFail;
    }

    public interface OnSuccess {
        void onSuccess(Drawable drawable);
    }

    public interface OnFail {
        void onFail();
    }

    /**
     * 全局默认的占位图与错误图（Application 里设置 DEFAULT）
     */
    public static class DrawableOptions {
        /**
         * A mutable static shared by all loads. Its ids stay 0 until assigned, and loadImage
         * treats 0 as no image.
         */
        public static DrawableOptions DEFAULT = new DrawableOptions();

        public int placeHolderResId;
        public int errorResId;
    }
}
