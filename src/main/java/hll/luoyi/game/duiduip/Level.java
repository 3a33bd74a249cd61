/*
 * Holds static layout and progress values read by Block and MyView. setLevel acts only when the
 * value changes: it prints the old level, restarts timerSprite on sequence 0 at level 4 and
 * switches it to sequence 1 at level 5.
 */
package hll.luoyi.game.duiduip;

public final class Level {

	/* ===== 布局信息 ===== */
    public static float cellWidth; // 格子宽度
    public static float cellHeight; // 格子高度
    public static float originX; // OriginXY  X
    public static float originY; // OriginXY  Y
	public static float gapX; // 水平间距
	public static float gapY; // 垂直间距
	public static int secondsLeft; // 剩余秒数
	public static int stageGemCount; // 过关宝石数
	
	public static int startLevel = 1;
	public static int screen = 1;
	public static int offset = 0; // 关卡偏移量
	public static int level = 1; // 主关卡数
	
	public static void setLevel(int level) {
		if (level != Level.level) {
			System.out.println(Level.level);
			Level.level = level;
			switch (Level.level) {
			case 4:
				MyActivity.MyView.timerSprite.reset();
				MyActivity.MyView.timerSprite.setSequence(0);
				MyActivity.MyView.timerSprite.playOnce();
				break;
			case 5:
				MyActivity.MyView.timerSprite.setSequence(1);
				break;
			default:
				break;
			}
		}
	}
}
