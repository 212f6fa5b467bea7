/*
 * Inflates spin_view into itself and spins its image using a self-rescheduling Runnable on a
 * main-looper Handler. start resets the angle and schedules rotateTask. The task advances the
 * rotation and reposts itself until the limit, then notifies the OnSpinEndListener if one is set.
 * angle is shared by start and the task, and both the task and the view updates run on the main
 * thread.
 */
package app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valbelix.sty.R;
import com.lorvono.ui.AnalyseEvents;

public class SpinnerView extends FrameLayout {
    private ViewGroup rootView = null;
    private Context context = null;
    private ImageView spinImage = null;
    float angle = 0;
    private OnSpinEndListener listener = null;

    public SpinnerView(Context context) {
        super(context);
        this.context = context;

        initView();
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView();
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initView();
    }

    /**
     * The main looper keeps rotateTask's rotation updates on the UI thread. handleMessage adds
     * nothing to the default.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    // Turns the image 16 degrees every 20 ms until it has made six full turns.
    Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            angle += 16;
            // Trace: 2160 / 16 = 135 steps. Step 135 reaches 2160 and ends without setting the
            // rotation, so the last drawn angle is 2144, and a full spin takes about 500 + 134 ×
            // 20 = 3180 ms.
            if (angle < 360 * 6) {
                spinImage.setRotation(angle);
                handler.postDelayed(rotateTask, 20);
            } else {
                if (listener != null) {
                    listener.onSpinEnd();
                }
                onSpinComplete();
            }
        }
    };

    private void initView() {
        // With this view passed as root, the layout is attached to it, and the returned root is
        // this view itself.
        this.rootView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.spin_view, this);
        this.spinImage = (ImageView) rootView.findViewById(R.id.imgView);

        angle = 0;

        // A card-show event is reported once for every SpinnerView constructed.
        AnalyseEvents.onCardShow();
    }

    private void onSpinComplete() {

    }

    public void start() {
        // The first step comes 500 ms after start; a spin still running starts over.
        handler.removeCallbacks(rotateTask);
        angle = 0;
        handler.postDelayed(rotateTask, 500);
    }

    public interface OnSpinEndListener{
        void onSpinEnd();
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns notification off.
     */
    public void setOnSpinEndListener(OnSpinEndListener listener) {
        this.listener = listener;
    }
}
