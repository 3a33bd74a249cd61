/*
 * Abstract SurfaceView that acts as its own surface callback; RenderThread calls update and then
 * draw once per frame on the surface's canvas.
 */
package com.game.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class RenderBase extends SurfaceView implements SurfaceHolder.Callback{
	private boolean initialized;
	
	public RenderBase(Context context) {
		super(context);
	}

	public RenderBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RenderBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * elapsedTime is the number of milliseconds since the previous frame, and 0 on the first
	 * frame.
	 */
	protected abstract void update(long elapsedTime);
	public abstract void draw(Canvas canvas);
	
	public final void markInitialized() {
		initialized = true;
	}
}
