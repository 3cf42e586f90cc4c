package cn.com.cynoro.network.interfaces;

/**
 * 请求时的加载框
 */
public interface ILoadingView {
    void showLoadingView();

    void hideLoadingView();
}
