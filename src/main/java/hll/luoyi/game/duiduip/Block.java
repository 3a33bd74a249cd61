/*
 * Moves one board piece toward a target point in equal steps and reports arrival through its state
 * field. moveTo records the target cell, sets STATE_MOVING and fixes a per-call velocity of one
 * fifth of the remaining distance. Each updateMovement call then either steps the unfinished axes
 * or, once both are within one unit, checks the target against the cell position derived from the
 * static Level layout. If that position changed, the piece aims again; otherwise it becomes idle.
 * snapTo places a piece at rest with no animation.
 */
package hll.luoyi.game.duiduip;

import android.content.Context;

public final class Block {
	public static final int STATE_IDLE = 0x1;
	public static final int STATE_MOVING = 0x3;
	
    /**
     * Index 0 is never assigned by the static block, so it stays 0, and a new piece starts with
     * frame 0, which MyView.draw skips.
     */
    public static final int frameIds[];
    public float targetX;
    public float targetY;
    private float velX;
    private float velY;

    public float curX;
    public float curY;

    public int frame;
    public int col;
    public int row;
    public int count;
    public int state;
    public boolean selected;
    public boolean hinted;
    public Context context;

    public Block(Context context) {
        this.context = context;
        this.frame = frameIds[0];
        this.count = 0;
        this.selected = false;
    }

    public final void updateMovement() {
    	switch (this.state) {
    		case STATE_MOVING : {
    			boolean bXCompleted, bYCompleted;
    			while (true) {
	    			// Within one unit counts as arrived, and the position is snapped exactly so
	    			// small float steps cannot miss the target.
	    			if (Math.abs(this.curX - this.targetX) < 1) {
	    				bXCompleted = true;
	    			} else {
	    				bXCompleted = false;
	    			}
	    			if (bXCompleted) {
	    				this.curX = this.targetX;
	    			}
	    			if (Math.abs(this.curY - this.targetY) < 1) {
	    				bYCompleted = true;
	    			} else {
	    				bYCompleted = false;
	    			}
    				if (bYCompleted) {
	    				this.curY = this.targetY;
	    			}
    				// complete
    				if (bXCompleted && bYCompleted) {
    					// On arrival the cell position is recomputed from col, row and the current
    					// Level layout. If that layout changed mid-move, a new velocity is set and
    					// the loop re-checks. For example, originX 10, gapX 2, cellWidth 40 and
    					// col 1 give 10 + 4 + 40 = 54.
    					float f = Level.originX + (this.col + 1) * Level.gapX + this.col * Level.cellWidth;
    					// After this continue, curX has not moved, so the next pass breaks out and
    					// steps toward the new target unless that target is within one unit.
    					if (f != this.targetX) { // not completed, re-calc
    						this.targetX = f;
    						this.velX = (this.targetX - this.curX) / 5.0f;
    						continue;
    					}
    					f = Level.originY + (this.row + 1) * Level.gapY + this.row * Level.cellHeight;
    					if (f == this.targetY) { // really complete
    						setState(STATE_IDLE);
        					return;
    					}
    					this.targetY = f;
						this.velY = (this.targetY - this.curY) / 5.0f;
						continue;
    				}
    				// At least one axis is still short of its target, so control leaves the loop
    				// and takes one step.
    				break;
    			}
    			// not complete
    			if (!bXCompleted) {
    				// Only the unfinished axis advances, so an axis that has already snapped stays
    				// put.
    				this.curX += this.velX;
    			}
    			if (!bYCompleted) {
    				this.curY += this.velY;
    			}
    			break;
    		}
    	}
        
    }

    /**
     * Places the block with no movement, already at rest.
     */
    public final void snapTo(float x, float y, int col, int row) {
        this.curX = this.targetX = x;
        this.curY = this.targetY = y;
        this.row = row;
        this.col = col;
        this.state = STATE_IDLE;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void moveTo(float x, float y, int col, int row) {
    	this.targetX = x;
        this.targetY = y;
        this.col = col;
        this.row = row;
        this.state = STATE_MOVING;
        // The velocity is fixed here, so about five updateMovement calls cover the distance; for
        // example curX 0 and targetX 100 give velX 20 and arrival after five steps.
        this.velX = (this.targetX - this.curX) / 5.0f;
        this.velY = (this.targetY - this.curY) / 5.0f;
    }

    static {
        frameIds = new int[15];
        Block.frameIds[1] = 143;
        Block.frameIds[2] = 217;
        Block.frameIds[3] = 103;
        Block.frameIds[4] = 309;
        Block.frameIds[5] = 219;
        Block.frameIds[6] = 424;
        Block.frameIds[7] = 306;
        Block.frameIds[8] = 297;
        Block.frameIds[9] = 296;
        Block.frameIds[10] = 28;
        Block.frameIds[11] = 96;
        Block.frameIds[12] = 231;
        Block.frameIds[13] = 197;
        Block.frameIds[14] = 335;
    }
}
