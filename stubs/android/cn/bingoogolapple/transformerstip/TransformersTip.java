// Stand-in for BGATransformersTip's TransformersTip (not available here): shows the layout in a PopupWindow
// dropped down from the anchor view. The tip gravity is accepted but the popup always opens below the anchor.
package cn.bingoogolapple.transformerstip;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class TransformersTip {
    private final View anchorView;
    private final int layoutRes;
    private int offsetXDp;
    private int offsetYDp;
    private boolean dimEnabled;
    private boolean dismissOnTouchOutside = true;
    private PopupWindow popupWindow;

    public TransformersTip(View anchorView, int layoutRes) {
        this.anchorView = anchorView;
        this.layoutRes = layoutRes;
    }

    /** Called once with the inflated layout, just before the popup first shows. */
    protected abstract void initView(View contentView);

    /**
     * Unlike the library, where this value chooses the side and alignment of the tip around the
     * anchor, this stub drops the argument and keeps no field for it.
     */
    public TransformersTip setTipGravity(int tipGravity) {
        return this;
    }

    public TransformersTip setTipOffsetXDp(int offsetXDp) {
        this.offsetXDp = offsetXDp;
        return this;
    }

    public TransformersTip setTipOffsetYDp(int offsetYDp) {
        this.offsetYDp = offsetYDp;
        return this;
    }

    public TransformersTip setBackgroundDimEnabled(boolean enabled) {
        this.dimEnabled = enabled;
        return this;
    }

    public TransformersTip setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        return this;
    }

    public TransformersTip show() {
        if (popupWindow == null) {
            View content = LayoutInflater.from(anchorView.getContext()).inflate(layoutRes, null);
            initView(content);
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, dismissOnTouchOutside);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(dismissOnTouchOutside);
        }
        float density = anchorView.getResources().getDisplayMetrics().density;
        popupWindow.showAsDropDown(anchorView, Math.round(offsetXDp * density), Math.round(offsetYDp * density));
        if (dimEnabled) {
            View root = popupWindow.getContentView().getRootView();
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                lp.dimAmount = 0.4f;
                WindowManager wm = (WindowManager) anchorView.getContext().getSystemService(android.content.Context.WINDOW_SERVICE);
                wm.updateViewLayout(root, lp);
            }
        }
        return this;
    }

    public void dismissTip() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
