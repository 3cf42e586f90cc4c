package cn.com.cynoro.tool.component.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import cn.com.cynoro.tool.component.base.eventbus.BindEventBus;
import cn.com.cynoro.tool.dialog.DialogHelper;
import cn.com.cynoro.tool.utils.ToastUtils;

/**
 * Activity 基类：布局、状态栏、参数、视图、数据的初始化顺序，EventBus 注册（@BindEventBus），加载框与提示
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (onInitStart()) {
            return;
        }
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        if (getClass().isAnnotationPresent(BindEventBus.class) && !EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (org.greenrobot.eventbus.EventBusException e) {
                // 标了 @BindEventBus 却没有 @Subscribe 方法的页面
            }
        }
        initStatusBar();
        initIntentData();
        initView();
        initData();
    }

    /** 返回 true 时不再继续初始化 */
    public boolean onInitStart() {
        return false;
    }

    /** 0 表示不设置布局 */
    public abstract int getLayoutResId();

    public void initStatusBar() {
    }

    public void initIntentData() {
    }

    public void initView() {
    }

    public void initData() {
    }

    /** 点击输入框以外区域时是否收起键盘 */
    public boolean hideKeyboardWhenTouchOutOfEditText() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && hideKeyboardWhenTouchOutOfEditText()) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showLoadingDialog() {
        DialogHelper.Companion.showLoadingDialog(this);
    }

    public void dismissLoadingDialog() {
        DialogHelper.Companion.dismissLoadingDialog();
    }

    public void showToast(Context context, String msg) {
        if (context != null && msg != null) ToastUtils.Companion.showShort(context, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
