/*
 * Switches a camera's flash through Camera.Parameters and reports whether a usable flash exists.
 * Turning on prefers torch mode and otherwise uses plain "on" mode, which it applies again after
 * 100 ms from a shared Timer; turnOffFlash and setAutoFlash cancel that timer before changing
 * modes. Each switching method returns silently on a null camera, null parameters or an empty list
 * of supported modes. hasFlash caches its answer in flashState once it has been able to open a
 * camera.
 */
package com.brirebex.salienteye;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.support.v4.app.ActivityCompat;

import com.brirebex.utils.Analytics;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FlashControl {
    private static final String TAG = "h";
	public static void turnOnFlash(final Camera camera) {
		if (camera == null) {
			return;
		}
		Parameters params = camera.getParameters();
		if (params == null) {
			return;
		}
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes == null || flashModes.isEmpty()) {
			return;
		}
		if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
			params.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
			// Preview is started so the torch setting takes effect; autoFocus can throw a
			// RuntimeException, which is swallowed here.
			camera.startPreview();
			try {
				camera.autoFocus(new AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						// nothing to do
					}
				});
			} catch (Exception ignored) {
			}
			camera.startPreview();
		} else if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
			camera.autoFocus(new AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// nothing to do
				}
			});

			Parameters p = camera.getParameters();
			p.setFlashMode(Parameters.FLASH_MODE_ON);
			camera.setParameters(p);
				// re-apply the flash mode shortly after switching it on
				if (flashTimer != null) {
					flashTimer.cancel();
				}
				flashTimer = new Timer();
				flashTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer thread about 100 ms later; if the camera was released
						// in the meantime, the exception is logged instead of thrown.
						try {
							Parameters again = camera.getParameters();
							again.setFlashMode(Parameters.FLASH_MODE_ON);
							camera.setParameters(again);
						} catch (Exception ex) {
							Analytics.logException("ex_" + TAG, ex);
						}
					}
				}, 100);
			}
	}

	/**
	 * 
	 * @param context
	 *            pass context to have a more definite answer about flash,
	 *            otherwise hardware properties could fool you
	 * @return whether the camera has a usable flash
	 */
	public static boolean hasFlash(Context context) {
		// flashState stays -1 until a camera check succeeds, then holds 1 or 0. Without camera
		// permission, the answer comes only from the package feature flag and is not cached, so a
		// call made after permission is granted still opens the camera.
		if (flashState == -1) { // initialize
            if (ActivityCompat.checkSelfPermission(context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                return context.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_FLASH);
            } else {
                Camera cam = null;
                try {
                    cam = Camera.open();
                } catch (Exception ex) {
                    Analytics.logException("ex_" + TAG, ex);
                    return false;
                }
                try {
                    // Stores the result in flashState and returns it in one step; the finally
                    // block releases the camera on both outcomes.
                    return (flashState = cameraHasFlash(context, cam) ? 1 : 0) == 1;
                } finally {
                    if (cam != null) {
                        cam.release();
                    }
                }
            }
		} else {
            return flashState == 1;
        }
	}

	public static void turnOffFlash(Camera camera) {
		// Cancelling stops a pending re-apply that would otherwise switch the flash back to "on"
		// after it was turned off.
		if (flashTimer != null) {
            flashTimer.cancel();
            flashTimer.purge();
        }

		if (camera == null) {
			return;
		}
		Parameters params = camera.getParameters();
		if (params == null) {
			return;
		}
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes == null || flashModes.isEmpty()) {
			return;
		}
		if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);

			camera.autoFocus(new AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// nothing to do
				}
			});
		}
	}

	public static void setAutoFlash(Camera camera) {
		// For the same reason as in turnOffFlash, a pending "on" re-apply would override the auto
		// mode.
		if (flashTimer != null) {
            flashTimer.cancel();
            flashTimer.purge();
        }

		if (camera == null) {
			return;
		}
		Parameters params = camera.getParameters();
		if (params == null) {
			return;
		}
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes == null || flashModes.isEmpty()) {
			return;
		}
		if (flashModes.contains(Parameters.FLASH_MODE_AUTO)) {
			params.setFlashMode(Parameters.FLASH_MODE_AUTO);
			camera.setParameters(params);
		}
	}

	/**
	 * Shared across all callers; holds the pending "on" re-apply task, if there is one.
	 */
	static Timer flashTimer;
	static int flashState = -1; // init is undetermined

	public static boolean cameraHasFlash(Context context, Camera camera) {
        // A null context skips the feature check and relies on the camera's reported modes alone.
        // Only torch or "on" count as usable, so a camera offering only auto returns false.
        if (context != null && !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			return false;
		}
		if (camera == null) {
			return false;
		}
		Parameters params = camera.getParameters();
		if (params == null) {
			return false;
		}
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes == null || flashModes.isEmpty()) {
			return false;
		}
		return (flashModes.contains(Parameters.FLASH_MODE_TORCH) || flashModes
				.contains(Parameters.FLASH_MODE_ON));
	}

}
