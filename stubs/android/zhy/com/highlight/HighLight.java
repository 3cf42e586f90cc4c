// Stand-in for the HighLight guide library (zhy.com.highlight; not available here): a simple overlay.
// show() inflates each tip layout into one FrameLayout laid over the activity's decor view; remove() takes it off.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HighLight {

    /** Places a tip relative to the highlighted view's rectangle (in window coordinates). */
    public interface OnPosCallback {
        void place(RectF anchor, FrameLayout.LayoutParams tipParams);
    }

    /** Shape of the light around the highlighted view (no drawing here). */
    public interface LightShape {
    }

    private static final class Entry {
        final View anchor;
        final int layoutId;
        final OnPosCallback pos;

        Entry(View anchor, int layoutId, OnPosCallback pos) {
            this.anchor = anchor;
            this.layoutId = layoutId;
            this.pos = pos;
        }
    }

    private final Context context;
    private final List<Entry> entries = new ArrayList<>();
    private boolean autoRemove = true;
    private boolean intercept = true;
    private FrameLayout overlay;

    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /**
     * The lightShape argument is ignored, so no cut-out is drawn and the whole window is dimmed
     * evenly. The HighLight library instead leaves the area around each highlighted view clear, in
     * the chosen shape.
     */
    public HighLight addHighLight(View view, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        entries.add(new Entry(view, decorLayoutId, onPosCallback));
        return this;
    }

    public HighLight show() {
        if (overlay != null) return this;
        Activity activity = findActivity(context);
        if (activity == null) return this;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(0x99000000);
        layer.setClickable(intercept);
        if (autoRemove) {
            layer.setOnClickListener(v -> remove());
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Entry e : entries) {
            View tip = inflater.inflate(e.layoutId, layer, false);
            FrameLayout.LayoutParams lp = tip.getLayoutParams() instanceof FrameLayout.LayoutParams
                    ? (FrameLayout.LayoutParams) tip.getLayoutParams()
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (e.pos != null && e.anchor != null) {
                int[] loc = new int[2];
                e.anchor.getLocationInWindow(loc);
                e.pos.place(new RectF(loc[0], loc[1], loc[0] + e.anchor.getWidth(), loc[1] + e.anchor.getHeight()), lp);
            }
            layer.addView(tip, lp);
        }
        decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay = layer;
        return this;
    }

    public HighLight remove() {
        FrameLayout layer = overlay;
        overlay = null;
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        return this;
    }

    public boolean isShowing() {
        return overlay != null;
    }

    /** The overlay holding the inflated tip layouts (null when not showing). */
    public View getHightLightView() {
        return overlay;
    }

    private static Activity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
