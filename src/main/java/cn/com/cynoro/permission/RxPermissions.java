/*
 * Requests runtime permissions and delivers the result as an Observable. request() checks each
 * permission and emits true at once when none is missing. Otherwise it passes the missing
 * permissions to a headless PermissionsFragment, which it finds or adds by tag in the given
 * FragmentManager. That fragment gives each call its own request code and PublishSubject. When the
 * result arrives, it emits one boolean and completes. ensureEach() only re-reads the current grant
 * state for each upstream item and never shows a dialog.
 */
package cn.com.cynoro.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * 运行时权限申请：通过一个无界面的 Fragment 调用 requestPermissions，结果以 Observable 发出
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final String FRAGMENT_TAG = "cn.com.cynoro.permission.RxPermissions";

    private final Context context;
    private final FragmentManager fragmentManager;
    /**
     * Only controls whether debug lines are written. It does not change behaviour.
     */
    private boolean logging;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.context = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(@NonNull Fragment fragment) {
        this.context = fragment.requireContext();
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /**
     * 申请权限，全部授予时发出 true，否则 false
     */
    public Observable<Boolean> request(String... permissions) {
        // defer postpones the grant check and the fragment lookup until subscription, so each
        // subscriber sees the grant state at that moment.
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(permission)) missing.add(permission);
            }
            log("request " + TextUtils.join(", ", permissions) + ", missing: " + missing);
            // With nothing missing, no fragment is created and no dialog appears.
            if (missing.isEmpty()) return Observable.just(true);
            return getFragment().request(missing.toArray(new String[0]));
        });
    }

    /**
     * 上游每发出一项，发出这些权限当前的合并结果（name 为所有权限名，granted 为是否全部授予）；
     * 接在 request(...) 之后使用，不会再次弹框
     */
    public <T> ObservableTransformer<T, Permission> ensureEach(String... permissions) {
        return upstream -> upstream.map(ignored -> {
            boolean granted = true;
            // granted stays true only if every listed permission is granted. With an empty list it
            // stays true.
            for (String permission : permissions) granted &= isGranted(permission);
            return new Permission(TextUtils.join(", ", permissions), granted);
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private PermissionsFragment getFragment() {
        // Looking the fragment up by tag means every RxPermissions built on the same
        // FragmentManager shares one fragment.
        PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // commitNow attaches the fragment synchronously, so requestPermissions can be called
            // on it straight away.
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment;
    }

    private void log(String msg) {
        if (logging) Log.d(TAG, msg);
    }

    /**
     * 无界面 Fragment，转发权限申请结果
     */
    public static class PermissionsFragment extends Fragment {
        /**
         * Source of request codes. Each call takes the next value.
         */
        private int nextCode = 1;
        private final SparseArray<PublishSubject<Boolean>> subjects = new SparseArray<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this instance, and so its pending subjects, across configuration changes, so a
            // result that arrives after rotation still finds its subject.
            setRetainInstance(true);
        }

        @SuppressWarnings("deprecation")
        Observable<Boolean> request(String[] permissions) {
            PublishSubject<Boolean> subject = PublishSubject.create();
            // Masking with 0xff keeps the code between 0 and 255. Codes run 1 to 255, and when
            // nextCode reaches 256 the code becomes 0.
            int code = nextCode++ & 0xff;
            subjects.put(code, subject);
            requestPermissions(permissions, code);
            // The result comes back later through onRequestPermissionsResult, so the caller
            // subscribes to this subject before it emits.
            return subject;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            PublishSubject<Boolean> subject = subjects.get(requestCode);
            // A code this fragment did not issue, or one already answered, is ignored.
            if (subject == null) return;
            // Removing the entry stops the map from growing and makes a repeated callback for the
            // same code a no-op.
            subjects.remove(requestCode);
            // 被打断时 grantResults 为空，按未授予处理
            boolean granted = grantResults.length > 0;
            // Every entry must be granted. For example, results GRANTED and DENIED give false.
            for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
