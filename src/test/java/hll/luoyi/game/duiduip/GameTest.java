/*
 * Plays the game through MyActivity and MyView on the 480 by 854 screen. Each test builds a fresh
 * activity after resetting the statics that tests change. The tests then draw, tap and call update
 * with chosen times, and check the results in the static state of Level, GemBoard and MyView. The
 * helpers build boards with known gems: deadBoard has no run and no move, settle runs frames until
 * everything is still, and cleared counts gems in state 4. Saved settings and scores are checked
 * by loading them back with FileStorage.
 */
package hll.luoyi.game.duiduip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bravator.sdk.widget.ADView;
import com.game.tool.Graphics;

import hll.luoyi.duidui.wq.R;
import hll.luoyi.game.duiduip.MyActivity.MyView;
import hll.luoyi.game.duiduip.storage.FileStorage;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game's jobs through MyActivity and MyView, on the design screen of 480x854. The render thread
 * waits for a surface, so each test runs the frames itself: update, draw and touches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
public class GameTest {

	ActivityController<MyActivity> controller;
	MyActivity activity;
	MyView view;
	Canvas canvas = new Canvas(Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888));
	List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void start() throws Exception {
		// The static players are cleared through reflection so that the new activity creates its
		// own, and the create listener sees them.
		for (String player : new String[] { "soundPlayer", "musicPlayer" }) {
			Field field = Graphics.class.getDeclaredField(player);
			field.setAccessible(true);
			field.set(null, null);
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Resets the level, screen pause and bitmap cache that earlier tests leave behind in
		// statics.
		Level.startLevel = 1;
		Level.level = 1;
		MyView.paused = false;
		Graphics.clearCache();
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		activity = controller.get();
		view = activity.view;
	}

	@After
	public void stop() {
		view.stopRendering();
	}

	void draw() {
		// The drawing code draws on Graphics.canvas, so it is pointed at the test bitmap before
		// each frame.
		Graphics.canvas = canvas;
		view.draw(canvas);
	}

	void tap(float x, float y) {
		view.onTouchAction(MotionEvent.ACTION_DOWN, x, y);
		view.onTouchAction(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the middle of the gem at col, row. */
	void tapGem(int col, int row) {
		// For column 2 this is originX + 3*gapX + 2*cellWidth + cellWidth/2.
		tap(Level.originX + Level.gapX * (col + 1) + col * Level.cellWidth + Level.cellWidth / 2,
				Level.originY + Level.gapY * (row + 1) + row * Level.cellHeight + Level.cellHeight / 2);
	}

	void startBeginner() {
		// Touch areas exist only after a frame has been drawn, so startBeginner draws before
		// tapping the beginner board.
		draw();
		tap(240, 480);
		assertEquals(2, Level.screen);
	}

	/** A board of 5 kinds with no run and no move: no two equal gems within two cells of a line. */
	static void deadBoard() {
		GemBoard.layoutBoard();
		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 8; j++)
				GemBoard.gems[i][j].frame = Block.frameIds[1 + (i + 2 * j) % 5];
		// Effects from earlier steps are dropped so that the counts in the tests start from zero.
		MyView.effectList.effects.clear();
	}

	/** Runs frames of 200 ms until the board is at rest with no effect left. */
	void settle() {
		for (int n = 0; n < 100; n++) {
			// Up to 100 frames of 200 ms each. The board is at rest when the effect list is empty
			// and every gem is idle.
			view.update(200);
			boolean rest = MyView.effectList.effects.isEmpty();
			for (Block[] column : GemBoard.gems)
				for (Block gem : column)
					rest &= gem.state == Block.STATE_IDLE;
			if (rest)
				return;
		}
		fail("the board never came to rest");
	}

	int cleared() {
		int n = 0;
		for (Block[] column : GemBoard.gems)
			for (Block gem : column)
				n += gem.state == 4 ? 1 : 0;
		return n;
	}

	void assertKinds(int kinds) {
		int most = 0;
		for (Block[] column : GemBoard.gems)
			for (Block gem : column) {
				int kind = 1;
				// A gem's kind is its index in frameIds, counted from 1. The largest index on the
				// board has to equal the expected number of kinds.
				while (Block.frameIds[kind] != gem.frame)
					kind++;
				most = Math.max(most, kind);
			}
		assertEquals(kinds, most);
	}

	@Test
	public void startShowsTheMenuOverAPlayableBoard() {
		// The view is added two levels below the content frame, next to the ad view.
		assertSame(activity.findViewById(android.R.id.content), view.getParent().getParent());
		assertTrue(activity.findViewById(R.id.adview) instanceof ADView);
		assertEquals(1, Level.screen);
		assertTrue(GemBoard.noTripleAlongX() && GemBoard.noTripleAlongY());
		assertTrue(GemBoard.findMatchingSwaps().size() > 0);
	}

	@Test
	public void menuBoardsStartBeginnerAndHighGames() {
		tap(240, 480);
		assertEquals("no touch area before the first frame", 1, Level.screen);
		startBeginner();
		assertEquals(5, MyView.gemTypeCount);
		assertKinds(5);
		assertEquals(60, Level.secondsLeft);
		// On the beginner board, tap(50, 50) goes back to the menu. There, after a frame, tap(240,
		// 300) starts the high game with 7 kinds.
		tap(50, 50);
		draw();
		tap(240, 300);
		assertEquals(2, Level.screen);
		assertKinds(7);
	}

	@Test
	public void soundIconTogglesAndSavesTheSetting() {
		draw();
		tap(50, 50);
		// The first tap turns all sound off and stores false under "music" in the "data"
		// preferences. The second tap turns it back on.
		assertFalse(Graphics.sfxEnabled || Graphics.musicEnabled || MyView.soundOn);
		assertFalse(activity.getSharedPreferences("data", 0).getBoolean("music", true));
		tap(50, 50);
		assertTrue(Graphics.sfxEnabled && Graphics.musicEnabled && MyView.soundOn);
		assertTrue(activity.getSharedPreferences("data", 0).getBoolean("music", false));
	}

	@Test
	public void swapWithARunStaysAndWithoutMovesBack() {
		startBeginner();
		deadBoard();
		Block[][] gems = GemBoard.gems;
		// Gems (0,0) and (1,0) share a kind with (2,1), so swapping (2,0) and (2,1) makes a run of
		// three in row 0. The two gems stay swapped.
		gems[0][0].frame = gems[1][0].frame = gems[2][1].frame = Block.frameIds[9];
		Block up = gems[2][1], down = gems[2][0];
		float top = down.curY, below = up.curY;
		tapGem(2, 0);
		assertTrue(down.selected);
		tapGem(2, 1);
		assertSame(up, gems[2][0]);
		assertSame(down, gems[2][1]);
		for (int n = 0; n < 10; n++) {
			up.updateMovement();
			down.updateMovement();
		}
		assertEquals(top, up.curY, 0);
		assertEquals(below, down.curY, 0);

		// On the dead board, this swap makes no run, so the left gem goes one cell right and comes
		// back.
		Block left = gems[4][4], right = gems[5][4];
		float x = left.curX;
		tapGem(4, 4);
		tapGem(5, 4);
		assertSame(left, gems[4][4]);
		float farthest = x;
		for (int n = 0; n < 20; n++) {
			left.updateMovement();
			right.updateMovement();
			farthest = Math.max(farthest, left.curX);
		}
		// The furthest point is checked to within a pixel of one gap and one cell.
		assertEquals(x + Level.gapX + Level.cellWidth, farthest, 1);
		assertEquals(x, left.curX, 0);

		// Tapping a gem that is not next to the selected one deselects both.
		tapGem(0, 5);
		assertTrue(gems[0][5].selected);
		tapGem(3, 7);
		assertFalse(gems[0][5].selected || gems[3][7].selected);
	}

	@Test
	public void runsClearAndGemsDropAndADeadBoardIsReshuffled() {
		startBeginner();
		deadBoard();
		// The large remaining time keeps the refill from making a special, which a value of 0 does
		// in the specials test.
		MyView.remainingMs = Integer.MAX_VALUE;
		Block[][] gems = GemBoard.gems;
		// A run of three in row 7 gives three cleared gems and three effects. After settling, the
		// gem from row 6 has fallen into row 7 at originY + 8*gapY + 7*cellHeight.
		gems[0][7].frame = gems[1][7].frame = gems[2][7].frame = Block.frameIds[9];
		Block above = gems[0][6];
		view.update(0);
		assertEquals(3, cleared());
		assertEquals(3, MyView.effectList.effects.size());
		settle();
		assertSame(above, gems[0][7]);
		assertEquals(Level.originY + Level.gapY * 8 + 7 * Level.cellHeight, above.curY, 0);
		assertTrue(GemBoard.noTripleAlongX() && GemBoard.noTripleAlongY());
	}

	@Test
	public void specialsClearTheirCellsAndComeWithTime() {
		startBeginner();
		Block[][] gems = GemBoard.gems;
		// Each case is a frame, a column, a row and the expected count. Frame 28 clears 3 by 3,
		// which is 9 in the middle and 4 at a corner. 96 clears the row and the column, 7 + 8 - 1
		// = 14. 197 clears the row's 7 gems, and 231 clears the column's 8.
		int[][] cases = { { 28, 3, 3, 9 }, { 28, 0, 0, 4 }, { 96, 3, 3, 14 }, { 197, 3, 3, 7 }, { 231, 3, 3, 8 } };
		for (int[] c : cases) {
			deadBoard();
			gems[c[1]][c[2]].frame = c[0];
			tapGem(c[1], c[2]);
			assertEquals("special " + c[0], c[3], cleared());
			for (int i = 0; i < 7; i++)
				for (int j = 0; j < 8; j++) {
					boolean hit = c[0] == 28 ? Math.abs(i - c[1]) <= 1 && Math.abs(j - c[2]) <= 1
							: (c[0] != 231 && j == c[2]) || (c[0] != 197 && i == c[1]);
					assertEquals(hit, gems[i][j].state == 4);
				}
			boolean faded = false;
			for (Object effect : MyView.effectList.effects)
				faded |= effect instanceof FadeEffect;
			// Only frame 28 adds a FadeEffect.
			assertEquals(c[0] == 28, faded);
		}
		deadBoard();
		// With no remaining time and no specials on the board, the refill of a cleared gem is a
		// special, and the count becomes 1.
		MyView.remainingMs = 0;
		MyView.specialCount = 0;
		gems[6][0].setState(4);
		view.update(0);
		int frame = gems[6][0].frame;
		assertTrue(frame == 28 || frame == 96 || frame == 197 || frame == 231);
		assertEquals(1, MyView.specialCount);

		deadBoard();
		MyView.remainingMs = 0;
		// When the count is at maxSpecials, the refill is an ordinary gem, so there are still only
		// 5 kinds.
		MyView.specialCount = MyView.maxSpecials;
		gems[6][0].setState(4);
		view.update(0);
		assertKinds(5);
	}

	@Test
	public void timeCountsDownAndRunsOutToTheMenu() throws Exception {
		startBeginner();
		// Sleeps over a second of the wall clock so that update takes a second off the 60.
		Thread.sleep(1100);
		view.update(50);
		assertEquals(59, Level.secondsLeft);
		for (int n = 0; n < 6; n++)
			MyView.effectList.addEffect(new TimedImage(GemBoard.gems[n][0]));
		Thread.sleep(1100);
		view.update(0);
		assertEquals("six effects add 4, and no second passes", 63, Level.secondsLeft);
		MyView.effectList.effects.clear();
		// Best score 7 is set before time runs out, so the save on the way back to the menu writes
		// it. It is cleared again so that loadData has to bring it back.
		MyView.bestScores[0] = 7;
		Level.secondsLeft = 0;
		Thread.sleep(1100);
		view.update(50);
		assertEquals(1, Level.screen);
		MyView.bestScores[0] = 0;
		assertTrue(FileStorage.loadData());
		assertEquals(7, MyView.bestScores[0]);
	}

	@Test
	public void hintMarksASwapWhenTheCountdownEnds() {
		startBeginner();
		// Hints start on the 100th update. Tapping two gems that are not next to each other hides
		// the hint and starts the countdown again.
		for (int n = 0; n < 99; n++)
			view.update(0);
		assertFalse(MyView.hintShown);
		view.update(0);
		assertTrue(MyView.hintShown);
		boolean flagged = false;
		for (Block[] column : GemBoard.gems)
			for (Block gem : column)
				flagged |= gem.hinted;
		assertTrue(flagged);
		tapGem(0, 0);
		tapGem(4, 4);
		assertFalse(MyView.hintShown);
		view.update(0);
		assertFalse(MyView.hintShown);
		assertFalse(MyView.countdownSprite.isFinished());
	}

	@Test
	public void stageGemClearsTheStage() throws Exception {
		startBeginner();
		// After a second of play, the offset becomes 1.
		Thread.sleep(1100);
		view.update(0);
		assertEquals(1, Level.offset);

		// With offset 18, the gem refilled into the cleared cell is the stage gem, frameIds[14].
		Level.offset = 18;
		GemBoard.gems[2][0].setState(4);
		view.update(0);
		assertEquals(Block.frameIds[14], GemBoard.gems[2][0].frame);
		assertEquals(1, Level.stageGemCount);
		settle();

		// Putting a stage gem in the bottom row clears the stage: the level turns 2 and then, on
		// the frames that follow, the test expects level 1 and 80 seconds. The seconds left at the
		// clear are saved as the best score, together with maxLevel 1.
		GemBoard.gems[4][7].frame = Block.frameIds[14];
		view.update(0);
		assertEquals(2, Level.level);
		int seconds = Level.secondsLeft;
		for (int n = 0; n < 100 && MyView.currentLevel == 0; n++)
			view.update(0);
		assertEquals(1, MyView.currentLevel);
		assertEquals(1, Level.level);
		assertEquals(80, Level.secondsLeft);
		MyView.bestScores[0] = 0;
		MyView.maxLevel = 0;
		assertTrue(FileStorage.loadData());
		assertEquals(seconds, MyView.bestScores[0]);
		assertEquals(1, MyView.maxLevel);
	}

	@Test
	public void reshuffleKeepsTheStageGem() {
		startBeginner();
		// the stage gem that fills the cleared cell leaves the board without a move
		deadBoard();
		// The dead board has no move. The stage gem that fills the cleared cell must survive the
		// reshuffle, and exactly one must be left on a board that has moves.
		assertEquals(0, GemBoard.findMatchingSwaps().size());
		GemBoard.gems[0][0].setState(4);
		Level.offset = 18;
		view.update(0);
		assertEquals(1, Level.stageGemCount);
		assertTrue(GemBoard.noTripleAlongX() && GemBoard.noTripleAlongY());
		assertTrue(GemBoard.findMatchingSwaps().size() > 0);
		int stageGems = 0;
		for (Block[] column : GemBoard.gems)
			for (Block gem : column)
				stageGems += gem.frame == Block.frameIds[14] ? 1 : 0;
		assertEquals(1, stageGems);
	}

	@Test
	public void menuCornerReturnsToTheMenu() {
		startBeginner();
		// The press marks the menu corner, and the release returns to the menu, sets startLevel to
		// 0 and saves duiduip.dat.
		view.onTouchAction(MotionEvent.ACTION_DOWN, 50, 50);
		assertTrue(GemBoard.menuPressed);
		view.onTouchAction(MotionEvent.ACTION_UP, 50, 50);
		assertEquals(1, Level.screen);
		assertEquals(0, Level.startLevel);
		assertTrue(activity.getFileStreamPath("duiduip.dat").exists());
	}

	@Test
	public void backKeyPausesAndTheDialogResumesOrExits() {
		MyView.effectList.addEffect(new TimedImage(GemBoard.gems[0][0]));
		// Back pauses the game behind a dialog, so 2000 ms of updates leave the effect in place.
		// Cancel resumes, and the next 2000 ms end the effect.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		view.update(2000);
		assertEquals(1, MyView.effectList.effects.size());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		view.update(2000);
		assertEquals(0, MyView.effectList.effects.size());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Granting every permission lets this manager be installed. checkExit turns the exit from
		// the dialog's ok button into an exception that carries its status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsRenderingAndMusicAndResumeGoesOn() throws Exception {
		startBeginner();
		// The wait and the looper turn let the music start before the surface callbacks start
		// rendering.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer music = players.get(players.size() - 1);
		assertTrue(music.isPlaying());
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		controller.pause();
		assertFalse(music.isPlaying());
		Thread.sleep(200);
		// A tap on the menu corner during the pause leaves the game screen in place, and after
		// resume the screen is the menu.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
		Thread.sleep(300);
		assertEquals(2, Level.screen);
		controller.resume();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Level.screen);
		assertTrue(music.isPlaying());
	}
}
