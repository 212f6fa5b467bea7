/*
 * Hosts PopManager's current card. onCreate takes the card, builds its view, moves the view into
 * the container, and wires the card's views to either run the card's action and close, or only
 * close. close() clears PopManager's current card only if it is still this one, so a card set in
 * the meantime is kept. A static weak reference lets dismissShowing close the visible host without
 * keeping it alive.
 */
package popup.host.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvono.ui.BasePopupCard;
import com.lorvono.ui.PopManager;
import com.valbelix.sty.R;

import java.lang.ref.WeakReference;

/**
 * The see-through screen a pop card shows on: PopManager's current card, centred over a dimmed
 * background. The card's primary button and action area run the card's action (it opens the
 * card's feature); its secondary button, its close button and a tap beside the card close it.
 */
public class PopHostActivity extends Activity {
    /**
     * Weak, so a finished activity can still be collected; onDestroy clears it only while it still
     * points to this activity.
     */
    private static WeakReference<PopHostActivity> showing;

    private BasePopupCard card;

    /** Closes the pop card on screen, if any. */
    public static void dismissShowing() {
        PopHostActivity activity = showing != null ? showing.get() : null;
        if (activity != null && !activity.isFinishing()) {
            activity.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        card = PopManager.getInstance(this).getCurrentCard();
        View cardView = card != null ? card.buildView() : null;
        // With no card or no view, the screen closes at once, before any layout is set.
        if (cardView == null) {
            finish();
            return;
        }
        setContentView(R.layout.g2_pop_host);
        FrameLayout container = (FrameLayout) findViewById(R.id.g2_pop_container);
        // A view that still has a parent can't be added to another one, so it is detached first.
        if (cardView.getParent() instanceof ViewGroup) {
            ((ViewGroup) cardView.getParent()).removeView(cardView);
        }
        container.addView(cardView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card.onClick();
                close();
            }
        };
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        };
        listen(card.getSecondaryButton(), dismiss);
        listen(card.getCloseView(), dismiss);
        listen(card.getActionView(), open);
        // Set last: in the notification-like cards the primary and secondary button are one view.
        listen(card.getPrimaryButton(), open);
        // The root's listener handles taps that land outside the card's own clickable views.
        findViewById(R.id.g2_pop_root).setOnClickListener(dismiss);
        showing = new WeakReference<>(this);
    }

    private static void listen(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private void close() {
        if (PopManager.getInstance(this).getCurrentCard() == card) {
            PopManager.getInstance(this).setCurrentCard(null);
        }
        finish();
        // Zero animations, so the screen goes away with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showing != null && showing.get() == this) {
            showing = null;
        }
    }
}
