package hll.luoyi.game.duiduip;

import com.game.tool.Animator;
import com.game.tool.Graphics;

/*
 * ===================================================================================== 
 * 
 * Filename: GameLayout.java Description: 游戏显示
 * 
 * =====================================================================================
 */

public final class GameLayout {

	Animator countdownSprite;
	public float countdownY;
	public static float countdownX;

	public GameLayout() {
		countdownSprite = new Animator(3);
		countdownSprite.setSequence(1);
		// countdownX is static, so each new instance overwrites the value shared by all of them.
		// countdownY belongs to each instance.
		countdownX = Graphics.toScreenX(430);
		countdownY = Graphics.toScreenY(257);
	}
}
