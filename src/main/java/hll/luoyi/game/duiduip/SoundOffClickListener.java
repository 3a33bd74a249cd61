/*
 * Dialog button handler whose only effect is to set the static MyActivity.MyView.paused flag back
 * to false.
 */
package hll.luoyi.game.duiduip;

import android.content.DialogInterface;

final class SoundOffClickListener implements DialogInterface.OnClickListener
{
  final MyActivity activity;

  SoundOffClickListener(MyActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    MyActivity.MyView.paused = false;
  }
}
