package app.protect;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.sty.event.ScreenStatusBean;
import com.valbelix.sty.R;
import com.lorvono.ui.ThemedBaseActivity;
import com.lorvono.ui.ConfirmDialog;
import com.lorvono.ui.RiskCountManager;
import com.lorvono.ui.SecurityScanPresenter;
import com.lorvono.ui.ProtectView;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.DensityUtils;
import com.lorvono.ui.TimeFormatter;
import com.lorvono.ui.SizeFormatter;
import com.lorvono.ui.DismissListener;
import com.lorvono.ui.PrefUtils2;
import com.lorvono.ui.EventBusManager;

import app.core.CleanerApp;

import java.util.List;
import java.util.Random;

/**
 * Protection screen: shows the risk count, the protection time and a repeating slide-in of icons
 * of random installed apps across four slots.
 */
public class ProtectActivity extends ThemedBaseActivity implements View.OnClickListener, ProtectView {

	Toolbar toolbar;
	ImageView btnMore;
	TextView tvTitle;
	TextView tvDesc;
	TextView tvNum;
	View light;

	ImageView vIcon1;
	ImageView vIcon2;
	ImageView vIcon3;
	ImageView vIcon4;
	ImageView vTick1;
	ImageView vTick2;
	ImageView vTick3;
	ImageView vTick4;
	RelativeLayout vRlIcon1;
	RelativeLayout vRlIcon2;
	RelativeLayout vRlIcon3;
	RelativeLayout vRlIcon4;

	private SecurityScanPresenter mPresenter;
	private int mPosition;
	private PopupWindow menuPopup;
	private ConfirmDialog mDialog;

	DismissListener mLightHeler;
	private List<ApplicationInfo> installedApps;

