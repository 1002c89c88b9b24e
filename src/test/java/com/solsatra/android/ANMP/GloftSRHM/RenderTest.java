/*
 * Tests the GL config choosers against FakeEgl, an in-process EGL10 that returns a fixed list of
 * FakeConfig objects and saves each spec it receives in lastSpec, and checks the calls the
 * renderer makes into the engine. Each chooser test builds a view, hands a chooser a FakeEgl
 * holding chosen configs, and asserts which config instance comes back or what spec was sent. The
 * two Game tests set GameInstaller.sbStarted first, since with it false Game hands off to the
 * installer and finishes, and they destroy the activity at the end. The renderer test reads
 * EngineLog to see which native calls were made and in what order.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import com.solsatra.android.ANMP.GloftSRHM.installer.GameInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import static org.junit.Assert.*;

/** The render choosers against a fake EGL10 (there is no EGL under Robolectric), and the renderer's engine calls. */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {
	/** Sizes of each fake config: red, green, blue, alpha, depth, stencil. */
	private static final int[] ATTRIBS = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE};
	/**
	 * Set by FakeEgl.eglChooseConfig, so it holds only the spec of the most recent chooseConfig
	 * call and stays null until the first one.
	 */
	private int[] lastSpec;

	/**
	 * The entries of sizes follow the order of ATTRIBS, so sizes[i] answers ATTRIBS[i].
	 */
	private static class FakeConfig extends EGLConfig {
		final int[] sizes;
		FakeConfig(int... sizes) {
			this.sizes = sizes;
		}
	}

	/**
	 * Answers config queries from the fake configs and records the config spec. A class, not a
	 * Proxy: a Proxy initialises EGL10, whose constants need native EGL.
	 */
	private class FakeEgl implements EGL10 {
		private final FakeConfig[] configs;
		FakeEgl(FakeConfig... configs) {
			this.configs = configs;
		}
		/**
		 * The spec is recorded but never used for matching: every fake config is reported, so all
		 * filtering is left to the chooser under test.
		 */
		public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int size, int[] num) {
			lastSpec = spec;
			// With a null out array only the count is filled in; otherwise out must hold at least
			// configs.length entries or arraycopy throws.
			if (out != null) {
				System.arraycopy(configs, 0, out, 0, configs.length);
			}
			num[0] = configs.length;
			return true;
		}
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
			// An attribute not in ATTRIBS leaves value[0] untouched and still returns true; a
			// config that is not a FakeConfig fails the cast.
			for (int i = 0; i < ATTRIBS.length; i++) {
				if (ATTRIBS[i] == attribute) {
					value[0] = ((FakeConfig) config).sizes[i];
				}
			}
			return true;
		}
		/**
		 * The remaining methods return null, false or 0 and have no effect.
		 */
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] a) { return null; }
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] num) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
	}

	/**
	 * Sizes in ATTRIBS order: RGBA 8/8/8/8 with 24-bit depth and 8-bit stencil, then three RGB 565
	 * configs that differ only in depth (0, 16, 24).
	 */
	private final FakeConfig rgba8888 = new FakeConfig(8, 8, 8, 8, 24, 8);
	private final FakeConfig rgb565NoDepth = new FakeConfig(5, 6, 5, 0, 0, 0);
	private final FakeConfig rgb565Depth16 = new FakeConfig(5, 6, 5, 0, 16, 0);
	private final FakeConfig rgb565Depth24 = new FakeConfig(5, 6, 5, 0, 24, 0);

	@Test
	public void defaultChooserTakesFirstClosest565MeetingDepth() {
		GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
		EGL10 egl = new FakeEgl(rgba8888, rgb565NoDepth, rgb565Depth16, rgb565Depth24);
		// The list order is 8888, 565/0, 565/16, 565/24, and with depth required the test expects
		// 565/16, the first 565 config that has depth, rather than the deeper 565/24 that follows
		// it.
		assertSame(rgb565Depth16, new SimpleEGLConfigChooser(view, true).chooseConfig(egl, null));
		assertSame(rgb565NoDepth, new SimpleEGLConfigChooser(view, false).chooseConfig(egl, null));
		// The spec must end with the EGL_NONE terminator.
		assertEquals(EGL10.EGL_NONE, lastSpec[lastSpec.length - 1]);
		// rgba8888 is expected even though its 24-bit depth is more than the 16 asked for.
		assertSame(rgba8888, new ComponentSizeChooser(view, 8, 8, 8, 8, 16, 8).chooseConfig(egl, null));
	}

	@Test
	public void es2ViewAsksForEs2RenderableConfigs() {
		GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
		// With client version 2 the spec grows to 15 ints: the first twelve are six key-value
		// pairs, and then come EGL_RENDERABLE_TYPE, 4 (the EGL bit for OpenGL ES 2) and EGL_NONE.
		view.eglContextClientVersion = 2;
		new ComponentSizeChooser(view, 8, 8, 8, 8, 16, 0).chooseConfig(new FakeEgl(rgba8888), null);
		assertEquals(15, lastSpec.length);
		assertArrayEquals(new int[] {EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE}, Arrays.copyOfRange(lastSpec, 12, 15));
	}

	@Test
	public void noMatchingOrQualifyingConfigThrows() {
		GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
		try {
			// Zero configs reported gives the first message.
			new SimpleEGLConfigChooser(view, true).chooseConfig(new FakeEgl(), null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("No configs match configSpec", e.getMessage());
		}
		try {
			// A config exists but lacks the required depth, so the second message is given.
			new SimpleEGLConfigChooser(view, true).chooseConfig(new FakeEgl(rgb565NoDepth), null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("No config chosen", e.getMessage());
		}
	}

	@Test
	public void gameViewChoosesDepth16ForContextVersion1() {
		// Without this flag Game starts the installer and finishes, and would never build glView.
		GameInstaller.sbStarted = true;
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		GLSurfaceView view = Game.glView;
		EGL10 egl = new FakeEgl(rgba8888, rgb565NoDepth, rgb565Depth16);
		// This uses the chooser that Game installed on its view, which should pick the depth-16
		// 565 config from the three offered.
		EGLConfig config = view.configChooser.chooseConfig(egl, null);
		assertSame(rgb565Depth16, config);
		// EglContextFactoryImpl asks EGL for this version (its EGL_NO_CONTEXT needs native EGL).
		assertEquals(1, view.eglContextClientVersion);
		controller.pause().stop().destroy();
	}

	@Test
	public void rendererHandsEngineLandscapeSizeAndFrames() throws Exception {
		GameInstaller.sbStarted = true;
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		// The GL thread calls these once it has an EGL surface, which Robolectric cannot make.
		GameRenderer renderer = new GameRenderer(controller.get());
		// Clearing the log leaves only the calls made below.
		EngineLog.clear();
		// The surface is given as 600 wide by 1024 high, and the engine is expected to receive
		// 1024 by 600, with the longer side as width.
		renderer.onSurfaceChanged(600, 1024);
		renderer.onDrawFrame();
		assertTrue(EngineLog.read().contains("engine: GameRenderer.nativeResize(1024, 600)\nengine: GameRenderer.nativeRender()"));
		controller.pause().stop().destroy();
	}
}
