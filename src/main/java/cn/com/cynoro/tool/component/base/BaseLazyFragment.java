/*
 * Lazy variant of BaseFragment. onDataReady does nothing, and loadData runs once, on the first
 * onResume while the fragment is not hidden. isLoaded resets in onDestroyView, so a recreated view
 * loads again.
 */
package cn.com.cynoro.tool.component.base;

/**
 * 懒加载 Fragment：第一次可见（onResume）时才调用 loadData
 */
public abstract class BaseLazyFragment extends BaseFragment {

    private boolean isLoaded = false;
    /** 当前是否可见（onResume 与 onPause 之间） */
    protected boolean isVisibled = false;

    @Override
    protected void onDataReady() {
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibled = true;
        // A fragment that is hidden when it resumes does not load now. It loads on a later
        // onResume.
        if (!isLoaded && !isHidden()) {
            isLoaded = true;
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibled = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoaded = false;
    }
}
