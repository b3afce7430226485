package com.eldeto.ccr.common;

/**
 * Callbacks that GLES2Renderer makes on the GL thread for one view, each given that view's handle:
 * initialize when a new surface first gets its size, then resize; update with elapsed seconds and
 * draw on every frame; touch events as they are dequeued; and finalize when GLES2Renderer.Finalize
 * runs.
 */
public interface GLES2RendererHandler
{
	void HandleInitialize_GLES2RendererHandler(long handle, int nWidth, int nHeight);
	void HandleUpdate_GLES2RendererHandler(long handle, double fTimePassedInSeconds);
	void HandleResize_GLES2RendererHandler(long handle, int nWidth, int nHeight);
	void HandleDraw_GLES2RendererHandler(long handle);
	void HandleFinalize_GLES2RendererHandler(long handle);
	void HandleTouchBegin_GLES2RendererHandler(long handle, float x, float y, double fTimePassedInSeconds, long nID);
	void HandleTouchMove_GLES2RendererHandler(long handle, float x, float y, double fTimePassedInSeconds, long nID);
	void HandleTouchEnd_GLES2RendererHandler(long handle, float x, float y, double fTimePassedInSeconds, long nID);
	void HandleTouchCancel_GLES2RendererHandler(long handle, double fTimePassedInSeconds);
}
