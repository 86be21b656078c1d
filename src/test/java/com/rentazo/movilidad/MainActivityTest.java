/*
 * Drives MainActivity through Robolectric in three cases: a launch with camera permission, a
 * denied or empty permission result, and a scan of a generated QR frame whose text must reach
 * NameInsertionActivity. Each test builds its own activity. The camera helper relies on the reader
 * view being child 0 of the camera frame and holding a field named mCamera.
 */
package com.rentazo.movilidad;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentazo.movilidad.MainActivity.MainActivity;
import com.rentazo.movilidad.NameInsertionActivity.NameInsertionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** Tests MainActivity's launch, permission results and scan under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads the private camera field by reflection. The result is null whenever the view has
     * stopped its camera, so the resume check below shows that a new camera was opened.
     */
    private static Camera camera(Activity activity) {
        return ReflectionHelpers.getField(((ViewGroup) activity.findViewById(R.id.cameraFrame)).getChildAt(0), "mCamera");
    }

    @Test
    public void launchWithCameraScansUnderTheFrameUntilPaused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ImageView frame = controller.get().findViewById(R.id.frame);
        // Advances the main looper in 100 ms steps, at most 500 times (50 simulated seconds),
        // until the frame image has a drawable. If it never gets one, the assertion below fails.
        for (int i = 0; i < 500 && frame.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(frame.getDrawable());
        // Captured before pausing because pausing clears the view's field; the shadow of this same
        // object then reports the release.
        Camera camera = camera(controller.get());
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        assertNotNull(camera(controller.get()));
    }

    @Test
    public void deniedOrEmptyPermissionResultClosesTheScreen() {
        // Runs one check for a denial and one for an empty results array, each on a fresh
        // activity.
        for (int[] results : new int[][]{{PERMISSION_DENIED}, {}}) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_CAMERA, new String[0], results);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void grantedCameraScansAQRCodeOnToNameInsertion() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() already asked for permissions. The test replays that request with a single
        // granted result, which covers only the first of the three names.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});

        Camera camera = camera(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("BIKE-42", BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21-sized buffer holds width*height luminance bytes plus half as many chroma bytes;
        // a 640x480 preview gives 307200 + 153600 = 460800. Only the luminance plane is filled,
        // one row at a time: dark modules become 0 and light ones 255.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        // The frame is delivered synchronously, so finishing and releasing the camera can be
        // asserted on the next line.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(activity.isFinishing() && shadowOf(camera).isReleased());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NameInsertionActivity.class.getName(), next.getComponent().getClassName());
        // Starting the activity from the captured intent checks that the scanned text travels
        // through the extra and reaches the qr view.
        Activity nameInsertion = Robolectric.buildActivity(NameInsertionActivity.class, next).setup().get();
        assertEquals("BIKE-42", ((TextView) nameInsertion.findViewById(R.id.qr)).getText().toString());
        assertTrue(nameInsertion.findViewById(R.id.name) instanceof EditText);
    }
}
