/*
 * Counts a TextView up to a target number: randomSteps builds an increasing array from 0 to the
 * target, and CountRunnable shows one step per posted run. The runs are spaced evenly over the
 * duration, and the listener given to the constructor is called at the end.
 */
package com.lorvono.ui;

import android.widget.TextView;

import java.util.LinkedList;
import java.util.Random;

public class CountTextAnimator {
    private OnFinishListener listener = null;
    public CountTextAnimator(OnFinishListener listener) {
        this.listener = listener;
    }

    class CountRunnable implements Runnable {
        private final TextView view;
        private long stepDelay;
        private Float[] steps;
        private int index = 0;

        CountRunnable(TextView view, Float[] steps, long time) {
            this.view = view;
            this.steps = steps;
            stepDelay = time / (steps.length);
        }

        @Override
        public void run() {
            if(index > steps.length-1) {
                view.removeCallbacks(this);
                // Called once, after the last step has been shown and one more delay has passed.
                CountTextAnimator.this.listener.onFinish();
            } else {
                view.setText(steps[index++].intValue()+"");
                view.removeCallbacks(this);
                view.postDelayed(this, stepDelay);
            }
        }
    }

    static Float[] randomSteps(float toNum, int count) {
        Random random = new Random();
        LinkedList<Float> list = new LinkedList<>();
        list.add(0f);
        float sum = 0;
        float remaining = toNum;
        while (true) {
            // Increments range up to 2 * toNum / count and average toNum / count, so about count
            // of them fit; the loop stops at the first one that would pass the target, and toNum
            // is then appended as the exact end.
            float next = random.nextFloat()*toNum*2/count;
            // At least 0.01: an increment rounded to 0 would never use up a small target.
            next = Math.max(NumberUtils.round(next, 2), 0.01f);
            System.out.println("next:" + next);
            if(remaining - next >= 0) {
                sum = NumberUtils.round(sum + next, 2);
                list.add(sum);
                remaining -= next;
            } else {
                break;
            }
        }
        // A negative toNum breaks the loop on the first pass, which gives just [0, toNum].
        list.add(toNum);
        return list.toArray(new Float[0]);
    }


    public void animateNumber(TextView tv, float toNum, long duration) {
        // With a target of 0 there is nothing to count up. This branch only sets the text and
        // never calls the listener.
        if(toNum == 0) {
            tv.setText(NumberUtils.format(toNum, 2));
        } else {
            Float[] steps = randomSteps(toNum, (int) (duration / 1000f * 100));
            CountRunnable runnable = new CountRunnable(tv, steps, duration);
            tv.removeCallbacks(runnable);
            tv.post(runnable);
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
