/*
 * Saves the photos of a motion event into its own folder, and uploads still images on request.
 * startEvent or startEventWithImages opens an event: it warns if storage is low, creates a folder
 * named by minute, resets the photo number, may save a before/after pair and a pending state
 * frame, and then creates the event's upload. savePicture and savePhotoBytes add photos to the
 * open folder. Each photo is rotated to the device orientation, stamped with date and time,
 * written as JPEG, and its path is handed to UploadQueue or held in a bounded queue until the
 * upload exists. closeEvent resets the counters. Free accounts are limited by a monthly upload
 * count kept in preferences.
 */
package com.brirebex.salienteye;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import com.brirebex.salienteye.checks.StorageCheck;
import com.brirebex.salienteye.util.CredentialValidator;
import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteye.pro.ProPurchaseHelper;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteye.ui.SmsAlertSetting;
import com.brirebex.salienteye.uploads.BaseUploader;
import com.brirebex.salienteye.uploads.S3Uploader;
import com.brirebex.salienteye.uploads.UploadQueue;
import com.brirebex.salienteyecommon.AppConfig;
import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.salienteyecommon.TimeClient;
import com.brirebex.salienteyecommon.identity.AppInstance;
import com.brirebex.salienteyecommon.identity.UserSubscription;
import com.brirebex.salienteyecommon.messaging.NotifyUserService;
import com.brirebex.salienteyecommon.usertoken.UserTempStorageClient;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.OrientationSensor;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.UtilsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

@SuppressWarnings("deprecation")
public class EventPhotoSaver {

    /**
     * Both folders are built once at class load from the app folder, so they end with a slash and
     * file names are appended directly.
     */
    protected final static String eventsImagesDir = AppConfig.getAppFolder(UtilsApplication.getAppContext()) + "events_images/",
            tempDir = AppConfig.getAppFolder(UtilsApplication.getAppContext()) + "temp/";
    /**
     * Caches only a positive answer: once true it stays true for the life of the process, while a
     * false result is checked again on every call.
     */
    private static boolean proChecked = false;
    /**
     * The file-date pattern has minute resolution, so an event started in the same minute as an
     * earlier one gets a number after its folder name.
     */
    public final static SimpleDateFormat fileDateFormat = new SimpleDateFormat("dd-MM-yy_HH-mm", Locale.US),
            timeFormat = new SimpleDateFormat("HH-mm-ss", Locale.US);
    public static final String TAG = EventPhotoSaver.class.getSimpleName();
    private Bitmap signatureLogo;
    JSONObject remoteMeta, armMeta;
    String eventFolder;
    /**
     * Numbers the files of the current event as five zero-padded digits; reset to 0 when an event
     * starts or closes.
     */
    int photoCount = 0;
    /**
     * When set at event start, this frame is saved right after the before/after pair and then
     * released.
     */
    Mat stateMat;
    /**
     * lastSaveTime drives the 500 ms gap in savePicture and, with eventStartTime, the duration
     * logged by closeEvent.
     */
    long lastSaveTime = 0, eventStartTime = 0;
    /**
     * Holds at most 10 paths; offer returns false once it is full, so further paths wait nowhere
     * and are not uploaded.
     */
    private BlockingQueue<String> pendingUploads;
    private boolean storageWarned;
    BaseUploader remoteUploader, armUploader;
    /**
     * Guards closeEvent so that the close analytics and uploader re-init run only for an event
     * that was actually started.
     */
    boolean eventOpen = false;
    UploadQueue eventUploader = new UploadQueue();

    public EventPhotoSaver() {
        eventUploader.init();
        pendingUploads = new LinkedBlockingQueue<>(10);
        signatureLogo = BitmapFactory.decodeResource(UtilsApplication.getAppContext().getResources(), R.drawable.sig_logo);
        remoteUploader = new S3Uploader(); remoteUploader.setBasePath(tempDir);
        armUploader = new S3Uploader(); armUploader.setBasePath(tempDir);
    }

