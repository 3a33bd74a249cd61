/*
 * Draws a full-screen dark overlay around a block's sprite animation. The overlay fades in over 20
 * steps, then the inherited animation plays on top of it, then the overlay fades back out and the
 * effect reports finished.
 */
package hll.luoyi.game.duiduip;

import android.graphics.Canvas;

public final class FadeEffect extends SpriteEffect
{
  /**
   * Phase 0 fades in, 1 plays the animation, 2 fades out and 3 is done; frame indexes fadeColors.
   */
  private byte phase = 0;
  private int frame = 0;
  private static final int[] fadeColors = new int[20];

  public FadeEffect(Block b)
  {
    super(b, b.frame, 0);
  }

  @Override
  public final void update(long elapsedTime)
  {
    // Each 50 ms of accumulated time moves one step, so a full fade over the 20 entries takes
    // about one second.
    int step = 50;
    switch (phase)
    {
      case 0:
        elapsed += elapsedTime;
        while (elapsed > step)
        {
          elapsed -= step;
          frame += 1;

          if (frame >= fadeColors.length)
          {
            phase = 1;
            frame = (fadeColors.length - 1);
          }

        }

        break;

      case 1:
        super.update(elapsedTime);
        // Phase 1 lasts until the one-pass animation has finished.
        if (animation.isFinished())
          phase = 2;
        break;
      case 2:
        elapsed += elapsedTime;
        while (elapsed > step)
        {
          elapsed -= step;
          frame -= 1;

          if (frame < 0)
            phase = 3;
        }
    }
  }

  @Override
  public final void draw(Canvas canvas)
  {
    switch (phase)
    {
      case 0:
        canvas.drawColor(fadeColors[frame]);
        break;
      case 1:
        canvas.drawColor(fadeColors[frame]);
        super.draw(canvas);
        break;
      case 2:
        canvas.drawColor(fadeColors[frame]);
        break;
    }
  }

  @Override
  public final boolean isFinished()
  {
    return phase == 3;
  }

  /**
   * Example: entry 19 gets alpha 19*0.035*255, truncated to 169 of 255, with RGB 0.
   */
  static
  {
    // black overlay, alpha rising up to 70%
    for (int i = 0; i < fadeColors.length; i++)
      fadeColors[i] = ((int)(i * (0.7 / fadeColors.length) * 255.0D) << 24);
  }
}