	private void initListener() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// menuPopup is assigned only in initPopupWindow; navigation first closes an open
				// menu and only then leaves.
				if (menuPopup.isShowing()) {
					menuPopup.dismiss();
				} else {
					finish();
				}
			}
		});
		btnMore.setOnClickListener(this);
		findViewById(R.id.btn_protect).setOnClickListener(this);
		findViewById(R.id.btn_protect_desc).setOnClickListener(this);
	}

	private void initView() {
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		btnMore = (ImageView)findViewById(R.id.btn_more);
		tvTitle = (TextView) findViewById(R.id.text_scan_title);
		tvDesc = (TextView) findViewById(R.id.text_protect_desc);
		tvNum = (TextView) findViewById(R.id.text_protect_num);
		light = (View) findViewById(R.id.light);

		vIcon1 =  (ImageView) findViewById(R.id.image_icon1);
		vIcon2 =  (ImageView) findViewById(R.id.image_icon2);
		vIcon3 =  (ImageView) findViewById(R.id.image_icon3);
		vIcon4 =  (ImageView) findViewById(R.id.image_icon4);
		vTick1 =  (ImageView) findViewById(R.id.image_tick1);
		vTick2 =  (ImageView) findViewById(R.id.image_tick2);
		vTick3 =  (ImageView) findViewById(R.id.image_tick3);
		vTick4 =  (ImageView) findViewById(R.id.image_tick4);
		vRlIcon1 = (RelativeLayout) findViewById(R.id.layout_rlicon1);
		vRlIcon2 = (RelativeLayout) findViewById(R.id.layout_rlicon2);
		vRlIcon3 = (RelativeLayout) findViewById(R.id.layout_rlicon3);
		vRlIcon4 = (RelativeLayout) findViewById(R.id.layout_rlicon4);

		tvTitle.setText("Powered By "+getResources().getString(R.string.app_name));
		// The stored value is in seconds; multiplying by 1000L keeps the millisecond product in
		// long arithmetic.
		long timeAgo = System.currentTimeMillis() - PrefUtils2.getProtectSeconds(CleanerApp.getAppContext())*1000L;
		tvDesc.setText("Pretect Time:"+TimeFormatter.format(timeAgo));
		
		tvNum.setText(""+RiskCountManager.getInstance(CleanerApp.getAppContext()).getRiskCount());

		installedApps = SizeFormatter.getInstalledApps(getApplicationContext());
		// mPresenter must already exist here, so onCreate creates it before calling initView.
		mPresenter.loadBannerAd();
		mPresenter.showDialog();
		mPresenter.showPopup();
		mPresenter.startArrowAnimation(light);
		mPresenter.setupIconAnimation(vRlIcon1, vIcon1, vTick1);
	}
	
	@Override
	public void destroy() {
		EventBusManager.getInstance().unregister(this);
		if(mLightHeler!=null) mLightHeler.dismiss();
		light.clearAnimation();
		vRlIcon1.clearAnimation();
		vRlIcon2.clearAnimation();
		vRlIcon3.clearAnimation();
		vRlIcon4.clearAnimation();
		vTick1.clearAnimation();
		vTick2.clearAnimation();
		vTick3.clearAnimation();
		vTick4.clearAnimation();
		// Ends the icons' slide-in chain, which clearAnimation does not stop.
		mPosition = -1;
	}

	@Override
	public void initDialog() {
		mDialog = new ConfirmDialog(this);
	}
	
	@Override
	public void initIconAnimation(final RelativeLayout layout,final ImageView icon,final ImageView tick) {
		// With no installed apps no animation starts and the chain never begins; the random pick
		// can repeat the same app.
		if(installedApps.size()>0){
			int position = new Random().nextInt(installedApps.size());
			Drawable appicon = installedApps.get(position).loadIcon(getPackageManager());
			// fallback icon when the app has none
			if(appicon ==null) icon.setImageResource(R.drawable.ic_default_app);
			else icon.setImageDrawable(appicon);
			// Posted so getY and getWidth are read after layout; before that they can still be 0.
			layout.post(new Runnable() {
				@Override
				public void run() {
					final int Distance = DensityUtils.dp2px(40);
					final float StartY = layout.getY();

					ObjectAnimator layoutFade =  ObjectAnimator.ofFloat(layout, "alpha", 0f,1f,1f,1f,1f,0f);
					layoutFade.setDuration(2000);// 动画持续时间
					layoutFade.setInterpolator(new LinearInterpolator());
					layoutFade.start();

					// With a 400 ms delay and three 400 ms segments, the tick fades in from 400 to
					// 800 ms, holds until 1200 ms and is gone by 1600 ms, while the icon is fully
					// shown.
					ObjectAnimator tickFade =  ObjectAnimator.ofFloat(tick, "alpha", 0f,1f,1f,0f);
					tickFade.setDuration(1200);// 动画持续时间
					tickFade.setInterpolator(new LinearInterpolator());
					tickFade.setStartDelay(400);
					tickFade.start();

					// Six keyframes over 2000 ms give five 400 ms segments: 0 to 1 slides in by
					// 400 ms, the run of 1s holds until 1600 ms, then 1 to 2 slides out, matching
					// the alpha curve on the layout.
					ValueAnimator slide = ValueAnimator.ofFloat(0f,1f,1f,1f,1f,2f);
					slide.setInterpolator(new LinearInterpolator());
					slide.setDuration(2000);
					slide.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
							layout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							layout.setVisibility(View.INVISIBLE);
							// mPosition chains the four slots 1, 2, 3, 4, back to 1 without end; a
							// value outside 0 to 3 stops the chain.
							switch (mPosition) {
							case 0:
								mPosition++;
								initIconAnimation(vRlIcon2,vIcon2,vTick2);
								break;
							case 1:
								mPosition++;
								initIconAnimation(vRlIcon3,vIcon3,vTick3);
								break;
							case 2:
								mPosition++;
								initIconAnimation(vRlIcon4,vIcon4,vTick4);
								break;
							case 3:
								mPosition = 0;
								initIconAnimation(vRlIcon1,vIcon1,vTick1);
								break;
							default:
								break;
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

					});
					slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();

							// Rising phase: the layout moves up by value*Distance while the clip
							// height grows by the same amount, so at value 1 it sits at StartY -
							// Distance fully revealed.
							if(value<=1){
								float offset = value*Distance;
								float tempY = StartY-offset;
								layout.setY(tempY);
								Rect rect = new Rect(0, 0, layout.getWidth(), (int)offset);
								// setClipBounds exists only from API 18; older devices get the
								// movement without clipping.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
									layout.setClipBounds(rect);
								}
							}else if(value<=2){
								float offset = (value-2)*Distance;
								float tempY = StartY+offset;
								layout.setY(tempY);
								Rect rect = new Rect(0, 0, layout.getWidth(), -(int)offset);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
									layout.setClipBounds(rect);
								}
							}
						}
					});
					slide.start();
				}
			});
		}
	}

	@Override
	public void initPopupWindow() {
		View popupWindowView = LayoutInflater.from(this).inflate(R.layout.popup_securityscan, null);
		menuPopup = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopup.setOutsideTouchable(true);
		// A background drawable together with outside touchable lets taps outside the popup
		// dismiss it.
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		TextView tvProtect = (TextView)popupWindowView.findViewById(R.id.menu_tab1);
		TextView tvBlock = (TextView)popupWindowView.findViewById(R.id.menu_tab2);
		TextView tvSecurity = (TextView)popupWindowView.findViewById(R.id.menu_tab3);
		tvProtect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopup.dismiss();
				mDialog.show();
			}
		});
		tvBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopup.dismiss();
				PrefsHelper.getInstance().setEnabled(false);
			}
		});
		tvSecurity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				menuPopup.dismiss();
				mPresenter.openSecurityScan();
			}
		});
	}

	@Override
	public void onAdLoaded() {
		getViewById(R.id.brandList).findViewById(R.id.light);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_more:
			if (menuPopup.isShowing()) {
				menuPopup.dismiss();
			} else {
				menuPopup.showAsDropDown(btnMore);
			}
			break;
		case R.id.btn_protect:
			mPresenter.openSecurityScan();
			break;
		case R.id.btn_protect_desc:
			mPresenter.openSecurityScan();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protect);
		mPresenter = new SecurityScanPresenter(this);
		// Registration lets onEventMainThread refresh the count; destroy unregisters it.
		EventBusManager.getInstance().register(this);
		initView();
		initListener();
	}

	@Override 
	protected void onDestroy() { 
		super.onDestroy(); 
		mPresenter.release();
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (menuPopup.isShowing()) {
				menuPopup.dismiss();
			} else {
				finish();
			}
			break;
			default:
				break;
		}
		// Returns true for every key, so all key presses stop here, not just back.
		return true;
	}

	// event bus callback: refreshes the risk count
	public void onEventMainThread(ScreenStatusBean.RiskCountBean riskCountBean) { 
		tvNum.setText(""+RiskCountManager.getInstance(CleanerApp.getAppContext()).getRiskCount());
	} 
}
