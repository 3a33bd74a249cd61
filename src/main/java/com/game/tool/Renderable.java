package com.game.tool;

import android.graphics.Canvas;

/**
 * Extends raw Comparable, so implementations must define an ordering among renderables.
 */
public interface Renderable extends java.lang.Comparable {
	/**
	 * Returns true if this animation is finished,
	 * false if there are more cells to be displayed.
	 */
	boolean isFinished();
	
	/**
	 * Resets the animation.
	 */
	void reset();
	
	/**
	 * Updates the animation by the elapsed time.
	 */
	void update(long elapsedTime);
	void draw(Canvas gc);
}
