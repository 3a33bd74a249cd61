/*
 * Plays a one-shot animation at the position a block had when the effect was created. The
 * animation is picked by the block's frame id. update turns accumulated milliseconds into
 * animation steps, and the effect finishes when its animation does, after which MyView removes it
 * from the effect queue.
 */
package hll.luoyi.game.duiduip;

import android.graphics.Canvas;

import com.game.tool.Animator;
import com.game.tool.Renderable;

public class SpriteEffect implements Renderable {
    Animator animation;
    long elapsed;
    float positionX;
    float positionY;

    @Override
    public int compareTo(Object o) {
        // Always 0, so every effect compares as equal in any ordering.
        return 0;
    }

    public SpriteEffect(Block block, int frame, int sequence) {
    	
        // choose the effect animation by the block's frame id
        switch (frame) {
			case 28 : {
				this.animation = new Animator(0);
				break;
			}
			case 96 : {
				// Only this effect uses sequence.
				this.animation = new Animator(16);
				this.animation.setSequence(sequence);
				break;
			}
			case 103 :
			case 143 :
			case 217 :
			case 219 :
			case 296 :
			case 297 :
			case 306 :
			case 309 :
			case 424 :{
				this.animation = new Animator(4);
				break;
			}
        }
        this.positionX = block.curX;
        this.positionY = block.curY;
        this.animation.playOnce();
    }

    @Override
    public void update(long delta) {
        this.elapsed += delta;
        // One animation step per 150 ms, with the remainder carried over; for example 400 ms gives
        // two steps and keeps 100.
        while (this.elapsed > 150) {
            this.elapsed -= 150;
            this.animation.update();
        }
    }

    @Override
    public final void reset() {
    }

    @Override
    public boolean isFinished() {
        return this.animation.isFinished();
    }

    @Override
    public void draw(Canvas canvas) {
        this.animation.draw(canvas, this.positionX, this.positionY);
    }
}
