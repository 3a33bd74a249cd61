/*
 * Counts down Level.secondsLeft once per real second while Level.level is 1 and no effects are
 * active, and sets startLevel to 7 once the count goes below zero.
 */
package hll.luoyi.game.duiduip;

import hll.luoyi.game.duiduip.MyActivity.MyView;

/*
 * ===================================================================================== 
 * 
 * Filename: GameTimer.java Description: 用时间控制记数
 * 
 * =====================================================================================
 */ 

public final class GameTimer {

	private long lastTickMillis = -1;
	public int limits[] = new int[10];

	public GameTimer() {
		lastTickMillis = System.currentTimeMillis();
		limits[0] = 3;
		limits[1] = 4;
		limits[2] = 5;
		limits[3] = 6;
		limits[4] = 7;
		limits[5] = 8;
		limits[6] = 9;
		limits[7] = 10;
		limits[8] = 11;
		limits[9] = 12;

	}

	public final void tick() {
		long currentMillis = System.currentTimeMillis();

		// 每过一秒，减少时间
		if (Level.level == 1 && MyView.effectList.effects.size() == 0
				&& currentMillis - lastTickMillis >= 1000) {
			Level.secondsLeft--;
			Level.offset++;
			lastTickMillis = currentMillis;
		}

		// 时间到达之后，则gameover
		if (Level.secondsLeft < 0) {
			Level.startLevel = 7;
		}
	}

}
