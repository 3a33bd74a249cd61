package hll.luoyi.game.duiduip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.game.tool.Graphics;
import com.bravator.sdk.widget.ADView;

import hll.luoyi.duidui.wq.R;

public class MyActivity extends Activity {

	MyView view;
	
	public static Activity instance = null;
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle b) {
		
		super.onCreate(b);
		// Assigned before anything else runs, so the static reference points at this activity
		// while the view and graphics are being set up.
		instance = this;
		
		Graphics.init(this);
		Graphics.loadSound(0);
		Graphics.loadSound(1);
		Graphics.loadSound(3);
		Graphics.loadSound(4);
		view = new MyView(this);
		FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);

		FrameLayout layout = new FrameLayout(this);

		LayoutInflater inflater = (LayoutInflater)
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the ad view's layout attributes are not applied; its size
		// and bottom anchoring come from ps when it is added.
		View adView = inflater.inflate(R.layout.adview, null);
		layout.addView(view, android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		// FrameLayout draws children in the order added, so the ad view sits over the bottom of
		// the full-screen game view.
		layout.addView(adView, ps);
		setContentView(layout);
		
		// This lookup succeeds only after setContentView, because the inflated ad view joins the
		// window there.
		ADView adv = (ADView)findViewById(R.id.adview);
		adv.Init(getResources().openRawResource(R.raw.wqappsetting));
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		Graphics.resumeMusic();
		if (view != null) {
			view.stopRendering();
		}
		super.onDestroy();
		// Ending the process means every static field, such as instance and the Level values,
		// starts fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The game is paused while the dialog is open. Returning true consumes the back key,
			// so the activity is not finished by default handling.
			MyView.paused = true;
			new AlertDialog.Builder(this).setTitle("退出程序")
                    .setMessage("是否退出程序")
                    .setPositiveButton("确定", new ExitClickListener(this))
                    .setNegativeButton("取消", new SoundOffClickListener(this))
                    .create()
                    .show();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {		
		super.onPause();
		if (view != null) {
			view.pauseRendering();
		}
		Graphics.stopMusic();
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Music is resumed before super.onResume, the reverse of onPause, which stops it after
		// super.onPause.
		Graphics.resumeMusic();
		if (view != null) {
			view.resumeRendering();
		}
		super.onResume();		
	}
}
