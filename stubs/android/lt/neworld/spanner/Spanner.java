// Stand-in for Spanner's Spanner (lt.neworld:spanner not available here): a SpannableStringBuilder whose
// append(text, spans...) puts each builder's span over the appended range.
package lt.neworld.spanner;

import android.text.Spanned;
import android.text.SpannableStringBuilder;

public class Spanner extends SpannableStringBuilder {

    public Spanner() {
        super();
    }

    @Override
    public Spanner append(CharSequence text) {
        super.append(text);
        return this;
    }

    public Spanner append(CharSequence text, SpanBuilder... spans) {
        int start = length();
        super.append(text);
        int end = length();
        if (spans != null) {
            for (SpanBuilder builder : spans) {
                if (builder != null) {
                    setSpan(builder.build(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return this;
    }
}
