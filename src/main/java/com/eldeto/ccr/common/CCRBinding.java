/*
 * Bridges Java and the native engine. Its static initializer loads the bundled native libraries.
 * The native declarations carry app lifecycle, frame, input and per-view GLES2 events into native
 * code. The plain static methods forward requests to MainActivity's static helpers. Get creates
 * one instance lazily and Destroy drops it, after first finalizing the native side; the static
 * methods work with or without an instance.
 */
package com.eldeto.ccr.common;

public class CCRBinding
{
	/**
	 * Null until the first Get and again after Destroy.
	 */
	static CCRBinding ccrBinding = null;
	/**
	 * Runs once, when the class is first initialized; support libraries load first and
	 * CCR_App_Android last, and if any load throws, the class fails to initialize and later uses
	 * of it fail too.
	 */
	static
	{
		System.loadLibrary("CXXABI_Lib_Android");
		System.loadLibrary("Unwind_Lib_Android");
		System.loadLibrary("CompilerRT_Lib_Android");
		System.loadLibrary("CXX_Lib_Android");
		System.loadLibrary("PLF_Lib_Android");
		System.loadLibrary("OpenSSL_Lib_Android");
		System.loadLibrary("ZLib_Lib_Android");
		System.loadLibrary("FreeType_Lib_Android");
		System.loadLibrary("Expat_Lib_Android");
		System.loadLibrary("FFI_Lib_Android");
		System.loadLibrary("GIFLib_Lib_Android");
		System.loadLibrary("JPEG_Lib_Android");
		System.loadLibrary("Lua_Lib_Android");
		System.loadLibrary("MiniZip_Lib_Android");
		System.loadLibrary("PNG_Lib_Android");
		System.loadLibrary("SQLite3_Lib_Android");
		System.loadLibrary("Python3_Lib_Android");
		System.loadLibrary("Duktape_Lib_Android");
		System.loadLibrary("SDL2_Lib_Android");
		System.loadLibrary("LLVM_Lib_Android");
		System.loadLibrary("Clang_Lib_Android");
		System.loadLibrary("KTX_Lib_Android");
		System.loadLibrary("CCR_App_Android");
	}

	/**
	 * Creates the instance on the first call and returns that same object until Destroy clears it.
	 */
	static CCRBinding Get()
	{
		if(ccrBinding == null)
			ccrBinding = new CCRBinding();

		return ccrBinding;
	}

	/**
	 * Calls the native Finalize before clearing the instance, so the next Get builds a fresh
	 * object; the libraries stay loaded because the static initializer does not run again.
	 */
	public void Destroy()
	{
		Finalize();
		ccrBinding = null;
	}

    /**
     * These bind to symbols in the libraries loaded above; a missing symbol surfaces as
     * UnsatisfiedLinkError at the first call.
     */
    public static native void SetDataDirectory(String pstrDataDir, String pstrResDir, String pstrUserBundleDir);
    public static native void Initialize(int width, int height);
	public static native void DestroyGLObjects();
	public static native void RecreateGLObjects(int width, int height);
    public static native void Finalize();
	public static native void Update(double deltaSeconds);
    public static native void Draw();

    public static native void HandleScreenResize(int width, int height);
	/**
	 * Touch calls carry a position, a time in seconds and a pointer id nID; HandleTouchCancel
	 * takes only the time.
	 */
	public static native void HandleTouchBegin(float x, float y, double fTimePassedInSeconds, long nID);
	public static native void HandleTouchEnd(float x, float y, double fTimePassedInSeconds, long nID);
	public static native void HandleTouchMove(float x, float y, double fTimePassedInSeconds, long nID);
	public static native void HandleTouchCancel(double fTimePassedInSeconds);
	public static native void HandleText(String str, boolean bReplacement, boolean bHardware, double fTimePassedInSeconds);
	public static native void HandleKey(int nPlatformKeyCode, boolean down, int nUnicodeChar, double fTimePassedInSeconds, boolean bHardware);
	public static native void HandleDeviceButton(int nButtonCode, double fTimePassedInSeconds);
	/**
	 * Both take a caller-supplied nUserData and a result code; GLES2Renderer delivers them from a
	 * queued message's value1 and value2.
	 */
	public static native void HandleMailComposerResult(long nUserData, int nResult);
	public static native void HandleDeviceRotated(int nRotation);
	public static native void HandleAppDetailsSettingsResult(long nUserData, int nResult);
	/**
	 * Keyboard rectangles are given as left, top, right and bottom edges; the resize call takes
	 * the old rectangle first, then the new one.
	 */
	public static native void HandleSoftwareKeyboardAppear(int nPosLeft, int nPosTop, int nPosRight, int nPosBottom);
	public static native void HandleSoftwareKeyboardDisappear();
	public static native void HandleSoftwareKeyboardResize(int nPosOldLeft, int nPosOldTop, int nPosOldRight, int nPosOldBottom, int nPosNewLeft, int nPosNewTop, int nPosNewRight, int nPosNewBottom);

	/**
	 * Per-view counterparts of the calls above, each keyed by a view handle nHandle instead of
	 * acting on the whole app.
	 */
	public static native void HandleInitializeGLES2View(long nHandle, int nWidth, int nHeight);
	public static native void HandleUpdateGLES2View(long nHandle, double fTimePassedInSeconds);
	public static native void HandleResizeGLES2View(long nHandle, int nWidth, int nHeight);
	public static native void HandleDrawGLES2View(long nHandle);
	public static native void HandleFinalizeGLES2View(long nHandle);
	public static native void HandleTouchBeginGLES2View(long nHandle, float x, float y, double fTimePassedInSeconds);
	public static native void HandleTouchMoveGLES2View(long nHandle, float x, float y, double fTimePassedInSeconds);
	public static native void HandleTouchEndGLES2View(long nHandle, float x, float y, double fTimePassedInSeconds);
	public static native void HandleTouchCancelGLES2View(long nHandle, double fTimePassedInSeconds);

