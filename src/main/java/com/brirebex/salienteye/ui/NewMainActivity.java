/*
 * Runs the app's main screen. It sets up the drawer menus, the alert option buttons and the eye
 * button, and handles results from the wizard, intro, user options and purchase flows. onCreate
 * builds the views and helpers. onStart adds the remote button and checks PRO status. onResume
 * refreshes button state and keeps the screen on while remote control or a schedule is active.
 * onWindowFocusChanged finishes list setup once measured heights exist. The actionButtons list and
 * the shared TextToast tie the alarm, email and remote options together, so refreshButtons can
 * reapply every state in one pass. Login results arrive through the LoginListener callbacks, and a
 * pending StateListener lets a user-options request resume after login.
 */
package com.brirebex.salienteye.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.brirebex.eyescheduler.AlarmScheduler;
import com.brirebex.receiver.ActiveTimeReporter;
import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.SalientEyeApplication;
import com.brirebex.salienteye.StateListener;
import com.brirebex.salienteye.checks.DisarmPasswordCheck;
import com.brirebex.salienteye.checks.WifiSleepCheck;
import com.brirebex.salienteye.intro.IntroActivity;
import com.brirebex.salienteye.retain.RetainAMReceiver;
import com.brirebex.salienteye.ui.wizard.WizardActivity;
import com.brirebex.salienteyecommon.ActivityCallbacks;
import com.brirebex.salienteyecommon.AppConfig;
import com.brirebex.salienteyecommon.BouncedEmailsDb;
import com.brirebex.salienteyecommon.DateErrorHandler;
import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.salienteyecommon.LoginController;
import com.brirebex.salienteyecommon.PlayServicesChecker;
import com.brirebex.salienteyecommon.SEApplication;
import com.brirebex.salienteyecommon.TimeClient;
import com.brirebex.salienteyecommon.identity.SetupRetryController;
import com.brirebex.salienteyecommon.messaging.CheckEmailClient;
import com.brirebex.salienteyecommon.ui.AdvocateMenuListener;
import com.brirebex.salienteyecommon.ui.BatteryOptimizationDialog;
import com.brirebex.salienteyecommon.ui.RateDialog;
import com.brirebex.salienteyecommon.ui.StoreActivity;
import com.brirebex.salienteyecommon.ui.UserOptionsActivity;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.ui.PermissionHelper;
import com.brirebex.utils.AbTestHelper;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.BaseActivity;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.Stopwatch;
import com.brirebex.utils.TextToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.opencv.android.OpenCVLoader;

public class NewMainActivity extends BaseActivity implements LoginController.LoginListener {
    private static final String logTag = NewMainActivity.class.getSimpleName();
    /**
     * The wake lock is held only while the screen is resumed with remote control or a schedule
     * active and screen lock option 1 chosen. onResume releases any earlier lock before taking a
     * new one, and onPause releases it and clears the field.
     */
    protected android.os.PowerManager.WakeLock wakeLock = null;
    LoginController loginManager;
    DrawerMenu menuAdapter;
    AdvocateMenuListener advocateAdapter;
    View proBanner;
    AlarmScheduler eyeScheduler;
    ActivityCallbacks purchaseHelper;
    private BouncedEmailsDb emailBounceChecker;

    private TextToast statusHelper;

    private ImageView eyeButton;
    private TextView armHereText = null;
    private TextView keepOnText = null;
    private Handler handler = null;
    private ListView mainList;
    private boolean headerAdded = false;

    /**
     * onCreate adds the alarm and email options and the first onStart adds the remote option, so
     * the order is alarm, email, remote. refreshButtons walks this list to reapply each state.
     */
    List<AlertOptionListener> actionButtons = new ArrayList<AlertOptionListener>();

    private DrawerLayout drawerLayout;
    private RelativeLayout contentContainer;

    private View toolbarContainer;
    private ListView advocateList;

    private TextView mainNotifText;

    private RemoteControlButton remoteController;
    private boolean pendingFlag = false;
    private boolean openCvFailed;
    private boolean proActive = false;
    /**
     * Static, so every instance shares it, and it starts at class load time. refreshThrottled
     * reads and moves it.
     */
    static long lastRefreshMillis = Stopwatch.nowMillis();

    public NewMainActivity() {
        super();
        addListener(remoteCallback);
        "SalientEye".isEmpty();
    }

