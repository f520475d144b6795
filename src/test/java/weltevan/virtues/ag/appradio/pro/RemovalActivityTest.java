/*
 * Tests the removal screen: its button asks for confirmation in an AlertDialog and, on
 * confirmation only, opens the store page with an ACTION_VIEW intent. It also checks that a change
 * to landscape sets the layout again, so the button view afterwards is a new instance.
 */
package weltevan.virtues.ag.appradio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RemovalActivityTest {

    @Test
    public void buttonAsksThenOpensTheStore() {
        RemovalActivity activity = Robolectric.buildActivity(RemovalActivity.class).setup().get();
        activity.findViewById(R.id.bt_removal).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.string_removal3), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.alert_download), shadowOf(dialog).getMessage().toString());
        // Cancelling must close the dialog and start nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.bt_removal).performClick();
        // Each click shows a new dialog, so the latest one is fetched again before confirming.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address is compared as the full data string of the intent.
        assertEquals("https://play.google.com/store/apps/details?id=appradio.pro", store.getDataString());
    }

    @Test
    public void turningTheDeviceSetsTheLayoutAgain() {
        ActivityController<RemovalActivity> controller = Robolectric.buildActivity(RemovalActivity.class).setup();
        View before = controller.get().findViewById(R.id.bt_removal);
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange applies the new configuration through the controller, which either
        // recreates the activity or lets it handle the change.
        controller.configurationChange(landscape);
        // A different button instance shows the layout was inflated again after the rotation.
        assertNotSame(before, controller.get().findViewById(R.id.bt_removal));
    }
}
