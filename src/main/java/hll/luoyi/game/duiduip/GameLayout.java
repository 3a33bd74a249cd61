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

	Animator player;
	public float scaledHeight;
	public static float scaledWidth;

	public GameLayout() {
		player = new Animator(3);
		player.setSequence(1);
		// scaledWidth is static, so each new instance overwrites the value shared by all of them.
		// scaledHeight belongs to each instance.
		scaledWidth = Graphics.toScreenX(430);
		scaledHeight = Graphics.toScreenY(257);
	}
}
