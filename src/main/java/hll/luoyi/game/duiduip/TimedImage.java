/*
 * Shows a block's bitmap at the block's position at creation until 1000 ms of update deltas have
 * passed; MyView then removes it from the effect queue.
 */
package hll.luoyi.game.duiduip;

import android.graphics.Canvas;

import com.game.tool.Graphics;
import com.game.tool.Renderable;

public final class TimedImage
    implements Renderable {
    int resId;
    long timeLeft;
    float posX;
    float posY;

    @Override
    public final int compareTo(Object obj) {
        return 0;
    }

    public TimedImage(Block block) {
        this.resId = block.frame;
        // With 16 ms frames, 62 updates leave 8 ms and the 63rd ends the image.
        this.timeLeft = 1000L;
        this.posX = block.curX;
        this.posY = block.curY;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void update(long delta) {
        this.timeLeft -= delta;
    }

    @Override
    public final boolean isFinished() {
        return this.timeLeft <= 0;
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawBitmap(Graphics.getBitmap(this.resId), this.posX,
            this.posY, null);
    }
}
