/*
 * Renders one GLES2SurfaceView by passing its GL lifecycle to a GLES2RendererHandler and relaying
 * queued device events. Callers on any thread push touch, key, text, keyboard and result messages
 * into deviceMessages under its lock. Each frame on the GL thread moves them to
 * localDeviceMessages and processes them: touches go to the handler with the view's handle, and
 * everything else goes to CCRBinding. A surface creation followed by a size change sets
 * initialized, and until then frames only clear to white while messages wait. Finalize runs the
 * handler's finalize step on the GL thread and blocks its caller until that step finishes.
 */
package com.eldeto.ccr.common;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLES2Renderer implements GLSurfaceView.Renderer
{
	/**
	 * These must not collide with MotionEvent.ACTION_* values, which ProcessDeviceMessage matches
	 * first.
	 */
	public final static int MSG_BACK_BUTTON = 1000;
	public final static int MSG_NOTIFY_MAIL_SEND_RESULT = 1001;
	public final static int MSG_NOTIFY_APP_DETAILS_SETTINGS_RESULT = 1002;
	public final static int MSG_SW_KEYBOARD_APPEAR = 1003;
	public final static int MSG_SW_KEYBOARD_DISAPPEAR = 1004;
	public final static int MSG_SW_KEYBOARD_RESIZE = 1005;
	public final static int MSG_TEXT = 1006;
	public final static int MSG_KEY_DOWN = 1007;
	public final static int MSG_KEY_UP = 1008;
	public final static int MSG_DEVICE_ROTATED = 1009;

	private GLES2RendererHandler gles2RendererHandler = null;
	/**
	 * Makes the first processed frame report zero elapsed time instead of the time since
	 * construction.
	 */
	private boolean firstRender = true;
	private boolean  surfaceCreatedEvent = false;
	/**
	 * volatile because it is set on the GL thread and read by Finalize on the caller's thread;
	 * nothing resets it to false.
	 */
	public volatile boolean  initialized = false;
	/**
	 * Set by the runnable queued in Finalize and polled by the thread waiting in Finalize.
	 */
	volatile boolean finalized = false;
	private double previousTimeMillis;
	private GLES2SurfaceView glView = null;
	/**
	 * One queued event. What value1..value8 mean depends on action; see ProcessDeviceMessage.
	 */
	public class DeviceMessage
	{
		public int action;
		public float x;
		public float y;
		public double timePoint;
		public long value1;
		public long value2;
		public long value3;
		public long value4;
		public long value5;
		public long value6;
		public long value7;
		public long value8;
		public String msg;
	}
	/**
	 * Filled by the Push methods under its own lock and drained each frame; localDeviceMessages is
	 * used only on the GL thread, so handlers run without holding that lock.
	 */
	private ArrayList<DeviceMessage> deviceMessages;
	private ArrayList<DeviceMessage> localDeviceMessages;

	public GLES2Renderer(GLES2SurfaceView glView, GLES2RendererHandler gles2RendererHandler)
    {
		this.glView = glView;
		this.gles2RendererHandler = gles2RendererHandler;

		deviceMessages = new ArrayList<DeviceMessage>();
		localDeviceMessages = new ArrayList<DeviceMessage>();

		previousTimeMillis = System.currentTimeMillis();
		firstRender = true;
    }

	GLES2SurfaceView GetGLView()
	{
		return glView;
	}

	/**
	 * Sets only action, position, time and value1, which becomes the touch id; the other fields
	 * keep their defaults of 0 or null.
	 */
	public void PushMotionEvent(int action, float x, float y, double timePoint, long value1)
	{
		synchronized (deviceMessages)
		{
			DeviceMessage deviceMessage = new DeviceMessage();
			deviceMessage.action = action;
			deviceMessage.x = x;
			deviceMessage.y = y;
			deviceMessage.timePoint = timePoint;
			deviceMessage.value1 = value1;
			deviceMessages.add(deviceMessage);
		}
	}

	/**
	 * The shorter overloads fill the unused values with 0 and the time with 0.0.
	 */
	public void PushMessage(int action, String msg, long value1, long value2)
	{
		PushMessage(action, msg, value1, value2, 0, 0, 0, 0, 0, 0, 0.0);
	}
	public void PushMessage(int action, String msg, long value1, long value2, long value3, long value4)
	{
		PushMessage(action, msg, value1, value2, value3, value4, 0, 0, 0, 0, 0.0);
	}
	public void PushMessage(int action, String msg, long value1, long value2, long value3, long value4, long value5, long value6, long value7, long value8, double timePoint)
	{
		synchronized (deviceMessages)
		{
			DeviceMessage deviceMessage = new DeviceMessage();
			deviceMessage.action = action;
			deviceMessage.msg = msg;
			deviceMessage.value1 = value1;
			deviceMessage.value2 = value2;
			deviceMessage.value3 = value3;
			deviceMessage.value4 = value4;
			deviceMessage.value5 = value5;
			deviceMessage.value6 = value6;
			deviceMessage.value7 = value7;
			deviceMessage.value8 = value8;
			deviceMessage.timePoint = timePoint;
			deviceMessages.add(deviceMessage);
		}
	}

	private void ProcessDeviceMessage(DeviceMessage deviceMessage)
	{
		if(initialized == false)
			return;

		switch(deviceMessage.action)
		{
			// Touch actions are matched first; any other action falls through to the nested
			// switch, which ignores codes it does not know.
			case MotionEvent.ACTION_DOWN:
				if(gles2RendererHandler != null)
					gles2RendererHandler.HandleTouchBegin_GLES2RendererHandler(glView.GetHandle(), deviceMessage.x, deviceMessage.y, deviceMessage.timePoint, deviceMessage.value1);
				break;
			case MotionEvent.ACTION_UP:
				if(gles2RendererHandler != null)
					gles2RendererHandler.HandleTouchEnd_GLES2RendererHandler(glView.GetHandle(), deviceMessage.x, deviceMessage.y, deviceMessage.timePoint, deviceMessage.value1);
				break;
			case MotionEvent.ACTION_MOVE:
				if(gles2RendererHandler != null)
					gles2RendererHandler.HandleTouchMove_GLES2RendererHandler(glView.GetHandle(), deviceMessage.x, deviceMessage.y, deviceMessage.timePoint, deviceMessage.value1);
				break;
			case MotionEvent.ACTION_CANCEL:
				if(gles2RendererHandler != null)
					gles2RendererHandler.HandleTouchCancel_GLES2RendererHandler(glView.GetHandle(), deviceMessage.timePoint);
				break;
			default:
			{
				switch(deviceMessage.action)
				{
					case MSG_BACK_BUTTON:
						CCRBinding.HandleDeviceButton(240, 0.0); // platform key code of the BACK button
						break;
					case MSG_NOTIFY_MAIL_SEND_RESULT:
						// Narrowed to int because the fields are long; values outside the int
						// range wrap.
						CCRBinding.HandleMailComposerResult(deviceMessage.value1, (int)deviceMessage.value2);
						break;
					case MSG_NOTIFY_APP_DETAILS_SETTINGS_RESULT:
						CCRBinding.HandleAppDetailsSettingsResult(deviceMessage.value1, (int)deviceMessage.value2);
						break;
					case MSG_SW_KEYBOARD_APPEAR:
						CCRBinding.HandleSoftwareKeyboardAppear((int)deviceMessage.value1, (int)deviceMessage.value2, (int)deviceMessage.value3, (int)deviceMessage.value4);
						break;
					case MSG_SW_KEYBOARD_DISAPPEAR:
						CCRBinding.HandleSoftwareKeyboardDisappear();
						break;
					case MSG_SW_KEYBOARD_RESIZE:
						CCRBinding.HandleSoftwareKeyboardResize((int)deviceMessage.value1, (int)deviceMessage.value2, (int)deviceMessage.value3, (int)deviceMessage.value4, (int)deviceMessage.value5, (int)deviceMessage.value6, (int)deviceMessage.value7, (int)deviceMessage.value8);
						break;
					case MSG_TEXT:
						// value1 and value2 are flags, true when nonzero; the text itself is in
						// msg.
						CCRBinding.HandleText(deviceMessage.msg, deviceMessage.value1 != 0, deviceMessage.value2 != 0, deviceMessage.timePoint);
						break;
					case MSG_KEY_DOWN:
						// value1 is the platform key code, value2 the Unicode character, and a
						// nonzero value3 marks a hardware key.
						CCRBinding.HandleKey((int)deviceMessage.value1, true, (int)deviceMessage.value2, deviceMessage.timePoint, deviceMessage.value3 != 0);
						break;
					case MSG_KEY_UP:
						CCRBinding.HandleKey((int)deviceMessage.value1, false, (int)deviceMessage.value2, deviceMessage.timePoint, deviceMessage.value3 != 0);
						break;
					case MSG_DEVICE_ROTATED:
						CCRBinding.HandleDeviceRotated((int)deviceMessage.value1);
						break;
				}
			}
		}
	}

	@Override
    public void onDrawFrame(GL10 gl)
    {
		// Returning before the drain keeps pushed messages queued until the surface is
		// initialized.
		if(initialized == false)
		{
			gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glClearDepthf(1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			return;
		}

		synchronized (deviceMessages)
		{
			// Copying under the lock and processing outside it means callers of the Push methods
			// never wait on a handler.
			for(int i=0; i<deviceMessages.size(); i++)
			{
				localDeviceMessages.add(deviceMessages.get(i));
			}
			deviceMessages.clear(); 
		}
		for(int i=0; i<localDeviceMessages.size(); i++)
		{
			ProcessDeviceMessage(localDeviceMessages.get(i));
		}
		localDeviceMessages.clear();

		// Without a handler, messages are still processed, since the non-touch ones go to
		// CCRBinding, and the frame is cleared to white.
		if(gles2RendererHandler == null)
		{
			gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glClearDepthf(1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			return;
		}

		double currentTimeMillis = System.currentTimeMillis();
		if(firstRender)
		{
			previousTimeMillis = currentTimeMillis;
			firstRender = false;
		}
		// Example: previous 1000 ms and current 1016 ms give 0.016 s.
		double elapsedSeconds = (currentTimeMillis - previousTimeMillis) / 1000.0;

		if(gles2RendererHandler != null)
			gles2RendererHandler.HandleUpdate_GLES2RendererHandler(glView.GetHandle(), elapsedSeconds);
		previousTimeMillis = currentTimeMillis;

		if(gles2RendererHandler != null)
			gles2RendererHandler.HandleDraw_GLES2RendererHandler(glView.GetHandle());
    }

	@Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
		// The first size change after a surface is created initializes the handler, then falls
		// into the resize below with the same size.
		if(surfaceCreatedEvent)
		{
			if(gles2RendererHandler != null)
				gles2RendererHandler.HandleInitialize_GLES2RendererHandler(glView.GetHandle(), width, height);
			surfaceCreatedEvent = false;
			initialized = true;
		}

		if(initialized)
		{
			if(gles2RendererHandler != null)
				gles2RendererHandler.HandleResize_GLES2RendererHandler(glView.GetHandle(), width, height);
		}
    }

	@Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
		// Only sets a flag; initialization waits for onSurfaceChanged, which supplies the size.
		surfaceCreatedEvent = true;
    }

	/**
	 * Blocks until the queued runnable has run on the GL thread; does nothing if the surface was
	 * never initialized.
	 */
	public void Finalize()
	{
		if((initialized == false) || (glView == null))
			return;

		finalized = false;
		// Resuming the view lets the GL thread service the queued event and render request; the
		// onPause at the end returns the view to the paused state.
		glView.onResume();
		glView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				if(gles2RendererHandler != null)
					gles2RendererHandler.HandleFinalize_GLES2RendererHandler(glView.GetHandle());
				finalized = true;
			}
		});
		glView.requestRender();
		try
		{
			// Polls every 10 ms; an interrupt ends the wait early, and the view is paused even if
			// finalize has not run.
			while(finalized == false)
				Thread.sleep(10);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		glView.onPause();
	}
}
