/*
 * Stands in for CCRBinding's native engine calls so the app can run under Robolectric. Each
 * shadowed method does no engine work and only passes its name and arguments to record. record
 * formats them, adds the line to calls and prints it, so a run's traffic to the engine can be read
 * back in order.
 */
package com.eldeto.ccr.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine, which can't be had here: a Robolectric shadow of CCRBinding
 * that replaces its library loading and each of its native methods, and nothing else. Each call is
 * kept in calls, in order, as Name(arg, arg, ...), and printed as it comes. No engine logic.
 */
@Implements(CCRBinding.class)
public class ShadowCCRBinding
{
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void record(String name, Object... args)
	{
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
			call.append(i == 0 ? "" : ", ").append(args[i]);
		String line = call.append(')').toString();
		calls.add(line);
		System.out.println(line);
	}

	/**
	 * Robolectric runs this method in place of CCRBinding's static initializer. With this empty
	 * body, the class's own static block never runs when it loads.
	 */
	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected static void SetDataDirectory(String pstrDataDir, String pstrResDir, String pstrUserBundleDir)
	{
		record("SetDataDirectory", pstrDataDir, pstrResDir, pstrUserBundleDir);
	}

	@Implementation
	protected static void Initialize(int width, int height)
	{
		record("Initialize", width, height);
	}

	@Implementation
	protected static void DestroyGLObjects()
	{
		record("DestroyGLObjects");
	}

	@Implementation
	protected static void RecreateGLObjects(int width, int height)
	{
		record("RecreateGLObjects", width, height);
	}

	@Implementation
	protected static void Finalize()
	{
		record("Finalize");
	}

	@Implementation
	protected static void Update(double deltaSeconds)
	{
		record("Update", deltaSeconds);
	}

	@Implementation
	protected static void Draw()
	{
		record("Draw");
	}

	@Implementation
	protected static void HandleScreenResize(int width, int height)
	{
		record("HandleScreenResize", width, height);
	}

	@Implementation
	protected static void HandleTouchBegin(float x, float y, double fTimePassedInSeconds, long nID)
	{
		record("HandleTouchBegin", x, y, fTimePassedInSeconds, nID);
	}

	@Implementation
	protected static void HandleTouchEnd(float x, float y, double fTimePassedInSeconds, long nID)
	{
		record("HandleTouchEnd", x, y, fTimePassedInSeconds, nID);
	}

	@Implementation
	protected static void HandleTouchMove(float x, float y, double fTimePassedInSeconds, long nID)
	{
		record("HandleTouchMove", x, y, fTimePassedInSeconds, nID);
	}

	@Implementation
	protected static void HandleTouchCancel(double fTimePassedInSeconds)
	{
		record("HandleTouchCancel", fTimePassedInSeconds);
	}

	@Implementation
	protected static void HandleText(String str, boolean bReplacement, boolean bHardware, double fTimePassedInSeconds)
	{
		record("HandleText", str, bReplacement, bHardware, fTimePassedInSeconds);
	}

	@Implementation
	protected static void HandleKey(int nPlatformKeyCode, boolean down, int nUnicodeChar, double fTimePassedInSeconds, boolean bHardware)
	{
		record("HandleKey", nPlatformKeyCode, down, nUnicodeChar, fTimePassedInSeconds, bHardware);
	}

	@Implementation
	protected static void HandleDeviceButton(int nButtonCode, double fTimePassedInSeconds)
	{
		record("HandleDeviceButton", nButtonCode, fTimePassedInSeconds);
	}

	@Implementation
	protected static void HandleMailComposerResult(long nUserData, int nResult)
	{
		record("HandleMailComposerResult", nUserData, nResult);
	}

	@Implementation
	protected static void HandleDeviceRotated(int nRotation)
	{
		record("HandleDeviceRotated", nRotation);
	}

	@Implementation
	protected static void HandleAppDetailsSettingsResult(long nUserData, int nResult)
	{
		record("HandleAppDetailsSettingsResult", nUserData, nResult);
	}

	@Implementation
	protected static void HandleSoftwareKeyboardAppear(int nPosLeft, int nPosTop, int nPosRight, int nPosBottom)
	{
		record("HandleSoftwareKeyboardAppear", nPosLeft, nPosTop, nPosRight, nPosBottom);
	}

	@Implementation
	protected static void HandleSoftwareKeyboardDisappear()
	{
		record("HandleSoftwareKeyboardDisappear");
	}

	@Implementation
	protected static void HandleSoftwareKeyboardResize(int nPosOldLeft, int nPosOldTop, int nPosOldRight, int nPosOldBottom, int nPosNewLeft, int nPosNewTop, int nPosNewRight, int nPosNewBottom)
	{
		record("HandleSoftwareKeyboardResize", nPosOldLeft, nPosOldTop, nPosOldRight, nPosOldBottom, nPosNewLeft, nPosNewTop, nPosNewRight, nPosNewBottom);
	}

	@Implementation
	protected static void HandleInitializeGLES2View(long nHandle, int nWidth, int nHeight)
	{
		record("HandleInitializeGLES2View", nHandle, nWidth, nHeight);
	}

	@Implementation
	protected static void HandleUpdateGLES2View(long nHandle, double fTimePassedInSeconds)
	{
		record("HandleUpdateGLES2View", nHandle, fTimePassedInSeconds);
	}

	@Implementation
	protected static void HandleResizeGLES2View(long nHandle, int nWidth, int nHeight)
	{
		record("HandleResizeGLES2View", nHandle, nWidth, nHeight);
	}

	@Implementation
	protected static void HandleDrawGLES2View(long nHandle)
	{
		record("HandleDrawGLES2View", nHandle);
	}

	@Implementation
	protected static void HandleFinalizeGLES2View(long nHandle)
	{
		record("HandleFinalizeGLES2View", nHandle);
	}

	@Implementation
	protected static void HandleTouchBeginGLES2View(long nHandle, float x, float y, double fTimePassedInSeconds)
	{
		record("HandleTouchBeginGLES2View", nHandle, x, y, fTimePassedInSeconds);
	}

	@Implementation
	protected static void HandleTouchMoveGLES2View(long nHandle, float x, float y, double fTimePassedInSeconds)
	{
		record("HandleTouchMoveGLES2View", nHandle, x, y, fTimePassedInSeconds);
	}

	@Implementation
	protected static void HandleTouchEndGLES2View(long nHandle, float x, float y, double fTimePassedInSeconds)
	{
		record("HandleTouchEndGLES2View", nHandle, x, y, fTimePassedInSeconds);
	}

	@Implementation
	protected static void HandleTouchCancelGLES2View(long nHandle, double fTimePassedInSeconds)
	{
		record("HandleTouchCancelGLES2View", nHandle, fTimePassedInSeconds);
	}
}
