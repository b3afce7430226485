/*
 * Hosts the app's native engine inside an SDL-based Android activity and connects it to Android UI
 * services. onCreate builds a main GLES2SurfaceView whose renderer calls back into the
 * Handle*_GLES2RendererHandler methods, which route by handler pointer: 0 goes to the main
 * CCRBinding entry points, and any other value goes to the per-view entry points of extra GL
 * views. The static snake_case helpers reach the activity only through the static mainActivity and
 * post their work to the UI thread. Several of them block, polling a volatile done flag until the
 * UI thread finishes or uiThreadIsActive turns false. Keyboard, orientation and activity-result
 * events travel the other way, as messages pushed to the main view's renderer.
 */
package com.eldeto.ccr.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.libsdl.app.SDLActivity;

public class MainActivity extends SDLActivity implements GLES2RendererHandler
{
	/**
	 * Set as the first step of onCreate; every static helper below dereferences it, so they all
	 * require onCreate to have run.
	 */
	public static MainActivity mainActivity;
	GLES2SurfaceView glView = null;

	/**
	 * Keeps the 7.0 default until onCreate replaces it with the measured diagonal.
	 */
	public static double screenInches = 7.0;
	
	/**
	 * Instance flag that makes the main view's first renderer initialization call
	 * CCRBinding.Initialize; later initializations of that view call RecreateGLObjects instead.
	 */
	public boolean appInitialized = false;
	/**
	 * Checked only in HandleTouchBegin_GLES2RendererHandler; when false, touch begins on every
	 * view are dropped there.
	 */
	public boolean licensed = true;
    /**
     * Volatile because the blocking static helpers poll it from another thread. It is true after
     * onCreate and onResume, and false after onPause and DestroyGLView; a false value ends every
     * wait loop early.
     */
    public volatile boolean uiThreadIsActive = true;
	
	/**
	 * The three getters name the view and layout resources used by onCreate and by every method
	 * that adds, finds or removes child views.
	 */
	public GLES2SurfaceView GetGLES2SurfaceView() { return (GLES2SurfaceView) findViewById(R.id.GLES2_OUTPUT); }
	public int GetMainLayoutViewID() { return R.id.main_layout; }
	public int GetMainLayoutID() { return R.layout.main; }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned before anything else so static helpers called during setup already find the
		// instance.
		mainActivity = this;
		
		// Passes three paths to the native side: the internal files dir, the external storage root
		// and the native library dir.
		CCRBinding.SetDataDirectory(getFilesDir().getAbsolutePath(), Environment.getExternalStorageDirectory().getAbsolutePath(), getApplicationInfo().nativeLibraryDir);
		
        // A window feature must be requested before content is added, which happens at
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        super.onCreate(savedInstanceState);
        
