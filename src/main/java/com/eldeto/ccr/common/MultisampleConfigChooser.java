package com.eldeto.ccr.common;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an RGB config renderable with OpenGL ES 2, with a depth buffer and multisampling. Where
 * the device offers no multisampled config, one without multisampling is taken instead.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser
{
    // EGL14.EGL_OPENGL_ES2_BIT, which EGL10 does not name.
    private static final int EGL_OPENGL_ES2_BIT = 4;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        EGLConfig config = chooseFirstConfig(egl, display, new int[] {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 4,
                EGL10.EGL_NONE });

        if (config == null)
        {
            config = chooseFirstConfig(egl, display, new int[] {
                    EGL10.EGL_RED_SIZE, 5,
                    EGL10.EGL_GREEN_SIZE, 6,
                    EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE });
        }

        // As GLSurfaceView's own choosers do when nothing matches.
        if (config == null)
            throw new IllegalArgumentException("No config chosen");

        return config;
    }

    /**
     * Returns the first config EGL lists for spec, or null when it lists none.
     */
    private EGLConfig chooseFirstConfig(EGL10 egl, EGLDisplay display, int[] spec)
    {
        int[] numConfigs = new int[1];
        if (!egl.eglChooseConfig(display, spec, null, 0, numConfigs))
            throw new IllegalArgumentException("eglChooseConfig failed");

        if (numConfigs[0] <= 0)
            return null;

        EGLConfig[] configs = new EGLConfig[numConfigs[0]];
        if (!egl.eglChooseConfig(display, spec, configs, configs.length, numConfigs))
            throw new IllegalArgumentException("eglChooseConfig#2 failed");

        return configs[0];
    }
}
