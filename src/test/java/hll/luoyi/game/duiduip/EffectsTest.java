/*
 * Tests the timing of FadeEffect and the movement of Block between board cells, which is laid out
 * from the static Level origin, gap and cell size.
 */
package hll.luoyi.game.duiduip;

import static org.junit.Assert.*;

import com.game.tool.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
public class EffectsTest {

	@Test
	public void bombFadeDarkensPlaysOnceAndLightens() {
		Graphics.init(RuntimeEnvironment.getApplication());
		Graphics.clearCache();
		Block b = new Block(null);
		b.frame = 28;
		FadeEffect e = new FadeEffect(b);
		// 21 updates of 50 reach the 20th darker step, 12 play sheet 0's four frames (one per
		// 150, 50 carried over), 20 lighten
		int n = 0;
		// The cap of 1000 turns an effect that never finishes into a failed count.
		while (!e.isFinished() && n < 1000) {
			e.update(50);
			n++;
		}
		assertEquals(21 + 12 + 20, n);
	}

	static float cellX(int col) {
		// With origin 10, gap 2 and width 40, column 1 is at 10 + 2*2 + 40 = 54, and column 2 at
		// 96.
		return Level.originX + (col + 1) * Level.gapX + col * Level.cellWidth;
	}

	static float cellY(int row) {
		return Level.originY + (row + 1) * Level.gapY + row * Level.cellHeight;
	}

	static int stepsToRest(Block b) {
		int n = 0;
		while (b.state != Block.STATE_IDLE && n < 100) {
			b.updateMovement();
			n++;
		}
		return n;
	}

	@Test
	public void blockMovesToItsCellAndFollowsALayoutChange() {
		Level.originX = 10;
		Level.originY = 20;
		Level.cellWidth = Level.cellHeight = 40;
		Level.gapX = Level.gapY = 2;
		Block b = new Block(null);
		b.snapTo(cellX(1), cellY(2), 1, 2);
		// A move of one column, 42 pixels. The sixth updateMovement call reaches the target and
		// sets the state back to idle.
		b.moveTo(cellX(2), cellY(2), 2, 2);
		// five steps of a fifth, the sixth call arrives
		assertEquals(6, stepsToRest(b));
		assertEquals(cellX(2), b.curX, 0);
		assertEquals(cellY(2), b.curY, 0);

		b.moveTo(cellX(1), cellY(2), 1, 2);
		// The origin moves 20 pixels during the move, and the block still has to end on the cell
		// at the new layout, which takes 11 steps.
		Level.originX = 30;
		assertEquals(11, stepsToRest(b));
		assertEquals(cellX(1), b.curX, 0);
		assertEquals(cellY(2), b.curY, 0);
	}
}
