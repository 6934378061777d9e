/*
 * Sets up a GLSurfaceView that draws only on request, with its own EGL context factory, config
 * chooser and renderer. The renderer keeps a SurfaceTexture in a static field. The first
 * onSurfaceCreated makes it on a new texture name; every call hands it to l.e and sends message 3
 * to TrueCorporationW.messageHandler. Each frame arriving on the texture calls l.n() and lets
 * later draws call l.p(). The chooser asks EGL for configs meeting a minimum spec and keeps the
 * first one with exact 5-6-5 colour and no alpha.
 */
package com.Obralix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.adobe.air.l;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class PerformanceGame extends GLSurfaceView {
	private static String logTag = "2400";

	public PerformanceGame(Context context) {
		super(context);

		// GLSurfaceView requires the context factory and config chooser to be set before
		// setRenderer, so this order must stay.
		setEGLContextFactory(new ContextFactory());
		setEGLConfigChooser(new ConfigChooser());
		setRenderer(new FrameRenderer());
		// onDrawFrame runs only after requestRender or a surface change.
		setRenderMode(RENDERMODE_WHEN_DIRTY);

	}

	private static final class ContextFactory implements GLSurfaceView.EGLContextFactory{
		/**
		 * Sent to eglCreateContext paired with the value 2 in the attribute list.
		 */
		private static int contextClientVersionKey = 12440;
	
		private ContextFactory(){}
	
		/**
		 * Errors are only logged, never thrown, so a failed creation still returns what
		 * eglCreateContext gave back.
		 */
		public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglconfig){
			Log.w(logTag, "creating OpenGL ES 2.0 context");
			// Drains errors left by earlier EGL calls, so the check after eglCreateContext logs
			// only its own errors.
			while (true) {
				int error = egl.eglGetError();
				if (error == EGL10.EGL_SUCCESS)
					break;
				Log.e(logTag, String.format("%s: EGL error: 0x%x", "Before eglCreateContext", error));
			}
			int attribList[] = { contextClientVersionKey, 2, EGL10.EGL_NONE };
			EGLContext eglcontext = egl.eglCreateContext(display, eglconfig, EGL10.EGL_NO_CONTEXT, attribList);
			// eglGetError clears the error it reports, so this loop logs each error left by
			// eglCreateContext until it reads EGL_SUCCESS.
			while (true) {
				int error = egl.eglGetError();
				if (error == EGL10.EGL_SUCCESS) break;
				Log.e(logTag, String.format("%s: EGL error: 0x%x", "After eglCreateContext", error));
			}
			return eglcontext;
		}
	
		public final void destroyContext(EGL10 egl10, EGLDisplay egldisplay, EGLContext eglcontext)
		{
			egl10.eglDestroyContext(egldisplay, eglcontext);
		}
	}

	public static final class FrameRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
		/**
		 * Static, so it is shared by every renderer and outlives the view. releaseSurfaceTexture
		 * clears it so that the next onSurfaceCreated builds a new texture.
		 */
		public static SurfaceTexture surfaceTexture = null; 
		private boolean frameAvailable = false;
		
		/**
		 * Requires a non-null surfaceTexture. It detaches the listener first, so no frame
		 * callbacks arrive for the dropped texture.
		 */
		public static void releaseSurfaceTexture() {
			surfaceTexture.setOnFrameAvailableListener(null);
			surfaceTexture = null;
		}

		public final void onDrawFrame(GL10 gl) {
			// Until the texture reports its first frame, a draw does nothing.
			if (frameAvailable) {
				l.p();
			}
		}

		public final void onSurfaceChanged(GL10 gl, int width, int height) {

		}

		public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
			int[] values = new int[1];
			// Only the first surface creation makes a texture. Later calls reuse the static one,
			// values[0] stays 0, and that 0 is what l.e receives.
			if (surfaceTexture == null) {
				gl.glGenTextures(1, values, 0);
				surfaceTexture = new SurfaceTexture(values[0]);
				surfaceTexture.setOnFrameAvailableListener(this);


			}
			l.e(null, values[0], surfaceTexture);
			// On TimedHandler, message 3 runs l.w() on the handler's own thread.
			TrueCorporationW.messageHandler.sendEmptyMessage(3);
		}

		@Override
		public final void onFrameAvailable(SurfaceTexture texture) {
			// Nothing in this class clears the flag again, so every draw after the first frame
			// calls l.p().
			if (!frameAvailable) {
				frameAvailable = true;
			}
			l.n();
		}
	}

	private static final class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
		private static int renderableType = 4;
		/**
		 * EGL treats the colour sizes here as minimums, so this spec admits any config with at
		 * least 4 bits per channel.
		 */
		private static int[] configSpec = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, renderableType, EGL10.EGL_NONE };

		private int[] attribValue = new int[1];
		protected int redSize = 5;
		protected int greenSize = 6;
		protected int blueSize = 5;
		protected int alphaSize = 0;
		protected int minDepthSize = 0;
		protected int minStencilSize = 0;

		public ConfigChooser() {

		}

		/**
		 * Queries EGL twice: first with no array to learn the count, then to fill an array of
		 * exactly that size. It throws when nothing matches, and returns null when no match passes
		 * findMatchingConfig.
		 */
		public final EGLConfig chooseConfig(EGL10 egl10, EGLDisplay egldisplay) {
			int num_config[] = new int[1];
			egl10.eglChooseConfig(egldisplay, configSpec, null, 0, num_config);
			int numConfigs = num_config[0];
			if (numConfigs <= 0)
				throw new IllegalArgumentException("No configs match configSpec");
			EGLConfig configs[] = new EGLConfig[numConfigs];
			egl10.eglChooseConfig(egldisplay, configSpec, configs, numConfigs, num_config);
			return findMatchingConfig(egl10, egldisplay, configs);
		}

		/**
		 * Returns the first config, in EGL's order, whose depth and stencil reach the minimums
		 * (both 0, so any) and whose colour is exactly 5/6/5 with 0 alpha. Example: an 8/8/8/8
		 * config is skipped and a 5/6/5/0 one is taken.
		 */
		private EGLConfig findMatchingConfig(EGL10 egl10, EGLDisplay egldisplay, EGLConfig configs[]) {
			EGLConfig mConfig = null;
			int length = configs.length;
			for (int i = 0; i < length; i++) {
				EGLConfig config = configs[i];

				int depth = getConfigAttrib(egl10, egldisplay, config, EGL10.EGL_DEPTH_SIZE);
				int stencil = getConfigAttrib(egl10, egldisplay, config, EGL10.EGL_STENCIL_SIZE);

				if ((depth < minDepthSize) || (stencil < minStencilSize))
					continue;
				int r = getConfigAttrib(egl10, egldisplay, config, EGL10.EGL_RED_SIZE);
				int g = getConfigAttrib(egl10, egldisplay, config, EGL10.EGL_GREEN_SIZE);
				int b = getConfigAttrib(egl10, egldisplay, config, EGL10.EGL_BLUE_SIZE);
				int a = getConfigAttrib(egl10, egldisplay, config, EGL10.EGL_ALPHA_SIZE);
				if ((r != redSize) || (g != greenSize) || (b != blueSize) || (a != alphaSize))
					continue;
				mConfig = config;
				break;
			}

			return mConfig;
		}

		private int getConfigAttrib(EGL10 egl10, EGLDisplay egldisplay, EGLConfig config, int attribute) {
			// A failed query reads as 0. That value passes the depth and stencil minimums and
			// matches only the alpha size.
			return egl10.eglGetConfigAttrib(egldisplay, config, attribute, attribValue) ? attribValue[0] : 0;
		}
	}
}
