/*
 * Plays frame animations from sprite sheets. The constructor loads a SpriteSheet once per sprite
 * id and shares it through a static cache, while each Animator keeps its own sequence, frame and
 * tick. update runs once per tick and moves to the next frame when the tick count reaches that
 * frame's duration, counting passes in loopsLeft. The draw methods look up the current frame's
 * part id and hand it to the sheet.
 */
package com.game.tool;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Animator
{
	int sequence;
	int frame;
	int tick;
	/**
	 * -1 repeats forever, a positive value counts the passes left, and 0 marks playback as
	 * finished at the next update.
	 */
	int loopsLeft;
	boolean finished;
	SpriteSheet sprite;
	private int lastSequence;
	private static Hashtable cache = new Hashtable();
	
	/**Paint to use when drawing the Animator
	 * 
	 */
	public static Paint paint = new Paint();
	
	public Animator(int sprite) {
		this.lastSequence = -1;
		this.loopsLeft = -1;
		Integer spriteId = Integer.valueOf(sprite);
		try {
			SpriteSheet ss = (SpriteSheet)cache.get(spriteId);
			if(ss == null) {
				ss = new SpriteSheet();
				InputStream is = Graphics.openImageStream(spriteId);
				DataInputStream dis = new DataInputStream(is);
				try {
					ss.load(dis);
				} catch (IOException e) {
					e.printStackTrace();
				} catch(Exception e)
				{
					e.printStackTrace();
				}
				// Stored under its id so later Animators for the same sprite reuse the sheet
				// without reading the stream again.
				cache.put(spriteId, ss);
				dis.close();
			}
			this.sprite = ss;
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.finished = false;
	}
	
	private int getFrameId(int sequence, int frame)
	{
		// frameParts keeps two entries per frame, the part id and then the duration, so frame 3
		// reads entry 6; out-of-range input gives -1.
		if(sequence >= 0 && sequence < sprite.frameCounts.length && frame >= 0 && frame < sprite.frameCounts[sequence])
			return sprite.frameParts[sequence][(frame << 1)];
		else
			return -1;
	}
	
	/**
	 * Resets the animation state.
	 */
	public final void reset()
	{
		sequence = 0;
		lastSequence = -1;
		frame = 0;
		tick = 0;
		loopsLeft = -1;
		finished = false;
	}
	
	public final void setSequence(int sequence)
	{
		this.sequence = sequence;
		if(sequence >= sprite.frameCounts.length) {
			new Exception().printStackTrace();
		}
		// Only a change of sequence restarts the frame, tick and loop count; setting the current
		// sequence again keeps playback running.
		if(lastSequence != sequence) {
			lastSequence = this.sequence;
			frame = 0;
			tick = 0;
			loopsLeft = -1;
			finished = false;
		}
	}
	
	public final void draw(Canvas g, float x, float y)
	{
		drawStatic(g, x, y, 0, getFrameId(sequence, frame));
	}
	
	public final void drawWithFlip(Canvas g, float x, float y, int flip)
	{
		drawStatic(g, x, y, flip, getFrameId(sequence, frame));
	}
	
	public final void drawStatic(Canvas g, float x, float y, int flip, int frameId)
	{
		sprite.draw(g, x, y, flip, frameId);
	}
	
	/**
	 * Draw the animation horizontally flipped.
	 * @param g
	 * @param x
	 * @param y
	 */
	public final void drawHorizontalFlip(Canvas g, float x, float y)
	{
		drawDynamic(g, x, y, 2, getFrameId(sequence, frame));
	}
	
	public final void drawDynamic(Canvas g, float x, float y, int flip, int frameId)
	{
		sprite.drawDynamic(g, x, y, flip, frameId);
	}
	
	public final boolean isFinished() { return finished; }
	public final boolean isFrameReached(int frame)
	{
		return(frame <= (this.frame % sprite.frameCounts[sequence]));
	}
	
	public final void playOnce()
	{
		loopsLeft = 1;
		finished = false;
	}
	
	/**
	 * Ends the playback; the next update reports finished.
	 */
	public final void stop()
	{
		loopsLeft = 0;
	}
	
	/**
	 * Jumps to a frame of the current sequence.
	 */
	public final void setFrame(int frame)
	{
		this.frame = frame;
		tick = 0;
	}
	
	/**
	 * Plays one pass from the current frame.
	 */
	public final void play()
	{
		loopsLeft = 1;
		finished = false;
	}
	
	public final synchronized void update()
	{
		if (loopsLeft == 0) {
			finished = true;
			return;
		} else {
			finished = false;
		}
		tick++;
		// The entry after the frame id holds the frame's duration in ticks.
		int duration = (sequence >= 0 && sequence < sprite.frameCounts.length && frame >= 0 && frame < sprite.frameCounts[sequence])
				? sprite.frameParts[sequence][(frame << 1) + 1] : -1;
		// A duration of -1 from an out-of-range index makes this always true. With a duration of
		// 3, the third update moves to the next frame.
		if(tick >= duration)
		{
			frame++;
			tick = 0;
			// With loopsLeft at -1 this is skipped and the frame only wraps. After playOnce,
			// passing the last frame drops loopsLeft to 0, holds the last frame and reports
			// finished.
			if(loopsLeft > 0 && frame >= sprite.frameCounts[sequence]) {
				loopsLeft--;
				if(loopsLeft == 0) {
					finished = true;
					frame = sprite.frameCounts[sequence] - 1;
					return;
				}
			}
			frame %= sprite.frameCounts[sequence];
		}
	}
}
