/*
 * Runs a SpeedTester started in onStart and stopped in onStop, with this fragment as its callback.
 * Each progress or success result becomes a speed value, shown as KB/s below 900 or as MB/s with
 * one decimal. The update is posted to the main thread, and the needle rotates from the angle of
 * the last shown speed to the new one. On success the shown text is also passed to the host
 * activity. The Wi-Fi SSID is read once, when the view is created.
 */
package com.lorvono.ui;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.Iface.TestSpeedCallback;
import com.valbelix.sty.entity.TestSpeedResult;
import com.valbelix.sty.mgr.NetWiFiManager;

import app.core.CleanerApp;
import app.result.ResultActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Runs the network speed test and shows the result on a gauge.
 */
public class SpeedTestFragment extends Fragment implements TestSpeedCallback {

	private View createView( ) {
		View rootView = View.inflate(getActivity(),
				R.layout.fragment_speed_test_authenticfrag, null);
		speedView = (TextView) rootView.findViewById(R.id.speed_result_text);
		valueView = (TextView) rootView.findViewById(R.id.wireless_speed);
		needleView = (ImageView) rootView.findViewById(R.id.gauge_needle);
		ssidView = (TextView) rootView.findViewById(R.id.wifi_ssid_text);
		unitView = (TextView) rootView.findViewById(R.id.title_speed);
		ssidView.setText(NetWiFiManager.getInstance(getActivity())
				.getCurrentWifi().getSsid());
		startIdleAnimation();
		return rootView;
	}

	private TextView speedView;
	private TextView valueView;
	private TextView ssidView;
	private TextView unitView;
	private ImageView needleView;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Starts at 0, whose angle of -70 matches where the idle sweep leaves the needle.
	 */
	private long lastSpeed;

	/**
	 * Saves the new speed so the next animation starts from this angle.
	 */
	private void animateNeedle(long speed) {
		float fromAngle = (float) speedToAngle(this.lastSpeed);
		float toAngle = (float) speedToAngle(speed);
		this.needleAnimator = ObjectAnimator.ofFloat(this.needleView,
				"rotation", new float[] { fromAngle, toAngle });
		this.needleAnimator.setDuration(500L);
		this.needleAnimator.setRepeatCount(0);
		this.needleAnimator.setInterpolator(new LinearInterpolator());
		this.needleAnimator.start();
		this.lastSpeed = speed;
	}

	// Maps a speed in KB/s to the needle angle, piecewise linear per gauge section
	private long speedToAngle(long speed) {
		// Examples: 0 gives -70, 30 gives -43, 100 gives 0, 175 gives 45 and 600 gives 92. A
		// negative speed keeps 0.
		long angle = 0L;
		if ((speed >= 0L) && (speed < 50L)) {
			angle = -70L + (long) (0.9D * speed);
		} else if ((speed >= 50L) && (speed < 150L)) {
			angle = -25L + (long) (0.5D * (speed - 50L));
		} else if ((speed >= 150L) && (speed < 200L)) {
			angle = 20L + (speed - 150L);
		} else if ((speed >= 200L) && (speed < 1024L)) {
			angle = 70L + (long) (0.055D * (speed - 200L));
		} else if (speed >= 1024L) {
			angle = 110L + (long) (0.0045D * (speed - 1024L));
		}

		return angle;
	}

