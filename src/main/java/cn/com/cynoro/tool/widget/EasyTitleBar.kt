/*
 * Builds a title bar from an inflated layout with a centre title, a divider, and left and right
 * slots that each hold either a text view or an icon. Construction reads styled attributes,
 * applies them through the public setters, and can restyle the activity status bar through
 * ImmersionBar. The text and icon setters for the same slot hide each other, so whichever runs
 * last decides what shows. All four clickable views route to onClick, which forwards to the
 * matching listener property. The left icon finishes the activity when no listener is set.
 */
package cn.com.cynoro.tool.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import cn.com.cynoro.tool.R
import cn.com.cynoro.tool.utils.ContextUtil
import com.gyf.immersionbar.ImmersionBar

/**
 * 通用标题栏组件，可设置图标和状态栏
 */
class EasyTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr, defStyleAttr), View.OnClickListener {

    companion object {
        /**
         * Values of the tool_tb_status_bar_mode attribute: NONE leaves the status bar untouched,
         * LIGHT_BG asks for dark status-bar text and DARK_BG asks for light text.
         */
        const val STATUS_BAR_MODE_NONE = 0
        const val STATUS_BAR_MODE_LIGHT_BG = 1
        const val STATUS_BAR_MODE_DARK_BG = 2
    }

    //等同于tv_title_bar_left/right的点击事件
    var onLeftTextClickListener: OnClickListener? = null
    /**
     * When set, replaces the default behaviour of finishing the host activity on a left-icon tap.
     */
    var onLeftIconClickListener: OnClickListener? = null
    var onRightTextClickListener: OnClickListener? = null
    var onRightIconClickListener: OnClickListener? = null

    init {
        // The layout is attached to this view first, because every setter below finds its children
        // with findViewById.
        LayoutInflater.from(context).inflate(R.layout.tool_easy_titlebar, this, true)
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.tool_EasyTitleBar, defStyleAttr, 0
        )
        // Each read supplies a default, so unset attributes give the library colours, a white
        // background, a visible divider and status-bar mode NONE.
        val primaryColor = typedArray.getColor(
            R.styleable.tool_EasyTitleBar_tool_tb_primary_color,
            ContextCompat.getColor(context, R.color.tool_textColorPrimary)
        )
        val leftTextColor = typedArray.getColor(
            R.styleable.tool_EasyTitleBar_tool_tb_left_text_color,
            ContextCompat.getColor(context, R.color.tool_textColorTitleSide)
        )
        val rightTextColor = typedArray.getColor(
            R.styleable.tool_EasyTitleBar_tool_tb_right_text_color,
            ContextCompat.getColor(context, R.color.tool_textColorTitleSide)
        )
        val bgColor = typedArray.getColor(
            R.styleable.tool_EasyTitleBar_tool_tb_bg_color,
            ContextCompat.getColor(context, R.color.white)
        )
        val showDivider =
            typedArray.getBoolean(R.styleable.tool_EasyTitleBar_tool_tb_show_divider, true)
        val titleStr = typedArray.getString(R.styleable.tool_EasyTitleBar_tool_tb_title_text)
        val leftTextStr = typedArray.getString(R.styleable.tool_EasyTitleBar_tool_tb_left_text)
        val rightTextStr = typedArray.getString(R.styleable.tool_EasyTitleBar_tool_tb_right_text)

        val leftImgDraw = typedArray.getDrawable(R.styleable.tool_EasyTitleBar_tool_tb_left_img)
        val rightImgDraw = typedArray.getDrawable(R.styleable.tool_EasyTitleBar_tool_tb_right_img)
        val statusBarMode = typedArray.getInt(R.styleable.tool_EasyTitleBar_tool_tb_status_bar_mode, STATUS_BAR_MODE_NONE)

        setBackgroundColor(bgColor)
        setPrimaryColor(primaryColor)
        setLeftTextColor(leftTextColor)
        setRightTextColor(rightTextColor)
        setTitle(titleStr)
        setLeftText(leftTextStr)
        setRightText(rightTextStr)
        // Text is set before drawables, so when both a text and an icon are given for one side,
        // the icon wins and the text view is hidden.
        setRightDrawable(rightImgDraw)
        // If a left icon or left text was declared, those are used even when the icon is null, in
        // which case only the text shows; otherwise the default back icon is shown.
        if (typedArray.hasValue(R.styleable.tool_EasyTitleBar_tool_tb_left_img) || !TextUtils.isEmpty(
                leftTextStr
            )) {
            setLeftDrawable(leftImgDraw)
        } else {
            // 未设置左侧图标和文本时，使用按主色调着色的默认返回图标
            var leftImgDrawable = ContextCompat.getDrawable(context, R.mipmap.tool_ic_back_left_black)
            // mutate gives this drawable its own state, so tinting it with primaryColor does not
            // recolour other uses of the same resource.
            leftImgDrawable = leftImgDrawable?.let { DrawableCompat.wrap(it).mutate() }
            leftImgDrawable?.let {
                DrawableCompat.setTint(it, primaryColor)
                setLeftDrawable(it)
            }
        }

