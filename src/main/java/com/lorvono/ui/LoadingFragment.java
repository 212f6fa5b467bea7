/*
 * Shows a five-row checklist that completes itself one row at a time while a header icon spins and
 * a radar view animates, then hands control to the host ResultActivity. onCreate makes the row
 * list, onCreateView inflates the layout and builds the rows, and onStart starts both animations
 * and posts stepRunner on a main-thread handler. Each run of stepRunner marks the previous row
 * done, highlights the current one, scrolls, and reposts itself after a random delay. The run
 * after the last row calls finishLoading. onStop and onDestroy cancel the animations and any
 * pending step.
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

import app.result.ResultActivity;
import scan.ui.widget.radar.RadarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
* 扫描过程 Fragment.
*/
public class LoadingFragment extends Fragment {

    //扫描头图标
    ImageView spinnerIcon;
    //雷达
    RadarView progressWave;
    //动画控件
    ObjectAnimator rotateAnimator;
    //每行内容容器
    LinearLayout rowContainer;
    //行容器
    private List<View> rowViews;
    //滚动容器
	ScrollView scrollView;
    //步骤
    private int currentStep;

    //处理handler
    private Handler handler = new Handler(Looper.getMainLooper());

    //步骤持续对象
    private Runnable stepRunner = new Runnable() {
        // Runs six times in all: runs with currentStep 0 to 4 each advance one row, and the run
        // that finds currentStep at 5 completes the last row and finishes. For example, at step 2
        // row 1 gets its done icon and plain text color, and row 2 gets the title color and a
        // visible progress bar.
        @Override
        public void run() {
            if (currentStep > 4) {
                // Index 4 is the last of the five labelled rows; the spacer row is not in
                // rowViews.
                LoadingRowHolder holder = (LoadingRowHolder) rowViews.get(4)
                        .getTag();
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                finishLoading();
            } else {
                // Step 0 has no earlier row to mark done, and row 0 already starts highlighted
                // from buildRows.
                if (currentStep != 0) {
                    if (rowViews.get(currentStep - 1) != null) {
                        LoadingRowHolder holder = (LoadingRowHolder) rowViews
                                .get(currentStep - 1).getTag();
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.label.setTextColor(getResources().getColor(
								R.color.process_list_spinner_text_color));
                        holder.icon.setVisibility(View.VISIBLE);
                    }
                }

                if (rowViews.get(currentStep) != null) {
                    LoadingRowHolder holder = (LoadingRowHolder) rowViews
                            .get(currentStep).getTag();
                    holder.label.setTextColor(getResources().getColor(
							R.color.process_list_spinner_title_color));
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
                if (currentStep <= 4) {
                    // The scroll offset grows by 48 dp per step, so step 2 scrolls to 96 dp,
                    // converted to pixels for this screen.
                    scrollView.smoothScrollTo(0,
                            DensityUtils.dp2px(getActivity(), currentStep * 48));
                }
                currentStep++;
                // Clears any queued copy of this runnable before reposting, so each run leaves
                // exactly one step queued, even if onStart had posted another copy meanwhile.
                stopSteps();
                Random rnd = new Random();
                // nextInt(600) gives 0 to 599, so each step lasts 600 to 1199 ms.
                handler.postDelayed(this, rnd.nextInt(600) + 600);
            }
        }
    };


    /*创建显示内容*/
    private View createContentView() {
        View root = View.inflate(getActivity(), R.layout.app_process_result_sub_layout, null);
        spinnerIcon = (ImageView) root.findViewById(R.id.srb_spinner_icon);
        progressWave = (RadarView) root.findViewById(R.id.srb_progress_wave);
        rowContainer = (LinearLayout) root.findViewById(R.id.row_container);
        scrollView = (ScrollView) root.findViewById(R.id.scroller);
        // buildRows adds into rowContainer, so it must run after the lookups above.
        buildRows();
        return root;
    }

    /*停止步骤*/
    private void stopSteps() {
        try {
            handler.removeCallbacks(stepRunner);
        } catch (Exception e) {
        }
    }

    /*创建各个行列表*/
    private void buildRows() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A view made again holds new rows; the old ones are dropped.
        rowViews.clear();
        // The first child is a blank spacer row with its label, icon and progress bar hidden. It
        // goes into rowContainer but not into rowViews, so rowViews indexes 0 to 4 are exactly the
        // labelled rows that stepRunner walks.
        View gapRow = inflater.inflate(R.layout.app_process_result_row, null);
        LoadingRowHolder gapHolder = new LoadingRowHolder();
        gapHolder.progressBar = (ProgressBar) gapRow
                .findViewById(R.id.srb_spinner_progress);
        gapHolder.label = (TextView) gapRow.findViewById(R.id.srb_spinner_text);
        gapHolder.icon = (ImageView) gapRow
                .findViewById(R.id.srb_spinner_result_icon);
        gapHolder.icon.setVisibility(View.INVISIBLE);
        gapHolder.label.setVisibility(View.INVISIBLE);
        gapHolder.progressBar.setVisibility(View.INVISIBLE);
        gapRow.setTag(gapHolder);
        rowContainer.addView(gapRow);

        // Row 0 starts in the title color, with its icon and progress bar left as the layout
        // defines them. Rows 1 to 4 start in the plain text color with both hidden until
        // stepRunner reaches them.
        for (int i = 0; i < 5; i++) {
            View rowView = inflater.inflate(R.layout.app_process_result_row, null);
            LoadingRowHolder holder = new LoadingRowHolder();
            holder.progressBar = (ProgressBar) rowView
                    .findViewById(R.id.srb_spinner_progress);
            holder.label = (TextView) rowView.findViewById(R.id.srb_spinner_text);
            holder.icon = (ImageView) rowView
                    .findViewById(R.id.srb_spinner_result_icon);
            // The holder travels as the view's tag, so stepRunner can reach a row's widgets from
            // rowViews alone.
            rowView.setTag(holder);
            if (i == 0) {
                holder.label.setText(getResources().getString(R.string.speed_boost_item1));
				holder.label.setTextColor(getResources().getColor(R.color.process_list_spinner_title_color));
            } else if (i == 1) {
                holder.label.setText(getResources().getString(R.string.speed_boost_item2));
                holder.label.setTextColor(getResources().getColor(R.color.process_list_spinner_text_color));
                holder.icon.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
            } else if (i == 2) {
                holder.label.setText(getResources().getString(R.string.speed_boost_item3));
                holder.label.setTextColor(getResources().getColor(R.color.process_list_spinner_text_color));
                holder.icon.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
            } else if (i == 3) {
                holder.label.setText(getResources().getString(R.string.speed_boost_item4));
                holder.label.setTextColor(getResources().getColor(R.color.process_list_spinner_text_color));
                holder.icon.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
            } else if (i == 4) {
                holder.label.setText(getResources().getString(R.string.speed_boost_item5));
                holder.label.setTextColor(getResources().getColor(R.color.process_list_spinner_text_color));
                holder.icon.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
            rowViews.add(rowView);
            rowContainer.addView(rowView);
        }
        
    }
    /*结束所有步骤回调*/
    private void finishLoading() {
        // Removes the pending step first. getActivity is null once the fragment is detached, and
        // the cast requires the host to be a ResultActivity.
        stopSteps();
		
        if (getActivity() != null) {
			((ResultActivity)getActivity()).saveAndProceed(0,"");
        }
    }

    /*开始动画*/
    private void startSpinner() {
        // One full turn per 1000 ms, repeated without end; the linear interpolator keeps the
        // speed constant.
        rotateAnimator = ObjectAnimator.ofFloat(spinnerIcon, "rotation", 0, 360);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    /*结束动画*/
    private void stopSpinner() {
        // rotateAnimator is null until onStart has run once.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because buildRows, called from onCreateView, clears and fills it.
        rowViews = new ArrayList<>(); //用于保存行列表
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return createContentView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the onStop cleanup; both calls can be made again without effect, since
        // stopSpinner checks the animator and removing callbacks twice is harmless.
        stopSpinner();
        stopSteps();
    }

    @Override
    public void onStart() {
        super.onStart();
        startSpinner();
        progressWave.start(1000, 100, ColorCompat.getColor(getActivity(),
                R.color.process_end_cpu_text_color), 1.0F);
        // currentStep is not reset, so after a stop and start the sequence resumes at the step it
        // had reached.
        handler.post(stepRunner);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the spinner, radar and steps so nothing advances while the fragment is stopped.
        stopSpinner();
        progressWave.stop();
        stopSteps();
    }

    public final class LoadingRowHolder {
        /**
         * 进度条
         */
        public ProgressBar progressBar;
        /**
         * The row's text; stepRunner switches its color between the title and plain text colors.
         */
        public TextView label;
        /**
         * 右边完成图标
         */
        public ImageView icon;
    }
}
