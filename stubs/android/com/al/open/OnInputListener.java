// Stand-in for SplitEditTextView's OnInputListener (com.al.open; not available here).
package com.al.open;

public interface OnInputListener {
    void onInputFinished(String content);
}
