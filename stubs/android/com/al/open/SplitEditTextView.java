// Stand-in for SplitEditTextView (com.al.open; not available here): a plain EditText limited to
// contentNumber characters (app:contentNumber, default 6) that reports onInputFinished when full.
package com.al.open;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class SplitEditTextView extends EditText {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private int contentNumber = 6;
    private OnInputListener onInputListener;

    public SplitEditTextView(Context context) {
        this(context, null);
    }

    public SplitEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SplitEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Only contentNumber is read; the real SplitEditTextView also reads its box, border
            // and display attributes and draws split boxes, which this stub does not do.
            contentNumber = attrs.getAttributeIntValue(APP_NS, "contentNumber", 6);
        }
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(contentNumber)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onInputListener != null && s.length() == contentNumber) {
                    onInputListener.onInputFinished(s.toString());
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        this.onInputListener = listener;
    }
}
