package com.eldeto.ccr;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eldeto.ccr.android.admob.GoogleAdMobLoadingActivity;
import com.eldeto.ccr.common.GLES2Renderer;
import com.eldeto.ccr.common.GLES2SurfaceView;
import com.eldeto.ccr.common.LoadingActivity;
import com.eldeto.ccr.common.MainActivity;
import com.eldeto.ccr.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts one edition of the app as the Android host would, with Robolectric as the host:
 * mvn -q test -Dtest=RunApp#paid or mvn -q test -Dtest=RunApp#free. What the engine receives is
 * printed by its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
	@Test
	public void paid() throws Exception
	{
		run(LoadingActivity.class);
	}

	@Test
	public void free() throws Exception
	{
		run(GoogleAdMobLoadingActivity.class);
	}

	/**
	 * Runs the main looper, as the host would, until activity has started another one, and returns
	 * the intent it started.
	 */
	public static Intent waitForStartedActivity(Activity activity) throws InterruptedException
	{
		Intent started = null;
		for (int i = 0; i < 1000 && started == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			started = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull("no activity started", started);
		return started;
	}

	private void run(Class<? extends LoadingActivity> loadingActivityClass) throws Exception
	{
		Activity loading = Robolectric.buildActivity(loadingActivityClass).setup().get();
		Intent started = waitForStartedActivity(loading);
		System.out.println("Loading screen: " + ((TextView) loading.findViewById(R.id.TXT_MSG)).getText());
		System.out.println("Started: " + started.getComponent().getClassName());

		Class<? extends MainActivity> mainActivityClass = Class.forName(started.getComponent().getClassName()).asSubclass(MainActivity.class);
		ActivityController<? extends MainActivity> main = Robolectric.buildActivity(mainActivityClass, started).setup();

		// Robolectric gives the GL view no surface, so this plays the GL thread's part.
		GLES2SurfaceView glView = main.get().GetGLES2SurfaceView();
		GLES2Renderer renderer = glView.GetRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, glView.getWidth(), glView.getHeight());
		for (int i = 0; i < 3; i++)
		{
			Thread.sleep(16);
			renderer.onDrawFrame(null);
		}

		main.pause().stop().destroy();
	}
}
