/*
 * Wakes the screen, shows over the lock screen and holds a partial wake lock. Once the window
 * first gains focus, it launches EyeActivity for a result, passing along the extras it was started
 * with. When that result returns, it either hands the result code back to its caller (when started
 * with the fromMain extra) or brings NewMainActivity to the front, and then finishes.
 */
package com.brirebex.salienteye.remote_eye;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.ui.EyeActivity;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.utils.BaseActivity;

public class DummyActivity extends BaseActivity {
    /**
     * Makes sure EyeActivity is launched only on the first focus gain, not on later ones.
     */
    boolean started = false;
    boolean fromMain = false;
    /**
     * Acquired in onCreate and released by whichever of onStop or onDestroy runs first. The null
     * check keeps the second one from releasing it again.
     */
    protected PowerManager.WakeLock wakeLock = null;
    Intent eyeIntent = null;

    public static final int REQUEST_CODE = 1234;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE) {
            // fromMain means the caller is waiting for a result, so the code from EyeActivity is
            // passed straight through.
            if (fromMain) {
                setResult(resultCode);
            } else {
                Intent mainintent = new Intent(this, NewMainActivity.class);
                mainintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.startActivity(mainintent);
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "salienteye:Power wakelook");
        wakeLock.acquire();
        setContentView(R.layout.activity_dummy);
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("fromMain", false)) {
            fromMain = true;
        }
        eyeIntent = new Intent(this, EyeActivity.class);
        // No NEW_TASK: startActivityForResult would get RESULT_CANCELED at once.
        eyeIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        eyeIntent.putExtras(intent);
    }

    @Override
    public void onDestroy() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !started) {
            started = true;
            // eyeIntent is cleared after the first launch, so a rebuilt one carries no extras.
            if (eyeIntent == null) {
                eyeIntent = new Intent(this, EyeActivity.class);
            }
            this.startActivityForResult(eyeIntent, REQUEST_CODE);
            eyeIntent = null;
            super.onWindowFocusChanged(hasFocus);
        }
    }
}
