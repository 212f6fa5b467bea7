/*
 * Draws an animated loading ring around a fixed center: three translucent circles, a small solid
 * circle, particle bitmaps placed on a circle, a rotating line and a center icon. Every animator
 * writes a field and calls invalidate, and onDraw only reads those fields, so it has no timing of
 * its own. startAppearAnimation grows the line, and then one-second spin turns repeat until
 * setCurrentProgress has reached 100. A finish spin and line retraction follow, and the exit
 * animation then shrinks the circles and calls the CompletionListener. onDraw and clearParticles
 * lock the particles list.
 */
package app.widget.loading;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.lorvono.ui.DensityUtils;
import com.valbelix.sty.R;

import java.util.ArrayList;
import java.util.Random;

public class LoadingView extends View {

  /**
   * A bitmap placed at an evenly spaced angle on a circle of radius 0.9 × diagonalOffset, with a
   * random size, scale and appear threshold.
   */
  public static class Particle {

    int angle;
    RectF bounds;
    float scale;
    float appearProgress;
    Bitmap bitmap;

    public Particle(LoadingView parent, Bitmap bitmap, int index, int count) {

      Random random = new Random();

      this.bitmap = bitmap;
      // Integer division sets the step: count 6 gives 0, 60, …, 300, while count 7 gives steps of
      // 51, leaving a wider last gap.
      this.angle = (360 / count) * index;

      // Reads centerX and diagonalOffset, so the parent must have run init. Example:
      // diagonalOffset 100 px gives a radius of 90 px.
      float realRadius = parent.diagonalOffset * 9 / 10f;
      // Angle 0 points straight up because cos is subtracted from centerY below; 90 puts the
      // particle to the right of center.
      float offsetX = (float) Math.sin(Math.toRadians(angle)) * realRadius;
      float offsetY = (float) Math.cos(Math.toRadians(angle)) * realRadius;

      float startX = parent.centerX + offsetX;
      float startY = parent.centerY - offsetY;

      // An integer from -9 to 9 used as half the bounds' width; when drawing, only bounds.left and
      // bounds.top are read.
      float size = (random.nextBoolean() ? 1 : -1) * random.nextInt(10);
      // Falls in [0.6, 0.8).
      this.scale = 0.6f + 0.2f * random.nextFloat();
      // One of 0, 0.15, 0.3, 0.45 or 0.6: onDraw uses it as the
      // particleProgress at which this particle appears.
      this.appearProgress = random.nextInt(5) * 0.15f;
      this.bounds = new RectF(startX - size, startY - size, startX + size, startY + size);
    }
  }

  /**
   * These multiply the four radii in onDraw. All start at 0, so the circles draw with zero radius
   * until something sets them; here only the exit animation does, taking each from 1 to 0.
   */
  public float outerScale = 0f;
  public float middleScale = 0f;
  public float smallScale = 0f;
  public float tinyScale = 0f;
  /**
   * Line length as a fraction of outerRadius, from 0 to 1; it is also the center icon's opacity.
   */
  public float lineProgress = 0f;
  /**
   * Checked against 100 only when a spin turn ends.
   */
  public float currentProgress = 0f;
  public float diagonalOffset = 0f;

  /**
   * onDraw draws nothing while this is false, and no code in this class sets it.
   */
  public boolean visible = false;
  /**
   * A particle shows once its appearProgress is at or below this value; this value also lowers
   * particle scale and opacity as it rises.
   */
  public float particleProgress;
  public int particleCount = 6;
  public ArrayList<Particle> particles = new ArrayList<>();
  private float spinAngle = 0;
  private int centerX;
  private int centerY;
  private Paint circlePaint;
  private Paint linePaint;
  private Paint bitmapPaint;
  private Matrix drawMatrix;
  private Camera camera;
  /**
   * Full diameters in dp; init turns them into pixel radii.
   */
  private int outerRadius = 188, middleRadius = 125, smallRadius = 62, tinyRadius = 10;
  /**
   * Set when the exit animation starts; from then on no particle is drawn.
   */
  private boolean finishing;
  private CompletionListener listener;
  private Paint innerPaint;
  public ValueAnimator spinAnimator;

  public AnimatorSet appearAnimator;
  public AnimatorSet pulseAnimator;
  public AnimatorSet finishAnimator;
  public AnimatorSet exitAnimator;
  public ValueAnimator progressAnimator;

