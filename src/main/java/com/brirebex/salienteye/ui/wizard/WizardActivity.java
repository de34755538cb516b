/*
 * Hosts the setup wizard. onCreate builds a linked chain of WizardStep objects, shows the head
 * step, and then Next and Back move along that chain with slide animations. A/B variants decide
 * whether an intro activity runs first, whether one combined alerts screen replaces the separate
 * steps, and whether the disarm-code step is included. Each click is offered first to the current
 * step's handleClick, and only unhandled clicks reach the skip, back and next handling here. A
 * move calls onLeave on the old step and updates currentStep. The exit animation's end listener
 * then calls configureScreen on the new step and starts the matching enter animation. Moving past
 * either end of the chain finishes the activity.
 */
package com.brirebex.salienteye.ui.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.intro.IntroActivity;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.salienteye.ui.RemoteControl;
import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.salienteyecommon.identity.StillAliveReceiver;
import com.brirebex.ui.PermissionHelper;
import com.brirebex.utils.AbTestHelper;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.BaseActivity;
import com.brirebex.utils.PrefsHelper;

@SuppressWarnings("deprecation")
public class WizardActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = WizardActivity.class.getSimpleName();


	//----- UI objects --------------------------------------------------------------------

	ImageButton emailButton, smsButton, soundButton, remoteButton;

	ImageView emailFader, smsFader, soundFader, remoteFader;

	Button nextButton, backButton, yesButton, noButton;

	TextView skipButton, backWizardButton;

	FrameLayout wizardFrame;

	RelativeLayout topFrame;

    //----- Animation objects -------------------------------------------------------------

    Animation exitAnimation, enterAnimation,
            reverseExitAnimation, reverseEnterAnimation;

    //----- State objects -----------------------------------------------------------------

    WizardStep currentStep = null;

    //----- A/B Tests ---------------------------------------------------------------------

    static String[] alertModes = {"show_seperate", "show_seperate", "show_seperate", "show_seperate", "show_together"};

    /**
     * One of the five entries is "show", and the variant AbTestHelper returns for this list
     * decides whether CodeSetupStep joins the chain.
     */
    static String[] disarmCodeModes = {"show", "dont_show", "dont_show", "dont_show", "dont_show"};

    //-------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intro test is only consulted on API 11 or later with an English locale; otherwise
        // the mode is "no_intro" without asking AbTestHelper.
        boolean canShowIntro = AndroidUtils.isSdkAtLeast(11) && AndroidUtils.isEnglishLocale();
        String[] introTest = new String[]{"no_intro", "no_intro", "no_intro", "no_intro", "intro1"};
        String introMode = canShowIntro ? AbTestHelper.getVariant("show_intro", introTest) : "no_intro";
        boolean isShowIntro = introMode.equals("intro1");
        if (isShowIntro) {
            // The intro is started for a result and this method keeps going, so the wizard's
            // layout and steps are still built underneath it.
            startActivityForResult(new Intent(this, IntroActivity.class), 51652);
        }

        setContentView(R.layout.activity_wizard);

        emailButton = (ImageButton) findViewById(R.id.mailButtonNew);
        smsButton = (ImageButton) findViewById(R.id.smsButtonNew);
        soundButton = (ImageButton) findViewById(R.id.soundButtonNew);
        remoteButton = (ImageButton) findViewById(R.id.remoteButtonNew);

        emailFader = (ImageView) findViewById(R.id.mailButtonFader);
        smsFader = (ImageView) findViewById(R.id.smsButtonFader);
        soundFader = (ImageView) findViewById(R.id.soundButtonFader);
        remoteFader = (ImageView) findViewById(R.id.remoteButtonFader);

        nextButton = (Button) findViewById(R.id.btn_next);
        backButton = (Button) findViewById(R.id.btn_back);
        backWizardButton = (TextView) findViewById(R.id.back_wizard_btn);

        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);

        wizardFrame = (FrameLayout) findViewById(R.id.wizrd_frame);

        topFrame = (RelativeLayout) findViewById(R.id.wizrd_top_frame);

        skipButton = (TextView) findViewById(R.id.skip_wizard_btn);

        skipButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backWizardButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        remoteButton.setOnClickListener(this);

        // The toolbar icons start from the saved preferences; the alarm defaults to on and the
        // others to off.
        emailButton.setSelected(PrefsHelper.getBoolean2(R.string.preference_email_alert, false));
        smsButton.setSelected(PrefsHelper.getBoolean2(R.string.preference_sms_alert, false));
        soundButton.setSelected(PrefsHelper.getBoolean2(R.string.preference_alarm_enable, true));
        remoteButton.setSelected(PrefsHelper.getBoolean2(R.string.preference_remote_enable, false));

        // The plain pair slides toward the right and is used by goBack, while the reverse pair
        // slides left and is used by goNext.
        exitAnimation = AnimationUtils.makeOutAnimation(this, true);
        enterAnimation = AnimationUtils.makeInAnimation(this, true);

        reverseExitAnimation = AnimationUtils.makeOutAnimation(this, false);
        reverseEnterAnimation = AnimationUtils.makeInAnimation(this, false);

        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The new screen is built only after the old one has slid out, and then it slides
                // in; a skippable step also triggers a refresh of the main screen here.
                if (currentStep != null) {
                    if (currentStep.isSkippable()) {
                        NewMainActivity.refreshThrottled();
                    }
                    currentStep.configureScreen();
                    topFrame.startAnimation(enterAnimation);
                }
            }
        });

        reverseExitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentStep != null) {
                    currentStep.configureScreen();
                    topFrame.startAnimation(reverseEnterAnimation);
                }
            }
        });

        //initialize steps objects
        WizardStep lastStep = null;

        // When the intro runs, no HelloStep is created, so the branches below make their own first
        // step the head of the chain.
        if (introMode.equals("no_intro")) {
            currentStep = new HelloStep(this);
            lastStep = currentStep;
        }

        boolean canHandleMultilineEditTexts = AndroidUtils.isEnglishLocale() &&
                        AndroidUtils.isSdkAtLeast(14);
        // The combined alerts screen is only possible on API 14 or later with an English locale;
        // otherwise the separate steps are always used.
        String alertsVersionMode = canHandleMultilineEditTexts ? AbTestHelper.getVariant("show_alerts_on_wizard", alertModes) : "show_seperate";
        boolean isTogetherAlertsVersion = alertsVersionMode.equals("show_together");

        // lastStep serves as the tail while the chain is built, and currentStep stays at the
        // head. In the combined mode the chain ends after AlertsWizardStep, with no DoneStep.
        if (isTogetherAlertsVersion) {
            //now show the everything screen
            if (lastStep == null) {
                currentStep = new AlertsWizardStep(this);
                lastStep = currentStep;
            } else {
                // With HelloStep present the chain becomes Hello then Alerts, and nothing is
                // appended after it.
                lastStep.setNextStep(new AlertsWizardStep(this));
            }
        } else {
            //now set the rest of the wizard...
            if (lastStep == null) {
                currentStep = new SoundAlarmStep(this);
                lastStep = currentStep;
            } else {
                lastStep.setNextStep(new SoundAlarmStep(this));
                lastStep = lastStep.nextStep;
            }

            // YesNoQuestionStep.setNextStep records the following step as yesStep when it is an
            // address or remote setup step, so that a No can skip over it.
            lastStep.setNextStep(new YesNoQuestionStep(this, R.string.email_wizard_question, R.string.preference_email_alert, emailButton, emailFader));
            lastStep = lastStep.nextStep;

            lastStep.setNextStep(new EmailSetupStep(this));
            lastStep = lastStep.nextStep;

            //* ---------- Whether to show the code setup stage ----------

            boolean showDisarmCodeStep = AbTestHelper.getVariant("show_disarmcode_on_wizard", disarmCodeModes).equals("show");
            if (showDisarmCodeStep) {
                lastStep.setNextStep(new CodeSetupStep(this));
                lastStep = lastStep.nextStep;
            }

            //* ---------- Whether to show the remote setup stage ----------

            lastStep.setNextStep(new YesNoQuestionStep(this, R.string.remote_wizard_question, R.string.preference_remote_enable, remoteButton, remoteFader) {

                @Override
                public void onYes() {
                    // If permissions are still missing, the method returns and the callback runs
                    // onYes again once they are granted.
                    if (!PermissionHelper.checkPermissionsWithCallback(activity, RemoteControl.getAllPermissions(activity), new Runnable() {
                        @Override
                        public void run() {
                            onYes();
                        }
                    }, null)) {
                        return;
                    }

                    // When the user is logged in, remote control is enabled here and the remote
                    // setup screen is skipped; otherwise the base onYes shows that screen.
                    if (LoginClient.isLoggedIn()) {
                        if (toggleButton != null) {
                            toggleButton.setSelected(true);
                        }

                        PrefsHelper.setBoolean(preferenceKey, true);

                        NotifyEyeStateService.sendRemoteEnabled(activity, true);
                        StillAliveReceiver.scheduleLiveRepeating(activity);

                        // The link points past yesStep only for this goNext call. For example, in
                        // question then RemoteSetup then Done, goNext lands on Done, and the link
                        // is then set back to RemoteSetup.
                        this.setNextStep(yesStep.nextStep);
                        activity.goNext();
                        this.setNextStep(yesStep);
                    } else {
                        super.onYes();
                    }
                }

                @Override
                public void onNo() {
                    // Read before super.onNo writes false and moves on, so the service is told
                    // that remote control is off only when it was on before.
                    boolean wasEnabled = RemoteControl.isEnabled();
                    super.onNo();
                    if (wasEnabled) {
                        // If permissions are missing, the notice is left to the callback;
                        // otherwise it is sent directly below.
                        if (!PermissionHelper.checkPermissionsWithCallback(activity, com.brirebex.salienteyecommon.PermissionHelper.getRequiredPermissions(activity), new Runnable() {
                            @Override
                            public void run() {
                                NotifyEyeStateService.sendRemoteEnabled(activity, false);
                            }
                        }, null)) {
                            return;
                        }


                        NotifyEyeStateService.sendRemoteEnabled(activity, false);
                    }
                }

                @Override
                public void configureScreen() {
                    //* Call the super
                    super.configureScreen();

                    //* Check should change the question text
                    if (LoginClient.isLoggedIn()) {
                        String requiredFormat = activity.getText(R.string.remote_setup_wizard_note).toString();
                        String actualNote = String.format(requiredFormat, activity.getText(R.string.remote_control_app_name));
                        // For users who are logged in, the question gains a note with the remote
                        // control app's name formatted into it.
                        questionView.setText(activity.getText(questionId) + "\n" + actualNote);
                    }
                }
            });
            lastStep = lastStep.nextStep;

            lastStep.setNextStep(new RemoteSetupStep(this, remoteButton, remoteFader));
            lastStep = lastStep.nextStep;

            //* Add the finishing step
            lastStep.setNextStep(new DoneStep(this));
        }

        // The first step is built directly, without any slide animation.
        if (currentStep.isSkippable()) {
            NewMainActivity.refreshThrottled();
        }
        currentStep.configureScreen();
        // RESULT_OK stands unless goBack sets RESULT_CANCELED or a step sets its own code before
        // finishing.
        setResult(RESULT_OK);
    }

    //-------------------------------------------------------------------------------------

    private void goBack() {
        // onLeave is called on the step being left, before currentStep moves. Stepping back from
        // the first step cancels and closes the wizard.
        if (currentStep == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            currentStep.onLeave();
            currentStep = currentStep.previousStep;
            if (currentStep == null) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                // The earlier step's configureScreen runs when this animation ends.
                topFrame.startAnimation(exitAnimation);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The step name is only read when a step is current; otherwise null is logged.
        Analytics.logEvent("UA_WIZARD_NAVIGATION", "screen", currentStep == null ? null : currentStep.getName(), "action", "back");
        goBack();
    }

    //-------------------------------------------------------------------------------------
    @Override
    public void onUserInteraction() {
        // While a skippable step is shown, each user interaction refreshes the main screen.
        if (currentStep != null && currentStep.isSkippable()) {
            NewMainActivity.refreshThrottled();
        }
    }

    //-----
    @Override
    public void onClick(View clickedView) {

        if (currentStep != null) {
            // A step that returns true has fully handled the click, as AlertsWizardStep does for
            // Start, and the default handling below is skipped.
            boolean handled = currentStep.handleClick(clickedView);
            if (handled) {
                return;
            }
        }

        switch (clickedView.getId()) {
            case R.id.skip_wizard_btn:
                Analytics.logEvent("UA_WIZARD_NAVIGATION", "screen", currentStep == null ? null : currentStep.getName(), "action", "skip");
                finish();
                break;
            case R.id.btn_back:
            case R.id.back_wizard_btn:
                Analytics.logEvent("UA_WIZARD_NAVIGATION", "screen", currentStep == null ? null : currentStep.getName(), "action", "back");
                goBack();
                break;
            case R.id.btn_next:
                Analytics.logEvent("UA_WIZARD_NAVIGATION", "screen", currentStep == null ? null : currentStep.getName(), "action", "next");
                goNext();
                break;
            default:
                // Unhandled clicks are logged by resource name, falling back to the numeric id.
                String resourceString = getResources().getResourceName(clickedView.getId());
                if (resourceString == null) {
                    resourceString = clickedView.getId() + "";
                }
                Analytics.logEvent("UA_WIZARD_UNHANDLED_CLICK", "v", resourceString, "screen", currentStep == null ? null : currentStep.getName());
        }
    }

    /**
     * Public so that steps can advance the wizard themselves, as YesNoQuestionStep does. onLeave
     * runs on the old step before currentStep moves, and the next screen is built when
     * reverseExitAnimation ends.
     */
    public final void goNext() {
        if (currentStep != null) {
            currentStep.onLeave();
            currentStep = currentStep.nextStep;
        }
        if (currentStep == null) {
            // Moving past the last step counts as finishing the wizard.
            Analytics.logEvent("UA_WIZARD_DONE", "with", "next(done)");
            finish();
        } else {
            topFrame.startAnimation(reverseExitAnimation);
        }
    }

    /**
     * Hides the yes/no grid and shows back/next, for steps that use plain navigation.
     */
    public final void showNavButtons() {
        findViewById(R.id.yes_no_buttons_grid).setVisibility(View.GONE);
        findViewById(R.id.back_next_buttons_grid).setVisibility(View.VISIBLE);
    }
}
