/*
 * Checks the chooser's fallback order against an EGL10 that answers eglChooseConfig from the spec
 * alone. The chooser should return a multisampled config when one is offered, else a plain one,
 * and throw IllegalArgumentException when neither is offered.
 */
package com.eldeto.ccr.common;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;

public class MultisampleConfigChooserTest
{
	/**
	 * Two distinct objects, so assertSame shows which one the chooser returned.
	 */
	private final EGLConfig multisampled = new EGLConfig() {};
	private final EGLConfig plain = new EGLConfig() {};

	// Lists a config only for an OpenGL ES 2 spec with a depth buffer: the multisampled one where
	// the spec asks for sample buffers, else the plain one. Not a Proxy: EGL10's initialiser loads
	// EGL's native library.
	private static class FakeEGL implements EGL10
	{
		private final EGLConfig multisampledConfig;
		private final EGLConfig plainConfig;

		FakeEGL(EGLConfig multisampledConfig, EGLConfig plainConfig)
		{
			this.multisampledConfig = multisampledConfig;
			this.plainConfig = plainConfig;
		}

		public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int configSize, int[] numConfig)
		{
			boolean es2 = false, depth = false, samples = false;
			// Walks the spec as attribute and value pairs up to EGL_NONE, so a spec without
			// EGL_NONE would run past its end.
			for (int i = 0; spec[i] != EGL10.EGL_NONE; i += 2)
			{
				// Only the exact value 4, the ES2 bit the chooser sends, counts as an OpenGL ES 2
				// request.
				es2 |= spec[i] == EGL10.EGL_RENDERABLE_TYPE && spec[i + 1] == 4;
				depth |= spec[i] == EGL10.EGL_DEPTH_SIZE && spec[i + 1] > 0;
				samples |= spec[i] == EGL10.EGL_SAMPLE_BUFFERS && spec[i + 1] > 0;
			}
			// Passing null for a config makes that kind unavailable, so the count comes back as 0
			// and nothing is written.
			EGLConfig match = es2 && depth ? (samples ? multisampledConfig : plainConfig) : null;
			numConfig[0] = match == null ? 0 : 1;
			// The chooser asks first with a null array to learn the count, then with an array of
			// that size; only the second call gets the config written into it.
			if (configs != null && match != null)
				configs[0] = match;
			// Always reports success, so the chooser's error throws are not reached here.
			return true;
		}

		/**
		 * Generic so that each unused method can return it whatever its result type; any call
		 * throws.
		 */
		private static <T> T unused()
		{
			throw new UnsupportedOperationException();
		}

		public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return unused(); }
		public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribs) { return unused(); }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return unused(); }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return unused(); }
		public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return unused(); }
		public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return unused(); }
		public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return unused(); }
		public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return unused(); }
		public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) { return unused(); }
		public EGLContext eglGetCurrentContext() { return unused(); }
		public EGLDisplay eglGetCurrentDisplay() { return unused(); }
		public EGLSurface eglGetCurrentSurface(int readdraw) { return unused(); }
		public EGLDisplay eglGetDisplay(Object nativeDisplay) { return unused(); }
		public int eglGetError() { return unused(); }
		public boolean eglInitialize(EGLDisplay display, int[] version) { return unused(); }
		public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return unused(); }
		public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return unused(); }
		public String eglQueryString(EGLDisplay display, int name) { return unused(); }
		public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return unused(); }
		public boolean eglReleaseThread() { return unused(); }
		public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return unused(); }
		public boolean eglTerminate(EGLDisplay display) { return unused(); }
		public boolean eglWaitGL() { return unused(); }
		public boolean eglWaitNative(int engine, Object bindTarget) { return unused(); }
	}

	@Test
	public void choosesMultisampledConfigWhereOfferedThenPlainOneAndFailsWithNeither()
	{
		MultisampleConfigChooser chooser = new MultisampleConfigChooser();

		// With a multisampled config offered, the first query finds it and the chooser returns it.
		assertSame(multisampled, chooser.chooseConfig(new FakeEGL(multisampled, plain), null));
		// Without one, the first query lists nothing, and the second, which has no sample buffers,
		// finds the plain config.
		assertSame(plain, chooser.chooseConfig(new FakeEGL(null, plain), null));
		// With neither config offered, both queries list nothing and the chooser throws.
		assertThrows(IllegalArgumentException.class, () -> chooser.chooseConfig(new FakeEGL(null, null), null));
	}
}