        // Compute the screen size in inches
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Diagonal in inches from pixel size over dpi per axis. Example: 1080 px at 420 dpi is
        // 2.57 in and 1920 px at 420 dpi is 4.57 in, so sqrt(6.6 + 20.9) is about 5.24.
        screenInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2.0) + Math.pow(metrics.heightPixels / metrics.ydpi, 2.0));
        
        fullscreenOnLandscape = false;
        // Only screens under 6 inches, like the 5.24 in example, hide the status bar in landscape;
        // onConfigurationChanged keeps applying the same rule.
        if (screenInches < 6.0)
        fullscreenOnLandscape = true;

        // Hide status bar for fullscreen landscape layout.
        if (fullscreenOnLandscape && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Inflates the layout that holds the main GL view and serves as parent for the web and
        // extra GL views.
        setContentView(GetMainLayoutID());
                
        if (glView == null)
        {
            glView = GetGLES2SurfaceView();
            // Handler pointer 0 marks this as the main view, so its renderer callbacks reach the
            // main CCRBinding calls instead of the per-view ones.
            glView.Initialize(this, new GLES2Renderer(glView, this), 0L);
        }
        
        // Listen for layout change
        final View mainLayout = findViewById(GetMainLayoutViewID());
        // Runs on every layout pass, so the keyboard state is re-derived whenever the visible
        // window frame changes.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
        	@Override
            public void onGlobalLayout()
	        {
        		// After DestroyGLView sets glView to null, later layout passes do nothing.
        		if (glView == null)
        		return;
        		
        		Rect r = new Rect();
        		mainLayout.getWindowVisibleDisplayFrame(r);
        		
        		// The keyboard height is the part of the GL view's height that the visible frame
        		// does not cover. Example: view height 1600 and visible frame height 1000 give a
        		// keypadHeight of 600.
        		int screenHeight = glView.getHeight();
        		int keypadHeight = screenHeight - (r.bottom - r.top);

        		// The keyboard counts as shown only when it covers more than a quarter of the
        		// view, so smaller differences such as a system bar do not trigger it. With the
        		// numbers above, 600 > 400, so it is visible.
        		boolean isSoftwareKeyboardVisible = (keypadHeight > screenHeight / 4);

        		int posX = r.left;
        		// The keyboard's top is taken as the visible frame's height, 1000 in the example,
        		// and its height is keypadHeight.
        		int posY = r.bottom - r.top;
        		int width = r.width();
        		int height = keypadHeight;

        		// All five values are passed on every layout pass, including when the keyboard is
        		// hidden.
        		CCRBinding.SetSoftwareKeyboardVisibility(isSoftwareKeyboardVisible, posX, posY, width, height);
	        }
        });
        
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
            	// Example: a reading of 100 degrees falls in [45, 135) and maps to 2. Readings of
            	// 315 and above or below 45 map to 1, and this includes the listener's unknown
            	// value of -1, which is below 45.
            	int activity_orientation;
            	
            	// Map the sensor angle to the orientation code passed to the renderer
            	if (orientation >= 315 || orientation < 45)
            	activity_orientation = 1;
            	else if (orientation >= 45 && orientation < 135)
            	activity_orientation = 2;
            	else if (orientation >= 135 && orientation < 225)
            	activity_orientation = 3;
            	else if (orientation >= 225 && orientation < 315)
            	activity_orientation = 0;
            	else
            	activity_orientation = 1;
            	
            	// Skip if there is no glView or renderer
            	if (glView == null || glView.GetRenderer() == null)
            	return;

            	// previousOrientation starts at -1, which matches no code, so the first valid
            	// reading is always sent.
            	if (activity_orientation != previousOrientation)
            	{
            		// Renderer messages are sent only on a change of code, not on every sensor
            		// sample.
            		glView.GetRenderer().PushMessage(GLES2Renderer.MSG_DEVICE_ROTATED, "", activity_orientation, 0L);
            		previousOrientation = activity_orientation;
            	}
            }
        };
        
        // The listener is disabled again in onDestroy.
        myOrientationEventListener.enable();
        
        uiThreadIsActive = true;
    }
    /**
     * Last orientation code sent to the renderer; -1 until the first reading.
     */
    int previousOrientation = -1;
    
    /**
     * Decided once in onCreate from screenInches and read again in onConfigurationChanged.
     */
    boolean fullscreenOnLandscape = false;
    
    OrientationEventListener myOrientationEventListener;
	
    @Override
    protected void onStart()
    {
        super.onStart();
        // The GL view is resumed and paused on start and stop, not on resume and pause, so it
        // keeps running while the activity is visible but unfocused.
        if (glView != null)
        glView.onResume();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Waits in the blocking helpers are allowed again once the activity is in the foreground.
        uiThreadIsActive = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Ends any blocking helper's wait, so it returns whatever its result field holds at that
        // moment.
        uiThreadIsActive = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Skipped if DestroyGLView already cleared glView.
        if (glView != null)
        glView.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        // Tears down the GL view first; the orientation listener then sees a null glView and
        // returns early until disable takes effect.
        DestroyGLView();
        myOrientationEventListener.disable();
        
        super.onDestroy();
    }
    
    protected void DestroyGLView()
    {
        // Cleared before teardown so any helper polling on another thread stops waiting instead of
        // spinning on a view that is going away.
        uiThreadIsActive = false;
        
        if (glView != null)
        {
            // Finalize runs before onPause and before the reference is dropped, and it needs
            // glView to still be set.
            glView.Finalize();
        	glView.onPause();
            // Nulling the field makes the layout and orientation listeners, onStart, onStop and
            // SetSoftwareKeyboardVisibility skip their work from now on.
            glView = null;
        }
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Only small screens toggle the status bar; larger ones leave the window flags unchanged.
        if (fullscreenOnLandscape)
        {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Hide status bar for fullscreen landscape layout.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            else
            {
                // Show status bar for portrait layout.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// 6789 is the request code that display_mail_composer passes to startActivityForResult, so
    	// this branch answers the mail chooser; the result and data are not forwarded.
    	if (requestCode == 6789)
    	{
    		// Passes back the handler pointer stored by display_mail_composer, with 2 as the last
    		// argument.
    		if (glView.GetRenderer() != null)
    		glView.GetRenderer().PushMessage(GLES2Renderer.MSG_NOTIFY_MAIL_SEND_RESULT, "", mailComposerHandlerPointer, 2L); // mail composer callback
    	}

    	else if (requestCode == 4673)
    	{
    		// 4673 matches display_app_details_settings, and the handler pointer stored there is
    		// returned with 0 as the last argument.
    		if (glView.GetRenderer() != null)
    		glView.GetRenderer().PushMessage(GLES2Renderer.MSG_NOTIFY_APP_DETAILS_SETTINGS_RESULT, "", appDetailsSettingsHandlerPointer, 0L); // app details settings callback
    	}
    }

    public void FinishApp()
    {
        // Closes the activity, destroys the native binding, then ends the process with exit status
        // -1, so no code after this call runs.
        finish();
        CCRBinding.Get().Destroy();
        System.exit(-1);
    }
    
    @Override
    public void onBackPressed()
    {
    	// The back key is turned into a renderer event at (0, 0); the method does not call super,
    	// so the activity does not close here.
    	if (glView.GetRenderer() != null)
    	glView.GetRenderer().PushMotionEvent(GLES2Renderer.MSG_BACK_BUTTON, 0.0f, 0.0f, 0.0, 0L); // send back press as event
    }

    public void PlayInputClickSound()
    {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Plays the standard key-press effect at full relative volume.
        am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1.0f);
    }
    
    /**
     * Returns false here, so every banner-height offset in this class works out to 0.
     */
    public boolean IsAppFreeVersion() { return false; }
    
    /**
     * A banner height of 0 here, which the offsets below subtract or add.
     */
    public int GetAdBannerHeight() { return 0; }
    
    /**
     * Clears both kinds of view animation: the ViewPropertyAnimator and any Animation object,
     * whose listener is detached before clearing so it is not called back.
     */
    public void stopAnimation(View view)
    {
		view.animate().cancel();
		
		if (view.getAnimation() != null)
		{
			view.getAnimation().cancel();
			view.getAnimation().setAnimationListener(null);
			view.clearAnimation();
		}

		view.setAnimation(null);
    }
    
    // HTML view/output stuff
    
    public WebView CreateWebView(int x, int y, int w, int h)
    {
    	// Returns null when the main layout is not found, so create_web_view can hand null back to
    	// its caller.
    	RelativeLayout parentLayout = (RelativeLayout) findViewById(GetMainLayoutViewID());
		if (parentLayout == null)
		return null;
		
		WebView webView = new WebView(this);
        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run; it is turned into a plain click instead.
        webView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                v.performClick();
                return true;
            }
        });
		// With a WebViewClient set, links open inside this view instead of being handed to another
		// app.
		webView.setWebViewClient(new WebViewClient());
		// Position is given as left and top margins in the RelativeLayout, which places the view
		// at absolute pixel (x, y) with size w by h.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		parentLayout.addView(webView, layoutParams);
		
		// Called after each add, move, show or hide so no layout animation shifts the view away
		// from the requested frame.
		stopAnimation(webView);

		return webView;
    }
    
    public void DestroyWebView(WebView webView)
    {
    	// The view is removed only if the layout is still found; animations are stopped either
    	// way.
    	RelativeLayout parentLayout = (RelativeLayout) findViewById(GetMainLayoutViewID());
		if (parentLayout != null)
		parentLayout.removeView(webView);
		
		stopAnimation(webView);
    }
    
    public void MoveWebView(WebView webView, int x, int y, int w, int h)
    {
		// New layout params replace the old ones entirely, so all four values must be given even
		// if only the position changes.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		webView.setLayoutParams(layoutParams);
		
		stopAnimation(webView);
    }
    
    public void ShowOrHideWebView(WebView webView, boolean show)
    {
    	// GONE takes the view out of layout, unlike INVISIBLE, which keeps its space.
    	webView.setVisibility(show ? View.VISIBLE : View.GONE);
    	
		stopAnimation(webView);
    }
    
    public void LoadHTMLString(WebView webView, String htmlString)
    {
    	// The string is loaded as it is, so a '#' or '%' in it is not read as URL syntax.
    	webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
    }
    
    public void SetWebViewScrollPosition(WebView webView, int yOffset)
    {
    	// Sets the vertical offset in pixels directly, without an animated scroll.
    	webView.setScrollY(yOffset);
    }
    
    // GLES2 view/output stuff
    
    public GLES2SurfaceView CreateGLES2View(long handlerPtr, int x, int y, int w, int h)
    {
    	RelativeLayout parentLayout = (RelativeLayout) findViewById(GetMainLayoutViewID());
		if (parentLayout == null)
		return null;

    	GLES2SurfaceView gles2View = new GLES2SurfaceView(this);

    	// The non-zero handlerPtr is what routes this view's renderer callbacks to the per-view
    	// CCRBinding entry points.
    	gles2View.Initialize(this, new GLES2Renderer(gles2View, this), handlerPtr);
    	
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		parentLayout.addView(gles2View, layoutParams);
		
		// Puts this surface above the window, so an extra GL view draws over the main GL view.
		gles2View.setZOrderOnTop(true);
		
		stopAnimation(gles2View);

		return gles2View;
    }
    
    public void DestroyGLES2View(GLES2SurfaceView gles2View)
    {
    	// Finalize runs before the view leaves the layout.
    	gles2View.Finalize();
    	
    	RelativeLayout parentLayout = (RelativeLayout) findViewById(GetMainLayoutViewID());
		if (parentLayout != null)
		parentLayout.removeView(gles2View);
		
		stopAnimation(gles2View);
    }
    
    public void MoveGLES2View(GLES2SurfaceView gles2View, int x, int y, int w, int h)
    {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		gles2View.setLayoutParams(layoutParams);
		
		stopAnimation(gles2View);
    }
    
    public void ShowOrHideGLES2View(GLES2SurfaceView gles2View, boolean show)
    {
    	gles2View.setVisibility(show ? View.VISIBLE : View.GONE);
    	
		stopAnimation(gles2View);
    }
    
    public void SetGLES2EnableAutomaticRefresh(GLES2SurfaceView gles2View, boolean enable)
    {
    	// Only forwards the flag; the view decides how it is used.
    	gles2View.SetGLES2EnableAutomaticRefresh(enable);
    }
    
    // GLES2 Renderer Handler
    
    public void HandleInitialize_GLES2RendererHandler(long handlerPtr, int w, int h)
    {
    	// 0 identifies the main view created in onCreate.
    	if (handlerPtr == 0)
    	{
            // The first initialization sets up the engine; later ones, for example after the GL
            // surface is recreated, only rebuild GL objects at the new size.
            if (!appInitialized)
            {
                CCRBinding.Initialize(w, h);
                appInitialized = true;
            }
            else
            CCRBinding.RecreateGLObjects(w, h);
    	}
    	else
    	CCRBinding.HandleInitializeGLES2View(handlerPtr, w, h);
    }
    
    public void HandleFinalize_GLES2RendererHandler(long handlerPtr)
    {
    	// For the main view, the engine is finalized before its GL objects are destroyed.
    	if (handlerPtr == 0)
    	{
            CCRBinding.Finalize();
            CCRBinding.DestroyGLObjects();
    	}
    	else
    	CCRBinding.HandleFinalizeGLES2View(handlerPtr);
    }
    
    public void HandleUpdate_GLES2RendererHandler(long handlerPtr, double frameTime)
    {
    	// frameTime is passed through unchanged to whichever update target is chosen.
    	if (handlerPtr == 0)
    	CCRBinding.Update(frameTime);
    	else
    	CCRBinding.HandleUpdateGLES2View(handlerPtr, frameTime);
    }
    
    public void HandleDraw_GLES2RendererHandler(long handlerPtr)
    {
    	// Main-view draws go to the engine's draw call, and the other views draw through their
    	// handler.
    	if (handlerPtr == 0)
    	CCRBinding.Draw();
    	else
    	CCRBinding.HandleDrawGLES2View(handlerPtr);
    }
    
    public void HandleTouchBegin_GLES2RendererHandler(long handlerPtr, float x, float y, double time, long pointerId)
    {
        // When unlicensed, new touches are dropped, while move, end and cancel are still
        // forwarded.
        if (!licensed)
        return;
    	
    	if (handlerPtr == 0)
    	CCRBinding.HandleTouchBegin(x, y, time, pointerId);
    	else
    	CCRBinding.HandleTouchBeginGLES2View(handlerPtr, x, y, time);
    }
    
    public void HandleTouchMove_GLES2RendererHandler(long handlerPtr, float x, float y, double time, long pointerId)
    {
    	// The pointer id reaches only the main view; extra views get the coordinates and time
    	// alone.
    	if (handlerPtr == 0)
    	CCRBinding.HandleTouchMove(x, y, time, pointerId);
    	else
    	CCRBinding.HandleTouchMoveGLES2View(handlerPtr, x, y, time);
    }

    public void HandleTouchEnd_GLES2RendererHandler(long handlerPtr, float x, float y, double time, long pointerId)
    {
    	// Same routing as touch move, by handler pointer.
    	if (handlerPtr == 0)
    	CCRBinding.HandleTouchEnd(x, y, time, pointerId);
    	else
    	CCRBinding.HandleTouchEndGLES2View(handlerPtr, x, y, time);
    }
    
    public void HandleTouchCancel_GLES2RendererHandler(long handlerPtr, double time)
    {
    	// Cancel has no coordinates; only the time is forwarded.
    	if (handlerPtr == 0)
    	CCRBinding.HandleTouchCancel(time);
    	else
    	CCRBinding.HandleTouchCancelGLES2View(handlerPtr, time);
    }
    
    public void HandleResize_GLES2RendererHandler(long handlerPtr, int w, int h)
    {
    	// The main view reports a screen resize, while extra views resize by handler.
    	if (handlerPtr == 0)
    	CCRBinding.HandleScreenResize(w, h);
    	else
    	CCRBinding.HandleResizeGLES2View(handlerPtr, w, h);
    }

    // Utilities
	
	public static void set_gles2_context_to_this_thread(Object gles2View)
    {
    }
	
    /**
     * Runs the instance method on the UI thread with the same four color components; it does
     * nothing in this class.
     */
    public static void set_ad_banner_background_color(final float r, final float g, final float b, final float a)
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            mainActivity.set_ad_banner_background_color_instance(r, g, b, a);
            }
        });
    }
	
    public void set_ad_banner_background_color_instance(float r, float g, float b, float a)
    {
    }
    
    public static void open_full_webview(String urlString) // Opens the URL with an external viewer
    {
        // ACTION_VIEW lets the system pick an app for the URL; the activity is started from the UI
        // thread.
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                mainActivity.startActivity(intent);
            }
        });
    }
    
    public static void set_utf8string_to_clipboard(final String utf8string)
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(CLIPBOARD_SERVICE); // Gets a handle to the clipboard service.
                if (clipboard != null)
                {
                    // The clip holds plain text under the fixed label "label"; nothing is copied
                    // when the clipboard service is missing.
                    ClipData clip = ClipData.newPlainText("label", utf8string);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
    }
    
    /**
     * Shared by every call of get_utf8string_from_clipboard: the done flag and the result string
     * are single statics.
     */
    static volatile boolean get_utf8string_from_clipboard_done;
    static volatile String get_utf8string_from_clipboard_string;
    
    public static String get_utf8string_from_clipboard() // Blocks until the UI thread has read the clipboard
    {
    	// Reset before posting, so a result from an earlier call is never returned as this one's.
    	get_utf8string_from_clipboard_done = false;
    	get_utf8string_from_clipboard_string = "";
    	
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(CLIPBOARD_SERVICE); // Gets a handle to the clipboard service.
                
                // An empty clipboard leaves the result as "".
                if (clipboard != null && clipboard.getPrimaryClip() != null)
                {
                    // Gets the ClipData from the clipboard and then copies the first item as an String
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    
                    if (item != null)
                    {
                        CharSequence text = item.getText(); // Gets the clipboard as text
                        
                        if (text != null)
                        get_utf8string_from_clipboard_string = text.toString();
                    }
                }
                
                // Set on every path, including an empty clipboard, so the waiting thread always
                // gets released.
                get_utf8string_from_clipboard_done = true;
            }
        });
        
        try
        {
        	// Polls every 10 ms. If the activity stops being active first, the loop ends and the
        	// "" set above may be returned.
        	while (mainActivity.uiThreadIsActive && !get_utf8string_from_clipboard_done)
            Thread.sleep(10);
        }
        
        catch (InterruptedException exception)
        {
            exception.printStackTrace();
        }

    	return get_utf8string_from_clipboard_string;
    }

    public static double get_screen_ppi()
    {
    	// Only the horizontal density is reported; ydpi may differ.
    	return mainActivity.getResources().getDisplayMetrics().xdpi;
    }
    
    public static int get_screen_width()
    {
    	return mainActivity.getResources().getDisplayMetrics().widthPixels;
    }
    
    public static int get_screen_height()
    {
    	return mainActivity.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean has_hardware_keyboard()
    {
    	// True for any keyboard type the configuration reports other than none.
    	return mainActivity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }
    
    public static void play_sound(String filePath)
    {
    	// The stream is closed when the block ends, and the descriptor is handed to the player
    	// first.
    	try (FileInputStream fis = new FileInputStream(filePath))
    	{
    		FileDescriptor fd = fis.getFD();
    		
    		// Neither the player nor the input stream is kept: the stream is closed on leaving this
    		// block, and the player releases itself when it completes. An unreadable file only
    		// prints a stack trace.
    		MediaPlayer mp = new MediaPlayer();
    		mp.reset();
    		mp.setDataSource(fd);
    		// prepare is synchronous, so the caller's thread waits until the file is ready to
    		// play.
    		mp.prepare();
    		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    		{
    			public void onCompletion(MediaPlayer player)
    			{
    				// Frees the player's resources once playback ends.
    				player.release();
    			}
    		});
    		
    		mp.start();
    	}
    	
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}
    }

    public static String get_user_language() // Gets system language and country, e.g. "en-US"
	{
        Locale currentLocale = Locale.getDefault();
        // Joins language and country with a dash; with no country set, the result is like "de-".
        return currentLocale.getLanguage() + "-" + currentLocale.getCountry();
	}
    
    public static void play_input_click_sound()
    {
    	// The sound effect is played from the UI thread.
    	mainActivity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			mainActivity.PlayInputClickSound();
    		}
    	});
    }
	
    /**
     * Copies a file below the temporary attachment folder under the same path and returns the new
     * File, or null on any failure. Example: source "/data/a/b.txt" is copied to "<external files
     * dir>/Mobile_C_Mail_File_Attachment_Temporary/data/a/b.txt".
     */
    private static File copyFileToExternal(String sourceFile)
    {
    	String mailExchangeDir = mainActivity.getExternalFilesDir(null) + "/Mobile_C_Mail_File_Attachment_Temporary";
    	
    	try
    	{
    		String outputFileName = mailExchangeDir + sourceFile;

    		// Create the directory of the output file on demand
    		int lastSlashIndex = outputFileName.lastIndexOf(File.separator);
    		// Everything before the last separator is the directory to create, for example
    		// ".../Mobile_C_Mail_File_Attachment_Temporary/data/a".
    		String outputFileDirectoryPath = outputFileName.substring(0, lastSlashIndex);
    		
    		File outputFileDirectory = new File(outputFileDirectoryPath);
    		// mkdirs returns false when the directory already exists, so the isDirectory check
    		// accepts an existing folder and fails only when it could not be made.
    		if (!outputFileDirectory.mkdirs() && !outputFileDirectory.isDirectory())
    		return null;

    		byte[] buffer = new byte[1024];
    		int bytesRead;
    		
    		try (FileInputStream inputFileStream = new FileInputStream(sourceFile);
    				FileOutputStream outputStream = new FileOutputStream(outputFileName))
    		{
    			// Copies in 1024-byte chunks until read returns -1 at end of file.
    			while ((bytesRead = inputFileStream.read(buffer)) != -1)
    			outputStream.write(buffer, 0, bytesRead);
    		}
    		
    		// Check if the file exists; if it doesn't return a null
    		File outFile = new File(outputFileName);
    		// A null return makes display_mail_composer leave this attachment out.
    		if (outFile.exists())
    		return outFile;
    		else
    		return null;
    	}

    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	return null;
    }
    
    /**
     * Deletes a file, or a directory with everything below it, children first, because a directory
     * must be empty before it can be deleted.
     */
    public static void delete(File file) throws IOException
    {
    	if (file.isDirectory())
    	{
    		File fList[] = file.listFiles();
    		
    		// Delete each file recursively
    		for (File f : fList)
    		delete(f);
    	}
    	
   	    // Throws when any delete fails, including when the path does not exist.
   	    if (!file.delete())
    	throw new FileNotFoundException("Failed to delete file: " + file);
    }
    /**
     * Set by display_mail_composer and read by onActivityResult for request 6789; a later call
     * overwrites it.
     */
    public static long mailComposerHandlerPointer;

    public static void display_mail_composer(final String subject, final String text, final Object recipients, final Object fileNames, final long mailComposerHandler)
    {
    	// Write the files inside the fileNames to the external file storage and clear it before copying new files
    	
    	mainActivity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
            	// Stored before the chooser starts, so onActivityResult can pass it back.
            	mailComposerHandlerPointer = mailComposerHandler;

                final File mailExchangeDir = new File(mainActivity.getExternalFilesDir(null) + "/Mobile_C_Mail_File_Attachment_Temporary");
                
                // If the temporary folder does not exist yet, delete throws, the trace is printed
                // and the composer still opens.
                try
                {
                	// Delete all files in the external storage "Mobile_C_Mail_File_Attachment_Temporary"
                	delete(mailExchangeDir);
                }
                
                catch (IOException e)
                {
                	e.printStackTrace();
                }
                
    			// SEND_MULTIPLE lets EXTRA_STREAM carry a list of attachment URIs.
    			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    			emailIntent.setType("text/plain");
        		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        		// recipients must be a String[], otherwise the cast throws on the UI thread.
        		emailIntent.putExtra(Intent.EXTRA_EMAIL, (String[]) recipients);
        		// The chooser is started with this flag set on the mail intent.
        		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    			// EXTRA_ALLOW_MULTIPLE is added only from API 18 on.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    			emailIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true); // For sending multiple attachments
    			
    			// fileNames must also be a String[]; each entry is a source path for
    			// copyFileToExternal.
    			String[] pathsAndNamesInOurAppToSend = (String[]) fileNames;
    			
    			ArrayList<Uri> pathsAndNamesInParcelableObjects = new ArrayList<Uri>();
    			File externalAttachmentFile;
    	        
    			for (int i = 0; i < pathsAndNamesInOurAppToSend.length; i++)
    			{
    				// Each file is copied again into the just-cleared temporary folder, so only
    				// this call's attachments remain there.
    				externalAttachmentFile = copyFileToExternal(pathsAndNamesInOurAppToSend[i]);
    				
    				if (externalAttachmentFile != null)
    				{
    					// Put the Uri of the new file into the Uri list
    					pathsAndNamesInParcelableObjects.add(Uri.fromFile(externalAttachmentFile));
    				}
    			}

    			// Files that failed to copy are missing from this list; an empty list still opens
    			// the composer.
    			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pathsAndNamesInParcelableObjects);

                // The result returns to onActivityResult under request code 6789.
                mainActivity.startActivityForResult(Intent.createChooser(emailIntent, "Send file(s) to..."), 6789); // Add a request code so we know which intents' result this is when activity completed...
    		}
    	});
    }

    /**
     * Set by display_app_details_settings and read by onActivityResult for request 4673.
     */
    public static long appDetailsSettingsHandlerPointer;

    public static void display_app_details_settings(final long appDetailsSettingsHandler)
    {
    	mainActivity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			appDetailsSettingsHandlerPointer = appDetailsSettingsHandler;

    			String packageName = mainActivity.getPackageName();
    			
    			// The package: URI opens the system settings page for this app.
    			Intent appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    			
    			// Request code 4673 is matched in onActivityResult.
    			mainActivity.startActivityForResult(appDetailsIntent, 4673); // Add a request code so we know which intents' result this is when activity completed...
    		}
    	});
    }

    /**
     * Last keyboard state known to SetSoftwareKeyboardVisibility; show_or_hide_software_keyboard
     * compares against it.
     */
    public static boolean isSoftwareKeyboardVisible = false;

    /**
     * Frame of the keyboard while it is visible; SetSoftwareKeyboardVisibility updates it.
     */
    public static int softwareKeyboardLeft = 0;
    public static int softwareKeyboardTop = 0;
    public static int softwareKeyboardWidth = 0;
    public static int softwareKeyboardHeight = 0;
    
    /**
     * Never assigned here, so it stays false unless set elsewhere; when true, banner offsets
     * apply.
     */
    static boolean bannerIsOnTop;
    
    /**
     * Returns {left, top, width, height} as an int[] typed as Object.
     */
    public static Object get_software_keyboard_frame_rectangle()
    {
    	int[] softwareKeyboardFrameRectangle = new int[4];
    	
    	softwareKeyboardFrameRectangle[0] = softwareKeyboardLeft;
    	// With a top banner and the free version, top moves up by the banner height: top 1000 and
    	// banner 150 give 850. In this class both offsets are 0.
    	softwareKeyboardFrameRectangle[1] = bannerIsOnTop ? (softwareKeyboardTop - ((mainActivity.IsAppFreeVersion()) ? mainActivity.GetAdBannerHeight() : 0)) : softwareKeyboardTop;
    	softwareKeyboardFrameRectangle[2] = softwareKeyboardWidth;
    	softwareKeyboardFrameRectangle[3] = softwareKeyboardHeight;
 
    	return softwareKeyboardFrameRectangle;
    }
    
    /**
     * Keeps the cached keyboard state and frame and tells the main renderer about changes. It
     * returns without updating the cache when there is no activity, GL view or renderer.
     */
    public static void SetSoftwareKeyboardVisibility(boolean visible, int x, int y, int w, int h)
    {
    	if (mainActivity == null || mainActivity.glView == null || mainActivity.glView.GetRenderer() == null)
    	return;

		GLES2Renderer glRenderer = mainActivity.glView.GetRenderer();
		
		// MSG_SW_KEYBOARD_APPEAR is sent on becoming visible with the frame, and
		// MSG_SW_KEYBOARD_DISAPPEAR on hiding. Repeating the same visibility and frame sends
		// nothing.
		if (isSoftwareKeyboardVisible != visible)
		{
			// The cache is updated before the message is pushed, so readers of
			// is_software_keyboard_visible see the new state.
			isSoftwareKeyboardVisible = visible;

			if (isSoftwareKeyboardVisible)
			{
	        	softwareKeyboardLeft = x;
	        	softwareKeyboardTop = y;
	        	softwareKeyboardWidth = w;
	        	softwareKeyboardHeight = h;

	        	glRenderer.PushMessage(GLES2Renderer.MSG_SW_KEYBOARD_APPEAR, "", softwareKeyboardLeft, softwareKeyboardTop, softwareKeyboardWidth, softwareKeyboardHeight);
			}
			else
			glRenderer.PushMessage(GLES2Renderer.MSG_SW_KEYBOARD_DISAPPEAR, "", 0L, 0L);
		}
		else if (isSoftwareKeyboardVisible)
		{
			// Check for modification of frames
			if (softwareKeyboardLeft != x || softwareKeyboardTop != y || softwareKeyboardWidth != w || softwareKeyboardHeight != h)
			{
				// MSG_SW_KEYBOARD_RESIZE carries the old frame followed by the new one.
				int oldSoftwareKeyboardLeft = softwareKeyboardLeft;
				int oldSoftwareKeyboardTop = softwareKeyboardTop;
				int oldSoftwareKeyboardWidth = softwareKeyboardWidth;
				int oldSoftwareKeyboardHeight = softwareKeyboardHeight;
				
				// Cached fields take the new frame after the old values are saved for the message.
				softwareKeyboardLeft = x;
				softwareKeyboardTop = y;
				softwareKeyboardWidth = w;
				softwareKeyboardHeight = h;

				glRenderer.PushMessage(GLES2Renderer.MSG_SW_KEYBOARD_RESIZE, "",
						oldSoftwareKeyboardLeft, oldSoftwareKeyboardTop, oldSoftwareKeyboardWidth, oldSoftwareKeyboardHeight,
						softwareKeyboardLeft, softwareKeyboardTop, softwareKeyboardWidth, softwareKeyboardHeight,
						0.0);
			}
		}
    }

    /**
     * Done flag shared by every call of show_or_hide_software_keyboard.
     */
    private static volatile boolean show_or_hide_software_keyboard_done = false;

    public static boolean is_software_keyboard_visible()
    {
    	return isSoftwareKeyboardVisible;
    }
    /**
     * Blocks until the UI thread has asked the input method to show or hide the keyboard.
     */
    public static void show_or_hide_software_keyboard(final boolean show)
    {
    	// Does nothing when the cached state already matches; the cache only changes when a layout
    	// pass or the hide path reports it.
    	if (show == isSoftwareKeyboardVisible)
    	return;
    	
    	if (mainActivity == null)
    	return;
    	
    	// Reset before posting so the wait below is for this request.
    	show_or_hide_software_keyboard_done = false;
    	
    	mainActivity.runOnUiThread(new Runnable()
        {
        	public void run()
        	{
        		InputMethodManager inputManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        		
        		if (show)
        		{
        			// The keyboard is requested only if the GL view takes focus and its software
        			// keyboard is enabled. Otherwise the call just completes.
        			if (mainActivity.glView.requestFocus())
        			{
        				// The keyboard is shown only if the view says it is a text editor at this
        				// moment.
        				if(inputManager != null && mainActivity.glView.onCheckIsTextEditor())
        				inputManager.showSoftInput(mainActivity.glView, InputMethodManager.SHOW_IMPLICIT); // Show the soft keyboard
        			}  
        		}
        		else
        		{
        			// Reset the registered visibility and bounds of the software keyboard before hiding it
        			SetSoftwareKeyboardVisibility(false, 0, 0, 0, 0);
        			
        			// The keyboard is hidden from the GL view's window.
        			if (inputManager != null)
        			inputManager.hideSoftInputFromWindow(mainActivity.glView.getWindowToken(), 0); // Hide the soft keyboard
        		}

        		// Set on both paths, including when focus was refused, so the waiter is released.
        		show_or_hide_software_keyboard_done = true;
        	}
        });
    	
        try
        {
        	// Polls every 1 ms, finer than the 10 ms used by the other waits.
        	while (mainActivity.uiThreadIsActive && !show_or_hide_software_keyboard_done)
            Thread.sleep(1);
        }
        
        catch (InterruptedException exception)
        {
        	exception.printStackTrace();
        }
    }
    
    public static void set_enable_software_keyboard(final boolean softwareKeyboardEnabled)
    {
    	mainActivity.runOnUiThread(new Runnable()
        {
        	public void run()
        	{
        		// The flag is forwarded to the main GL view on the UI thread, without waiting.
        		mainActivity.glView.SetSoftwareKeyboardEnabled(softwareKeyboardEnabled);
        	}
        });
    }

    public static void notify_text_selection_changed(final int textBegin, final int textEnd, final boolean isFocused)
    {
    	mainActivity.runOnUiThread(new Runnable()
        {
        	public void run()
        	{
        		// The selection range and focus flag are handed to the main GL view.
        		mainActivity.glView.NotifyTextSelectionChanged(textBegin, textEnd, isFocused);
        	}
        });
    }
    
    /**
     * Shared result slot for create_web_view; a null result after the wait means no view was
     * created.
     */
    static volatile boolean create_web_view_done = false;
    static volatile Object create_web_view_object = null;
    
    public static Object create_web_view(final int x, final int y, final int w, final int h) // Blocks until the UI thread has created the view
    {
    	create_web_view_done = false;
    	create_web_view_object = null;
    	
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	// Null if the main layout was not found.
            	create_web_view_object = mainActivity.CreateWebView(x, y, w, h);
            	create_web_view_done = true;
            }
        });
        
        try
        {
        	// Polls every 10 ms. If the activity goes inactive first, null may be returned even if
        	// the view is created later.
        	while (mainActivity.uiThreadIsActive && !create_web_view_done)
            Thread.sleep(10);
        }
        
        catch (InterruptedException exception)
        {
            exception.printStackTrace();
        }
        
        return create_web_view_object;
    }
    
    /**
     * Returns at once; the removal happens later on the UI thread. view must be a WebView.
     */
    public static void destroy_web_view(final Object view)
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	mainActivity.DestroyWebView((WebView) view);
            }
        });
    }
    
    public static void move_web_view(final Object view, final int x, final int y, final int w, final int h)
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	mainActivity.MoveWebView((WebView) view, x, y, w, h);
            }
        });
    }
    
    public static void show_or_hide_web_view(final Object view, final boolean show)
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	mainActivity.ShowOrHideWebView((WebView) view, show);
            }
        });
    }
	
    public static void load_html_string(final Object view, final String htmlText)
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	mainActivity.LoadHTMLString((WebView) view, htmlText);
            }
        });
    }
	
    public static void set_web_view_scroll_position(final Object view, final int yOffset)
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	mainActivity.SetWebViewScrollPosition((WebView) view, yOffset);
            }
        });
    }

    static volatile boolean create_gles2_view_done = false;
    static volatile GLES2SurfaceView create_gles2_view_object = null;
    
    /**
     * Creates an extra GL view and blocks in two stages: first until the UI thread has created it,
     * then until its renderer reports initialized.
     */
    public static Object create_gles2_view(final long handlerPtr, final int x, final int y, final int w, final int h)
    {
    	create_gles2_view_done = false;

    	create_gles2_view_object = null;
    	
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	// Top banner offset example: y 200 with a 150 px banner gives 350. In this class
            	// the offset is 0.
            	int	finalYPosition = y;
            	
                if (bannerIsOnTop)
                finalYPosition += (mainActivity.IsAppFreeVersion()) ? mainActivity.GetAdBannerHeight() : 0;
                
            	create_gles2_view_object = mainActivity.CreateGLES2View(handlerPtr, x, finalYPosition, w, h);
        		
            	create_gles2_view_done = true;
            }
        });
        
        try
        {
        	// The second loop also keeps waiting while the object is null, and both loops stop
        	// once uiThreadIsActive is false.
        	while (mainActivity.uiThreadIsActive && !create_gles2_view_done)
            Thread.sleep(10);
        	
        	// Wait until the renderer of the new view has been initialized
        	while (mainActivity.uiThreadIsActive && (create_gles2_view_object == null || !create_gles2_view_object.GetRenderer().initialized))
        	Thread.sleep(10);
        }
        
        catch (InterruptedException exception)
        {
            exception.printStackTrace();
        }
    	
    	// May be null if the wait ended early.
    	return create_gles2_view_object;
    }

    static volatile boolean destroy_gles2_view_done = false;

    /**
     * Unlike destroy_web_view, this blocks until the view has been finalized and removed on the UI
     * thread.
     */
    public static void destroy_gles2_view(final Object view)
    {
    	destroy_gles2_view_done = false;
    	
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	mainActivity.DestroyGLES2View((GLES2SurfaceView) view);

                destroy_gles2_view_done = true;
            }
        });
        
        try
        {
        	while (mainActivity.uiThreadIsActive && !destroy_gles2_view_done)
            Thread.sleep(10);
        }
        
        catch (InterruptedException exception)
        {
            exception.printStackTrace();
        }
    }
    
    public static void move_gles2_view(final Object view, final int x, final int y, final int w, final int h)
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	// Applies the same banner offset as create_gles2_view, so moved views stay aligned
            	// with created ones.
            	int	finalYPosition = y;
            	
                if (bannerIsOnTop)
                finalYPosition += ((mainActivity.IsAppFreeVersion()) ? mainActivity.GetAdBannerHeight() : 0);

                mainActivity.MoveGLES2View((GLES2SurfaceView) view, x, finalYPosition, w, h);
            }
        });
    }
    
    public static void show_or_hide_gles2_view(final Object view, final boolean show)
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	mainActivity.ShowOrHideGLES2View((GLES2SurfaceView) view, show);
            }
        });
    }

    public static void set_gles2_enable_automatic_refresh(final Object view, final boolean enable)
    {
    	mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	// view must be a GLES2SurfaceView, otherwise the cast throws on the UI thread.
            	mainActivity.SetGLES2EnableAutomaticRefresh((GLES2SurfaceView) view, enable);
            }
        });
    }

    public static void open_appstore_app_page(final boolean isFreeVersion)
    {
    	mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	// The store page is opened from the UI thread.
            	mainActivity.OpenAppstoreAppPage(isFreeVersion);
            }
        });
    }
    
    public static boolean is_app_free_version()
    {
    	// Reads the instance method directly, without a thread switch.
    	return mainActivity.IsAppFreeVersion();
    }
    
    public void OpenAppstoreAppPage(boolean freeVersion)
    {
        // Opens the store listing with ACTION_VIEW, choosing one of two application ids by the
        // flag.
        if (freeVersion)
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.eldeto.ccr.android.admob"))); // This is the application id used for free version build
        else
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.eldeto.ccr.android"))); // This is the application id used for paid version build
    }
}
