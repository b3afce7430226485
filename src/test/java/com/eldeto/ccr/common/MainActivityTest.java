/*
 * Drives MainActivity and its GLES2 view under Robolectric and checks, through the calls list in
 * ShadowCCRBinding, what reaches the engine: setup, frame timing, touches, keys, text, rotations
 * and results from other activities. It also checks what the engine's CCRBinding calls do in the
 * app: keyboard, clipboard, web views, child GL views, sounds and ending the app. Input calls are
 * not sent at once; they come out during the next drawn frame, before its Update and Draw, so most
 * tests end with drawFrame. Calls made from another thread need the main looper idled before they
 * finish.
 */
package com.eldeto.ccr.common;

import static com.eldeto.ccr.common.LoadingActivityTest.read;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * The main GL view's renderer; the tests call its surface and frame methods by hand.
	 */
	private GLES2Renderer renderer;
	/**
	 * Shadow of the app's sensor manager, holding the accelerometer added in setup and the
	 * listeners the activity registers.
	 */
	private ShadowSensorManager sensors;

	// Robolectric gives the GL view no surface, so the tests play the GL thread's part.
	@Before
	public void startMainActivity()
	{
		// The calls list and isSoftwareKeyboardVisible are static, so they would carry over from
		// the last test unless reset here.
		ShadowCCRBinding.calls.clear();
		MainActivity.isSoftwareKeyboardVisible = false;
		sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
		// The accelerometer is added before the activity is built, so it already exists when the
		// activity starts.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		renderer = activity.glView.GetRenderer();
		// Surface creation and the first size change initialize the engine at 320 by 470, the
		// screen size later tests rely on.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
	}

	// Draws a frame and returns the engine calls it made before its own Update and Draw.
	private List<String> drawFrame()
	{
		return drawFrame(renderer);
	}

	private static List<String> drawFrame(GLES2Renderer glRenderer)
	{
		ShadowCCRBinding.calls.clear();
		glRenderer.onDrawFrame(null);
		List<String> calls = new ArrayList<String>(ShadowCCRBinding.calls);
		// Drops the last two entries, which are the frame's own Update and Draw. A frame with
		// fewer than two calls would make subList throw.
		return calls.subList(0, calls.size() - 2);
	}

	// Makes an engine call from a thread of its own, as the engine's GL thread does.
	private static <T> FutureTask<T> onEngineThread(Callable<T> call)
	{
		// Returns at once, so the caller can pump the main looper or wait on the task as it needs.
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		return task;
	}

	private static <T> T fromEngineThread(Callable<T> call) throws Exception
	{
		FutureTask<T> task = onEngineThread(call);
		// The engine call may wait for work posted to the UI thread, so the main looper is idled
		// until the task completes. get then rethrows any failure wrapped in an
		// ExecutionException.
		while (!task.isDone())
			idleUiThread();
		return task.get();
	}

	private static void idleUiThread() throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		// Short sleep so the loop does not spin while the other thread runs.
		Thread.sleep(1);
	}

	private static void touch(View view, int action, long eventTime, float... xy)
	{
		// Coordinates come in x, y pairs, one pair per pointer, with pointer ids 0, 1 and so on in
		// order. An odd last value is ignored.
		int count = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time, meta and button state, device, edge flags, source and flags are all zero, and
		// both precisions are 1.
		view.dispatchTouchEvent(MotionEvent.obtain(0, eventTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void assertPlaced(View view, int x, int y, int width, int height)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Compared as one array, so a failure shows all four numbers together.
		assertArrayEquals(new int[] {x, y, width, height}, new int[] {params.leftMargin, params.topMargin, params.width, params.height});
	}

	private boolean fullscreen()
	{
		// True when the window has FLAG_FULLSCREEN set, which hides the status bar.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	private ShadowInputMethodManager inputMethodManager()
	{
		return shadowOf(activity.getSystemService(InputMethodManager.class));
	}

	@Test
	public void mainScreenRunsTheEngineThroughItsGLView() throws Exception
	{
		// The data directory call passes the files, external storage and native library paths. The
		// first surface then initializes the engine and reports its size.
		assertEquals(asList("SetDataDirectory(" + activity.getFilesDir().getAbsolutePath() + ", " + Environment.getExternalStorageDirectory().getAbsolutePath() + ", " + activity.getApplicationInfo().nativeLibraryDir + ")",
				"Initialize(320, 470)", "HandleScreenResize(320, 470)"), ShadowCCRBinding.calls);
		assertSame(activity.glView, activity.findViewById(R.id.main_layout).findViewById(R.id.GLES2_OUTPUT));
		// Read by reflection, since GLSurfaceView has no getters for its config chooser or client
		// version.
		assertTrue(ReflectionHelpers.getField(activity.glView, "mEGLConfigChooser") instanceof MultisampleConfigChooser);
		assertEquals(2, (int) ReflectionHelpers.getField(activity.glView, "mEGLContextClientVersion"));

		ShadowCCRBinding.calls.clear();
		renderer.onDrawFrame(null);
		// The first frame's Update gets 0.0; the sleep makes the second frame's step at least 0.05
		// seconds.
		Thread.sleep(60);
		renderer.onDrawFrame(null);
		assertEquals(asList("Update(0.0)", "Draw()"), ShadowCCRBinding.calls.subList(0, 2));
		// Strips everything but digits and points, so a call such as Update(0.06) parses as 0.06.
		assertTrue(Double.parseDouble(ShadowCCRBinding.calls.get(2).replaceAll("[^0-9.]", "")) >= 0.05);

		ShadowCCRBinding.calls.clear();
		controller.pause().stop().destroy();
		// Destroying the activity finalizes the engine, then destroys its GL objects, and leaves
		// no sensor listener registered.
		assertEquals(asList("Finalize()", "DestroyGLObjects()"), ShadowCCRBinding.calls);
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void onlyTheFirstMainSurfaceInitializesTheEngine()
	{
		ShadowCCRBinding.calls.clear();
		// A size change alone only resizes. After a second surface creation, the next size change
		// recreates the GL objects instead of initializing the engine again.
		renderer.onSurfaceChanged(null, 300, 400);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 470, 320);
		assertEquals(asList("HandleScreenResize(300, 400)", "RecreateGLObjects(470, 320)", "HandleScreenResize(470, 320)"), ShadowCCRBinding.calls);
	}

	@Test
	@Config(qualifiers = "land")
	public void smallScreenHidesTheStatusBarInLandscapeOnly()
	{
		// A default small screen starts fullscreen in landscape; changing to portrait clears the
		// flag.
		assertTrue(fullscreen());
		Configuration portrait = new Configuration(activity.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(portrait);
		assertFalse(fullscreen());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void largeScreenKeepsTheStatusBarInLandscape()
	{
		// On a 1280 by 800 dp screen the status bar stays, even in landscape.
		assertFalse(fullscreen());
	}

	@Test
	public void touchesReachTheEngineWithTheirPointerIds()
	{
		// Puts pointer index 1 into the action's index bits, so the pointer-down and pointer-up
		// below refer to the second pointer.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(activity.glView, MotionEvent.ACTION_DOWN, 1000, 10, 20);
		touch(activity.glView, MotionEvent.ACTION_POINTER_DOWN | second, 1100, 10, 20, 30, 40);
		touch(activity.glView, MotionEvent.ACTION_MOVE, 1200, 11, 21, 31, 41);
		touch(activity.glView, MotionEvent.ACTION_POINTER_UP | second, 1300, 11, 21, 31, 41);
		touch(activity.glView, MotionEvent.ACTION_UP, 1400, 11, 21);
		touch(activity.glView, MotionEvent.ACTION_CANCEL, 1500, 0, 0);
		touch(activity.glView, MotionEvent.ACTION_OUTSIDE, 1600, 5, 6);

		// Event times in milliseconds reach the engine in seconds, so 1000 becomes 1.0. A move
		// sends one call per pointer, and a pointer-up ends only pointer 1. A cancel carries no
		// position, and an outside touch is sent as an end for pointer 0.
		assertEquals(asList("HandleTouchBegin(10.0, 20.0, 1.0, 0)", "HandleTouchBegin(30.0, 40.0, 1.1, 1)",
				"HandleTouchMove(11.0, 21.0, 1.2, 0)", "HandleTouchMove(31.0, 41.0, 1.2, 1)",
				"HandleTouchEnd(31.0, 41.0, 1.3, 1)", "HandleTouchEnd(11.0, 21.0, 1.4, 0)",
				"HandleTouchCancel(1.5)", "HandleTouchEnd(5.0, 6.0, 1.6, 0)"), drawFrame());
	}

	@Test
	public void noTouchBeginsWhileUnlicensed()
	{
		// With the flag off, the down event is dropped, but the up still ends the touch.
		activity.licensed = false;
		touch(activity.glView, MotionEvent.ACTION_DOWN, 1000, 10, 20);
		touch(activity.glView, MotionEvent.ACTION_UP, 1100, 10, 20);
		assertEquals(asList("HandleTouchEnd(10.0, 20.0, 1.1, 0)"), drawFrame());
	}

	@Test
	public void hardwareKeysReachTheEngineAsWindowsKeysAndText()
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
		// The engine gets 66 for B, not Android's own key code. A key down also sends the typed
		// character as text, while the up sends only the key.
		assertEquals(asList("HandleKey(66, true, 0, 0.0, false)", "HandleText(b, false, false, 0.0)", "HandleKey(66, false, 0, 0.0, false)"), drawFrame());
	}

	@Test
	public void keyCodesMapToWindowsKeysWithOffsetFallbacks()
	{
		GLES2SurfaceView view = activity.glView;
		// Letters and function keys get fixed codes, such as A as 65 and F12 as 123. A key with no
		// mapping, such as volume up, keeps its Android code.
		assertEquals(65, view.GetGUIKeyFromKeyCode(KeyEvent.KEYCODE_A));
		assertEquals(76, view.GetGUIKeyFromKeyCode(KeyEvent.KEYCODE_L));
		assertEquals(122, view.GetGUIKeyFromKeyCode(KeyEvent.KEYCODE_F11));
		assertEquals(123, view.GetGUIKeyFromKeyCode(KeyEvent.KEYCODE_F12));
		assertEquals(37, view.GetGUIKeyFromKeyCode(KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(KeyEvent.KEYCODE_VOLUME_UP, view.GetGUIKeyFromKeyCode(KeyEvent.KEYCODE_VOLUME_UP));
	}

	@Test
	public void softKeyboardTextReachesTheEngineWithItsFlags() throws Exception
	{
		// The view gets window focus before its input connection is made.
		controller.windowFocusChanged(true);
		InputConnection connection = activity.glView.onCreateInputConnection(new EditorInfo());
		connection.commitText("hi", 1);
		connection.setComposingText("w", 1);
		connection.finishComposingText();
		connection.setComposingText("", 1);
		connection.deleteSurroundingText(1, 0);
		// Lets anything the connection posted to the main looper run before the frame is drawn.
		idleUiThread();

		// Committed text has both flags false, composing text sets the first flag, and finishing a
		// composition sets the second. An empty composition is still sent. Deleting one character
		// before the cursor becomes a key 8 down followed by a backspace character as text.
		assertEquals(asList("HandleText(hi, false, false, 0.0)", "HandleText(w, true, false, 0.0)", "HandleText(w, false, true, 0.0)",
				"HandleText(, false, true, 0.0)", "HandleKey(8, true, 0, 0.0, false)", "HandleText(\b, false, false, 0.0)"), drawFrame());
	}

	@Test
	public void backButtonReachesTheEngine()
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Down and up together give one device-button call, and back does not finish the activity.
		assertEquals(asList("HandleDeviceButton(240, 0.0)"), drawFrame());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void rotationsReachTheEngineOnceEachAsRotationCodes()
	{
		// Angles of 0 and 44 give code 1, 45 and 134 give 2, 135 and 224 give 3, 225 and 314 give
		// 0, and 315 gives 1. A code equal to the last one sent is not sent again, so nine angles
		// yield five calls.
		for (int angle : new int[] {0, 44, 45, 134, 135, 224, 225, 314, 315})
			activity.myOrientationEventListener.onOrientationChanged(angle);
		assertEquals(asList("HandleDeviceRotated(1)", "HandleDeviceRotated(2)", "HandleDeviceRotated(3)", "HandleDeviceRotated(0)", "HandleDeviceRotated(1)"), drawFrame());
	}

	@Test
	public void softwareKeyboardFollowsTheEngineAndTheLayout() throws Exception
	{
		// The keyboard request comes from another thread, as the engine makes it.
		fromEngineThread(() -> { CCRBinding.show_or_hide_software_keyboard(true); return null; });
		assertTrue(inputMethodManager().isSoftInputVisible());

		// The keyboard covers the part of the GL view below the visible frame, which ends at 470.
		// A layout that changes nothing sends nothing.
		View mainLayout = activity.findViewById(R.id.main_layout);
		// A height of 1000 gives a keyboard rectangle of 0, 470, 320, 530, since 1000 minus 470 is
		// 530. Then 900 gives a height of 430, reported as a resize from the old rectangle to the
		// new one.
		for (int height : new int[] {1000, 900, 900})
		{
			activity.glView.layout(0, 0, 320, height);
			mainLayout.getViewTreeObserver().dispatchOnGlobalLayout();
		}
		assertTrue(CCRBinding.is_software_keyboard_visible());
		assertArrayEquals(new int[] {0, 470, 320, 430}, (int[]) CCRBinding.get_software_keyboard_frame_rectangle());

		InputConnection connection = activity.glView.onCreateInputConnection(new EditorInfo());
		connection.setComposingText("abc", 1);
		// After the engine reports a selection change, finishing the composition sends no further
		// text; only the composing call appears below.
		CCRBinding.notify_text_selection_changed(0, 0, false);
		connection.finishComposingText();

		fromEngineThread(() -> { CCRBinding.show_or_hide_software_keyboard(false); return null; });
		assertFalse(inputMethodManager().isSoftInputVisible());
		assertFalse(CCRBinding.is_software_keyboard_visible());
		// Hiding sends a disappear call and clears the visible flag.
		assertEquals(asList("HandleSoftwareKeyboardAppear(0, 470, 320, 530)", "HandleSoftwareKeyboardResize(0, 470, 320, 530, 0, 470, 320, 430)",
				"HandleText(abc, true, false, 0.0)", "HandleSoftwareKeyboardDisappear()"), drawFrame());
	}

	@Test
	public void disabledSoftwareKeyboardDoesNotComeUp() throws Exception
	{
		// While the keyboard is disabled, a show request leaves it hidden; once enabled again, the
		// next request shows it.
		CCRBinding.set_enable_software_keyboard(false);
		fromEngineThread(() -> { CCRBinding.show_or_hide_software_keyboard(true); return null; });
		assertFalse(inputMethodManager().isSoftInputVisible());

		CCRBinding.set_enable_software_keyboard(true);
		fromEngineThread(() -> { CCRBinding.show_or_hide_software_keyboard(true); return null; });
		assertTrue(inputMethodManager().isSoftInputVisible());
	}

	@Test
	public void clipboardCarriesTextBothWays() throws Exception
	{
		// An empty clipboard reads as an empty string. The read runs on another thread, as the
		// engine makes it.
		assertEquals("", fromEngineThread(CCRBinding::get_utf8string_from_clipboard));
		CCRBinding.set_utf8string_to_clipboard("h\u00e9llo \u2713");
		// Non-ASCII text reaches the system clipboard unchanged and reads back the same.
		assertEquals("h\u00e9llo \u2713", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("h\u00e9llo \u2713", fromEngineThread(CCRBinding::get_utf8string_from_clipboard));
	}

	@Test
	public void urlsAndStorePagesOpenInOutsideViewers()
	{
		CCRBinding.open_full_webview("https://example.org/help");
		// true opens the store page of the admob package, and false opens that of the paid one.
		CCRBinding.open_appstore_app_page(true);
		CCRBinding.open_appstore_app_page(false);
		// The most recently started activity comes first.
		for (String url : new String[] {"http://market.android.com/details?id=com.eldeto.ccr.android", "http://market.android.com/details?id=com.eldeto.ccr.android.admob", "https://example.org/help"})
		{
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.parse(url), intent.getData());
		}
		// This activity belongs to the paid edition.
		assertFalse(CCRBinding.is_app_free_version());
	}

	@Test
	public void mailComposerGetsRecipientsAndAttachmentsAndReportsItsResult() throws Exception
	{
		File note = new File(activity.getFilesDir(), "note.txt");
		Files.write(note.toPath(), "hello".getBytes("UTF-8"));

		// The last argument is an id that comes back with the result.
		CCRBinding.display_mail_composer("Subject", "Body", new String[] {"a@example.org"}, new String[] {note.getPath()}, 77L);

		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// The composer is started through a chooser whose EXTRA_INTENT holds the mail intent.
		assertEquals(6789, chooser.requestCode);
		Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] {"a@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Each attachment is copied into the external files folder, under a fixed prefix followed
		// by its full original path, and the mail links to the copy.
		File copy = new File(activity.getExternalFilesDir(null), "Mobile_C_Mail_File_Attachment_Temporary" + note.getPath());
		assertEquals(asList(Uri.fromFile(copy)), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		assertEquals("hello", read(copy));

		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		// The id 77 comes back together with the code the activity gives for RESULT_OK.
		assertEquals(asList("HandleMailComposerResult(77, 2)"), drawFrame());
	}

	@Test
	public void appDetailsSettingsOpenAndReportTheirResult()
	{
		CCRBinding.display_app_details_settings(55L);

		IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(4673, settings.requestCode);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.intent.getData());

		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		// A cancelled settings screen reports 0 together with the id 55.
		assertEquals(asList("HandleAppDetailsSettingsResult(55, 0)"), drawFrame());
	}

	@Test
	public void webViewsAreCreatedPlacedAndDestroyedInTheMainLayout() throws Exception
	{
		// Created from another thread, the web view is returned once it is in the main layout,
		// placed by margins at the given position and size.
		WebView webView = (WebView) fromEngineThread(() -> CCRBinding.create_web_view(10, 20, 100, 50));
		assertSame(activity.findViewById(R.id.main_layout), webView.getParent());
		assertPlaced(webView, 10, 20, 100, 50);

		webView.startAnimation(new AlphaAnimation(0.0f, 1.0f));
		CCRBinding.move_web_view(webView, 5, 6, 70, 80);
		assertPlaced(webView, 5, 6, 70, 80);
		// Moving a web view clears any animation running on it.
		assertNull(webView.getAnimation());
		CCRBinding.show_or_hide_web_view(webView, false);
		assertEquals(View.GONE, webView.getVisibility());
		CCRBinding.load_html_string(webView, "<p>50% #1</p>");
		// The HTML reaches loadDataWithBaseURL as it is, with % and # unchanged.
		assertEquals("<p>50% #1</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
		CCRBinding.set_web_view_scroll_position(webView, 40);
		assertEquals(40, webView.getScrollY());

		CCRBinding.destroy_web_view(webView);
		// Destroying the web view removes it from its parent.
		assertNull(webView.getParent());
	}

	@Test
	public void childGLViewsRunTheirOwnEngineViews() throws Exception
	{
		RelativeLayout mainLayout = activity.findViewById(R.id.main_layout);
		FutureTask<Object> create = onEngineThread(() -> CCRBinding.create_gles2_view(9L, 10, 20, 100, 50));
		// The child is added through the main looper, so the looper is idled until the layout
		// holds two children: the main GL view and the new one.
		while (mainLayout.getChildCount() < 2)
			idleUiThread();
		GLES2SurfaceView child = (GLES2SurfaceView) mainLayout.getChildAt(1);
		ShadowCCRBinding.calls.clear();
		child.GetRenderer().onSurfaceCreated(null, null);
		child.GetRenderer().onSurfaceChanged(null, 100, 50);
		// The creating call returns the new child view.
		assertSame(child, create.get(10, TimeUnit.SECONDS));
		// Calls for a child view carry its id 9; its surface initializes the view and then resizes
		// it.
		assertEquals(asList("HandleInitializeGLES2View(9, 100, 50)", "HandleResizeGLES2View(9, 100, 50)"), ShadowCCRBinding.calls);
		assertPlaced(child, 10, 20, 100, 50);

		touch(child, MotionEvent.ACTION_DOWN, 1000, 1, 2);
		// A child's touch times are in seconds, as for the main view, and its frame updates and
		// draws only its own engine view.
		assertEquals(asList("HandleTouchBeginGLES2View(9, 1.0, 2.0, 1.0)"), drawFrame(child.GetRenderer()));
		// drawFrame works on a copy, so the shared list still holds the frame's update and draw
		// after the touch.
		assertEquals(asList("HandleUpdateGLES2View(9, 0.0)", "HandleDrawGLES2View(9)"), ShadowCCRBinding.calls.subList(1, 3));

		CCRBinding.move_gles2_view(child, 5, 6, 70, 80);
		assertPlaced(child, 5, 6, 70, 80);
		CCRBinding.show_or_hide_gles2_view(child, false);
		assertEquals(View.GONE, child.getVisibility());
		CCRBinding.set_gles2_enable_automatic_refresh(child, false);
		// Turning automatic refresh off switches the view to render only on request.
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, child.getRenderMode());

		ShadowCCRBinding.calls.clear();
		fromEngineThread(() -> { CCRBinding.destroy_gles2_view(child); return null; });
		// Destroying the child finalizes its engine view and removes it from the layout.
		assertEquals(asList("HandleFinalizeGLES2View(9)"), ShadowCCRBinding.calls);
		assertNull(child.getParent());
	}

	@Test
	public void screenAndDeviceFactsComeFromTheDevice()
	{
		// Pixel density is the display's horizontal dpi, and width and height match the 320 by 470
		// surface from setup.
		assertEquals(activity.getResources().getDisplayMetrics().xdpi, CCRBinding.get_screen_ppi(), 0.0);
		assertEquals(320, CCRBinding.get_screen_width());
		assertEquals(470, CCRBinding.get_screen_height());
		// en-US is the locale the test environment starts with.
		assertEquals("en-US", CCRBinding.get_user_language());
		assertFalse(CCRBinding.has_hardware_keyboard());

		// Adding the qwerty qualifier makes the device report a hardware keyboard.
		RuntimeEnvironment.setQualifiers("+qwerty");
		assertTrue(CCRBinding.has_hardware_keyboard());
	}

	@Test
	public void soundsPlayFromTheirFiles() throws Exception
	{
		File sound = new File(activity.getFilesDir(), "ding.ogg");
		Files.write(sound.toPath(), new byte[] {1, 2, 3});
		// Every media source gets a 100 ms duration, and each player created is collected.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		CCRBinding.play_sound(sound.getPath());
		CCRBinding.play_input_click_sound();

		// Only the sound file creates a player; the click sound makes none.
		assertEquals(1, players.size());
		// After 200 ms the 100 ms sound has finished and its player is in END, the state after
		// release.
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void finishAppClosesTheActivityFinalizesTheEngineAndEndsTheProcess()
	{
		ShadowCCRBinding.calls.clear();
		SecurityManager previous = System.getSecurityManager();
		// Every permission check passes, so the previous manager can be put back, but System.exit
		// throws instead of ending the JVM.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			// finish_app ends the process with status -1, which reaches checkExit and stops the
			// call there.
			CCRBinding.finish_app();
			fail("the process was not ended");
		}
		catch (SecurityException e)
		{
			assertEquals("exit -1", e.getMessage());
		}
		finally
		{
			System.setSecurityManager(previous);
		}
		// Before the exit, the activity was finishing, the engine was finalized once and the
		// binding was cleared.
		assertTrue(activity.isFinishing());
		assertEquals(asList("Finalize()"), ShadowCCRBinding.calls);
		assertNull(CCRBinding.ccrBinding);
	}
}
