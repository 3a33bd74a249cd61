/*
 * Tests the drawing and sound engine. Animator timing is counted in update calls. SpriteSheet is
 * checked for the arrays it reads from asset stream 3 and for the mirror sign when it draws part
 * by part. Graphics is checked for bitmap scaling and for reading assets that arrive in short
 * pieces. The render view is checked for shutdown while a frame is running, and the music and
 * sound players for playing. Graphics and SpriteSheet keep static state, so setUp clears the
 * bitmap cache and tearDown puts back the flags and scales that tests change.
 */
package com.game.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
public class EngineTest {

	@Before
	public void setUp() {
		Graphics.init(RuntimeEnvironment.getApplication());
		// The cache is cleared so that no bitmap decoded at another test's scale is returned.
		Graphics.clearCache();
	}

	@After
	public void tearDown() {
		// Undoes what the drawing and scaling tests set, so that later tests see the usual state.
		SpriteSheet.prerendered = true;
		Graphics.xScale = Graphics.yScale = 1;
		Graphics.clearCache();
	}

	static int updatesToFinish(Animator a) {
		int n = 0;
		// The do-while runs at least one update. The cap of 1000 makes an animation that never
		// finishes return 1000 and fail, instead of hanging.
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
		// Five frames of 20 ticks each take 100 updates and end on index 4. One more update keeps
		// it finished and on that frame.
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
		// Two updates move this sequence to frame 2. Setting the same sequence again keeps that
		// frame, and setting another one goes back to 0.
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
		// After stop, an update neither moves the frame nor clears the finished flag.
		a.update();
		assertTrue(a.isFinished());
		assertEquals(2, a.frame);
		a.setFrame(0);
		a.play();
		// From frame 0, four one-tick frames take four updates and end on index 3.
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
		// One frame count per sequence, and each frameParts row holds pairs of part index and
		// ticks.
		assertArrayEquals(new byte[] {1, 5}, s.frameCounts);
		assertArrayEquals(new short[] {0, 20}, s.frameParts[0]);
		assertArrayEquals(new short[] {1, 20, 2, 20, 3, 20, 4, 20, 5, 20}, s.frameParts[1]);
		assertArrayEquals(new short[] {503}, s.bitmapIds);
		assertEquals(6, s.frames.length);
		for (Frame f : s.frames) {
			// Each prerendered frame is 41 pixels on a side for the 40-pixel parts.
			assertEquals(41, f.bitmap.getWidth());
			assertEquals(41, f.bitmap.getHeight());
		}
	}

	@Test
	public void bitmapsAreDecodedAtTheScreenScale() {
		Bitmap b = Graphics.getBitmap(103);
		// Bitmap 103 is 58 pixels at scale 1. loadScaledBitmap(1, 1) stretches its image to the
		// 480 by 854 screen.
		assertEquals(58, b.getWidth());
		assertEquals(58, b.getHeight());
		b = Graphics.loadScaledBitmap(1, 1);
		assertEquals(480, b.getWidth());
		assertEquals(854, b.getHeight());
		Graphics.xScale = Graphics.yScale = 2;
		// Without clearing the cache, the 58-pixel bitmap would come back instead of one decoded
		// at the new scale of 2, which is 116.
		Graphics.clearCache();
		b = Graphics.getBitmap(103);
		assertEquals(116, b.getWidth());
		assertEquals(116, b.getHeight());
	}

