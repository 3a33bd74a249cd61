package com.game.tool;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * Runs update and draw for one RenderBase at a 50 ms frame target. Every flag changes under this
 * object's monitor, and notify wakes the loop.
 */
public final class RenderThread extends Thread {

	private SurfaceHolder holder;
	
	private boolean stopRequested;
	private boolean surfaceReady;
	private RenderBase renderTarget;
	private RenderBase view;
	private boolean paused;
	/**
	 * 50 ms per frame caps the loop at 20 frames per second. Faster frames sleep for the
	 * remainder.
	 */
	private int frameInterval = 50; // mSec = 20 fps
	
	private ArrayList tasks;
	
	public RenderThread(RenderBase view, SurfaceHolder holder) {
		this.view = view;
		this.renderTarget = view;
		this.holder = holder;
		this.tasks = new ArrayList();
		stopRequested = false;
		surfaceReady = false;
		paused = false;
	}
	
	/**
	 * Never set back to false. After the first surface, only the paused flag stops drawing.
	 */
	public final void signalSurfaceReady() { 
		synchronized (this) {
			surfaceReady = true;
			notify(); // Wake up the rendering thread. 
		}
	}
	
	public final void post(Runnable r) {
		synchronized (this) {
			tasks.add(r);
		}
	}
	
	public final void pauseRendering() {
		synchronized (this) {
			paused = true;
		}
	}
	
	public final void resumeRendering() {
		synchronized (this) {
			paused = false;
			notify(); // Wake up the rendering thread. 
		}
	}
	
	/**
	 * Blocks until the loop exits, so calling it from the render thread itself would wait forever.
	 * If interrupted, the flag is restored.
	 */
	public final void shutdown() {
		synchronized (this) {
          			stopRequested = true;
          			notify(); // Wake up the rendering thread.
		}
		
       		try {
           			join();
       		}
       		catch(InterruptedException ie) {
       			Thread.currentThread().interrupt();
		}
	}
	
	
	private Runnable pollTask() {
       		Runnable task;
       		synchronized (this) {
           			if (tasks.size() > 0) {
               				task = (Runnable) tasks.remove(0);
           			}
           			else {
               				task = null;
           			}
       		}
       		return task;
	}
	
	
	@Override
	public final void run() {
       	long lastTimeMillis = 0;
       	Canvas c = null;
				  
       	while (!stopRequested) {
			// Ensure that if rendering is not yet attached, or moved (by resetting), change the render target.
			// The check is performed atomically within this synchronized block.
			synchronized(this) {
				if (renderTarget == null || renderTarget != view) {
					renderTarget = view;
				}
			}
			
			
			// Wait until the surface is ready.
			// The condition is checked atomically in this synchronized block.
			synchronized(this) {
				
				// First process all pending rendering tasks.
				while (true) {
					// Tasks run while holding this monitor, so other threads calling post or pause
					// wait until the queue drains.
					Runnable task = pollTask();
					if (task == null) {
						break;
					}
					task.run();
				}
					
				// Wait until there are no rendering tasks left and
				// the surface is available for rendering.
				while (!stopRequested && (paused || !surfaceReady )) {
					try {
						this.wait();
					}
					catch(InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			
				if (stopRequested) {
					return;
				}
			}
					
				
			// The update and draw calls are synchronized on holder. A pause that came after the
			// wait above skips the frame.
			synchronized (holder) {
				if (paused) {
					continue;
				}
				long currentTimeMillis = SystemClock.uptimeMillis(); // the current tick count in milliseconds.
				// The first frame passes 0. lastTimeMillis is taken before drawing, so elapsed
				// includes the last sleep. For example, 20 ms of drawing plus 30 ms of sleep gives
				// about 50.
				long elapsedTimeMillis = (lastTimeMillis > 0) ? (currentTimeMillis - lastTimeMillis) : 0;
				
				// Update the animation.
				renderTarget.update(elapsedTimeMillis);	
				
				// Peform the actual drawing.
				long drawStartTimeMillis = System.currentTimeMillis();
				try {
					// lockCanvas returns null when no surface is available. The frame is then
					// skipped but still paced, and Graphics.canvas is set to null as well.
					c = holder.lockCanvas();
					Graphics.canvas =  c;
					if (c != null) {
						try{
							// Exceptions from draw are swallowed so one frame cannot end the loop.
							// The canvas is still posted.
							renderTarget.draw(c);
						}catch(Exception e){}
					}
				}
				finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);	
					}
				}
				long drawTimeMillis = System.currentTimeMillis() - drawStartTimeMillis;
				if(drawTimeMillis < frameInterval){
					// Keep the frame interval Constant
					try{
						sleep(frameInterval - drawTimeMillis);
					}catch(InterruptedException ie){
						// Ignored exception				
					}
				}		
				lastTimeMillis = currentTimeMillis;
			}
		}
	}	
}
