// Stand-in for the engine's RenderSurfaceView, written for this project.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View here; AndEngine's extends GLSurfaceView.
 */
public class RenderSurfaceView extends View {
	public RenderSurfaceView(Context pContext) { super(pContext); }
	public RenderSurfaceView(Context pContext, AttributeSet pAttrs) { super(pContext, pAttrs); }
}