        if (statusBarMode != STATUS_BAR_MODE_NONE) {
            // The status bar is styled only when an activity is found for this context. A mode
            // other than the three constants still sets the colour and fitsSystemWindows without
            // changing the font.
            ContextUtil.getActivity(context)?.also { activity ->
                ImmersionBar.with(activity).apply {
                    when (statusBarMode) {
                        STATUS_BAR_MODE_LIGHT_BG -> {
                            statusBarDarkFont(true)
                        }
                        STATUS_BAR_MODE_DARK_BG -> {
                            statusBarDarkFont(false)
                        }
                    }
                }.statusBarColorInt(bgColor)
                    .fitsSystemWindows(true)
                    .init()
            }
        }

        if (showDivider) {
            findViewById<View>(R.id.title_bar_divider).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.title_bar_divider).visibility = View.GONE
        }

        // Recycling comes last because every attribute read above needs the array still valid.
        typedArray.recycle()
    }

    /**
     * 设置标题栏中标题文本
     *
     * @param title 标题文本资源id
     */
    fun setTitle(title: Int) {
        this.setTitle(context.getString(title))
    }

    /**
     * 设置标题栏中标题文本
     *
     * @param title 标题文本
     */
    fun setTitle(title: String?) {
        val tv = findViewById<TextView>(R.id.tv_title_bar_title)
        tv.text = title
    }

    /**
     * 设置标题主色调（标题文字颜色）
     *
     * @param color 颜色值
     */
    fun setPrimaryColor(color: Int) {
        findViewById<TextView>(R.id.tv_title_bar_title).setTextColor(color)
    }

    /**
     * 设置标题栏中左侧文本颜色
     *
     * @param color 颜色值
     */
    fun setLeftTextColor(color: Int) {
        findViewById<TextView>(R.id.tv_title_bar_left).setTextColor(color)
    }

    /**
     * 设置标题栏中右侧文本颜色
     *
     * @param color 颜色值
     */
    fun setRightTextColor(color: Int) {
        findViewById<TextView>(R.id.tv_title_bar_right).setTextColor(color)
    }

    /**
     * 设置标题栏中左侧文本
     *
     * @param text 左侧文本
     */
    fun setLeftText(text: String?) {
        val tv = findViewById<TextView>(R.id.tv_title_bar_left)
        tv.text = text
        // Null or empty text hides only the text view and leaves the icon as it was. Non-empty
        // text also hides the icon and registers this view as the click handler.
        if (TextUtils.isEmpty(text)) {
            findViewById<TextView>(R.id.tv_title_bar_left).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title_bar_left).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_title_bar_left).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title_bar_left).setOnClickListener(this)
        }
    }

    /**
     * 设置标题栏中右侧文本
     *
     * @param text 右侧文本
     */
    fun setRightText(text: String?) {
        val tv = findViewById<TextView>(R.id.tv_title_bar_right)
        tv.text = text
        if (TextUtils.isEmpty(text)) {
            findViewById<TextView>(R.id.tv_title_bar_right).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title_bar_right).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_title_bar_right).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title_bar_right).setOnClickListener(this)
        }
    }

    /**
     * Exposes the title view for styling the setters do not cover.
     */
    fun getTitleTv(): TextView {
        return findViewById(R.id.tv_title_bar_title)
    }

    /**
     * 设置标题栏左侧按钮图标
     *
     * @param drawable 资源文件
     */
    fun setLeftDrawable(drawable: Drawable?) {
        findViewById<ImageView>(R.id.iv_title_bar_left).setImageDrawable(drawable)
        // A null drawable hides the icon without showing the text again. A non-null one shows the
        // icon, hides the text and registers the click handler.
        if (drawable == null) {
            findViewById<ImageView>(R.id.iv_title_bar_left).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_title_bar_left).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title_bar_left).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_title_bar_left).setOnClickListener(this)
        }
    }

    /**
     * 设置标题栏右侧按钮图标
     *
     * @param drawable 资源文件
     */
    fun setRightDrawable(drawable: Drawable?) {
        findViewById<ImageView>(R.id.iv_title_bar_right).setImageDrawable(drawable)
        if (drawable == null) {
            findViewById<ImageView>(R.id.iv_title_bar_right).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_title_bar_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title_bar_right).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_title_bar_right).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // Whenever an id matches below, v is non-null, so the v!! in the default left-icon branch
        // cannot throw.
        val id = v?.id
        if (id == R.id.iv_title_bar_left) {
            if (onLeftIconClickListener != null) {
                onLeftIconClickListener?.onClick(v)
            } else {
                // 未设置左侧图标点击事件时，默认关闭当前页面
                ContextUtil.getActivity(v!!.context)?.apply {
                    this.finish()
                }
            }
        } else if (id == R.id.tv_title_bar_left) {
            // The left text and both right views have no default action, so a null listener means
            // the tap is ignored.
            onLeftTextClickListener?.onClick(v)
        } else if (id == R.id.iv_title_bar_right) {
            onRightIconClickListener?.onClick(v)
        } else if (id == R.id.tv_title_bar_right) {
            onRightTextClickListener?.onClick(v)
        }
    }
}