    /**
     * Returns a new bitmap and leaves raw untouched; the stamp sits 5 px in from the bottom edge,
     * with text at the left and, for events, the logo at the right. Example: a 640x480 frame gives
     * 635 and 475, a logo width of 127, and for a 200x100 logo a height of 127*100/200 = 63, so
     * the logo fills Rect(508, 412, 635, 475).
     */
    private Bitmap stampBitmap(Bitmap raw, boolean evt) {
        // to create the image to save on the disk
        Bitmap mutableBitmap = Bitmap.createBitmap(raw.getWidth(), raw.getHeight(), raw.getConfig());
        Canvas canvas = new Canvas(mutableBitmap);
        Paint dstPaint = new Paint();
        canvas.drawBitmap(raw, 0, 0, dstPaint);

        int rawHeight = raw.getHeight() - 5;
        int rawWidth = raw.getWidth() - 5;

        if (evt) {
            // draw logo in corner of picture
            Rect dst1 = new Rect(rawWidth - rawWidth / 5, rawHeight - (rawWidth / 5) * signatureLogo.getHeight() / signatureLogo.getWidth(), rawWidth, rawHeight);
            canvas.drawBitmap(signatureLogo, null, dst1, new Paint());
        }
        Paint myPaint = new Paint();
        myPaint.setColor(Color.RED);
        myPaint.setTextAlign(Paint.Align.LEFT);
        myPaint.setTextSize(14);
        // get the current time
        Date currTimeAndDate = Calendar.getInstance().getTime();
        // Date and time use the device's default locale, not the Locale.US used for file names,
        // and are joined by a tab.
        DateFormat dateFormat = DateFormat.getDateInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");


        String date = dateFormat.format(currTimeAndDate);
        String time = timeFormat.format(currTimeAndDate);
        String timeAndDateStr = date + '\t' + time;
        canvas.drawText(timeAndDateStr, 5, rawHeight, myPaint);

        return mutableBitmap;
    }

    public static String getStorageDir(final Context context) {
        return AppConfig.getAppFolder(context);
    }

    /**
     * Recycles both the rotated copy and the raw bitmap, so callers must not touch raw afterwards;
     * photoCount goes up before the file is named.
     */
    private void saveRotatedPhoto(Bitmap raw, String logText) throws IOException {
        Bitmap rotated = rotateBitmap(raw);

        photoCount++;
        saveJpegFile(rotated, "", logText);
        rotated.recycle();
        raw.recycle();

    }

    /**
     * The file is named eventFolder + fileName + five-digit count + "_" + logText + ".jpg", for
     * example photo 3 with log text 14-05-09 gives 00003_14-05-09.jpg. A failed compress throws
     * IOException, and the upload is offered only when the free-tier limit allows it.
     */
    private void saveJpegFile(Bitmap raw, final String fileName, final String logText) throws IOException {

        Analytics.logInfo(TAG, "saving: " + logText);
        Bitmap stampedBitmap = stampBitmap(raw, true);

        // create path for saving bitmap
        File destinationFolder = new File(eventFolder + fileName);
        destinationFolder.mkdirs();

        final String path = eventFolder + fileName + String.format(Locale.US, "%05d", photoCount) + "_" + logText + ".jpg";
        FileOutputStream os = new FileOutputStream(path);

        // quality: jpeg best
        if (stampedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
            Analytics.logToCrashlytics(Log.INFO, TAG, "_Picture_Taken_For_Event");
            Analytics.logAnswersEvent("_Picture_Taken_For_Event");
            os.flush();
            os.close();
            if (isWithinUploadLimit(photoCount)) {
                uploadOrQueue(path);
            }
        } else {
            throw new IOException();
        }

        stampedBitmap.recycle();
    }

