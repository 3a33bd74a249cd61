/*
 * Carries one touch event's action and coordinates so the render thread can pass them to the
 * view's onTouchAction.
 */
package com.game.tool;

final class TouchTask implements Runnable {
	final MyRenderBase view;
	private final int action;
	private final float x;
	private final float y;
	TouchTask(MyRenderBase view, int action, float x, float y) { 
		this.view = view; 
		this.action = action;
		this.x = x;
		this.y = y;
	}
	@Override
	public final void run() {
		view.onTouchAction(action, x, y);
	}
}
