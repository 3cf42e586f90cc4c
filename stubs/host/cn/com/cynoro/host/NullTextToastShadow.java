// Part of the phone stand-in: a device's Toast.makeText accepts null text (the app sets the text afterwards, see
// tool.utils.ToastUtils.showShort); Robolectric's ShadowToast does not, so null becomes "" before it is set.
package cn.com.cynoro.host;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
