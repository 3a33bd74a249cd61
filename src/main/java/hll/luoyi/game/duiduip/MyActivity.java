/*
 * Hosts the game view with an ad view at the bottom and forwards lifecycle events to rendering and
 * music. The back key pauses play and asks whether to quit. MyView keeps its game state in static
 * fields and loads the save file when it is built. It switches between screen 1, where
 * ControlPanel takes touches until a start level is chosen, and screen 2, a running stage. Each
 * frame, update advances the effects, the board and the timers, and it ends the stage or advances
 * it. save writes the results that loadData reads back.
 */
package hll.luoyi.game.duiduip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.game.tool.Animator;
import com.game.tool.Graphics;
import com.game.tool.MyRenderBase;
import com.game.tool.RenderQueue;
import com.game.tool.Renderable;
import com.bravator.sdk.widget.ADView;

import hll.luoyi.duidui.wq.R;
import hll.luoyi.game.duiduip.storage.FileStorage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;

public class MyActivity extends Activity {

	MyView view;
	
	/**
	 * Set to the running activity in onCreate and not cleared in this class.
	 */
	public static Activity instance = null;
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle b) {
		
		super.onCreate(b);
		instance = this;
		
		// Graphics is initialised before the sounds load and before MyView is built, because the
		// view's constructor reads Graphics.musicEnabled.
		Graphics.init(this);
		Graphics.loadSound(0);
		Graphics.loadSound(1);
		Graphics.loadSound(3);
		Graphics.loadSound(4);
		view = new MyView(this);
		// Bottom gravity applies only to the ad view; the game view fills the frame, and the ad
		// view is added after it so it draws on top.
		FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);

		FrameLayout layout = new FrameLayout(this);

		LayoutInflater inflater = (LayoutInflater)
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View adView = inflater.inflate(R.layout.adview, null);
		layout.addView(view, android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		layout.addView(adView, ps);
		setContentView(layout);
		
		// This lookup works only after setContentView, since the ad view belongs to the inflated
		// layout.
		ADView adv = findViewById(R.id.adview);
		adv.Init(getResources().openRawResource(R.raw.wqappsetting));
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		Graphics.stopMusic();
		if (view != null) {
			view.stopRendering();
		}
		super.onDestroy();
		// Killing the process discards every static field, so the next launch starts from the
		// defaults and the save file.
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Setting paused first makes update return early while the dialog is open.
			MyView.paused = true;
			new AlertDialog.Builder(this).setTitle("退出程序")
                    .setMessage("是否退出程序")
                    .setPositiveButton("确定", new ExitClickListener(this))
                    .setNegativeButton("取消", new SoundOffClickListener(this))
                    .create()
                    .show();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {		
		super.onPause();
		if (view != null) {
			view.pauseRendering();
		}
		Graphics.stopMusic();
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		Graphics.resumeMusic();
		if (view != null) {
			view.resumeRendering();
		}
		super.onResume();		
	}

	/**
	 * 游戏视图: the board under the main menu, a stage under way, the timer and the save file.
	 */
	public static class MyView extends MyRenderBase {
		/**
		 * Static so other classes, such as Level with timerSprite, reach the state directly.
		 */
		public static boolean paused, soundOn, musicOn, hintShown;
		public static int menuOffsetA, menuOffsetB;
		public static Animator timerSprite, countdownSprite;
		public static RenderQueue effectList;
		public static int maxLevel;
		public static int[] bestScores = new int[10];
		public static int remainingMs, specialCount, maxSpecials, gemTypeCount, currentLevel;
		public static float bounceX, bounceY, hitX, hitY;

		GemBoard board;
		ControlPanel panel;
		GameTimer timer;
		GameLayout layout;
		private final Paint outline = new Paint();

		public MyView(Context context) {
			super(context);
			try {
				FileStorage.loadData();
			} catch (IOException e) {
				// a broken save file keeps the defaults
			}
			effectList = new RenderQueue();
			board = new GemBoard(context);
			panel = new ControlPanel();
			timer = new GameTimer();
			layout = new GameLayout();
			// The new Clock replaces Clock.sharedPlayer, so timerSprite must be read after this
			// call.
			new Clock();
			timerSprite = Clock.sharedPlayer;
			countdownSprite = layout.countdownSprite;
			soundOn = Graphics.musicEnabled;
			// startLevel is still 1 at this point, so gemTypeCount is 5 until startGame sets it
			// again.
			gemTypeCount = Level.startLevel + 4;
			outline.setStyle(Paint.Style.STROKE);
			outline.setStrokeWidth(3);
			fillBoard();
			showMenu();
		}

		/**
		 * 填满棋盘: no run of three, at least one move.
		 */
		private static void fillBoard() {
			// Regenerates the whole board and repeats until no run of three appears along either
			// axis and at least one swap makes a match.
			do
				GemBoard.refillBoard();
			while (!GemBoard.noTripleAlongX() || !GemBoard.noTripleAlongY() || GemBoard.findMatchingSwaps().size() <= 0);
		}

		private static void showMenu() {
			// With startLevel 0, onTouchAction waits until the panel sets a nonzero start level
			// and then calls startGame.
			Level.screen = 1;
			Level.startLevel = 0;
		}

		/**
		 * 存档: maxLevel, then each best score, as FileStorage.loadData reads them.
		 */
		static void save() {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// An IOException from the in-memory stream is ignored, and whatever bytes were written
			// still go to the file.
			try {
				out.writeInt(maxLevel);
				for (int i = 0; i < bestScores.length; i++)
					out.writeInt(bestScores[i]);
			} catch (IOException e) {
			}
			FileStorage.writeFile("duiduip.dat", bytes.toByteArray());
		}

		private void startGame() {
			// The chosen start level sets the number of gem types; for example, startLevel 2 gives
			// 6.
			gemTypeCount = Level.startLevel + 4;
			currentLevel = 0;
			startStage();
		}

		private void startStage() {
			board = new GemBoard(getContext());
			timer = new GameTimer();
			// Level 1 is set so that the stage-clear test in update, level above 2, fires only
			// after progress in this stage.
			Level.setLevel(1);
			Level.offset = 0;
			Level.stageGemCount = 0;
			// The limit for this level is scaled by 20; a limit of 3 gives 60 seconds.
			Level.secondsLeft = timer.limits[currentLevel] * 20;
			remainingMs = 10000;
			specialCount = 0;
			maxSpecials = 3;
			hintShown = false;
			// Effects from the previous stage are dropped so they are not drawn over the new
			// board.
			effectList.effects.clear();
			fillBoard();
			// The countdown restarts from frame 0; when it finishes, update shows the hint once.
			countdownSprite.stop();
			countdownSprite.setFrame(0);
			countdownSprite.play();
			Graphics.playMusic(2);
			Level.screen = 2;
		}

		@Override
		protected void update(long elapsedTime) {
			// While paused, nothing advances, and the menu offsets stop decaying as well.
			if (paused)
				return;
			// Removing through the iterator lets finished effects leave the queue during the same
			// pass.
			for (Iterator it = effectList.effects.iterator(); it.hasNext();) {
				Renderable effect = (Renderable) it.next();
				effect.update(elapsedTime);
				if (effect.isFinished())
					it.remove();
			}
			if (Level.screen == 2) {
				board.updateBoard();
				timer.tick();
				remainingMs -= elapsedTime;
				timerSprite.update();
				countdownSprite.update();
				// findMatchingSwaps runs only once per stage, after the countdown; hintShown then
				// lets draw outline hinted gems.
				if (countdownSprite.isFinished() && !hintShown) {
					GemBoard.findMatchingSwaps();
					hintShown = true;
				}
				if (Level.startLevel == 7) {
					// 时间到
					save();
					showMenu();
				} else if (Level.level > 2) {
					// 过关
					bestScores[currentLevel] = Math.max(bestScores[currentLevel], Level.secondsLeft);
					currentLevel = Math.min(currentLevel + 1, 9);
					maxLevel = Math.max(maxLevel, currentLevel);
					save();
					startStage();
				}
			}
			// Integer halving brings the offsets to 0 within a few frames; for example 100, 50,
			// 25, 12, 6, 3, 1, 0.
			menuOffsetA /= 2;
			menuOffsetB /= 2;
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawBitmap(Graphics.loadScaledBitmap(Graphics.xScale, Graphics.yScale), 0, 0, null);
			// Scans a 7 by 8 grid and skips gems in state 4 or with frame 0.
			for (int i = 0; i < 7; i++)
				for (int j = 0; j < 8; j++) {
					Block gem = GemBoard.gems[i][j];
					if (gem.state == 4 || gem.frame == 0)
						continue;
					// menuOffsetB shifts the board vertically while it decays in update.
					float y = gem.curY + menuOffsetB;
					canvas.drawBitmap(Graphics.getBitmap(gem.frame), gem.curX, y, null);
					if (gem.selected || (hintShown && gem.hinted)) {
						// A selected gem is outlined in white even when it is also hinted.
						outline.setColor(gem.selected ? Color.WHITE : Color.YELLOW);
						canvas.drawRect(gem.curX, y, gem.curX + Level.cellWidth, y + Level.cellHeight, outline);
					}
				}
			// Drawing iterates over an array copy, so the queue itself is not traversed while
			// drawing.
			for (Object effect : effectList.effects.toArray())
				((Renderable) effect).draw(canvas);
			if (Level.screen == 2) {
				canvas.drawBitmap(Graphics.getBitmap(1), 0, 0, null);
				if (GemBoard.menuPressed)
					canvas.drawBitmap(Graphics.getBitmap(211), 0, 0, null);
				Graphics.drawText("时间 " + Level.secondsLeft, Graphics.toScreenX(180), Graphics.toScreenY(250));
				Graphics.drawText("第" + (currentLevel + 1) + "关", Graphics.toScreenX(310), Graphics.toScreenY(250));
				timerSprite.draw(canvas, Graphics.toScreenX(130), Graphics.toScreenY(220));
				countdownSprite.draw(canvas, GameLayout.countdownX, layout.countdownY + menuOffsetA);
			} else {
				panel.draw(canvas);
			}
		}

		@Override
		protected void onTouchAction(int motionAction, float x, float y) {
			if (Level.screen == 2) {
				board.onTouch(motionAction, x, y);
				// The board touch can switch to screen 4, which saves and returns to the menu.
				if (Level.screen == 4) {
					save();
					showMenu();
				}
			} else {
				panel.onTouch(motionAction, x, y);
				if (Level.startLevel != 0)
					startGame();
			}
		}
	}
}
