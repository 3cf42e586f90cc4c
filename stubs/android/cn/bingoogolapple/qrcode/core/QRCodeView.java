// Stand-in for BGAQRCode's QRCodeView (not available here; the camera is a device we do not have).
// The "camera" looks at a picture instead: while spotting, the image file named by the system property
// "cynoro.scan.image" is decoded and its text handed to Delegate.onScanQRCodeSuccess on the main thread.
// Property unset: nothing happens. File unreadable: onScanQRCodeOpenCameraError. No code in the picture: no callback.
// The same unchanged picture is reported once per camera session (startCamera .. stopCamera), so a caller that
// calls startSpot() again after a result it does not like does not loop.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.File;

public abstract class QRCodeView extends RelativeLayout {
    public static final String SCAN_IMAGE_PROPERTY = "cynoro.scan.image";

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;
    private boolean pending;
    private String lastReportedImage;

    private final Runnable spotTask = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (!cameraOpen || !spotting || delegate == null) return;
            String path = System.getProperty(SCAN_IMAGE_PROPERTY);
            if (path == null || path.isEmpty()) return;
            File file = new File(path);
            String key = file.getAbsolutePath() + "@" + file.lastModified() + "#" + file.length();
            if (key.equals(lastReportedImage)) return;
            lastReportedImage = key;
            if (!file.canRead()) {
                delegate.onScanQRCodeOpenCameraError();
                return;
            }
            String text = decodeImage(file.getAbsolutePath());
            if (text != null) {
                spotting = false;
                delegate.onScanQRCodeSuccess(text);
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Decodes the code in the picture at path; null when there is none. */
    protected abstract String decodeImage(String path);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOpen = true;
    }

    public void stopCamera() {
        stopSpot();
        cameraOpen = false;
        lastReportedImage = null;
    }

    public void startSpot() {
        startCamera();
        spotting = true;
        if (!pending) {
            pending = true;
            mainHandler.postDelayed(spotTask, 100); // the camera's first frame comes a moment after spotting starts
        }
    }

    public void startSpotAndShowRect() {
        startSpot();
    }

    public void stopSpot() {
        spotting = false;
        pending = false;
        mainHandler.removeCallbacks(spotTask);
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }
}
