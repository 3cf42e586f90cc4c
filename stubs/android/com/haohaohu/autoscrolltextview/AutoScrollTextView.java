// Stand-in for AutoScrollTextView (com.haohaohu; not available here): shows one text of the list at a time
// in the view from makeTextView() and moves to the next one every few seconds while auto-scrolling.
package com.haohaohu.autoscrolltextview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollTextView extends RelativeLayout {
    private static final long INTERVAL_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> texts = new ArrayList<>();
    private MarqueeTextView textView;
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!texts.isEmpty()) {
                index = (index + 1) % texts.size();
                showCurrent();
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the view each text is shown in; subclasses style it. */
    public MarqueeTextView makeTextView() {
        MarqueeTextView view = new MarqueeTextView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(lp);
        return view;
    }

    public void setTextList(List<String> list) {
        texts.clear();
        if (list != null) texts.addAll(list);
        index = 0;
        showCurrent();
    }

    public void startAutoScroll() {
        handler.removeCallbacks(next);
        handler.postDelayed(next, INTERVAL_MS);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    private void showCurrent() {
        if (textView == null) {
            textView = makeTextView();
            if (textView == null) return;
            addView(textView);
        }
        textView.setText(texts.isEmpty() ? "" : texts.get(index));
    }
}
