/*
 * Builds the navigation drawer's item list and turns each tap into an action. Most taps log an
 * analytics event and then open a screen, call the upgrade callback, or show a remote-control
 * dialog. The list is built by the static buildMenuItems before the base helper is constructed,
 * and onItemClick tells items apart by their label string resource id. The remote dialog's buttons
 * and its cancel action are handled by three small listener classes that each hold this menu and
 * the dialog.
 */
package com.brirebex.salienteye.ui;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.pro.SESchedulerActivity;
import com.brirebex.salienteye.ui.wizard.WizardActivity;
import com.brirebex.salienteyecommon.ActivityCallbacks;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.salienteyecommon.ui.AdvocateMenuListener;
import com.brirebex.salienteyecommon.ui.FaqActivity;
import com.brirebex.salienteyecommon.ui.FeedbackActivity;
import com.brirebex.salienteyecommon.ui.TosActivity;
import com.brirebex.salienteyecommon.ui.green.MessageDialog;
import com.brirebex.ui.MenuAdapter.MenuItem;
import com.brirebex.ui.NavigationDrawerHelper;
import com.brirebex.utils.ActivityHost;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrawerMenu extends NavigationDrawerHelper {

    private static final String TAG = "j";
    /**
     * Callback for the upgrade item. It is stored only on SDK 9 and above, the same condition
     * under which buildMenuItems adds that item and onItemClick calls it, so on older systems it
     * is never touched.
     */
    ActivityCallbacks upgrader;

    public DrawerMenu(BaseActivity activity,DrawerLayout drawerLayout) {
        // The item list is built by a static method because it must be passed to the superclass
        // constructor, before any instance field exists.
        super(activity,buildMenuItems(),drawerLayout);
    }

    public DrawerMenu(BaseActivity activity, DrawerLayout drawerLayout,ActivityCallbacks upgrader) {
        this(activity,drawerLayout);
        if(AndroidUtils.isSdkAtLeast(9)) {
            this.upgrader = upgrader;
        }
    }

    /**
     * On systems below SDK 9 the upgrade entry is left out and every later item shifts up one
     * position. Their actions stay correct because onItemClick matches by id, not by position.
     */
    private static List<MenuItem> buildMenuItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        items.add(new MenuItem(R.string.menuitem_settings, R.drawable.settings_idle));
        items.add(new MenuItem(R.string.menuitem_local_event_images, R.drawable.icon_events));
        items.add(new MenuItem(R.string.remote_control, R.drawable.ic_remote));
        if(AndroidUtils.isSdkAtLeast(9)) {
            items.add(new MenuItem(R.string.menuitem_upgradetopro, R.drawable.purchase_idle));
        }
        items.add(new MenuItem(R.string.menuitem_faq, R.drawable.faq_idle));
        items.add(new MenuItem(R.string.menuitem_terms_of_service, R.drawable.terms_idle));
        items.add(new MenuItem(R.string.menuitem_visit_us_on_facebook, R.drawable.facebook_idle));
        if ("SalientEye".equals("golden")) {
            items.add(new MenuItem(R.string.menuitem_user_form, R.drawable.user_icon));
        }
        items.add(new MenuItem(R.string.menuitem_contact_us, R.drawable.contact_idle));
        items.add(new MenuItem(R.string.menuitem_setup_wizard, R.drawable.settings_idle));
        return items;
    }

    public final void openScheduler() {
        Intent intent = new Intent(activity,SESchedulerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The row id is narrowed to int and compared with the label string ids used in
        // buildMenuItems. This relies on the adapter reporting each item's label resource id as
        // its row id; an id matching no case does nothing.
        int action = (int) id;
        switch (action) {
            case R.string.menuitem_settings:
                Analytics.logEvent("_UA_Settings_Btn_Click", new String[0]);
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case R.string.menuitem_contact_us:
                Analytics.logEvent("_UA_Feedback_Btn_Click", new String[]{"btn location","main menu"});
                FeedbackActivity.open(activity,true);
                break;
            case R.string.menuitem_faq:
                Analytics.logEvent("_UA_FAQ_Btn_Click", new String[0]);
                activity.startActivity(new Intent(activity, FaqActivity.class));
                break;
            case R.string.menuitem_events:
                Analytics.logEvent("_UA_Open_Events_Btn_Click", new String[0]);
                break;
            case R.string.menuitem_terms_of_service:
                Analytics.logEvent("_UA_TOS_Btn_Click", new String[0]);
                activity.startActivity(new Intent(activity,TosActivity.class));
                break;
            case R.string.menuitem_upgradetopro:
                Analytics.logEvent("_UA_Upgrade_To_Pro", new String[]{"from","menu",});
                // This is the same SDK check that guards storing upgrader in the constructor and
                // adding the item, so on older systems this branch never reads the field.
                if(AndroidUtils.isSdkAtLeast(9)) {
                    upgrader.onNotify(activity, false, "side menu");
                }
                break;
            case R.string.menuitem_visit_us_on_facebook:
                Analytics.logEvent("_UA_FB_Btn_Click", new String[]{"btn location","main menu"});
                AdvocateMenuListener.openFacebook(activity);
                break;
            case R.string.menuitem_local_event_images:
                Analytics.logEvent("_UA_Local_Events_Btn_Click", new String[0]);
                // A host activity gets a callback that opens the events screen once permissions
                // are granted. If they are still pending, the method returns here and the callback
                // opens the screen later. When checkPermissions reports ready, or the activity is
                // not a host (which is logged as an error event with its class name), execution
                // falls through to the start below.
                if(activity instanceof ActivityHost) {
                    Map<String, String> permissions = PermissionHelper.getRequiredPermissions(activity);
                    // opens the events once the permissions are granted
                    boolean ready = com.brirebex.ui.PermissionHelper.checkPermissions((ActivityHost) activity,permissions,new Runnable() {
                        @Override
                        public void run() {
                            activity.startActivity(new Intent(activity, LocalEventsActivity.class));
                        }
                    });
                    if(!ready) {
                        return;
                    }
                } else {
                    Analytics.logEvent("er_menuEventnotDecActivity",activity.getClass().getSimpleName(),TAG);
                }
                activity.startActivity(new Intent(activity, LocalEventsActivity.class));
                break;
            case R.string.remote_control:
                // Touching outside the dialog does not close it, so the user leaves through one of
                // the two buttons or by cancelling, which RemoteDialogCancelListener logs as a
                // close.
                final MessageDialog dialog = new MessageDialog(activity, true,activity.getString(R.string.remote_control),R.drawable.ic_remote);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.remotes_options_dlg);
                dialog.setOnCancelListener(new RemoteDialogCancelListener(this,dialog));
                Button btnGetRemote = (Button) dialog.findViewById(R.id.install_remote);
                Button btnShare = (Button) dialog.findViewById(R.id.share_remote_btn);
                btnGetRemote.setOnClickListener(new InstallRemoteClickListener(this, dialog));
                btnShare.setOnClickListener(new ShareRemoteClickListener(this,dialog));
                dialog.show();
                break;
            case R.string.scheduler:
                Analytics.logEvent("_UA_Open_Scheduler_Btn_Click", new String[0]);
                openScheduler();
                break;
            case R.string.menuitem_setup_wizard:
                Analytics.logEvent("_UA_Wizard_Btn_Click", new String[0]);
                // Started for a result with a fixed request code, so the wizard's result comes
                // back to the hosting activity's onActivityResult under that code.
                activity.startActivityForResult(new Intent(activity, WizardActivity.class), 3443);
                break;
        }
    }
}
