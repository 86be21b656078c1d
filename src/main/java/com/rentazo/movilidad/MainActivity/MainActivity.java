/*
 * Shows a full-screen QR scanner and, on the first decoded code, closes itself and opens
 * NameInsertionActivity with the decoded text. onCreate checks the camera permission and, if it is
 * already held, calls setup and then listen right away. Otherwise it asks for the camera and
 * storage permissions together, and onRequestPermissionsResult either runs the same two calls or
 * finishes the activity. setup must run before listen, because listen uses the reader view that
 * setup creates. onResume and onPause start and stop the camera only once that view exists.
 */
package com.rentazo.movilidad.MainActivity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.rentazo.movilidad.NameInsertionActivity.NameInsertionActivity;
import com.rentazo.movilidad.R;
import com.squareup.picasso.Picasso;

public class MainActivity extends AppCompatActivity {

    /**
     * Stays null until setup runs, which only happens once the camera permission is held; the
     * lifecycle methods below test for that.
     */
    private QRCodeReaderView mQRCodeReaderView;
    private FrameLayout mCameraFrame;
    private ImageView mImageView;

    /**
     * Request codes sent with permission requests and matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 11;
    public static final int PERMISSION_REQUEST_STORAGE_READ = 12;
    public static final int PERMISSION_REQUEST_STORAGE_WRITE = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mImageView = findViewById(R.id.frame);
        mCameraFrame = findViewById(R.id.cameraFrame);
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_CONTACTS)) {
                // All three permissions are requested at once under the camera code, so their
                // results come back together in that one case.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CAMERA);
            }
        } else {
            // The permission is already held, so the scanner starts with no prompt.
            setup();
            listen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10:
                // An empty result array means the request was interrupted, so it counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setup();
                    listen();
                } else {
                    finish();
                }
                break;
            case PERMISSION_REQUEST_CAMERA:
                // Index 0 is CAMERA, the first entry of the array requested in onCreate; the
                // storage results at 1 and 2 are not checked here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission", "CAM PERMISSION GRANTED");
                    setup();
                    listen();
                } else {
                    Log.d("Permission", "CAM PERMISSION DENIED");
                    // Without the camera the screen has nothing to show, so it closes.
                    finish();
                }
                break;
            case PERMISSION_REQUEST_STORAGE_READ:
                if (grantResults.length > 0 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    setup();
                    listen();
                    Log.d("Permission", "READ PERMISSION GRANTED");
                } else {
                    finish();
                    Log.d("Permission", "READ PERMISSION DENIED");
                }
                break;
            case PERMISSION_REQUEST_STORAGE_WRITE:
                if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    setup();
                    listen();
                    Log.d("Permission", "WRITE PERMISSION GRANTED");
                } else {
                    finish();
                }
                break;
            default:
                break;

        }
    }

    public void setup() {
        mQRCodeReaderView = new QRCodeReaderView(this);
        // The reader is built in code and fills the placeholder frame, while mImageView is a
        // separate view for the frame graphic.
        mQRCodeReaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCameraFrame.addView(mQRCodeReaderView);
        mQRCodeReaderView.setQRDecodingEnabled(true);
        // Autofocus is retriggered every 2000 ms.
        mQRCodeReaderView.setAutofocusInterval(2000L);
        mQRCodeReaderView.setTorchEnabled(true);
        mQRCodeReaderView.setFrontCamera();
        mQRCodeReaderView.setBackCamera();
        mQRCodeReaderView.startCamera();
        // Picasso loads the frame drawable into the image view.
        Picasso.with(this).load(R.drawable.frame).into(mImageView);
    }

    public void listen() {
        mQRCodeReaderView.setOnQRCodeReadListener(new QRCodeReaderView.OnQRCodeReadListener() {
            @Override
            public void onQRCodeRead(String text, PointF[] points) {
                // finish only schedules the activity to close, so the rest of this callback still
                // runs and the next screen still starts.
                finish();
                Log.d("QR", text);
                Intent intent = new Intent(MainActivity.this, NameInsertionActivity.class);
                // The receiving activity has to read the decoded text under the "qr" key.
                intent.putExtra("qr", text);
                // Stopping the camera here releases it before the next activity starts.
                mQRCodeReaderView.stopCamera();
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs before the permission is granted, when the reader does not exist yet,
        // hence the null check.
        if (mQRCodeReaderView != null) {
            mQRCodeReaderView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This releases the camera while the activity is in the background; onResume restarts it.
        if (mQRCodeReaderView != null) {
            mQRCodeReaderView.stopCamera();
        }
    }
}
