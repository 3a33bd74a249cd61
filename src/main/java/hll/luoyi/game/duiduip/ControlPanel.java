/*
 * Draws a menu screen with a darkening backdrop, two stacked boards with labels and a top-left
 * sound icon, and turns touches on those areas into sound toggling or a new Level.startLevel
 * value. draw stores the board bitmap's size in fields that onTouch then uses for its hit tests,
 * so a touch before the first draw tests against zero width and height. showOverlay is set by a
 * press inside the sound icon and cleared on release, and draw uses it to choose which icon to
 * paint.
 */
package hll.luoyi.game.duiduip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.tool.Graphics;

import hll.luoyi.game.duiduip.MyActivity.MyView;

public final class ControlPanel {

	private int bitmapHeight;
	private int bitmapWidth;
	private int fadeIndex = 0;
	private int[] fadeColors = new int[]{alphaColor(0.1f), alphaColor(0.3f),
			alphaColor(0.5f), alphaColor(0.6f), alphaColor(0.7f)};

	boolean showOverlay = false;

	/**
	 * 按透明度生成黑色遮罩颜色
	 */
	private static int alphaColor(float alpha) {
		// Scales alpha to 0..255 and moves it into the top byte with zero RGB, giving translucent
		// black; 0.5 gives 127, so 0x7F000000.
		return ((int) (0xFF * alpha)) << 24;
	}

	public final void onTouch(int event, float x, float y) {
		switch (event) {
		case MotionEvent.ACTION_DOWN:
			Bitmap soundBmp = Graphics.getBitmap(1);
			// Hit box is the sound bitmap's size anchored at the origin, where draw paints the
			// sound icon.
			if (x >= 0 && x <= soundBmp.getWidth() && y >= 0
					&& y <= soundBmp.getHeight()) {
				this.showOverlay = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			soundBmp = Graphics.getBitmap(1);
			// 切换音效开关
			if (x >= 0 && x <= soundBmp.getWidth() && y >= 0
					&& y <= soundBmp.getHeight()) {
				MyView.soundOn = !MyView.soundOn;
				Graphics.setSfxEnabled(MyView.soundOn);
				Graphics.setMusicEnabled(MyView.soundOn);
			}
			// Cleared on every release, even outside the icon, so the pressed look never sticks.
			this.showOverlay = false;

			// 高水平
			if ((x >= Graphics.centerX - bitmapWidth / 2)
					&& (x <= Graphics.centerX + bitmapWidth / 2)
					&& (y >= Graphics.centerY - bitmapHeight
							- Graphics.toScreenY(60))
					&& (y <= Graphics.centerY - Graphics.toScreenY(60))) {
				Level.startLevel = 3;
			}
			// 低水平
			if ((x >= Graphics.centerX - bitmapWidth / 2)
					&& (x <= Graphics.centerX + bitmapWidth / 2)
					&& (y >= Graphics.centerY)
					&& (y <= Graphics.centerY + bitmapHeight)) {
				Level.startLevel = 1;
				// The menu offsets and the cache clear happen only for the lower board, not the
				// upper one.
				MyView.menuOffsetA = -Graphics.centerY;
				MyView.menuOffsetB = Graphics.screenHeight;
				Graphics.clearCache();
			}

			break;
		default:
			break;
		}
	}

	public final void draw(Canvas canvas) {

		// 画出主界面背景
		canvas.drawColor(fadeColors[fadeIndex]);
		// Stops at index 3, so over four frames the backdrop goes from 0.1 to 0.6 alpha and then
		// stays there.
		if (fadeIndex < 3)
			fadeIndex++;

		// 高水平
		Bitmap board = Graphics.getBitmap(307);
		// Kept in fields so that onTouch can hit-test the boards with the sizes last drawn.
		bitmapHeight = board.getHeight();
		bitmapWidth = board.getWidth();
		canvas.drawBitmap(board, Graphics.centerX - bitmapWidth / 2,
				Graphics.centerY - bitmapHeight - Graphics.toScreenY(60), null);

		// 初水平
		canvas.drawBitmap(board, Graphics.centerX - bitmapWidth / 2,
				Graphics.centerY, null);

		Bitmap difficulty = Graphics.getBitmap(305);
		// The label sits 0.03 * 400 = 12 units, scaled by toScreenX, right of the board's left
		// edge.
		canvas.drawBitmap(difficulty, Graphics.centerX - bitmapWidth / 2
				+ Graphics.toScreenX(0.03f * 400), Graphics.centerY
				- bitmapHeight - Graphics.toScreenY(51), null);

		Bitmap easy = Graphics.getBitmap(13);
		canvas.drawBitmap(easy, Graphics.centerX - bitmapWidth / 2
				+ Graphics.toScreenX(0.03f * 400), Graphics.centerY
				+ Graphics.toScreenY(0.03f * 300), null);

		// While pressed, the overlay bitmap replaces the on or off icon.
		if (showOverlay) {
			canvas.drawBitmap(Graphics.getBitmap(211), 0, 0,
					null);
		} else {
			if (MyView.soundOn)
				canvas.drawBitmap(Graphics.getBitmap(107), 0,
						0, null);
			else
				canvas.drawBitmap(Graphics.getBitmap(106),
						0, 0, null);
		}
	}

}