    /**
     * Asks NetworkMonitor for a check at most once per 5000 ms. With lastRefreshMillis at 10000, a
     * call at 14000 sees 4000 and does nothing. A call at 15000 sees exactly 5000 and also does
     * nothing, since the test is strictly greater. A call at 15001 schedules the check and moves
     * the mark to 15001.
     */
    public static void refreshThrottled() {
        final long now = Stopwatch.nowMillis();
        if (now - lastRefreshMillis > 5000) {
            lastRefreshMillis = now;
            NetworkMonitor.scheduleCheck();
        }
    }

    /**
     * Shows the PRO banner and gives it a click handler only when pro is true. When pro is false
     * it resets the detection settings to their defaults instead. The drawer's upgrade entry is
     * visible exactly when pro is false.
     */
    private void setProState(boolean pro) {
        proActive = pro;
        proBanner.setVisibility(proActive ? View.VISIBLE : View.INVISIBLE);
        proBanner.setClickable(proActive);
        if (proActive) {
            proBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The removal dialog is offered only while the consume_pro_bd preference is
                    // set. onPause removes that preference while PRO is active, so the offer lasts
                    // at most until the next pause.
                    if (PrefsHelper.getBoolean3("consume_pro_bd", false)) {
                        if (AndroidUtils.isSdkAtLeast(9)) {
                            final DialogBuilder dialogBuilder = new DialogBuilder(NewMainActivity.this);
                            dialogBuilder.title = "Remove PRO";
                            dialogBuilder.message = "Do you wish to cancel the PRO upgrade?  This can not be undone and you will not be refunded!";
                            dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // After the purchase helper syncs, the preference is
                                        // removed and checkProStatus runs again, so the banner
                                        // follows the helper's isReady result. A RemoteException
                                        // or JSONException from sync skips both steps, only prints
                                        // the trace and still dismisses the dialog.
                                        purchaseHelper.sync();
                                        PrefsHelper.remove("consume_pro_bd");
                                        checkProStatus();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining also clears the preference, so later banner clicks
                                    // do nothing until it is set again.
                                    PrefsHelper.remove("consume_pro_bd");
                                    dialog.dismiss();
                                }
                            });
                            dialogBuilder.show(null);
                        }
                    }
                }
            });
        }
        else {
            SettingsActivity.resetDetectionDefaults();
        }
        menuAdapter.getAdapter().setUpgradeVisible(!pro);
    }

    /**
     * Creates the scheduler on first use and reports whether it has any active arms.
     * updateKeepOnText and onResume both use this to decide whether a schedule is running.
     */
    private boolean isEyeScheduled() {
            if (eyeScheduler == null)
                eyeScheduler = new AlarmScheduler(this);
            return eyeScheduler.hasActiveArms();
    }

    /**
     * onCreate and onAppStart both call this. The intent, action and request code 0 are the
     * same each time, so cancel() removes any earlier alarm before a new one is set. This keeps
     * alarms from stacking.
     */
    private void scheduleActiveReport() {
        Intent intent = new Intent(this, ActiveTimeReporter.class);
        intent.setAction(ActiveTimeReporter.class.getSimpleName());
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private Animation blinkAnimation = null;

    /**
     * The hint shows under the same condition onResume uses to keep the screen on: remote control
     * enabled or a schedule armed. Otherwise it is GONE, so it takes no layout space.
     */
    private void updateKeepOnText() {
        boolean visible = RemoteControl.isEnabled() || isEyeScheduled();
        keepOnText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes false to each option's applyState. It is called after login changes, on resume and on
     * each focus gain.
     */
    private void refreshButtons() {
        for (AlertOptionListener action : actionButtons) {
            action.applyState(false);
        }
    }

    /**
     * Field initializers run before the constructor body, so this object already exists when the
     * constructor passes it to addListener. isRetryEnabled stays false until onStart has created
     * remoteController, then follows the remote button's enabled state.
     */
    SetupRetryController remoteCallback = new SetupRetryController(this) {
        @Override
        public final boolean isRetryEnabled() {
            if (remoteController == null)
                return false;
            return RemoteControlButton.isEnabled();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AndroidUtils.isSdkAtLeast(9)) {
            com.amplitude.api.Amplitude.getInstance().initialize(NewMainActivity.this, ((SEApplication) getApplication()).getEndpoint())
                    .enableForegroundTracking(getApplication());
        }
        // A failed OpenCV load is only flagged here. onWindowFocusChanged later shows the library
        // error dialog and finishes the activity.
        if (!OpenCVLoader.initDebug()) {
            Analytics.logErrorMessage(logTag, "error initializing OpenCVLoader");
            openCvFailed = true;
        }

        scheduleActiveReport();

        // remove default title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature request just above must come before setContentView, because Android
        // refuses window feature requests once content is set.
        setContentView(R.layout.activity_main_new);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // With readAgain false, the defaults from the settings XML are written only if they were
        // never applied before, so values the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        // The device name is stored only when the key is absent, so a name already set is never
        // overwritten here.
        if (!PrefsHelper.containsKey(R.string.preference_device_name))
            PrefsHelper.setString(R.string.preference_device_name,AppConfig.getDeviceName());

        purchaseHelper = ((SEApplication) getApplication()).getActivityCallbacks(this);
        mainList = (ListView) findViewById(R.id.main_list);
        advocateList = (ListView) findViewById(R.id.advocate_list);
        if (AndroidUtils.isSdkAtLeast(9)) {
            SalientEyeApplication.class.getPackage().getName();
            // On SDK 9 and above the drawer menu gets the purchase helper; below that it is built
            // without it. The same DrawerLayout holds both the menu list and the advocate list.
            menuAdapter = new DrawerMenu(NewMainActivity.this, (DrawerLayout) findViewById(R.id.slide_holder), purchaseHelper);
        }
        else
            menuAdapter = new DrawerMenu(NewMainActivity.this, (DrawerLayout) findViewById(R.id.slide_holder));
        proBanner = findViewById(R.id.proText);
        advocateAdapter = new AdvocateMenuListener(this);
        advocateAdapter.useDirectShare = true;
        mainList.setOnItemClickListener(menuAdapter);
        advocateList.setOnItemClickListener(advocateAdapter);
        drawerLayout = (DrawerLayout) findViewById(R.id.slide_holder);
        drawerLayout.setEnabled(false);

        // Setting header
        mainNotifText = (TextView) findViewById(R.id.mainNotifNew);
        // This one TextToast over the header text is shared by the alarm, email and remote
        // options, and by the bounced-email alert in onStart.
        statusHelper = new TextToast(mainNotifText);

        // Listener of alarm button
        ImageButton alarmButton = (ImageButton) findViewById(R.id.soundButtonNew);
        actionButtons.add(new AlarmButton(NewMainActivity.this, alarmButton, statusHelper));

        // Listener of email button
        ImageButton emailButton = (ImageButton) findViewById(R.id.mailButtonNew);
        AddressAlertOption eo = new EmailPreference(NewMainActivity.this, emailButton, statusHelper);
        // The email option gets the purchase helper as its gate before it joins the list.
        eo.gate = purchaseHelper;
        actionButtons.add(eo);

        // Listener of eye
        eyeButton = (ImageButton) findViewById(R.id.eyeButton);
        eyeButton.setEnabled(false);
        eyeButton.setEnabled(true);

        ImageButton sosButton = (ImageButton) findViewById(R.id.sosBtn);
        sosButton.setVisibility(View.GONE);

        contentContainer = (RelativeLayout) findViewById(R.id.content_container);
        // Both containers are measured here so onWindowFocusChanged can read getMeasuredHeight for
        // the list headers and the menu height.
        contentContainer.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);

        toolbarContainer = findViewById(R.id.toolbar_container);
        toolbarContainer.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);

        mainList.setDivider(null);
        advocateList.setDivider(null);

        // start the time client with its date error handler
        TimeClient timeClient = new TimeClient();
        DateErrorHandler dateErrorHandler = new DateErrorHandler(this);
        NetworkMonitor.scheduleCheck();
        timeClient.handler = dateErrorHandler;
        // The date error handler is attached before startSync, so it is in place when syncing
        // begins.
        timeClient.startSync();

        // Email bounce detection
        emailBounceChecker = new BouncedEmailsDb(this);
        // auto check for new bounced emails (on launch only)
        final String emailAddress = PrefsHelper.getString2(R.string.preference_email_address, "");
        // The bounce check runs only at creation, and only when an email address is stored; the
        // empty default skips it.
        if (!TextUtils.isEmpty(emailAddress)) {
            CheckEmailClient checkEmail = new CheckEmailClient(emailBounceChecker);
            checkEmail.checkEmails(NewMainActivity.this, emailAddress);
        }

        if (AndroidUtils.isSdkAtLeast(9))
            (findViewById(R.id.schedButton)).setVisibility(View.VISIBLE);

        loginManager = new LoginController(this, this);


        // The wizard or intro is considered only until dont_show_welcome_instructions is set,
        // which onActivityResult does on result OK or 2. Only the fourth variant entry, wizard1,
        // opens the wizard. Otherwise the intro opens only on SDK 11 or above, with an English
        // locale and variant intro1. Both launches use request code 51652, and a cancel result for
        // that code finishes this activity.
        if (!PrefsHelper.getBoolean2(R.string.dont_show_welcome_instructions, false)) {
            final boolean showWizard = AbTestHelper.getVariant("show_wizard", new String[]{"no_wizard", "no_wizard", "no_wizard", "wizard1"}).equals("wizard1") ;
            if (showWizard) {
                Intent i = new Intent(this, WizardActivity.class);
                startActivityForResult(i, 51652);
            }
            else
            {
                if (AndroidUtils.isSdkAtLeast(11) && AndroidUtils.isEnglishLocale()) {
                    final boolean showIntro = AbTestHelper.getVariant("show_intro", new String[]{"no_intro", "no_intro", "no_intro", "no_intro", "intro1"}).equals("intro1") ;
                    if (showIntro) {
                        Intent i = new Intent(this, IntroActivity.class);
                        startActivityForResult(i, 51652);
                    }
                }


            }
        }

        keepOnText = (TextView)findViewById(R.id.keep_on_text_view);
        // The underline flag is OR-ed into the current paint flags, so the flags already set are
        // kept.
        keepOnText.setPaintFlags(keepOnText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * On SDK 9 and above, compares proActive with the purchase helper's isReady and calls
     * setProState only when they differ. While not PRO, it checks once more after 3000 ms through
     * the banner's view queue. This lets a helper that becomes ready shortly afterwards still turn
     * the banner on.
     */
    private void checkProStatus() {
        if (AndroidUtils.isSdkAtLeast(9) && purchaseHelper != null) {
            purchaseHelper.onStop();
            if (proActive != purchaseHelper.isReady())
                setProState(!proActive);
            // check again in 3 sec
            if (!proActive) {
                proBanner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (proActive != purchaseHelper.isReady())
                            setProState(!proActive);
                    }

                }, 3000);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The purchase helper is reset before super.onDestroy; this step is skipped when the
        // helper is null.
        if (purchaseHelper != null)
            purchaseHelper.onReset();
        super.onDestroy();
    }

    /**
     * onUserOptions sets this when a login is needed. onLoggedIn runs it once and clears it, and a
     * second request made before login replaces the first.
     */
    StateListener pendingCallback = null;

    @Override
    public void onLoggedIn() {
        if (pendingCallback != null) {
            pendingCallback.onStateChanged();
            pendingCallback = null;
        }
    }

    @Override
    public void onLoginCancelled() {
        // After a cancelled login, the remote connection is retried only if the remote button is
        // enabled; the buttons and hint are then refreshed.
        if (RemoteControlButton.isEnabled()) {
            RemoteControlButton.reconnect(this);
            refreshButtons();
            updateKeepOnText();
        }
    }

    @Override
    public void onLoggedOut() {
        // Logging out turns remote control off, then the buttons and the keep-on hint are
        // refreshed to match.
        RemoteControl.disable(this);
        refreshButtons();
        updateKeepOnText();
    }

    @Override
    public final void onAppStart() {
        super.onAppStart();
        // Each app start writes the reset-countdown preference from the variant, with "on" giving
        // true and "off" false, replacing any value set before. It then re-registers the daily
        // active report, whose cancel-then-set keeps a single alarm, and the morning alarm.
        PrefsHelper.setBoolean(R.string.preference_reset_countdown_on_motion,
                AbTestHelper.getVariant("reset_countdown_default", new String[]{"on", "off", "off"}).equals("on"));
        scheduleActiveReport();
        RetainAMReceiver.scheduleMorningAlarm(this);
    }

    @Override
    public int getRequestCode() {
        return android.R.string.cancel;
    }

    public void onAdvocate(View button){
        com.brirebex.utils.Analytics.logEvent("_UA_Advocate_Btn_Click", new String[]{});
        drawerLayout.openDrawer(advocateList);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a drawer open on either side. Only when both are closed does it fall
        // through to the default handling.
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT) && !drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            super.onBackPressed();
            return;
        }
        drawerLayout.closeDrawers();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelling the wizard or intro, both launched with 51652, finishes the main screen as
        // well.
        if (requestCode == 51652) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
                return;
            }
        }
        // For 51652 and 3443, OK only marks the welcome as done. Result 2 also marks it done and
        // starts the eye: eyeClickInProgress blocks eye button clicks meanwhile. If permissions
        // are not all granted, the guard is cleared and the Runnable handed over replays this same
        // onActivityResult call with the same arguments.
        if (requestCode == 51652
                || requestCode == 3443) {
            if (resultCode == Activity.RESULT_OK) {
                PrefsHelper.setBoolean(R.string.dont_show_welcome_instructions, true);
                return;
            } else if (resultCode == 2) {
                PrefsHelper.setBoolean(R.string.dont_show_welcome_instructions, true);
                eyeClickInProgress = true;
                Map<String, String> availablePermissions = com.brirebex.salienteyecommon.PermissionHelper.getAllPermissions(this);
                if (PermissionHelper.checkPermissionsWithCallback(this, availablePermissions, new Runnable() {
                    @Override
                    public void run() {
                        NewMainActivity.this.onActivityResult(requestCode, resultCode, data);
                    }
                }, null)) {
                    new StartEyeTask(this,"wizard").execute();
                }
                else {
                    eyeClickInProgress = false;
                }

                return;
            }
        }

        // On SDK 9 and above, the purchase helper sees the remaining results first. When it
        // returns true the result is consumed, and neither the switch nor super runs.
        if (AndroidUtils.isSdkAtLeast(9) && purchaseHelper != null && purchaseHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        switch (requestCode) {
            case 51651:
                // Each result for 51651 adds one to eye_use_count before any prompt. Result
                // 15647893 shows WifiSleepCheck. Any other result shows at most one follow-up,
                // checked in this order: the reset-countdown suggestion, the disarm password
                // suggestion, then the rate dialog or the remote promo.
                Analytics.logInfo(logTag, "Result code: " + String.valueOf(resultCode));
                // count eye uses
                PrefsHelper.setInt(R.string.eye_use_count, PrefsHelper.getInt2(R.string.eye_use_count) + 1);
                if (resultCode == 15647893) {
                    WifiSleepCheck.show(this);
                }
                else {
                    // check if notif already displayed
                    if (!PrefsHelper.getBoolean2(R.string.dont_sugget_countdown_reset, false) && !PrefsHelper.getBoolean2(R.string.preference_reset_countdown_on_motion, false)) {
                        // Offered while neither the opt-out nor the reset-on-motion setting is on.
                        // The checkbox stores the opt-out and Yes turns the setting on. With
                        // autoDismiss false, closing is left to the two button handlers.
                        DialogBuilder dialog = new DialogBuilder(this);
                        View v = LayoutInflater.from(this).inflate(R.layout.dialog_news, null);
                        TextView msg = (TextView) v.findViewById(R.id.news_text);
                        String adaptiveTriggerTitle = getString(R.string.pref_reset_countdown_on_movement_title);
                        msg.setText(String.format(getString(R.string.suggest_reset_countdown_msg), adaptiveTriggerTitle));
                        CheckBox box = (CheckBox) v.findViewById(R.id.news_checkbox);
                        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                PrefsHelper.setBoolean(R.string.dont_sugget_countdown_reset, isChecked);
                            }
                        });
                        dialog.customView = v;
                        dialog.title = adaptiveTriggerTitle;
                        dialog.iconResId = R.drawable.lock;
                        dialog.autoDismiss = false;
                        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PrefsHelper.setBoolean(R.string.preference_reset_countdown_on_motion, true);
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.show(null);
                    } else if (!PrefsHelper.getBoolean2(R.string.dont_suggest_code, false) && !DisarmPasswordCheck.hasDisarmPassword()) {//hasnot disarmed password
                        // Reached only when the countdown suggestion was skipped and no disarm
                        // password exists. It records suggest_code, then asks the user to set a
                        // password.
                        PrefsHelper.setBoolean(R.string.suggest_code, true);
                        DisarmPasswordCheck passwordCheck = new DisarmPasswordCheck();
                        if (!DisarmPasswordCheck.hasDisarmPassword())
                            passwordCheck.suggestSetPassword(this, null);
                    } else if (!RateDialog.maybeShow(this) && PrefsHelper.getInt2(R.string.eye_use_count) >= 6//remote promotion
                            && PrefsHelper.getBoolean2(R.string.show_remote_explanation, true)
                            && !PrefsHelper.getBoolean2(R.string.dont_show_remote_promo, false)) {
                        // Reached only if RateDialog.maybeShow returns false, eye_use_count is at
                        // least 6 after this result's increment, show_remote_explanation is true
                        // (its default) and the opt-out is unset. For example, a count of 5 before
                        // this result becomes 6 here and qualifies. maybeShow is called only when
                        // both earlier branches were skipped.
                        final DialogBuilder dialog = new DialogBuilder(this);
                        View v = LayoutInflater.from(this).inflate(R.layout.dialog_news, null);
                        TextView msg = (TextView) v.findViewById(R.id.news_text);
                        msg.setText(R.string.remote_promotion);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // Displays less than 400 pixels tall get the message at text size 16.
                        if (metrics.heightPixels < 400) {
                            msg.setTextSize(16);
                        }
                        CheckBox box = (CheckBox) v.findViewById(R.id.news_checkbox);
                        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                PrefsHelper.setBoolean(R.string.dont_show_remote_promo, isChecked);
                            }
                        });
                        dialog.customView = v;
                        dialog.setTitle(R.string.remote_control);
                        dialog.setPositiveButton(android.R.string.ok, null);
                        dialog.wrapInScroll = true;
                        dialog.show(null);
                    }
                }
                break;


            case 15915:
                // If the user options screen returns this code while logged out, onLoggedOut runs and
                // remote control is disabled.
                if (resultCode == 4453479 && !LoginController.isLoggedIn()) {
                    onLoggedOut();
                }
                break;
        }


        // Every result not returned from earlier reaches super, including codes the switch does
        // not match.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is created on the first resume and kept afterwards.
        if (handler == null)
            handler = new Handler();

        if (AndroidUtils.isSdkAtLeast(9)) {
            try {
                // Exceptions from the app-events logger are caught and logged, so the rest of
                // onResume still runs.
                AppEventsLogger.activateApp(this);
            } catch (Exception e) {
                Log.e("main on resume", "Facebook sdk activation crush", e);
            }
        }
        // Each resume clears the eye click guard, so the eye button accepts clicks again.
        eyeClickInProgress = false;
        // A required login shows the login dialog. Otherwise, remote control that is enabled
        // without a login is turned off before the buttons refresh.
        if (LoginClient.loginRequired) {
            loginManager.showLoginDialog();
        }
        else if (RemoteControlButton.isEnabled() && !LoginController.isLoggedIn()) {
            RemoteControl.disable(this);
        }
        refreshButtons();

        EyeActivity.resetEyeState();



        // Only the sixth entry gives big_black_start_camera; the other five keep the blinking
        // hint.
        final String buttonText = AbTestHelper.getVariant("mainbuttonText", new String[]{"blinking_press_to_arm", "blinking_press_to_arm", "blinking_press_to_arm",
                "blinking_press_to_arm", "blinking_press_to_arm", "big_black_start_camera"});

        // The hint view is looked up and restyled only on the first resume; later resumes reuse
        // it.
        if (armHereText == null) {
            armHereText = (TextView) findViewById(R.id.armHere);
            if (buttonText.equals("big_black_start_camera")) {
                armHereText.setText(R.string.start_camera);
                armHereText.setTextColor(getResources().getColor(R.color.Black));
                armHereText.setTextSize(25);
                armHereText.setTypeface(null, Typeface.NORMAL);
            }
        }

        if (armHereText != null) {
            if (buttonText.equals("big_black_start_camera")) {
                armHereText.setVisibility(View.VISIBLE);
            }
            else {
                // The blinking hint shows only while eye_use_count is below 5, so after four uses
                // it still blinks and after five it stays hidden. The animation is loaded once and
                // reused, and its end listener hides the text.
                if (PrefsHelper.getInt2(R.string.eye_use_count) < 5) {
                    if (blinkAnimation == null) {
                        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink_5times);
                        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                armHereText.setVisibility(View.GONE);
                            }

                        });

                    }
                    armHereText.setVisibility(View.VISIBLE);
                    armHereText.startAnimation(blinkAnimation);
                } else {
                    armHereText.setVisibility(View.GONE);
                }

            }
        }

        updateKeepOnText();

        // keep the screen on while remote control or a schedule is active
        if (RemoteControl.isEnabled() || isEyeScheduled()) {

            // The screen lock preference is stored as a string, with default "1". Option 1 takes a
            // dim wake lock and releases any earlier lock first, so at most one is held. Option 2
            // adds the window's keep-screen-on flag. Any other value leaves the screen alone.
            final int screenLockOption = Integer.valueOf(PrefsHelper.getString2(R.string.preference_screen_lock, "1"));
            switch (screenLockOption)
            {
                case 1:
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "se:Power wakelook");
                    wakeLock.acquire();
                    break;
                case 2:
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
            }


        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The remote option is created on the first onStart and appended after alarm and email.
        // Until then remoteCallback.isRetryEnabled returns false.
        if (remoteController == null) {
            // Remote recover button
            ImageButton remoteButton = (ImageButton) findViewById(R.id.remoteButtonNew);
            remoteController = new RemoteControlButton(this, remoteButton, statusHelper, remoteCallback);
            actionButtons.add(remoteController);
        }
        // display bouced email alert
        if (PrefsHelper.getBoolean2(R.string.preference_email_alert, false)) {

            // Addresses are split on ";" and the loop stops at the first bounced one, so at most
            // one alert is queued per start. For example, "first;second" with only second bounced
            // queues one red alert for second. Nothing is queued if the status already shows this
            // message or the generic bounced text.
            for (String address : PrefsHelper.getString2(R.string.preference_email_address, "").split(";")) {
                if (emailBounceChecker.isBounced(address)) {
                    final String alertMsg = getString(R.string.email_to__previously_bounced, address);
                    if (!statusHelper.getText().equals(alertMsg) && !statusHelper.getText().equals(getString(R.string.previously_bounced)))
                        statusHelper.enqueueText(alertMsg, Color.RED);
                    break;
                }
            }
        }
        if (AndroidUtils.isSdkAtLeast(9)) {
            checkProStatus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onStoreBtn(View button) {
        com.brirebex.utils.Analytics.logEvent("_UA_Store_Btn_Click", new String[]{});
        startActivity(new Intent(this, StoreActivity.class));
    }

    @Override
    public void onPause() {
        // Releasing here pairs with the acquire in onResume, so the lock is not held while this
        // screen is paused.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
        if (AndroidUtils.isSdkAtLeast(9)) {
            try {
                AppEventsLogger.deactivateApp(this);
            } catch (Exception e) {
                Log.e("main on resume", "Facebook sdk activation crush", e);
            }
        }
        // Clears the PRO removal offer on pause whenever PRO is active.
        if (proActive && PrefsHelper.getBoolean3("consume_pro_bd", false))
            PrefsHelper.remove("consume_pro_bd");
    }

    /**
     * When logged in, opens user options with 15915 right away. Otherwise it stores that launch as
     * pendingCallback and starts a login, so onLoggedIn opens it after success. Case 15915 in
     * onActivityResult handles the screen's result.
     */
    public void onUserOptions(View button) {
        if (!LoginController.isLoggedIn()) {
            pendingCallback = new StateListener() {
                @Override
                public void onStateChanged() {
                    startActivityForResult(new Intent(NewMainActivity.this, UserOptionsActivity.class), 15915);
                }
            };
            loginManager.attemptLogin();
        }
        else {
            startActivityForResult(new Intent(this, UserOptionsActivity.class), 15915);
        }

    }

    public void onSchedBtn(View btn) {
        com.brirebex.utils.Analytics.logEvent("_UA_Sched_Btn_Click", new String[]{});
        menuAdapter.openScheduler();
    }
    public void onMenu(View v){
        com.brirebex.utils.Analytics.logEvent("_UA_Menu_Btn_Click", new String[]{});
        drawerLayout.openDrawer(mainList);
    }

    public boolean eyeClickInProgress = false;
    /**
     * Ignores clicks while one is in progress or while the window lacks focus. The guard is set
     * before the permission check. If checkPermissionsWithCallback returns true, the eye task
     * starts at once with source eye_btn. Otherwise the guard is cleared and the Runnable starts
     * the same task when it is called.
     */
    public void onEyeClick(final View v) {
        if (eyeClickInProgress || !hasWindowFocus())
            return;
        com.brirebex.utils.Analytics.logEvent("_UA_Eye_Click", new String[]{});
        eyeClickInProgress = true;

        Map<String, String> availablePermissions = com.brirebex.salienteyecommon.PermissionHelper.getAllPermissions(this);
        if (PermissionHelper.checkPermissionsWithCallback(this, availablePermissions, new Runnable() {
            @Override
            public void run() {
                new StartEyeTask(NewMainActivity.this, "eye_btn").execute();
            }
        }, null)) {
            new StartEyeTask(this, "eye_btn").execute();

        }
        else {
            eyeClickInProgress = false;
            return;
        }
    }



    /**
     * Builds the message as pre, a blank line, post, a space, the link text and a newline, and
     * makes only the link text clickable. With a 120-character message and a 20-character link,
     * the span runs from 99 to 119, covering the link and leaving out the final newline. Clicking
     * it opens the battery optimization dialog and dismisses this one.
     */
    public void onKeepFGTextClick(View keepFgTextView)
    {
        final DialogBuilder dialogBuilder = new DialogBuilder(this);
        String pre = getString(R.string.keep_screen_on_explanation);
        String post = getString(R.string.keep_screen_on_explanation_note);
        String click = getString(R.string.click_here_for_explanation);
        String msg = pre + "\n\n" + post +" " + click + "\n";
        SpannableString link = new SpannableString(getText(R.string.click_here_for_explanation));
        SpannableStringBuilder msgc = new SpannableStringBuilder(msg);
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        ClickableSpan cspan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                BatteryOptimizationDialog.show(NewMainActivity.this);
                dialogBuilder.dialog.dismiss();
            }
        };
        msgc.setSpan(cspan, msg.length() - click.length() - 1 , msg.length() -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialogBuilder.message = msgc;
        dialogBuilder.show(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key closes any open drawer, or else opens the main menu. It returns true so the
        // key is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT) || drawerLayout.isDrawerOpen(Gravity.RIGHT))
                drawerLayout.closeDrawers();
            else
                onMenu(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // All the work below happens only when focus is gained.
        if (!hasFocus)
            return;


        // The OpenCV error dialog is shown once, because the flag is cleared after showing. Its OK
        // button also finishes the activity, and the return skips list setup for this focus
        // change.
        if (openCvFailed) {
            Analytics.logError("er_opencv", "unable to load OpenCV library", logTag);

            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle(R.string.library_error);
            dialogBuilder.setMessage(R.string.library_error_message);
            dialogBuilder.textColor = R.color.Red;
            dialogBuilder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialogBuilder.show(null);
            openCvFailed = false;
            return;
        }

        // Runs once, on the first focus gain, using the heights measured in onCreate. Both headers
        // come from one layout; each hides the other list's part and takes the toolbar height as
        // its minimum. They are added as non-selectable before setAdapter, which older ListView
        // versions require.
        if (!headerAdded) {
            final int headerHeight = contentContainer.getMeasuredHeight();
            final int toolbarHeight = toolbarContainer.getMeasuredHeight();
            Analytics.logInfo("NewMain", "Height: " + String.valueOf(headerHeight));
            headerAdded = true;
            advocateAdapter.advocateMenu.totalHeight = headerHeight;

            View menuHeaderView = LayoutInflater.from(this).inflate(R.layout.list_header, null);
            menuHeaderView.findViewById(R.id.header_advocate).setVisibility(View.GONE);
            menuHeaderView.setMinimumHeight(toolbarHeight);
            View advocateHeaderView = LayoutInflater.from(this).inflate(R.layout.list_header, null);
            advocateHeaderView.findViewById(R.id.header_menu).setVisibility(View.GONE);
            advocateHeaderView.setMinimumHeight(toolbarHeight);
            mainList.addHeaderView(menuHeaderView, null, false);
            advocateList.addHeaderView(advocateHeaderView, null, false);

            advocateList.setAdapter(advocateAdapter.advocateMenu);
        }


        refreshButtons();
        updateKeepOnText();
        if (RemoteControlButton.isEnabled()) {
            PlayServicesChecker.checkPlayServices(this);
        }
        // The menu height and adapter are set again on every focus gain, after the header exists.
        menuAdapter.setListHeight(contentContainer.getMeasuredHeight());
        mainList.setAdapter(menuAdapter.getAdapter());


    }


    @Override
    public void onUserInteraction() {
        // Any touch or key on this screen may schedule a network check, limited by
        // refreshThrottled to one per 5000 ms.
        refreshThrottled();
    }
}