    /**
     * lock guards reading both Mats while another thread may be writing them. The count moves from
     * 0 to 1, saveRotatedPhoto takes it to 2 for "after", subtracting 2 gives 0, the next save
     * takes it to 1 for "before", and the final increment leaves 2. The before image therefore
     * sorts first and the next photo gets number 3.
     */
    private void saveBeforeAfter(Mat after, Mat before, Object lock) {

        Bitmap afterBitmap, beforeBitmap;
        synchronized (lock) {
            afterBitmap = Bitmap.createBitmap(after.cols(), after.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(after, afterBitmap);
            beforeBitmap = Bitmap.createBitmap(before.cols(), before.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(before, beforeBitmap);
        }

        try {
            photoCount++;
            saveRotatedPhoto(afterBitmap, "after_" + getFileTimestamp());
            photoCount -= 2;
            saveRotatedPhoto(beforeBitmap, "before");
            photoCount++;

        } catch (Exception e) {
            Analytics.logException("ex_" + TAG, e);
        }

    }

    public static boolean isStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return externalStorageState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Pro users and the first four photos of an event always pass. Below 1500 uploads this month
     * there is no cap. From 1500 to 5000 each event may upload photos numbered up to 10, and above
     * 5000 up to 5. Example: a monthly count of 1600 lets photo 7 through and stops photo 11. The
     * user is notified once per threshold per month, because the threshold reached is stored and
     * reset at the monthly rollover.
     */
    private static boolean isWithinUploadLimit(long count) {
        if (isProUser()) {
            return true;
        }
        if (count < 5) {
            return true;
        }
        int monthlyCount = PrefsHelper.getInt2(R.string.monthly_uploaded_count);
        int maxPicsToUpload = 10;
        int maxCount = 1500;
        if (monthlyCount >= 1500) {
            int maxLevel = 5000;
            if (monthlyCount > maxLevel) {
                maxCount = maxLevel;
                maxPicsToUpload = 5;
            }
            int maxCountReached = PrefsHelper.getInt2(R.string.monthly_uploaded_limit_reached_sent);
            if (maxCountReached < maxCount) {
                PrefsHelper.setInt(R.string.monthly_uploaded_limit_reached_sent, maxCount);
                String notifyAddress = null;
                if (LoginClient.isLoggedIn()) {
                    notifyAddress = LoginClient.getUsername();
                }
                if (notifyAddress == null) {
                    notifyAddress = PrefsHelper.getString2(R.string.preference_email_address, "");
                }
                if (notifyAddress != null) {
                    JSONObject data = JsonUtil.toJsonObject("deviceName", NotifyEyeStateService.getDeviceName(UtilsApplication.getAppContext()));
                    try {
                        data.put("max_photos_per_event", maxPicsToUpload);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NotifyUserService.sendNotification(UtilsApplication.getAppContext(), notifyAddress, "online_photos_limit", data);
                }

                Analytics.logEvent("upload_limit_reached", new String[]{"reachedLimit", Integer.toString(maxCount)});
            }
            return count <= maxPicsToUpload;
        }
        return true;
    }

    /**
     * A stored value at or below 0 restarts at 0, so the first counted upload always stores 1.
     */
    public static void incrementMonthlyCount() {
        if (isProUser()) {
            // don't record if already unlimited
            return;
        }
        int monthlyCount = PrefsHelper.getInt2(R.string.monthly_uploaded_count);
        if (monthlyCount <= 0) {
            monthlyCount = 0;
        }
        monthlyCount++;
        PrefsHelper.setInt(R.string.monthly_uploaded_count, monthlyCount);
    }

    /**
     * Paths produced before the event's upload exists wait in pendingUploads until
     * startEventUpload drains them.
     */
    private void uploadOrQueue(String path) {
        if (eventUploader.isReady()) {
            eventUploader.enqueue(path);
        } else {
            pendingUploads.offer(path);
        }
    }

    /**
     * Creation is tried twice. Queued paths are drained only when creation succeeds. The monthly
     * rollover runs even when eventJson is null.
     */
    private void startEventUpload(JSONObject eventJson) {

        boolean success = false;
        if (eventJson != null) {
            success = eventUploader.startEvent(eventFolder, eventJson);
            if (!success) {
                success = eventUploader.startEvent(eventFolder, eventJson);
                if (!success) {
                    Analytics.logError("er_event_upload", "failed to create event/upload for user", TAG);
                }
            }
            try {
                if (success && eventUploader.isReady()) {
                    // take cannot block here because it only runs while the queue is non-empty.
                    while (!pendingUploads.isEmpty()) {
                        eventUploader.enqueue(pendingUploads.take());
                    }
                }
            } catch (Exception e) {
                Analytics.logException("ex_" + TAG, e);
            }
        }

        Calendar c = Calendar.getInstance();
        // Year times 12 plus the zero-based month gives one number per calendar month, so any
        // change of month or year triggers the reset.
        int thisMonth = c.get(Calendar.MONTH) + c.get(Calendar.YEAR) * 12;

        if (thisMonth != PrefsHelper.getInt2(R.string.monthly_uploaded_month)) {
            // new month
            PrefsHelper.setInt(R.string.monthly_uploaded_month, thisMonth);
            PrefsHelper.setInt(R.string.monthly_uploaded_count, 0);
            PrefsHelper.setInt(R.string.monthly_uploaded_limit_reached_sent, 0);
        }

    }

    /**
     * Orientation is a count of quarter turns, so a value of 1 rotates 90 degrees; the result is a
     * new bitmap and raw is left for the caller to recycle.
     */
    private static Bitmap rotateBitmap(Bitmap raw) {
        Matrix matrix;

        final int orientation = OrientationSensor.getOrientation();
        matrix = new Matrix();
        matrix.setRotate(orientation * 90);

        return Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), matrix,
                false);
    }

    private static String getFileTimestamp() {
        final Calendar currTimeAndDate = Calendar.getInstance();
        return fileDateFormat.format(currTimeAndDate.getTime());
    }
    private static String getTimeStamp() {
        final Calendar currTimeAndDate = Calendar.getInstance();
        return timeFormat.format(currTimeAndDate.getTime());
    }

    private File createEventFolder() {
        // Sets eventStartTime and eventFolder, which every later save and closeEvent read.
        eventStartTime = System.currentTimeMillis();
        final String stamp = getFileTimestamp();
        eventFolder = eventsImagesDir + stamp + "/";
        // Because names have minute resolution, an event started in the same minute as an earlier
        // one takes the next free number, so that event's photos are kept.
        for (int n = 2; new File(eventFolder).exists(); n++) eventFolder = eventsImagesDir + stamp + "_" + n + "/";
        File eventDir = new File(eventFolder);
        eventDir.mkdirs();
        return eventDir;
    }

    /**
     * Fires at most once per event, because storageWarned is cleared only by closeEvent. The
     * marker string is queued in place of a file path, and email and SMS alerts go out only when
     * their preferences are on.
     */
    private void warnStorageFull() {

        if (storageWarned) {
            return;
        }

        storageWarned = true;

        uploadOrQueue("no_storage_left_on_device");

        final String deviceName = NotifyEyeStateService.getDeviceName(UtilsApplication.getAppContext());

        if (PrefsHelper.getBoolean2(R.string.preference_email_alert, false)) {
            final String address = PrefsHelper.getString2(R.string.preference_email_address, "");
            final JSONObject extraData = JsonUtil.toJsonObject("deviceName", deviceName);
            NotifyUserService.sendNotification(UtilsApplication.getAppContext(), address, "no_storage", extraData);
        }

        if (PrefsHelper.getBoolean2(R.string.preference_sms_alert, false)) {
            final Context context = UtilsApplication.getAppContext();
            SmsAlertSetting.sendToSavedNumbers(context.getString(R.string.no_storage_left_on_s_new_photos_will_not_be_saved_or_uploaded, deviceName));
        }
    }

    private static boolean isProUser() {
        if (proChecked) {
            return true;
        }
        if (ProPurchaseHelper.isProPurchased(UtilsApplication.getAppContext())) {
            proChecked = true;
        } else {
            final UserSubscription sub = new UserSubscription();
            if (sub.isSubscribed(UtilsApplication.getAppContext())) {
                proChecked = true;
            }
        }
        return proChecked;
    }

    /**
     * Writes a stamped temp JPEG named by the current millis and requests a storage token for the
     * same name under RemotePics/. Returns null when the token fails validation. If the uploader
     * is still unavailable on the pass where seconds is 29, it returns an error string instead of
     * a URL, so callers must tell the two apart.
     */
    public final String uploadRemoteImage(Bitmap raw) throws IOException {
        Bitmap rotated = rotateBitmap(raw);
        raw.recycle();
        Bitmap stamped = stampBitmap(rotated, false);
        rotated.recycle();
        new File(tempDir).mkdir();
        final long timeInMillis = System.currentTimeMillis();
        String path = tempDir + timeInMillis + ".jpg";
        FileOutputStream os = new FileOutputStream(path);
        stamped.compress(Bitmap.CompressFormat.JPEG, 100, os);
        Analytics.logEvent("_Picture_Taken_For_Remote");
        os.flush();
        os.close();

        UserTempStorageClient userTempStorageClient = new UserTempStorageClient();
        remoteMeta = userTempStorageClient.requestToken(UtilsApplication.getAppContext(),
                "RemotePics/" + timeInMillis + ".jpg");

        if (!CredentialValidator.isValid(remoteMeta)) {
            return null;
        }
        remoteUploader.prepare(remoteMeta);
        int seconds = 0;
        // wait up to 30 seconds for the uploader to become available
        while (!remoteUploader.isAvailable() && seconds < 30) {

            Analytics.logWarning(TAG, "S3 Object still initializing, waiting second " + seconds);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (seconds == 29) {
                Analytics.logError("er_upload", "Timeout waiting for s3 initialization", "");
                return "upload error - uploader can't upload";
            }
            seconds++;
        }
        final String url = remoteUploader.upload(path);
        Analytics.logInfo("saveBitmapForRemote", "url is: " + url);
        return url;
    }

    /**
     * The object key is the app id, then ArmPic/, then server time, while the local temp name uses
     * device time. Unlike uploadRemoteImage, a timeout after 30 one-second waits throws
     * IOException, and the still-initializing warning is logged once, on the fifth wait.
     */
    public final String uploadArmImage(Bitmap raw) throws IOException {
        Bitmap rotated = rotateBitmap(raw);
        raw.recycle();
        Bitmap stamped = stampBitmap(rotated, false);
        rotated.recycle();
        new File(tempDir).mkdir();
        String path = tempDir + System.currentTimeMillis() + ".jpg";
        FileOutputStream os = new FileOutputStream(path);
        stamped.compress(Bitmap.CompressFormat.JPEG, 100, os);
        Analytics.logEvent("_Picture_Taken_For_Eye");
        os.flush();
        os.close();

        UserTempStorageClient userTempStorageClient = new UserTempStorageClient();
        final String appId = AppInstance.getAppId(UtilsApplication.getAppContext());
        final long serverTimeMillis = TimeClient.getServerTimeMillis();
        armMeta = userTempStorageClient.requestToken(UtilsApplication.getAppContext(),
                appId + "ArmPic/" + serverTimeMillis + ".jpg");

        if (!CredentialValidator.isValid(armMeta)) {
            return null;
        }

        int seconds = 0;
        armUploader.prepare(armMeta);

        while (!armUploader.isAvailable()) {
            if (seconds == 5) {
                Analytics.logWarning(TAG, "S3 Object still initializing, waiting second " + seconds);
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            seconds++;

            if (seconds >= 30) {
                Analytics.logError("er_upload", "Timeout waiting for s3 initialization", "");
                throw new IOException("upload error - uploader can't upload");
            }
        }


        final String url = armUploader.upload(path);
        Analytics.logInfo("saveBitmapForState", "url is: " + url);
        return url;

    }

    /**
     * Counters and the storage warning reset even when no event is open; the logged duration runs
     * from the event start to the last photo saved by savePicture.
     */
    public final void closeEvent(String closeReason) {
        if (eventOpen) {
            Analytics.logEvent("_Event_Closed", "reason", closeReason, "num photos", "" + photoCount,
                    "upload photos", "" + eventUploader.getPendingCount(), "duration", "" + (lastSaveTime - eventStartTime));
            eventUploader.init();
        }
        photoCount = 0;
        storageWarned = false;
        eventOpen = false;
    }

    final void startEvent(JSONObject eventJson) {
        // Opens an event with no before/after pair, so only a pending stateMat frame is saved, and
        // only through the after branch, which is skipped here.
        startEventWithImages(eventJson, null, null, null);
    }

    final void startEventWithImages(JSONObject eventJson, Mat after, Mat before, Object lock) {
        // Below 30 MiB free the user is warned; the initial images are still saved while more than
        // 5 MiB remain, and before must be non-null whenever after is.
        long free = StorageCheck.availableStorage();
        if (free < 30 * 1024 * 1024) {
            warnStorageFull();
        }

        final File eventDir = createEventFolder();
        Analytics.logInfo(TAG, "folder created: " + eventDir.getAbsolutePath());

        photoCount = 0;
        if (free > 5 * 1024 * 1024 && after != null) {
            saveBeforeAfter(after, before, lock);
            if (stateMat != null) {
                savePicture(stateMat);   //save it after the before and after
            }
        }

        // Set before the upload is created, so closeEvent treats the event as open even if upload
        // creation failed.
        eventOpen = true;

        // start uploading the event for the given user
        startEventUpload(eventJson);
        // Released on every path, whether or not it was saved, so a frame from one event never
        // carries into the next.
        if (stateMat != null) {
            stateMat.release();
            stateMat = null;
        }
    }

    /**
     * Drops frames that arrive within 500 ms of the last save: with a save at time 1000, a call at
     * 1400 is ignored and one at 1500 is saved. A failed save closes the event.
     */
    public final void savePicture(Mat frame) {

        final long currTimeAndDate = System.currentTimeMillis();
        if (currTimeAndDate - lastSaveTime < 500) {
            return; //the last photo was taken less than half a second ago
        }

        // Checks storage before each frame only until the warning has gone out for this event.
        if (!storageWarned && StorageCheck.availableStorage() < 30 * 1024 * 1024) {
            warnStorageFull();
        }

        lastSaveTime = currTimeAndDate;

        Bitmap bitmap = Bitmap.createBitmap(frame.cols(), frame.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(frame, bitmap);
        try {
            saveRotatedPhoto(bitmap, getTimeStamp());
        } catch (Exception e) {
            closeEvent("error saving pictures");
            Analytics.logException("ex_picture", e);
        }
    }

    /**
     * Writes the bytes as they are, with no rotation, stamp or free-tier limit check; the count is
     * incremented before naming, so numbering continues from the event's photos.
     */
    protected final void savePhotoBytes(byte[] bytes) {

        final String timeStamp = getTimeStamp();
        // create path for saving bitmap
        File destinationFolder = new File(eventFolder);
        destinationFolder.mkdirs();
        final String path = eventFolder +

                String.format(Locale.US, "%05d",
                        (++photoCount))
                + "_" + timeStamp + ".jpg";

        try {

            FileOutputStream output = new FileOutputStream(path);
            output.write(bytes);
            output.close();
            Analytics.logToCrashlytics(Log.INFO, TAG, "_Picture_Taken_For_Event");
            Analytics.logAnswersEvent("_Picture_Taken_For_Event");
            uploadOrQueue(path);

        } catch (IOException ex) {
            Log.e(TAG, "Exception in save photo", ex);
        }
    }

    @Override
    public void finalize() {
        // Releases a pending frame that never reached an event start.
        if (stateMat != null) {
            stateMat.release();
        }

        try {
            super.finalize();
        } catch (Throwable throwable) {
            Analytics.logException("ex_" + TAG, throwable);
        }
    }
}
