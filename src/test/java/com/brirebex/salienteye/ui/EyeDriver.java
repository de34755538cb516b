/*
 * Drives a simulated phone from the main screen into a running EyeActivity for UI tests. The
 * constructor sets up device state: permissions, mounted storage with free space, full media
 * volume, one back camera, instant media, and alarm preferences. startEye then walks
 * NewMainActivity to DummyActivity to EyeActivity, takes the camera from the eye's CameraView, and
 * primes it with two frames. frame and feed use that camera, so they work only after startEye.
 * close tears the three activities down in reverse order and resets EyeActivity's static stop
 * time.
 */
package com.brirebex.salienteye.ui;

import static com.brirebex.salienteye.TestApp.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.remote_eye.DummyActivity;
import com.brirebex.salienteyecommon.AppConfig;
import com.brirebex.utils.AbTestHelper;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import standin.WebServiceStandIn;

/** Plays the phone and its user: from the main screen's eye button to a running EyeActivity fed by the camera. */
public final class EyeDriver {
    /**
     * Controllers for the three screens startEye walks through; each stays null until startEye
     * reaches it, which close allows for.
     */
    public ActivityController<NewMainActivity> main;
    public ActivityController<DummyActivity> dummy;
    public ActivityController<EyeActivity> eye;
    /**
     * The start-for-result records that opened DummyActivity and EyeActivity, kept so passResult
     * can answer them.
     */
    public IntentForResult toDummy, toEye;
    /**
     * The preview camera taken from the eye's CameraView; set only once startEye has run.
     */
    public Camera camera;

    /** A phone with a back camera, storage, loud media volume, an e-mail alert to owner@example.com and a 10 s arm delay. */
    public EyeDriver() {
        Application app = app();
        // Starting and then resetting WebServiceStandIn gives every driver empty server tables,
        // whatever earlier tests stored.
        WebServiceStandIn.start();
        WebServiceStandIn.reset();
        shadowOf(app).grantPermissions(EYE_PERMISSIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks with 50000 free and 50000 available for the app folder, so
        // checks for free space on it succeed.
        ShadowStatFs.registerStats(AppConfig.getAppFolder(app), 100000, 50000, 50000);
        AudioManager am = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // Puts the music stream at its maximum, so a check on alarm loudness sees no silenced
        // phone.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is the only camera, and it faces back.
        ShadowCamera.addCameraInfo(0, back);
        // Every media source reports a 1000 ms duration and a zero preparation delay, so alarm
        // sounds prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // commit() writes synchronously, so the activities built later read these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preference_arm_delay), "10")
                .putBoolean(app.getString(R.string.preference_email_alert), true)
                .putString(app.getString(R.string.preference_email_address), "owner@example.com;").commit();
    }

    /** Taps the eye button and follows DummyActivity to EyeActivity, whose camera then gets a surface and two still frames. */
    public EyeActivity startEye(String view) {
        // Chooses which variant of the wizard's eye start the main screen shows, from the caller's
        // view argument.
        AbTestHelper.setVariant("wizard_start_eye", view);
        ReflectionHelpers.setStaticField(EyeActivity.class, "lastStopTime", 0L); // an eye stopped by an earlier test
        // Window focus is given because the main screen is clicked right after setup.
        main = Robolectric.buildActivity(NewMainActivity.class).setup().windowFocusChanged(true);
        main.get().findViewById(R.id.eyeButton).performClick();
        // The eye button does not open EyeActivity directly; it goes through DummyActivity, which
        // then starts EyeActivity for a result.
        toDummy = next(main.get(), DummyActivity.class);
        dummy = Robolectric.buildActivity(DummyActivity.class, toDummy.intent).setup().windowFocusChanged(true);
        toEye = next(dummy.get(), EyeActivity.class);
        eye = Robolectric.buildActivity(EyeActivity.class, toEye.intent).setup();
        // Robolectric gives the surface view no real surface, so the fake holder is told it
        // changed, at the view's own width and height, to start the preview.
        CameraView cv = eye.get().findViewById(R.id.main_activity_surface_view);
        ((ShadowSurfaceView) Shadow.extract(cv)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, cv.getWidth(), cv.getHeight());
        // Read only after the surface callback above, since frame() and feed() need this camera.
        camera = ReflectionHelpers.getField(cv, "mCamera");
        // Both priming frames are the plain grey one, so a later frame(x) with x >= 0 is the first
        // that differs from what the eye has already seen.
        feed(frame(-1));
        feed(frame(-1));
        return eye.get();
    }

    /** An NV21 preview frame: grey, with a bright square at x (none when x is negative). */
    public byte[] frame(int x) {
        // Size follows NV21: a full-size luma plane, then interleaved chroma at a quarter
        // resolution in total. For a 640x480 preview the array is 640*480*3/2 = 460800 bytes.
        Camera.Size s = camera.getParameters().getPreviewSize();
        byte[] f = new byte[s.width * s.height * 3 / 2];
        Arrays.fill(f, 0, s.width * s.height, (byte) 60);
        // 128 in every chroma byte leaves no colour, so only the luma values set the picture.
        Arrays.fill(f, s.width * s.height, f.length, (byte) 128);
        // Luma rows height/3 up to 2*height/3 get the value 220 from column x for width/4 columns.
        // For 640x480 and x = 100, that is rows 160..319 and columns 100..259. A negative x fails
        // the loop test at once and leaves the frame grey. Callers keep x at most three quarters
        // of the width so the block stays within its rows.
        for (int y = s.height / 3; x >= 0 && y < s.height * 2 / 3; y++) Arrays.fill(f, y * s.width + x, y * s.width + x + s.width / 4, (byte) 220);
        return f;
    }

    /**
     * Delivers one frame to the eye's preview callback, then idles so work posted from that
     * callback runs before the caller checks anything.
     */
    public void feed(byte[] frame) {
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
    }

    /** Hands a finished activity's result to the one that started it. */
    public static void passResult(Activity from, Activity to, IntentForResult request) {
        // request.intent must be the intent the receiving activity started, so its shadow can
        // match the pending request; the code and data come from what the finished activity set.
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Waits, through TestApp's await with 10000 as its limit, for the next activity start aimed at
     * the target class. Each poll takes one record off the activity's queue and drops it when it
     * targets another class. The one-slot array carries the match out of the lambda, which may
     * only capture effectively final locals.
     */
    private static IntentForResult next(Activity from, Class<?> target) {
        IntentForResult[] found = new IntentForResult[1];
        await(target.getSimpleName(), 10000, () -> {
            IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
            if (r != null && r.intent.getComponent().getClassName().equals(target.getName())) found[0] = r;
            return found[0] != null;
        });
        return found[0];
    }

    public void close() {
        // Tears down top first: eye, then dummy, then main. Skips controllers never built and
        // activities already destroyed, so close also works after a startEye that stopped partway.
        for (ActivityController<?> c : Arrays.asList(eye, dummy, main))
            if (c != null && !c.get().isDestroyed()) c.pause().stop().destroy();
        ReflectionHelpers.setStaticField(EyeActivity.class, "lastStopTime", 0L); // lets the next test's eye start
    }
}
