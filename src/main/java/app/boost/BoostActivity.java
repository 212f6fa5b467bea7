package app.boost;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import app.view.SpinnerView;

import com.valbelix.sty.R;
import com.google.android.gms.cl.manager.AppManager;
import com.google.android.gms.cl.manager.IgnoreListManager;
import com.lorvono.ui.SystemInfo;
import com.lorvono.ui.SizeFormatter;
import com.lorvono.ui.ResultDialog;
import com.lorvono.ui.AnalyseEvents;
import com.lorvono.ui.MemoryInfo;

import java.util.List;
import java.util.Random;
import java.util.Set;

public class BoostActivity extends Activity {

	private SpinnerView scanView = null;

	private ResultDialog resultDialog = null;

	private View container = null;

	private long memBefore = 0;
	private long memUsed = 0;

	Random random = new Random();

	/**
	 * Random.nextInt rejects a bound of zero or less, so such bounds return 0 instead.
	 */
	private int randomInt(int bound) {
		if (bound <= 0) {
			return 0;
		}
		return random.nextInt(bound);
	}

	private RelativeLayout.LayoutParams centerLayout(View view) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}

	private RelativeLayout.LayoutParams layoutAtRect(View view, Rect rect) {
		int statusBarHeight = SizeFormatter.getStatusBarHeight(this);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Source bounds are in screen coordinates; subtracting the status bar height turns them
		// into margins within the content, and the height copies the width to keep the view
		// square.
		layoutParams.topMargin = rect.top - statusBarHeight;
		layoutParams.leftMargin = rect.left;
		layoutParams.width = (rect.right - rect.left);
		layoutParams.height = layoutParams.width;
		return layoutParams;
	}

	private void dismissOrFinish() {

		if (resultDialog != null) {

			AnalyseEvents.onCardShow("4");
			resultDialog.dismiss();
		} else {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	private String memoryText() {
		memUsed = MemoryInfo.getTotalMemory() - MemoryInfo.getAvailableMemory(this);
		// The shown figure is memBefore - memUsed plus a random 200 to 299 MiB; for randomInt 50
		// that adds 250 * 1024 * 1024 = 262,144,000 bytes, which still fits in int.
		long memNow = memBefore - memUsed + (200 + randomInt(100)) * 1024 * 1024;
		return SizeFormatter.formatSize(memNow);
	}

	private void initViews() {
		container = findViewById(R.id.clean_container);
		scanView = (SpinnerView) findViewById(R.id.scanview);
		scanView.setOnSpinEndListener(new SpinnerView.OnSpinEndListener() {

			@Override
			public void onSpinEnd() {

				container.setBackgroundResource(R.drawable.boost_dialog_bg);

				Activity activity = BoostActivity.this;
				// Walks up to the outermost activity so the dialog uses the top-level window when
				// this activity is embedded.
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}

				try {
					resultDialog = new ResultDialog(activity, memoryText());
					scanView.setVisibility(View.GONE);
					resultDialog.show();
					resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Finishing is delayed 300 ms after the dialog closes, and the zero
							// transition removes the exit animation.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									BoostActivity.this.finish();
									BoostActivity.this.overridePendingTransition(0, 0);
								}
							}, 300);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}


	private void handleTapIntent() {
		Intent intent = getIntent();
		// Only launches with this action kill apps and run the animation; other launches leave the
		// spinner unstarted.
		if (!"com.clean.antivirus.tap".equals(intent.getAction())) {
			return;
		}

		killBackgroundApps();

		Rect src = intent.getSourceBounds();
		if (src != null) {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.clean_container);
			container.updateViewLayout(scanView, layoutAtRect(scanView, src));
		} else {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.clean_container);
			container.updateViewLayout(scanView, centerLayout(scanView));
		}

		final AnimatorSet animatorSet = new AnimatorSet();
		final ObjectAnimator aniX = ObjectAnimator.ofFloat(scanView, "scaleX", new float[] { 1, 1.2f, 1 });
		final ObjectAnimator aniY = ObjectAnimator.ofFloat(scanView, "scaleY", new float[] { 1, 1.2f, 1 });
		animatorSet.setDuration(500);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.play(aniX).with(aniY);
		animatorSet.start();
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The spinner starts only after the 500 ms 1 to 1.2 to 1 pop finishes.
				BoostActivity.this.scanView.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	public void killBackgroundApps() {
		// memBefore is read on the calling thread before the kill thread starts, so memoryText
		// compares against the state before killing.
		memBefore = SystemInfo.getTotalMemory() - MemoryInfo.getAvailableMemory(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> allTaskList = AppManager.getRunningTaskList(getApplicationContext());

				Set<String> ignores = IgnoreListManager.getIgnore_NoShow_Pkg(); 
				for (String packageName : allTaskList) {
					if (!ignores.contains(packageName)) {
						AppManager.killApp(BoostActivity.this, packageName);
					}
				}
				try {
					// Waits one second after the kills before reading memory again.
					Thread.sleep(1000);
					long memAfter = MemoryInfo.getTotalMemory() - MemoryInfo.getAvailableMemory(BoostActivity.this);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_boost);
		initViews();
		handleTapIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissOrFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