	@Test
	public void assetsReadInShortPiecesLoadWhole() throws Exception {
		StreamProvider assets = Graphics.assetLoader;
		// Each read returns at most 3 bytes, so decoding and SpriteSheet.load only get whole data
		// if they keep reading until they are full.
		Graphics.assetLoader = name -> new FilterInputStream(assets.open2(name)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 3));
			}
		};
		Bitmap b = Graphics.getBitmap(103);
		assertEquals(58, b.getWidth());
		SpriteSheet s = new SpriteSheet();
		s.load(new DataInputStream(Graphics.openImageStream(3)));
		assertArrayEquals(new short[] {1, 20, 2, 20, 3, 20, 4, 20, 5, 20}, s.frameParts[1]);
		assertArrayEquals(new short[] {503}, s.bitmapIds);
		// The loader is put back before the reference load, so the pixel at the centre (29, 29 of
		// 58) is compared with a bitmap read the usual way.
		Graphics.assetLoader = assets;
		assertEquals(Graphics.loadBitmap(103, false).getPixel(29, 29), b.getPixel(29, 29));
	}

	/** Keeps the matrix that the legacy canvas does not, and the x scale of each part drawn. */
	static final class MatrixCanvas extends Canvas {
		/**
		 * The matrix that save, restore, translate and scale keep here, because the test canvas
		 * does not keep one.
		 */
		final Matrix matrix = new Matrix();
		final ArrayDeque<Matrix> saved = new ArrayDeque<Matrix>();
		final List<Float> scaleX = new ArrayList<Float>();

		@Override
		public int save() {
			// A copy is pushed so that later changes to the working matrix do not change the saved
			// one.
			saved.push(new Matrix(matrix));
			return saved.size();
		}

		@Override
		public void restore() {
			matrix.set(saved.pop());
		}

		@Override
		public void translate(float dx, float dy) {
			// preTranslate and preScale apply each new step in the object's own coordinates, as
			// Canvas does.
			matrix.preTranslate(dx, dy);
		}

		@Override
		public void scale(float sx, float sy) {
			matrix.preScale(sx, sy);
		}

		@Override
		public void getMatrix(Matrix m) {
			m.set(matrix);
		}

		@Override
		public void setMatrix(Matrix m) {
			matrix.set(m);
		}

		@Override
		public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
			float[] v = new float[9];
			matrix.getValues(v);
			// v[0] is the matrix's x scale: 1 for a part drawn as it is, -1 for a mirrored one.
			scaleX.add(v[0]);
		}
	}

	@Test
	public void partByPartDrawingMirrorsOnceForFlip2() throws Exception {
		SpriteSheet s = new SpriteSheet();
		s.load(new DataInputStream(Graphics.openImageStream(3)));
		// Turning off prerendering makes draw go part by part from the raw bitmap 503, set here
		// directly.
		SpriteSheet.prerendered = false;
		s.bitmaps = new Bitmap[] { Graphics.loadBitmap(503, false) };
		MatrixCanvas c = new MatrixCanvas();
		// Sequence 0 has one part, so each call records one scale. Flip 0 gives 1, and flip 2
		// gives -1 in draw and in drawDynamic. Mirroring twice would show up as 1.
		s.draw(c, 100, 100, 0, 0);
		s.draw(c, 100, 100, 2, 0);
		s.drawDynamic(c, 100, 100, 2, 0);
		assertEquals(List.of(1f, -1f, -1f), c.scaleX);
	}

	@Test
	public void surfaceDestroyedWaitsForTheFrameInProgress() throws Exception {
		// inFrame reports that the render thread is inside update, and endFrame holds it there
		// until the test releases it.
		CountDownLatch inFrame = new CountDownLatch(1);
		CountDownLatch endFrame = new CountDownLatch(1);
		MyRenderBase view = new MyRenderBase(RuntimeEnvironment.getApplication()) {
			@Override
			protected void update(long elapsedTime) {
				inFrame.countDown();
				try {
					endFrame.await();
				} catch (InterruptedException e) {
				}
			}

			@Override
			protected void onTouchAction(int motionAction, float x, float y) {
			}
		};
		// After surfaceCreated, update runs on another thread, and the latch shows when it has
		// been reached.
		view.surfaceCreated(view.getHolder());
		assertTrue(inFrame.await(5, TimeUnit.SECONDS));
		// surfaceDestroyed runs on its own thread so that the test can see it block. Still being
		// alive after 300 ms means it waits for the frame.
		Thread destroy = new Thread(() -> view.surfaceDestroyed(view.getHolder()));
		destroy.start();
		destroy.join(300);
		assertTrue("returned in the middle of a frame", destroy.isAlive());
		// Releasing the frame has to let surfaceDestroyed return within five seconds.
		endFrame.countDown();
		destroy.join(5000);
		assertFalse(destroy.isAlive());
		view.stopRendering();
	}

	@Implements(SoundPool.class)
	public static class UnloadedSoundPool extends ShadowSoundPool {
		@Implementation
		@Override
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
			return 0;
		}
	}

	@Test
	@Config(shadows = UnloadedSoundPool.class)
	public void musicPlaysTheFirstIdAndAnUnloadedSoundIsGivenUp() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every media source reports 3000 ms, and every new player is collected so that the last
		// one is the music player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		new SoundPlayer(RuntimeEnvironment.getApplication(), Graphics.assetLoader).play(0, false);
		MediaPlayer music = players.get(players.size() - 1);
		// Up to 100 turns of the main looper give the asynchronous prepare time to start the
		// music.
		for (int n = 0; n < 100 && !music.isPlaying(); n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(music.isPlaying());

		SoundPlayer2 sounds = new SoundPlayer2(RuntimeEnvironment.getApplication(), Graphics.assetLoader);
		sounds.loadSound(0);
		// playSound runs on a daemon thread so that a call that never returns cannot keep the JVM
		// alive. The three-second join then fails the test.
		Thread play = new Thread(() -> sounds.playSound(0));
		play.setDaemon(true);
		play.start();
		play.join(3000);
		assertFalse("still retrying", play.isAlive());
	}
}
