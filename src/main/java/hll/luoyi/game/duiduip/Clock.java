/*
 * Each construction replaces the shared Animator with a new one built with 7, plays sequence 0
 * once and records the start time.
 */
package hll.luoyi.game.duiduip;

import com.game.tool.Animator;

public final class Clock {
    public boolean paused;
    public long startTime;
    static Animator sharedPlayer;

    public Clock() {
        Clock.sharedPlayer = new Animator(7);
        Clock.sharedPlayer.setSequence(0);
        Clock.sharedPlayer.playOnce();
        this.startTime = System.currentTimeMillis();
    }
}
