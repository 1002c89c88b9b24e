package com.solsatra.android.ANMP.GloftSRHM;

/**
 * The default chooser: an RGB 5-6-5 config without alpha, with a 16-bit depth buffer if asked for.
 */
class SimpleEGLConfigChooser extends ComponentSizeChooser
{
	public SimpleEGLConfigChooser(GLSurfaceView view, boolean withDepthBuffer)
	{
		// Red 5, green 6, blue 5, alpha 0, depth 16 or 0, stencil 0.
		super(view, 5, 6, 5, 0, withDepthBuffer ? 16 : 0, 0);
	}
}