	private void startIdleAnimation( ) {
		// One 1 s sweep that ends at -70 degrees, the angle for speed 0.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.needleView,
				"rotation", new float[] { 0.0F, 70.0F, 0.0F, -70.0F });
		objectAnimator.setDuration(1000L);
		objectAnimator.setRepeatCount(0);
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.start();
	}

	public void showFinalResult(final TestSpeedResult result) {
		// Whole seconds, truncated: 3999 ms gives 3.
		final long seconds = (result.curTime - result.startTime) / 1000;
		// For example, downloadedSize 3145728 over 3000 ms gives seconds 3 and speedKb 1024.
		final long speedKb = ((result.downloadedSize / seconds) / 1024);
		DecimalFormat dFormat = (DecimalFormat) NumberFormat
				.getNumberInstance(Locale.US);
		dFormat.setMinimumFractionDigits(1);
		dFormat.setMaximumFractionDigits(1);
		dFormat.setMinimumIntegerDigits(1);
		dFormat.setMaximumIntegerDigits(4);
		// The US locale ensures a '.' decimal separator, which parseDouble accepts; 1024 gives
		// "1.0" and 900 gives 0.879, rounded to 0.9.
		final double speedMB = Double.parseDouble(dFormat.format(speedKb / 1024.00));
		// Posting to the main-looper handler keeps the view updates on the UI thread, whatever
		// thread the callback came on.
		mainHandler.post(new Runnable() {
			public void run( ) {
				String result;
				// 899 shows as "899" in KB/s; 900 and above switch to MB/s.
				if (speedKb < 900) {
					result = speedKb
							+ CleanerApp.getInstance().getResources()
									.getString(R.string.KBPSText);
				} else {
					result = speedMB
							+ CleanerApp.getInstance().getResources()
									.getString(R.string.MBPSText);
				}
				speedView.setText(result);
				if (speedKb < 900) {
					valueView.setText(String.valueOf(speedKb));
					unitView.setText(CleanerApp.getInstance().getResources()
							.getString(R.string.KBPSText));
				} else {
					valueView.setText(String.valueOf(speedMB));
					unitView.setText(CleanerApp.getInstance().getResources()
							.getString(R.string.MBPSText));
				}
				animateNeedle(speedKb);
				// Passes the displayed text to the host, which must be an
				// app.result.ResultActivity.
				if (getActivity() != null) {
					((ResultActivity) getActivity()).saveAndProceed(2, String.valueOf(result));
				}
			}
		});

	}

	@Override
	public void onCancel( ) {
	}

	ObjectAnimator needleAnimator;

	@Override
	public void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		// Created once per fragment; onStart and onStop start and stop it each time the fragment
		// becomes visible or hidden.
		this.tester = new SpeedTester(this.getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
		return this.createView();
	}

	@Override
	public void onDestroy( ) {
		super.onDestroy();
		// Drops queued updates so none reach the views after the fragment is destroyed.
		mainHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onError(IOException ioException) {
	}

	@Override
	public void onProgress(Object obj) {
		showProgressResult((TestSpeedResult) obj);
	}

	@Override
	public void onStart( ) {
		super.onStart();
		if (tester != null) {
			tester.start(this);
		}
	}

	@Override
	public void onStop( ) {

		super.onStop();
		if (tester != null) {
			tester.stop();
		}
	}

	@Override
	public void onSuccess(Object obj) {
		showFinalResult((TestSpeedResult) obj);
	}

	/**
	 * Same computation and display as showFinalResult, without the hand-over to the host.
	 */
	public void showProgressResult(final TestSpeedResult result) {
		long seconds = (result.curTime - result.startTime) / 1000;
		final long speedKb = ((result.downloadedSize / seconds) / 1024);
		DecimalFormat dFormat = (DecimalFormat) NumberFormat
				.getNumberInstance(Locale.US);
		dFormat.setMinimumFractionDigits(1);
		dFormat.setMaximumFractionDigits(1);
		dFormat.setMinimumIntegerDigits(1);
		dFormat.setMaximumIntegerDigits(4);
		final double speedMB = Double.parseDouble(dFormat.format(speedKb / 1024.00));
		mainHandler.post(new Runnable() {
			public void run( ) {
				String result;
				if (speedKb < 900) {
					result = speedKb
							+ CleanerApp.getInstance().getResources()
									.getString(R.string.KBPSText);
				} else {
					result = speedMB
							+ CleanerApp.getInstance().getResources()
									.getString(R.string.MBPSText);
				}
				speedView.setText(String.valueOf(result));
				if (speedKb < 900) {
					valueView.setText(String.valueOf(speedKb));
					unitView.setText(CleanerApp.getInstance().getResources()
							.getString(R.string.KBPSText));
				} else {
					valueView.setText(String.valueOf(speedMB));
					unitView.setText(CleanerApp.getInstance().getResources()
							.getString(R.string.MBPSText));
				}
				animateNeedle(speedKb);

			}

		});

	}

	private SpeedTester tester;

}
