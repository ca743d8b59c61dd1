/*
 * Checks that OpenActivity, once created, starts the live wallpaper chooser for a result and
 * closes only when the answer to that request arrives.
 */
package telnelor.livewallpaper.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {

	@Test
	public void startsTheChooserAndFinishesOnlyOnItsResult() {
		OpenActivity activity = Robolectric.setupActivity(OpenActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", chooser.intent.getAction());
		assertEquals(1, chooser.requestCode);

		// A result under request code 2, even RESULT_OK, leaves the activity open.
		shadow.callOnActivityResult(2, Activity.RESULT_OK, null);
		assertFalse(activity.isFinishing());
		// receiveResult answers the chooser's own request, code 1, and even a cancel closes the
		// activity.
		shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
