/*
 * Base view that starts its own RenderThread from each constructor, registers itself for surface
 * callbacks and ties the thread to the surface lifecycle. Surface creation signals readiness and
 * resumes rendering. Surface destruction pauses rendering and then waits on the holder lock for
 * any frame in progress. Touch events are queued to the render thread as TouchTasks, so subclasses
 * receive onTouchAction on that thread, between frames.
 */
package com.game.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public abstract class MyRenderBase extends RenderBase{
	
	private RenderThread renderThread;
	
	/**
	 * Clears no flags and sets anti-aliasing and bitmap filtering on any canvas it is applied to.
	 */
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
	public MyRenderBase (Context context) {
		super(context);
		startRenderThread();
	}
	
	public MyRenderBase (Context context, AttributeSet attrs) {
		super(context, attrs);
		startRenderThread();
	}
	
	public MyRenderBase (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		startRenderThread();
	}
	
	protected void startRenderThread() {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		renderThread = new RenderThread(this, holder);
		renderThread.start();
	}
	
	@Override
	protected void update(long elapsedTime) {
	}
	
	/**
	 * Called to draw the current frame.
	 */
	@Override
	public void draw(Canvas canvas) {
	}
	
	protected abstract void onTouchAction(int motionAction, float x, float y);
		
	
	/**
	 * shutdown joins the thread, so the caller blocks until the render loop exits.
	 */
	public final void stopRendering() {
		renderThread.shutdown();
	}
	
	public final void pauseRendering() {
		renderThread.pauseRendering();
	}
	
	public final void resumeRendering() {
		renderThread.resumeRendering();
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// The touch is handled on the render thread before its next frame. Returning true consumes
		// every event, so the rest of the gesture keeps arriving.
		TouchTask tt = new TouchTask(this, action, x, y);
		renderThread.post(tt);
		return true;
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(renderThread != null)
			renderThread.signalSurfaceReady();
		renderThread.resumeRendering();
	}

	
	/**
	 * Pausing keeps the thread from locking a canvas on a surface that has gone away. The frame
	 * runs under the holder's lock, so taking it waits for a frame in progress to end.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.pauseRendering();
		synchronized (holder) {
		}
	}
	
}
