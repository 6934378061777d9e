/*
 * Checks the GL renderer without a GL context, and checks the view stacking for view ids other
 * than 0. The renderer's SurfaceTexture is a static shared by all FrameRenderer instances, so the
 * test clears it first and releases it at the end.
 */
package com.Obralix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/** The GL view. No real GL runs here: the renderer is driven with a fake of GL10. */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	@Test
	public void rendererHandsTheEngineATextureAndItsFrames() {
		App.start();
		PerformanceGame.FrameRenderer.surfaceTexture = null;
		// Fakes GL10 with a dynamic proxy. glGenTextures returns texture name 7 and every other
		// call returns null, which suits only void methods; a method returning a primitive would
		// throw NullPointerException.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			if (method.getName().equals("glGenTextures"))
				((int[]) args[1])[0] = 7;
			return null;
		});
		PerformanceGame.FrameRenderer renderer = new PerformanceGame.FrameRenderer();
		renderer.onSurfaceCreated(gl, null);
		SurfaceTexture texture = PerformanceGame.FrameRenderer.surfaceTexture;
		assertEquals(Arrays.asList("e(null,7," + texture + ")"), App.calls("e", "w"));
		App.idle(0);
		// e() runs inside onSurfaceCreated, while w() waits for the main looper.
		assertEquals(Arrays.asList("e(null,7," + texture + ")", "w()"), App.calls("e", "w"));

		new PerformanceGame.FrameRenderer().onSurfaceCreated(gl, null);
		assertSame(texture, PerformanceGame.FrameRenderer.surfaceTexture);
		// A second renderer reuses the same texture object and passes the engine texture name 0.
		assertEquals("e(null,0," + texture + ")", App.calls("e").get(1));

		renderer.onDrawFrame(gl);
		assertEquals(0, App.calls("p").size());
		renderer.onFrameAvailable(texture);
		renderer.onDrawFrame(gl);
		// A frame is drawn only after onFrameAvailable, and then n() comes before p().
		assertEquals(Arrays.asList("n()", "p()"), App.calls("n", "p"));
		PerformanceGame.FrameRenderer.releaseSurfaceTexture();
		assertNull(PerformanceGame.FrameRenderer.surfaceTexture);
	}

	@Test
	public void otherViewIdsHostTheGlViewUnderTheControls() {
		TrueCorporationW activity = App.start().get();
		activity.showView(1);
		TrueCorporationW.eventHandler.sendEmptyMessage(100);
		App.idle(0);
		int glView = activity.frameLayout.indexOfChild(TrueCorporationW.performanceGame);
		// In a FrameLayout later children draw on top, so the GL view sits above view 0 and below
		// the action key.
		assertTrue(glView > activity.frameLayout.indexOfChild(TrueCorporationW.worldLeader));
		assertTrue(activity.frameLayout.indexOfChild(TrueCorporationW.analogStick.primaryKey) > glView);
	}
}
