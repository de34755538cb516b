/*
 * Starts the app as a fresh install with three A/B variants fixed and renders the main screen's
 * window into a PNG. It prints the application class, the activity started, any onboarding
 * activity it launched and the visible texts. It runs under JUnit with native graphics on a
 * 360x640 dp xhdpi screen. main lets it run outside a build tool, exiting with 0 on success and 1
 * on failure.
 */
package com.brirebex.salienteye;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.utils.AbTestHelper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/**
 * The start (README): a fresh install in the A/B arms without wizard or intro and with the
 * blinking prompt, whose first screen is the main screen; writes it to target/main-screen.png and
 * prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void mainScreen() throws Exception {
        standin.WebServiceStandIn.start();
        // The variants are fixed before the activity is built, so its first screen already uses
        // them.
        AbTestHelper.setVariant("show_wizard", "no_wizard");
        AbTestHelper.setVariant("show_intro", "no_intro");
        AbTestHelper.setVariant("mainbuttonText", "blinking_press_to_arm");
        ShadowView.setUseRealViewAnimations(true); // the blinking prompt stays, as on a device
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().windowFocusChanged(true).get();
        // Runs what the activity posted while starting and gaining focus, so the view tree is laid
        // out before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // Sized from the laid-out decor view; 360x640 dp at xhdpi gives 720x1280 pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // A relative path, resolved against the working directory; FileOutputStream fails if the
        // target folder does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(a.getApplication().getClass().getSimpleName() + " started " + a.getLocalClassName()
                + "; onboarding started: " + shadowOf(a).getNextStartedActivity() + "; wrote target/main-screen.png");
        print(root);
    }

    private static void print(View v) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        // Depth-first, children in index order, so texts print parent before child, in layout
        // order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
