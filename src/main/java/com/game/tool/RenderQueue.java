/*
 * Collects Renderable effects in a Vector, in insertion order.
 */
package com.game.tool;

import java.util.Vector;

public final class RenderQueue
{
	public Vector effects;
	
	public RenderQueue()
	{
		effects = new Vector();
	}
	
	
	public final void addEffect(Renderable r)
	{
		effects.add(r);
	}
}
