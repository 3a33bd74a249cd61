/*
 * Dialog button handler that finishes the shared MyActivity.instance, then ends the whole process
 * with System.exit(0).
 */
package hll.luoyi.game.duiduip;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener
{
  final MyActivity activity;

  ExitClickListener(MyActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    MyActivity.instance.finish();

    System.exit(0);
  }
}
