package com.game.tool;

import java.util.Vector;

/**
 * Keeps renderables in insertion order. Vector synchronizes each individual add or access.
 */
public final class RenderQueue
{
	public Vector renderables;
	
	public RenderQueue()
	{
		renderables = new Vector();
	}
	
	
	public final void add(Renderable r)
	{
		renderables.add(r);
	}
}
