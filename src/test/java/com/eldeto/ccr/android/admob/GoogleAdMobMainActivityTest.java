/*
 * Checks the free edition's start. Its loading screen starts GoogleAdMobMainActivity, whose banner
 * ad is loaded, sized and recoloured through CCRBinding, then paused and destroyed as the
 * activity's lifecycle ends.
 */
package com.eldeto.ccr.android.admob;

import static com.eldeto.ccr.RunApp.waitForStartedActivity;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.eldeto.ccr.common.CCRBinding;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdMobMainActivityTest
{
	@Test
	public void freeEditionStartShowsABannerAdThatFollowsTheActivity() throws Exception
	{
		// waitForStartedActivity yields the intent the loading screen started, and the main
		// activity is then built from that very intent.
		Intent started = waitForStartedActivity(Robolectric.buildActivity(GoogleAdMobLoadingActivity.class).setup().get());
		assertEquals(GoogleAdMobMainActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<GoogleAdMobMainActivity> controller = Robolectric.buildActivity(GoogleAdMobMainActivity.class, started).setup();
		AdView adView = controller.get().findViewById(R.id.ad_view);
		// Setup runs the activity through resume, so the view has been told to load and then to
		// resume, in that order.
		assertEquals(asList("loadAd", "resume"), adView.calls);
		assertTrue(CCRBinding.is_app_free_version());
		assertTrue(adView.getHeight() > 0);
		assertEquals(adView.getHeight(), controller.get().GetAdBannerHeight());

		// Channels are floats from 0 to 1. Here 0.5 times 255 is 127.5, which ends up as 127, so
		// the expected colour is 255, 255, 127, 0 in argb order.
		CCRBinding.set_ad_banner_background_color(1.0f, 0.5f, 0.0f, 1.0f);
		assertEquals(Color.argb(255, 255, 127, 0), ((ColorDrawable) adView.getBackground()).getColor());

		controller.pause().stop().destroy();
		// Stopping adds no call; pause and destroy are appended after the first two.
		assertEquals(asList("loadAd", "resume", "pause", "destroy"), adView.calls);
	}
}
