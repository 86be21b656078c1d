/*
 * Opens the selected camera, decodes each preview frame with ZXing while decoding is enabled, and
 * passes the QR text and corner points to the listener, repeating autofocus on a timer until
 * stopCamera.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** Stand-in for the QRCodeReaderView library, which no registry serves: ZXing reads its preview frames. */
public class QRCodeReaderView extends SurfaceView implements Camera.PreviewCallback, Runnable {

    /** Receives each QR code read. */
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener mListener;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private int mCameraId;
    private boolean mDecodingEnabled;
    private boolean mTorchEnabled;
    private long mAutofocusInterval;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        mListener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        mDecodingEnabled = enabled;
    }

    public void setAutofocusInterval(long interval) {
        mAutofocusInterval = interval;
    }

    public void setTorchEnabled(boolean enabled) {
        mTorchEnabled = enabled;
    }

    public void setFrontCamera() {
        pickCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public void setBackCamera() {
        pickCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private void pickCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                mCameraId = i;
            }
        }
    }

    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        mCamera = Camera.open(mCameraId);
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(mTorchEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
        mPreviewSize = parameters.getPreviewSize();
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
        postDelayed(this, mAutofocusInterval);
    }

    public void stopCamera() {
        if (mCamera != null) {
            removeCallbacks(this);
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void run() {
        mCamera.autoFocus(null);
        postDelayed(this, mAutofocusInterval);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mDecodingEnabled) {
            return;
        }
        Camera.Size size = mPreviewSize;
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false))));
            ResultPoint[] resultPoints = result.getResultPoints();
            // Points stay in preview-frame pixels, unlike the library, which maps them into this
            // view's coordinates.
            PointF[] points = new PointF[resultPoints.length];
            for (int i = 0; i < points.length; i++) {
                points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
            }
            mListener.onQRCodeRead(result.getText(), points);
        } catch (ReaderException noCodeInThisFrame) {
        }
    }
}
