/*
 * Covers the store list and the pro licence. The store test compares StoreActivity's list with the
 * "storeItems" state the test app serves. The billing test starts with the pro component disabled
 * and answers the billing bind with a service that owns nothing. It waits for the component to be
 * enabled again, then checks that the upgrade ends without a purchase. The upsell test checks that
 * an unpaid add is stopped and that LicenseVerifier reports the licence server's refusal.
 */
package com.brirebex.salienteye.pro;

import static com.brirebex.salienteye.TestApp.*;
import static com.brirebex.salienteye.ui.DrawerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.brirebex.payments.iap.PurchaseData;
import com.brirebex.payments.iap.PurchaseVerifier;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.salienteyecommon.ui.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoreAndProTest {
    final Application app = app();

    @Test
    public void storeShowsTheItemsTheServiceServes() throws Exception {
        NewMainActivity main = mainScreen(EYE_PERMISSIONS);
        click(main, main.getString(R.string.store));
        Intent i = shadowOf(main).getNextStartedActivity();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, i).setup().get();
        RecyclerView rv = store.findViewById(R.id.recycler_view);
        List<?> items = state("storeItems");
        // The adapter fills asynchronously, so the test waits for at least one item before
        // comparing counts.
        until(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(items.size(), rv.getAdapter().getItemCount());
        TextView title = rv.getChildAt(0).findViewById(R.id.item_title);
        // Served items are maps, and the first row's title view must show the first item's "title"
        // value.
        assertEquals(((Map<?, ?>) items.get(0)).get("title"), title.getText().toString());
    }

    @Test
    public void billingOwnsNothingSoProIsWithdrawnAndTheUpgradeFails() throws Exception {
        ComponentName pro = new ComponentName(app, "com.brirebex.salienteye.pro");
        PackageManager pm = app.getPackageManager();
        // Starting disabled makes the later switch to ENABLED observable as the app withdrawing
        // pro.
        pm.setComponentEnabledSetting(pro, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Any bind to the Play billing intent is answered by IInAppBillingService.StandIn under
        // the given component name, so the app's purchase query runs in process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new IInAppBillingService.StandIn());
        NewMainActivity main = mainScreen(EYE_PERMISSIONS);
        until(() -> pm.getComponentEnabledSetting(pro) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertFalse(ProPurchaseHelper.isProPurchased(app));
        choose(main, R.string.menuitem_upgradetopro);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_pos).performClick();
        // The dialog shown after confirming must be showing now and then close on its own. No
        // toast may appear, and pro must stay off.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        until(() -> !spinner.isShowing());
        assertFalse(spinner.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ProPurchaseHelper.isProPurchased(app));
    }

    @Test
    public void unpaidAddShowsTheUpsellAndTheLicenceServerRefuses() throws Exception {
        NewMainActivity main = mainScreen(EYE_PERMISSIONS);
        main.findViewById(R.id.schedButton).performClick();
        SESchedulerActivity list =
                Robolectric.buildActivity(SESchedulerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(list, app.getString(R.string.add_schedule));
        // No activity may start, because the add tap stops at a dialog whose title is the
        // paid_feature text.
        assertNull(shadowOf(list).getNextStartedActivity());
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell.isShowing());
        assertEquals(app.getString(R.string.paid_feature), ((TextView) upsell.findViewById(R.id.titleText)).getText().toString());
        // a purchase as the store reports one goes to the licence server, which refuses it
        PurchaseData bought = new PurchaseData("inapp", "{\"productId\":\"pro\",\"purchaseToken\":\"t1\",\"developerPayload\":\"SalientEye-1\"}", "c2lnbg==");
        // A purchase shaped as the store reports one must verify as Failed_bad_data. The last
        // "proChecks" entry records what the licence server was asked (t of "pro") and the answer
        // it gave.
        assertEquals(PurchaseVerifier.VerifyPurchaseResult.Failed_bad_data, new LicenseVerifier().verify(bought, list));
        List<?> checks = state("proChecks");
        Map<?, ?> check = (Map<?, ?>) checks.get(checks.size() - 1);
        assertEquals("pro", check.get("t"));
        assertEquals("P-BS", check.get("answer"));
        assertFalse(ProPurchaseHelper.isProPurchased(app));
    }
}
