package com.game.tool;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
public class EngineTest {

	@Before
	public void setUp() {
		Graphics.init(RuntimeEnvironment.getApplication());
		Graphics.clearCache();
	}

	@After
	public void tearDown() {
		Graphics.xScale = Graphics.yScale = 1;
		Graphics.clearCache();
	}

	static int updatesToFinish(Animator a) {
		int n = 0;
		do {
			a.update();
			n++;
		} while (!a.isFinished() && n < 1000);
		return n;
	}

	@Test
	public void playOnceEndsAfterOnePassOnTheLastFrame() {
		// sheet 3, sequence 1: five frames of 20 ticks
		Animator a = new Animator(3);
		a.setSequence(1);
		a.playOnce();
		assertEquals(100, updatesToFinish(a));
		assertEquals(4, a.frame);
		a.update();
		assertTrue(a.isFinished());
		assertEquals(4, a.frame);
	}

	@Test
	public void setSequenceResetsOnlyOnAChange() {
		Animator a = new Animator(16);
		a.setSequence(1);
		a.update();
		a.update();
		assertEquals(2, a.frame);
		a.setSequence(1);
		assertEquals(2, a.frame);
		a.setSequence(0);
		assertEquals(0, a.frame);
	}

	@Test
	public void stopThenSetFrameAndPlayRestartsOnePass() {
		// sheet 4, sequence 0: four frames of one tick
		Animator a = new Animator(4);
		a.playOnce();
		a.update();
		a.update();
		a.stop();
		a.update();
		assertTrue(a.isFinished());
		assertEquals(2, a.frame);
		a.setFrame(0);
		a.play();
		assertEquals(4, updatesToFinish(a));
		assertEquals(3, a.frame);
	}

	@Test
	public void spriteSheetLoadsSequencesAndPrerendersFrames() throws Exception {
		SpriteSheet s = new SpriteSheet();
		s.load(new DataInputStream(Graphics.openImageStream(3)));
		// six 40x40 parts, sequence 0 = (part 0, 20 ticks), sequence 1 = parts 1..5, 20 ticks each
		assertEquals(24, s.partRects.length);
		assertEquals(40, s.partRects[4]);
		assertEquals(40, s.partRects[23]);
		assertArrayEquals(new byte[] {1, 5}, s.frameCounts);
		assertArrayEquals(new short[] {0, 20}, s.frameParts[0]);
		assertArrayEquals(new short[] {1, 20, 2, 20, 3, 20, 4, 20, 5, 20}, s.frameParts[1]);
		assertArrayEquals(new short[] {503}, s.bitmapIds);
		assertEquals(6, s.frames.length);
		for (Frame f : s.frames) {
			assertEquals(41, f.bitmap.getWidth());
			assertEquals(41, f.bitmap.getHeight());
		}
	}

	@Test
	public void bitmapsAreDecodedAtTheScreenScale() {
		Bitmap b = Graphics.getBitmap(103);
		assertEquals(58, b.getWidth());
		assertEquals(58, b.getHeight());
		b = Graphics.loadScaledBitmap(1, 1);
		assertEquals(480, b.getWidth());
		assertEquals(854, b.getHeight());
		Graphics.xScale = Graphics.yScale = 2;
		Graphics.clearCache();
		b = Graphics.getBitmap(103);
		assertEquals(116, b.getWidth());
		assertEquals(116, b.getHeight());
	}
}
