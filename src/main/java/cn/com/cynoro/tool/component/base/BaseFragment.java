/*
 * Base fragment that inflates getLayoutResId() into rootView. In onViewCreated it runs a fixed
 * setup order: EventBus registration when the class carries @BindEventBus, then initArguments when
 * arguments exist, then initView, initData and finally onDataReady. Here onDataReady calls
 * loadData at once. BaseLazyFragment overrides it to defer loading. EventBus registration is
 * undone in onDestroyView, matching its start in the view's lifetime.
 */
package cn.com.cynoro.tool.component.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle4.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;

import cn.com.cynoro.tool.component.base.eventbus.BindEventBus;
import cn.com.cynoro.tool.dialog.DialogHelper;
import cn.com.cynoro.tool.utils.ToastUtils;

/**
 * Fragment 基类：参数、视图、数据、加载的初始化顺序与 EventBus 注册（@BindEventBus）
 */
public abstract class BaseFragment extends RxFragment {

    protected Context mContext;
    protected View rootView;

    /**
     * Layout inflated for this fragment's view. Subclasses must return a valid layout id.
     */
    public abstract int getLayoutResId();

    public void initArguments(Bundle bundle) {
    }

    public void initView(View rootView, Bundle savedInstanceState) {
    }

    public void initData() {
    }

    public void loadData() {
    }

    public void showLoading() {
        DialogHelper.Companion.showLoadingDialog(getActivity());
    }

    public void dismissLoading() {
        DialogHelper.Companion.dismissLoadingDialog();
    }

    public void showToast(Context context, String msg) {
        // A null context or message shows nothing.
        if (context != null && msg != null) ToastUtils.Companion.showShort(context, msg);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attach-time context for subclasses to use.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getClass() is the concrete subclass, so the annotation is read from the class that
        // declares it. EventBus rejects a second registration of the same subscriber, hence the
        // isRegistered check.
        if (getClass().isAnnotationPresent(BindEventBus.class) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getArguments() != null) {
            initArguments(getArguments());
        }
        // initArguments has already run at this point, so initView can use values it read from the
        // arguments.
        initView(view, savedInstanceState);
        initData();
        onDataReady();
    }

    /** 非懒加载时视图创建后立即加载数据 */
    protected void onDataReady() {
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
