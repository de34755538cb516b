/*
 * Tests help, feedback, rating, sharing, the uninstall survey and small forms, all reached from a
 * signed-out main screen, using the MainScreen helpers and WebServiceStandIn's feedback list.
 * @Before opens the main screen and @After waits for progress dialogs to close. drawer chooses a
 * menu item, started builds the activity the main screen launched, and feedback waits for the
 * service to record a message. Each test follows one path from a tap to the preference, intent or
 * feedback entry it produces.
 */
package com.brirebex.salienteyecommon.ui;

import static com.brirebex.salienteye.TestApp.*;
import static com.brirebex.salienteyecommon.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.ui.DrawerSteps;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.salienteye.ui.SettingsActivity;
import com.brirebex.utils.PermissionsHelper;
import com.brirebex.utils.PrefsHelper;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpAndSocialTest {
    private NewMainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        main = open();
    }

    @After
    public void settleDown() throws InterruptedException {
        settle();
    }

    private void drawer(int itemId) {
        // The menu is opened first so DrawerSteps chooses from the open drawer.
        main.onMenu(null);
        DrawerSteps.choose(main, itemId);
    }

    /**
     * Fills activity fields; MainScreen's type does the same for dialogs, and the first
     * parameter's type picks between them.
     */
    private static void type(Activity a, int viewId, String text) {
        ((EditText) a.findViewById(viewId)).setText(text);
    }

    /** The newest feedback the stand-in got whose body starts so. */
    private static Map<?, ?> feedback(String body) throws InterruptedException {
        List<Map<?, ?>> all = state("feedback");
        // Waits until a match exists, then reduce keeps the last match, which is the newest entry
        // in the list.
        until(() -> all.stream().anyMatch(f -> String.valueOf(f.get("body")).startsWith(body)));
        return all.stream().filter(f -> String.valueOf(f.get("body")).startsWith(body)).reduce((a, b) -> b).get();
    }

    /** Taps the mail app in the share screen the main screen opened; returns what the app was sent. */
    private Intent shareByMail() throws InterruptedException {
        // The share screen gets window focus, as the system gives it once shown, before its list
        // is clicked.
        ShareActivity share = started(main, ShareActivity.class).windowFocusChanged(true).get();
        ((ListView) share.findViewById(R.id.sharelist)).performItemClick(null, 0, 0);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.google.android.gm", sent.getComponent().getPackageName());
        return sent;
    }

    /** FAQ, terms and the contact form open from the drawer; the form's feedback reaches the stand-in. */
    @Test
    public void drawerOpensHelpAndFeedbackReachesTheStandIn() throws Exception {
        drawer(R.string.menuitem_faq);
        ExpandableListView faq = started(main, FaqActivity.class).get().findViewById(R.id.faq_list);
        // The FAQ shows one group per title in faq_titles.
        assertEquals(main.getResources().getStringArray(R.array.faq_titles).length, faq.getExpandableListAdapter().getGroupCount());
        drawer(R.string.menuitem_terms_of_service);
        // More than 100 characters shows the terms text was loaded, not left empty.
        assertTrue(((TextView) started(main, TosActivity.class).get().findViewById(R.id.tostext)).getText().length() > 100);

        drawer(R.string.menuitem_contact_us);
        FeedbackActivity form = started(main, FeedbackActivity.class).get();
        tap(form.findViewById(R.id.subject_button));
        ((ListView) form.findViewById(R.id.subject_list)).performItemClick(null, 1, 1);
        type(form, R.id.feedbackBody, "The siren is too quiet");
        type(form, R.id.feedbackEmail, "erin@mail.example");
        form.onSend(null);
        Map<?, ?> sent = feedback("The siren is too quiet");
        assertEquals(main.getResources().getStringArray(R.array.feedback_subjects)[1], sent.get("subject"));
        assertEquals("erin@mail.example", sent.get("email"));
        // OK on the confirmation closes the form with RESULT_OK.
        click(R.id.alert_pos);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    /** Closing the form while it sends takes its progress window along, and the answer shows no dialog on the closed form. */
    @Test
    public void closingTheFormWhileItSendsLeavesNoWindowBehind() throws Exception {
        drawer(R.string.menuitem_contact_us);
        ActivityController<FeedbackActivity> form = started(main, FeedbackActivity.class);
        type(form.get(), R.id.feedbackBody, "Sent while turning the phone");
        form.get().onSend(null);
        // The progress dialog shown by onSend is the newest dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Destroying the form mid-send must dismiss its progress dialog.
        form.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // When the send thread clears its field the answer has arrived. idle runs any posted UI
        // work, and the newest dialog must still be the progress one, so nothing was shown on the
        // closed form.
        until(() -> ReflectionHelpers.getField(form.get(), "sendThread") == null);
        idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    /** The advocate menu rates, opens the feedback form and shares; a share sends the text its caller passes. */
    @Test
    public void advocateMenuAndShareSendWhatTheirCallersPass() throws Exception {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "Compose";
        mail.nonLocalizedLabel = "Mail";
        // Registers one app for text/plain ACTION_SEND, so the share list has the mail entry.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        main.onAdvocate(null);
        ListView advocate = main.findViewById(R.id.advocate_list);
        // In the advocate list, position 1 opens the store listing, 3 opens the feedback form and
        // 2 shares.
        advocate.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.brirebex.salienteye", shadowOf(main).getNextStartedActivity().getDataString());
        advocate.performItemClick(null, 3, 3);
        started(main, FeedbackActivity.class);
        advocate.performItemClick(null, 2, 2);
        Intent sent = shareByMail();
        assertEquals(main.getString(R.string.se_app_share_url), sent.getStringExtra(Intent.EXTRA_TEXT));
        // A share is recorded in the already_shared preference.
        assertTrue(PrefsHelper.getBoolean2(R.string.already_shared, false));

        drawer(R.string.remote_control);
        click(R.id.share_remote_btn);
        sent = shareByMail();
        // The subject is the install instruction, a newline, then app.example.
        assertEquals(main.getString(R.string.to_control_the_eye_install_remote_on_other_device) + "\napp.example", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.remote_app_share_url), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** After some eye runs the rate dialog asks; fewer than five stars send the text as feedback. */
    @Test
    public void rateDialogSendsStarsAndText() throws Exception {
        // Feeds up to ten OK results for this request code until the rate dialog is the newest.
        // Tip dialogs holding news_checkbox are ticked and dismissed so they do not cover it.
        for (int run = 0; run < 10 && !(ShadowDialog.getLatestDialog() instanceof RateDialog); run++) {
            main.onActivityResult(51651, Activity.RESULT_OK, null);
            Dialog tip = ShadowDialog.getLatestDialog();
            if (tip != null && tip.isShowing() && tip.findViewById(R.id.news_checkbox) != null) {
                tap(tip.findViewById(R.id.news_checkbox));
                tap(tip.findViewById(R.id.alert_neg));
            }
        }
        Dialog rate = dialog(R.id.ratingBar);
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3);
        // With three stars, the first tap does not send, and the text is typed before the second
        // tap; feedback goes out with the text only after the second tap.
        tap(rate.findViewById(R.id.rateBtn));
        ((EditText) rate.findViewById(R.id.rateFeedback)).setText("Please add a video mode");
        tap(rate.findViewById(R.id.rateBtn));
        // The subject is the rating as a float followed by " stars", so 3 gives "3.0 stars".
        assertEquals("3.0 stars", feedback("Please add a video mode").get("subject"));
        until(() -> !rate.isShowing());
    }

    /** The system's uninstall request opens the survey: the reason is sent, then the system uninstall opens. */
    @Test
    public void uninstallSurveySendsTheReasonThenUninstalls() throws Exception {
        // A delete request for another package is forwarded as UNINSTALL_PACKAGE for the same
        // package, and the survey closes without asking.
        Activity other = Robolectric.buildActivity(HaserActivity.class, new Intent(Intent.ACTION_DELETE, Uri.parse("package:org.other"))).setup().get();
        Intent forwarded = shadowOf(other).getNextStartedActivity();
        assertEquals("android.intent.action.UNINSTALL_PACKAGE package:org.other", forwarded.getAction() + " " + forwarded.getDataString());
        assertTrue(other.isFinishing());

        Intent delete = new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.brirebex.salienteye"));
        // The manifest routes a delete of this app to the survey.
        assertEquals(HaserActivity.class.getName(), main.getPackageManager().resolveActivity(delete, 0).activityInfo.name);
        HaserActivity survey = Robolectric.buildActivity(HaserActivity.class, delete).setup().get();
        tap(survey.findViewById(R.id.radioButtonSpace));
        type(survey, R.id.feedbackBody, "my phone is full");
        survey.onSend(null);
        // The body is the chosen reason's text, a newline, then what was typed.
        assertEquals("takes too much space\nmy phone is full", feedback("takes too much space").get("body"));
        // The system uninstall opens only after the send, so the test waits for it.
        until(() -> shadowOf(survey).peekNextStartedActivity() != null);
        assertEquals("package:com.brirebex.salienteye", shadowOf(survey).getNextStartedActivity().getDataString());
    }

    /** The details form saves; the web view returns the page it ended on; settings open the battery steps. */
    @Test
    public void detailsFormWebViewAndBatteryDialogDoTheirPart() throws Exception {
        DetailsFormActivity details = Robolectric.buildActivity(DetailsFormActivity.class).setup().get();
        type(details, R.id.fullName, "Erin Doe");
        type(details, R.id.email, "erin@mail.example");
        type(details, R.id.phoneNumber, "+15550100");
        type(details, R.id.street, "12 Main Street");
        // Saving finishes the form and stores each field in its preference, the street among them.
        details.onSave(null);
        assertTrue(details.isFinishing());
        assertEquals("12 Main Street", PrefsHelper.getString2(R.string.preference_details_address_street, null));

        // The page finishes once a loaded URL contains end_url_contains, and it returns that URL.
        Intent page = new Intent().putExtra("start_url", "https://app.example/form").putExtra("end_url_contains", "/done");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.webview);
        assertEquals("https://app.example/form", shadowOf(view).getLastLoadedUrl());
        // Calls the view's client as the WebView would when navigating.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://app.example/done?ok=1");
        assertTrue(web.isFinishing());
        assertEquals("https://app.example/done?ok=1", shadowOf(web).getResultIntent().getStringExtra("finishedOnURL"));

        drawer(R.string.menuitem_settings);
        SettingsActivity settings = started(main, SettingsActivity.class).get();
        // Clicking the battery preference opens a dialog whose OK leads to the auto-start
        // instructions.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(main.getString(R.string.preference_disable_batterty_optimizations)));
        click(R.id.alert_pos);
        expectMessage(PermissionsHelper.getAutoStartInstructions(main));
    }
}
