/*
 * Plays a timed scan screen: a spinning icon, a radar sweep and a list of rows highlighted one at
 * a time, then hands over to the host activity. onCreate creates the row list, onCreateView
 * inflates the layout and builds the rows, and onStart starts the animations and posts
 * stepRunnable. Each tick marks the previous row done, highlights the current one, scrolls to it
 * and reschedules itself 600 to 1199 ms later on the main thread. After the fourth row it calls
 * finishWithResult. onStop and onDestroy cancel the spin and the pending tick; stepIndex is never
 * reset, so a restart resumes where it stopped.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.result.ResultActivity;
import scan.ui.widget.radar.RadarView;

public class ScanProgressFragment extends Fragment {

	/**
	 * The container and scroll view must be assigned before populateRows runs, and rowViews must
	 * already exist from onCreate.
	 */
	private View createView( ) {
		View rootView = View.inflate(getActivity(),
				R.layout.fragment_scan_progress_authenticfrag, null);
		spinnerView = (ImageView) rootView.findViewById(R.id.radar_icon);
		radarView = (RadarView) rootView.findViewById(R.id.radar);
		rowContainer = (LinearLayout) rootView.findViewById(R.id.row_container);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
		populateRows();
		return rootView;
	}

	LinearLayout rowContainer;
	ScrollView scrollView;
	ImageView spinnerView;
	RadarView radarView;
	/**
	 * Only the four labelled rows, indexed by stepIndex 0 to 3; the hidden first row is not in
	 * this list.
	 */
	private List<View> rowViews;

	/**
	 * Bound to the main looper, so every tick touches views on the UI thread.
	 */
	private Handler handler = new Handler( Looper.getMainLooper());

	/**
	 * Drops any pending tick; exceptions are swallowed.
	 */
	private void stopTicking( ) {
		try {
			handler.removeCallbacks(stepRunnable);
		} catch (Exception e) {
		}
	}

	/**
	 * The row being highlighted. It goes from 0 to 4 and stays at 4 once the scan finishes,
	 * because that branch returns before incrementing.
	 */
	private int stepIndex;
	private Runnable stepRunnable = new Runnable() {
		@Override
		public void run( ) {
			// Once every row has been passed, the last one is marked done and the scan is reported
			if (stepIndex > 3 && rowViews != null && rowViews.size() > 3
					&& rowViews.get(3) != null) {
				ProgressRow viewHolder = (ProgressRow) rowViews
						.get(3).getTag();
				viewHolder.progressBar.setVisibility(View.INVISIBLE);
				viewHolder.icon.setVisibility(View.VISIBLE);
				finishWithResult();
				return;
			}
			// Trace: tick 0 highlights row 0; tick 1 marks row 0 done and highlights row 1; and so
			// on until tick 3 highlights row 3. Tick 4 takes the branch above.
			if (stepIndex != 0) {
				View previousRow = rowViews.get(stepIndex - 1);
				if (previousRow != null) {
					ProgressRow viewHolder = (ProgressRow) previousRow
							.getTag();
					viewHolder.progressBar.setVisibility(View.INVISIBLE);
					viewHolder.label.setTextColor(getResources().getColor(
							R.color.TextColorSub));
					viewHolder.icon.setVisibility(View.VISIBLE);
				}
			}
			if (rowViews.get(stepIndex) != null) {
				ProgressRow viewHolder = (ProgressRow) rowViews
						.get(stepIndex).getTag();
				viewHolder.label.setTextColor(getResources().getColor(
						R.color.colorPrimary));
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			}
			if (stepIndex <= 3) {
				// Row height is taken as 48 dp, so stepIndex 2 scrolls to 96 dp converted to
				// pixels.
				scrollView.smoothScrollTo(0,
						DensityUtils.dip2px(getActivity(), stepIndex * 48));
			}
			stepIndex++;
			// Clearing first leaves at most one pending tick, even if onStart has also posted one.
			stopTicking();
			Random random = new Random();
			// nextInt(600) gives 0 to 599, so the delay is 600 to 1199 ms.
			handler.postDelayed(this, 600 + random.nextInt(600));
		}
	};

	/**
	 * The first inflated row has its label, icon and spinner hidden and is added only to the
	 * container, as a leading blank row.
	 */
	private void populateRows( ) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		rowViews.clear();
		View view = inflater.inflate(R.layout.layout_row_scanning_authenticfrag, null);
		ProgressRow viewHolder = new ProgressRow();
		viewHolder.progressBar = (ProgressBar) view
				.findViewById(R.id.progress_icon);
		viewHolder.label = (TextView) view.findViewById(R.id.app_label);
		viewHolder.icon = (ImageView) view.findViewById(R.id.done_icon);
		viewHolder.icon.setVisibility(View.INVISIBLE);
		viewHolder.label.setVisibility(View.INVISIBLE);
		viewHolder.progressBar.setVisibility(View.INVISIBLE);
		view.setTag(viewHolder);
		rowContainer.addView(view);
		for (int i = 0; i < 4; i++) {
			view = inflater.inflate(R.layout.layout_row_scanning_authenticfrag, null);
			viewHolder = new ProgressRow();
			viewHolder.progressBar = (ProgressBar) view
					.findViewById(R.id.progress_icon);
			viewHolder.label = (TextView) view.findViewById(R.id.app_label);
			viewHolder.icon = (ImageView) view.findViewById(R.id.done_icon);
			view.setTag(viewHolder);
			// Row 0 starts highlighted with its icon and spinner left at the layout's visibility;
			// the other rows start grey with both hidden.
			if (i == 0) {
				viewHolder.label.setText(getResources().getString(
						R.string.CPU_temprature));
				viewHolder.label.setTextColor(getResources().getColor(
						R.color.colorPrimary));
			}

			else if (i == 1) {
				viewHolder.label.setText(getResources().getString(
						R.string.display_brightness));
				viewHolder.label.setTextColor(getResources().getColor(
						R.color.TextColorSub));
				viewHolder.icon.setVisibility(View.INVISIBLE);
				viewHolder.progressBar.setVisibility(View.INVISIBLE);
			}
			else if (i == 2) {
				viewHolder.label.setText(getResources().getString(
						R.string.display_timeout));
				viewHolder.label.setTextColor(getResources().getColor(
						R.color.TextColorSub));
				viewHolder.icon.setVisibility(View.INVISIBLE);
				viewHolder.progressBar.setVisibility(View.INVISIBLE);
			}
			else if (i == 3) {
				viewHolder.label.setText(getResources().getString(
						R.string.system_app));
				viewHolder.label.setTextColor(getResources().getColor(
						R.color.TextColorSub));
				viewHolder.icon.setVisibility(View.INVISIBLE);
				viewHolder.progressBar.setVisibility(View.INVISIBLE);
			}
			rowViews.add(view);
			rowContainer.addView(view);
		}
	}

	/**
	 * Stops ticking before handing over, so no late tick touches the views. The host activity must
	 * be an app.result.ResultActivity or the cast throws.
	 */
	private void finishWithResult( ) {
		stopTicking();
		if (getActivity() != null) {
			((ResultActivity) getActivity()).saveAndProceed(1,"");
		}
	}

	@Override
	public void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		// Created here, before onCreateView, because populateRows clears it.
		rowViews = new ArrayList<View>();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
		return this.createView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRotation();
		stopTicking();
	}

	@Override
	public void onStart() {

		super.onStart();
		// Because stepIndex persists, restarting after the scan has finished hits the final branch
		// on the first tick and hands over again.
		startRotation();
		radarView.startScan(1000, 100, ColorCompat.getColor(
				getActivity(), R.color.radar_scan_color), 1);
		handler.post(stepRunnable);
	}

	@Override
	public void onStop() {
		super.onStop();
		stopRotation();
		radarView.stopScan();
		stopTicking();

	}

	ObjectAnimator rotationAnimator;

	/**
	 * A new animator is built on each start: one turn per second, linear, repeating until
	 * cancelled.
	 */
	private void startRotation( ) {
		rotationAnimator = ObjectAnimator.ofFloat(spinnerView, "rotation",
				0.0f, 360.0f);
		rotationAnimator.setDuration(1000);
		rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
		rotationAnimator.setInterpolator(new LinearInterpolator());
		rotationAnimator.start();
	}

	private void stopRotation( ) {
		if (rotationAnimator != null && rotationAnimator.isRunning()) {
			rotationAnimator.cancel();
		}
	}

	/**
	 * Stored in each row's tag so stepRunnable can reach the row's spinner, label and done icon.
	 */
	public final class ProgressRow {
		public ProgressBar progressBar;
		public TextView label;
		public ImageView icon;

	}
}
