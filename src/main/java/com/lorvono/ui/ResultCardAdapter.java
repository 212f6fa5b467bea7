/*
 * Adapts a list of card models to RecyclerView rows. Every row is a bare FrameLayout. At bind time
 * the model's card view is looked up in an identity map, or created on first use, and moved into
 * that frame. setCards swaps the list and prunes the map. The listeners given to setListeners are
 * handed to the cards this adapter creates.
 */
package com.lorvono.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valbelix.sty.view.card.model.BaseCardData;
import com.valbelix.sty.view.card.model.CommonCardData;
import com.valbelix.sty.view.card.model.GeneralCardData;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The result page's card list. Each card model gets its card view (BaseCard) once and keeps it,
 * so a card's state (a turned tip card, a shown ad) stays while the list scrolls or is re-set;
 * each row is a frame that holds the view of the card at its position. A model with no view
 * leaves its row empty.
 */
public class ResultCardAdapter extends RecyclerView.Adapter<ResultCardAdapter.CardHolder> {

    private final Context context;
    private List<BaseCardData> cards;
    /**
     * Keyed by object identity, not equals, so two equal but distinct models each get their own
     * view. A model keeps its view only while that same instance stays in the list.
     */
    private final Map<BaseCardData, BaseCard<?>> views = new IdentityHashMap<>();
    private FlipCard.FlipCallback flipCallback;
    private CardItemView.OnCardClickListener clickListener;

    public ResultCardAdapter(Context context, List<BaseCardData> cards) {
        this.context = context;
        this.cards = cards;
    }

    /** Shows these cards; views of cards no longer in the list are dropped. */
    public void setCards(List<BaseCardData> cards) {
        this.cards = cards;
        // Pruning goes by identity as well: a model object passed again keeps its view, while a
        // new but equal object gets a fresh view on its next bind. A null list clears every stored
        // view.
        Set<BaseCardData> current = Collections.newSetFromMap(new IdentityHashMap<BaseCardData, Boolean>());
        if (cards != null) {
            current.addAll(cards);
        }
        views.keySet().retainAll(current);
        // Rows are rebound in full, because any position may now hold a different model.
        notifyDataSetChanged();
    }

    /**
     * flipCallback is told when the fast-charge tip card has turned over; clickListener is told of
     * taps on feature cards before they open their feature.
     */
    public void setListeners(FlipCard.FlipCallback flipCallback, CardItemView.OnCardClickListener clickListener) {
        this.flipCallback = flipCallback;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same empty frame, so a single view type serves every card; the card's
        // own view is put in at bind time.
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CardHolder(frame);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        BaseCardData data = cards.get(position);
        // Views are created lazily, on a model's first bind.
        BaseCard<?> card = views.get(data);
        if (card == null) {
            card = createCard(data);
            // A null result is not stored, so createCard is tried again each time that model is
            // bound.
            if (card != null) {
                views.put(data, card);
            }
        }
        if (card == null) {
            // Clears the frame, since a recycled row may still hold another card's view.
            holder.frame.removeAllViews();
            return;
        }
        View view = card.createView(holder.frame);
        // The view may already be in this frame (nothing to do), in another row's frame (detach it
        // first, because a view can have only one parent), or not attached at all.
        if (view.getParent() != holder.frame) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            holder.frame.removeAllViews();
            holder.frame.addView(view);
        }
        // Runs on every bind, so a card that reads live data, such as ResultCardView, shows fresh
        // values each time its row appears.
        card.bind();
    }

    /** The view for a card model, or null for a model the page has no view for. */
    BaseCard<?> createCard(BaseCardData data) {
        // The first matching instanceof wins, so a model class that extends another listed type
        // takes the earlier branch.
        if (data instanceof ResultCardData) {
            return new ResultCardView(context, (ResultCardData) data);
        } else if (data instanceof GeneralCardData) {
            // clickListener is captured when the view is created, so it must be set before the
            // card's first bind to reach that card.
            return new CardItemView(context, (GeneralCardData) data, clickListener);
        } else if (data instanceof FunctionCard) {
            return new FunctionCardView(context, (FunctionCard) data);
        } else if (data instanceof CommonCardData) {
            return new CommonCard(context, (CommonCardData) data);
        } else if (data instanceof FlipCardData) {
            // Unlike clickListener, the field flipCallback is read at flip time, so a callback set
            // later still takes effect. The read flag is written first, which makes
            // loadGeneralCards leave the tip out from then on.
            return new FlipCard(context, (FlipCardData) data, new FlipCard.FlipCallback() {
                @Override
                public void onFlipped() {
                    PrefUtils3.putBoolean(context, ResultPresenter.PREF_FAST_CHARGE_TIP_READ, true);
                    if (flipCallback != null) {
                        flipCallback.onFlipped();
                    }
                }
            });
        } else if (data instanceof GridCardData) {
            return new GridCard(context, (GridCardData) data);
        } else if (data instanceof LinearCardData) {
            return new LinearCard(context, (LinearCardData) data);
        } else if (data instanceof ShareCard) {
            return new ShareCardView(context, (ShareCard) data);
        } else if (data instanceof RatingCard) {
            return new RatingCardHolder(context, (RatingCard) data);
        } else if (data instanceof BatteryCard) {
            return new BatteryCardHolder(context, (BatteryCard) data);
        } else if (data instanceof AdCard) {
            return new AdCardHolder(context, (AdCard) data);
        }
        return null;
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final FrameLayout frame;

        CardHolder(FrameLayout frame) {
            super(frame);
            this.frame = frame;
        }
    }
}