	/**
	 * Reaches the activity through the static MainActivity.mainActivity field instead of a static
	 * helper.
	 */
	public static void finish_app()
	{
		MainActivity.mainActivity.FinishApp();
	}

	/**
	 * From here on, each method only forwards its arguments to the MainActivity static method of
	 * the same name and returns its result, adding no logic of its own.
	 */
	public static void open_full_webview(String strURL)
	{
		MainActivity.open_full_webview(strURL);
	}

	public static void set_utf8string_to_clipboard(String strUTF8)
	{
		MainActivity.set_utf8string_to_clipboard(strUTF8);
	}

	public static String get_utf8string_from_clipboard()
	{
		return MainActivity.get_utf8string_from_clipboard();
	}

	/**
	 * Takes RGBA in the 0..1 range, the range that set_ad_banner_background_color_instance in
	 * GoogleAdMobMainActivity expects.
	 */
	public static void set_ad_banner_background_color(float r, float g, float b, float a)
	{
		MainActivity.set_ad_banner_background_color(r, g, b, a);
	}

	public static double get_screen_ppi()
	{
		return MainActivity.get_screen_ppi();
	}

	public static int get_screen_width()
	{
		return MainActivity.get_screen_width();
	}

	public static int get_screen_height()
	{
		return MainActivity.get_screen_height();
	}

	public static void play_sound(String strMediaPath)
	{
		MainActivity.play_sound(strMediaPath);
	}

	public static String get_user_language()
	{
		return MainActivity.get_user_language();
	}

	public static void play_input_click_sound()
	{
		MainActivity.play_input_click_sound();
	}

	public static boolean has_hardware_keyboard()
	{
		return MainActivity.has_hardware_keyboard();
	}

	/**
	 * The recipient and attachment lists are typed as Object and handed on untouched.
	 */
	public static void display_mail_composer(String strSubject, String strTextBody, Object strTOArray, Object strAttachmentArray, long nUserData)
	{
		MainActivity.display_mail_composer(strSubject, strTextBody, strTOArray, strAttachmentArray, nUserData);
	}

	public static void display_app_details_settings(long nUserData)
	{
		MainActivity.display_app_details_settings(nUserData);
	}

	public static Object get_software_keyboard_frame_rectangle()
	{
		return MainActivity.get_software_keyboard_frame_rectangle();
	}

	public static void SetSoftwareKeyboardVisibility(boolean bShow, int left, int top, int width, int height)
	{
		MainActivity.SetSoftwareKeyboardVisibility(bShow, left, top, width, height);
	}

	public static boolean is_software_keyboard_visible()
	{
		return MainActivity.is_software_keyboard_visible();
	}

	public static void show_or_hide_software_keyboard(boolean bShow)
	{
		MainActivity.show_or_hide_software_keyboard(bShow);
	}

	public static void set_enable_software_keyboard(boolean bEnable)
	{
		MainActivity.set_enable_software_keyboard(bEnable);
	}

	public static void notify_text_selection_changed(int nLocation, int nLength, boolean bReQuery)
	{
		MainActivity.notify_text_selection_changed(nLocation, nLength, bReQuery);
	}

	/**
	 * Returns an opaque Object; the web view methods below take their webView argument as an
	 * Object of the same kind.
	 */
	public static Object create_web_view(int left, int top, int width, int height)
	{
		return MainActivity.create_web_view(left, top, width, height);
	}

	public static void destroy_web_view(Object webView)
	{
		MainActivity.destroy_web_view(webView);
	}

	public static void move_web_view(Object webView, int left, int top, int width, int height)
	{
		MainActivity.move_web_view(webView, left, top, width, height);
	}

	public static void show_or_hide_web_view(Object webView, boolean bShow)
	{
		MainActivity.show_or_hide_web_view(webView, bShow);
	}

	public static void set_web_view_scroll_position(Object webView, int pos)
	{
		MainActivity.set_web_view_scroll_position(webView, pos);
	}

	public static void load_html_string(Object webView, String strHTML)
	{
		MainActivity.load_html_string(webView, strHTML);
	}

	/**
	 * Like create_web_view, but the view also takes the handle nHandle; the GL view methods below
	 * take its result as glView.
	 */
	public static Object create_gles2_view(long nHandle, int left, int top, int width, int height)
	{
		return MainActivity.create_gles2_view(nHandle, left, top, width, height);
	}

	public static void destroy_gles2_view(Object glView)
	{
		MainActivity.destroy_gles2_view(glView);
	}

	public static void move_gles2_view(Object glView, int left, int top, int width, int height)
	{
		MainActivity.move_gles2_view(glView, left, top, width, height);
	}

	public static void show_or_hide_gles2_view(Object glView, boolean bShow)
	{
		MainActivity.show_or_hide_gles2_view(glView, bShow);
	}

	public static void set_gles2_context_to_this_thread(Object glView)
	{
		MainActivity.set_gles2_context_to_this_thread(glView);
	}

	public static void set_gles2_enable_automatic_refresh(Object glView, boolean bAutoRefresh)
	{
		MainActivity.set_gles2_enable_automatic_refresh(glView, bAutoRefresh);
	}

	public static void open_appstore_app_page(boolean bUseOldStoreLink)
	{
		MainActivity.open_appstore_app_page(bUseOldStoreLink);
	}

	public static boolean is_app_free_version()
	{
		return MainActivity.is_app_free_version();
	}
}