  public Bitmap iconBitmap;
  private Paint iconPaint;
  public Rect iconBounds;

  public LoadingView(Context context) {
    super(context);
    init(context);
  }

  public LoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context c) {

    // The stored values are diameters, so halving the pixel size gives the radius.
    outerRadius = DensityUtils.dpToPx(c, outerRadius) / 2;
    middleRadius = DensityUtils.dpToPx(c, middleRadius) / 2;
    smallRadius = DensityUtils.dpToPx(c, smallRadius) / 2;
    tinyRadius = DensityUtils.dpToPx(c, tinyRadius) / 2;

    // Uses the screen width rather than the view's width, so the ring is horizontally centered
    // only when the view spans the screen; the outer circle's top sits 20 dp below the view's top.
    centerX = DensityUtils.getScreenWidth(c) / 2;
    centerY = outerRadius + DensityUtils.dpToPx(c, 20);

    bitmapPaint = new Paint();
    bitmapPaint.setAntiAlias(true);

    circlePaint = new Paint();
    circlePaint.setAntiAlias(true);
    circlePaint.setColor(Color.WHITE);
    circlePaint.setStyle(Paint.Style.FILL);

    innerPaint = new Paint();
    innerPaint.setAntiAlias(true);
    innerPaint.setColor(Color.WHITE);
    innerPaint.setStyle(Paint.Style.FILL);

    linePaint = new Paint();
    linePaint.setAntiAlias(true);
    linePaint.setColor(Color.WHITE);
    linePaint.setStrokeWidth(DensityUtils.dpToPx(c, 2));
    linePaint.setStyle(Paint.Style.FILL);
    // Example: an outer radius of 100 px gives about 70.7.
    diagonalOffset = (float) (Math.cos(Math.toRadians(45)) * outerRadius);

    camera = new Camera();
    drawMatrix = new Matrix();

    iconBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_loading_center);
    // The outer circle's bounding square, so the icon is scaled to the ring's full diameter.
    iconBounds = new Rect(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);

    iconPaint = new Paint();
    iconPaint.setAntiAlias(true);
  }

  /**
   * Each turn is a new 0→360 animator lasting one second. When it ends normally, it starts either
   * the finish sequence or another turn, so progress is checked once per second. A running turn is
   * cancelled first, and its cancel flag keeps it from chaining.
   */
  private void startSpinLoop() {

    if (spinAnimator != null && spinAnimator.isRunning()) {
      spinAnimator.cancel();
    }

    spinAnimator = ObjectAnimator.ofFloat(0f, 360f);
    spinAnimator.setInterpolator(new LinearInterpolator());
    spinAnimator.setDuration(1000);
    spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public final void onAnimationUpdate(ValueAnimator animation) {

        spinAngle = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });

    spinAnimator.addListener(new Animator.AnimatorListener() {
      private boolean cancelled;

      @Override
      public final void onAnimationCancel(Animator animation) {
        cancelled = true;
      }

      @Override
      public final void onAnimationEnd(Animator animation) {

        // A cancelled turn (replaced by a new loop, or the view detached) starts nothing.
        if (cancelled) {
          return;
        }
        if (currentProgress >= 100) {
          startFinishAnimation();
        } else {
          startSpinLoop();
        }
      }

      @Override
      public final void onAnimationRepeat(Animator animation) {
      }

      @Override
      public final void onAnimationStart(Animator animation) {
      }
    });
    spinAnimator.start();
  }

  /**
   * A faster 600 ms turn, then the line shrinks over 300 ms; when the set ends, the exit animation
   * begins.
   */
  void startFinishAnimation() {

    if (finishAnimator != null && finishAnimator.isRunning()) {
      finishAnimator.cancel();
    }

    finishAnimator = new AnimatorSet();
    ValueAnimator spinFinishAnimator = ObjectAnimator.ofFloat(0f, 360f);
    spinFinishAnimator.setInterpolator(new LinearInterpolator());
    spinFinishAnimator.setDuration(600);
    spinFinishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public final void onAnimationUpdate(ValueAnimator animation) {

        spinAngle = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });

    // Runs from 1 to 0, undoing the growth from the appear animation; the icon disappears once the
    // value drops to 0.3 or below.
    ValueAnimator finishLineAnimator = ObjectAnimator.ofFloat(1f, 0f);
    finishLineAnimator.setDuration(300);
    finishLineAnimator.setInterpolator(new DecelerateInterpolator());
    finishLineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public final void onAnimationUpdate(ValueAnimator animation) {

        lineProgress = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });

    finishAnimator.playSequentially(spinFinishAnimator, finishLineAnimator);
    finishAnimator.addListener(new Animator.AnimatorListener() {

      @Override
      public final void onAnimationCancel(Animator animation) {

      }

      @Override
      public final void onAnimationEnd(Animator animation) {

        startExitAnimation();
      }

      @Override
      public final void onAnimationRepeat(Animator animation) {
      }

      @Override
      public final void onAnimationStart(Animator animation) {
      }
    });
    finishAnimator.start();
  }

  /**
   * Grows the line from nothing to full length over 300 ms with acceleration, then starts the spin
   * loop. Calling it again cancels an appear that is still running.
   */
  public void startAppearAnimation() {

    if (appearAnimator != null && appearAnimator.isRunning()) {
      appearAnimator.cancel();
    }

    appearAnimator = new AnimatorSet();
    ValueAnimator appearAnimatorValueAnimator = ObjectAnimator.ofFloat(0f, 1f);
    appearAnimatorValueAnimator.setInterpolator(new AccelerateInterpolator());
    appearAnimatorValueAnimator.setDuration(300);
    appearAnimatorValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public final void onAnimationUpdate(ValueAnimator animation) {

        lineProgress = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });

    appearAnimator.addListener(new Animator.AnimatorListener() {
      private boolean cancelled;

      @Override
      public final void onAnimationCancel(Animator animation) {
        cancelled = true;
      }

      @Override
      public final void onAnimationEnd(Animator animation) {

        if (!cancelled) {
          startSpinLoop();
        }
      }

      @Override
      public final void onAnimationRepeat(Animator animation) {
      }

      @Override
      public final void onAnimationStart(Animator animation) {
      }
    });

    appearAnimator.playSequentially(appearAnimatorValueAnimator);
    appearAnimator.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The spin loop restarts itself until progress reaches 100; a detached view stops it.
    if (appearAnimator != null) {
      appearAnimator.cancel();
    }
    if (spinAnimator != null) {
      spinAnimator.cancel();
    }
  }

  /**
   * Draws in a fixed order: circles, then particles, then the line and icon, so each later layer
   * paints over the earlier ones.
   */
  @Override
  protected void onDraw(Canvas canvas) {

    if (this.visible) {

      // Alpha 25 of 255 is about 10 % opacity for the three outer circles; the tiny circle uses
      // innerPaint, which stays opaque.
      circlePaint.setAlpha(25);
      canvas.drawCircle(centerX, centerY, outerScale * outerRadius, circlePaint);
      canvas.drawCircle(centerX, centerY, middleScale * middleRadius, circlePaint);
      canvas.drawCircle(centerX, centerY, smallScale * smallRadius, circlePaint);
      canvas.drawCircle(centerX, centerY, tinyScale * tinyRadius, innerPaint);

      synchronized (particles) {
        for (int i = 0; i < particles.size(); i++) {

          Particle particle = particles.get(i);
          // A particle is skipped until its threshold is reached, once clearParticles has recycled
          // its bitmap, and for the rest of the run after the exit has begun.
          if (particle.appearProgress <= particleProgress && !particle.bitmap.isRecycled() && !this.finishing) {

            float width = particle.bitmap.getWidth();
            float height = particle.bitmap.getHeight();

            // Example: with scale 0.7 and particleProgress 0 it draws at 0.8 with alpha 255; at
            // progress 1 it draws at 0.7 with alpha 178.
            float scaleValue = particle.scale + (1 - particleProgress) * 0.1f;
            bitmapPaint.setAlpha((int) (255 * (0.7f + 0.3f * (1 - particleProgress))));

            // An untouched camera gives an identity matrix to start from.
            camera.save();
            camera.getMatrix(drawMatrix);
            camera.restore();

            // Shift the bitmap's center to the origin before scaling
            drawMatrix.postTranslate(-width / 2f, -height / 2f);

            if (scaleValue != 1) {
              drawMatrix.postScale(scaleValue, scaleValue);
            }

            // After scaling about the origin, this moves the scaled bitmap's top-left back to 0,0.
            // The canvas offset below then centers the bitmap on bounds.left and bounds.top.
            drawMatrix.postTranslate(width * scaleValue / 2f, height * scaleValue / 2f);

            float offsetX = particle.bounds.left - width * scaleValue / 2f;
            float offsetY = particle.bounds.top - height * scaleValue / 2f;

            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.drawBitmap(particle.bitmap, drawMatrix, bitmapPaint);
            canvas.restore();

            // Cleared so no transform carries over to the next particle.
            drawMatrix.reset();
          }
        }
      }

      // The line and icon draw once the spin has moved or the line has some length.
      if (this.spinAngle > 0 || lineProgress > 0) {

        canvas.save();
        // At spinAngle 0 the line, drawn downward from the center, points to the upper right; a
        // rising spinAngle turns it clockwise.
        canvas.rotate(225 + spinAngle, centerX, centerY);
        canvas.drawLine(centerX, centerY, centerX, centerY + outerRadius * lineProgress, linePaint);
        canvas.restore();

        // The icon appears only after the line passes 30 % of its length, with matching opacity;
        // at 0.5 its alpha is 127.
        if (lineProgress > 0.3f) {

          float iconProgress = lineProgress;

          canvas.save();
          canvas.rotate(45 + spinAngle, centerX, centerY);

          iconPaint.setAlpha((int) (255 * iconProgress));
          canvas.drawBitmap(iconBitmap, null, iconBounds, iconPaint);
          canvas.restore();
        }
      }
    }
  }

  /**
   * Only stores the value; it takes effect when the current spin turn ends, up to one second
   * later.
   */
  public void setCurrentProgress(float progress) {
    this.currentProgress = progress;
  }

  public void setListener(CompletionListener listener) {
    this.listener = listener;
  }

  /**
   * Shrinks the four circles from 1 to 0 together, with 75 ms staggered starts: small at 0, middle
   * at 75, outer at 150, tiny at 225. Each takes 300 ms, so the set ends after 525 ms and then
   * calls the listener.
   */
  void startExitAnimation() {

    if (exitAnimator != null && exitAnimator.isRunning()) {
      exitAnimator.cancel();
    }

    exitAnimator = new AnimatorSet();

    ValueAnimator tinyAnimator = ObjectAnimator.ofFloat(1f, 0f);
    tinyAnimator.setInterpolator(new AccelerateInterpolator());
    tinyAnimator.setDuration(300);
    tinyAnimator.setStartDelay(225);
    tinyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public final void onAnimationUpdate(ValueAnimator animation) {

        tinyScale = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });

    ValueAnimator outerAnimator = ObjectAnimator.ofFloat(1f, 0f);
    outerAnimator.setInterpolator(new AccelerateInterpolator());
    outerAnimator.setDuration(300);
    outerAnimator.setStartDelay(150);
    outerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public final void onAnimationUpdate(ValueAnimator animation) {

        outerScale = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });

    ValueAnimator middleAnimator = ObjectAnimator.ofFloat(1f, 0f);
    middleAnimator.setDuration(300);
    middleAnimator.setStartDelay(75);
    middleAnimator.setInterpolator(new AccelerateInterpolator());
    middleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public final void onAnimationUpdate(ValueAnimator animation) {

        middleScale = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });

    ValueAnimator smallAnimator = ObjectAnimator.ofFloat(1f, 0f);
    smallAnimator.setDuration(300);
    smallAnimator.setInterpolator(new DecelerateInterpolator());
    smallAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public final void onAnimationUpdate(ValueAnimator animation) {

        smallScale = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });

    exitAnimator.playTogether(tinyAnimator, outerAnimator, middleAnimator, smallAnimator);
    exitAnimator.addListener(new Animator.AnimatorListener() {

      @Override
      public final void onAnimationCancel(Animator animation) {
      }

      @Override
      public final void onAnimationEnd(Animator animation) {

        if (listener != null) {
          listener.onFinished();
        }
      }

      @Override
      public final void onAnimationRepeat(Animator animation) {
      }

      @Override
      public final void onAnimationStart(Animator animation) {
        finishing = true;
      }
    });
    exitAnimator.start();
  }

  /**
   * Recycles each bitmap and empties the list under the same lock onDraw takes, so a frame never
   * walks a list that is half cleared.
   */
  public final void clearParticles() {
    synchronized (particles) {
      for (Particle particle : particles) {
        particle.bitmap.recycle();
      }
      particles.clear();
    }
  }

  /**
   * Receives onFinished once the exit animation ends.
   */
  public interface CompletionListener {

    void onFinished();
  }
}
