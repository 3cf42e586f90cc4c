// Stand-in for HighLight's OnBottomPosCallback (zhy.com.highlight; not available here): tip goes below the view.
package zhy.com.highlight.position;

import android.graphics.RectF;
import android.widget.FrameLayout;

import zhy.com.highlight.HighLight;

public class OnBottomPosCallback implements HighLight.OnPosCallback {
    @Override
    public void place(RectF anchor, FrameLayout.LayoutParams tipParams) {
        tipParams.leftMargin = (int) anchor.left;
        tipParams.topMargin = (int) anchor.bottom;
    }
}
