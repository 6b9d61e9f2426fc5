/*
 * Base for one dish card inside the carousel; it holds the item, its page position and a view
 * holder that renders it. onAttach takes the host activity as both the card-click listener and the
 * cart source. init must run after item is set: it creates the holder and does the first bind.
 * onResume binds again so the card reflects the current cart.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.base;

import android.content.Context;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.ui.GetCartSingletone;
import ru.cynetro.android.zakazaka.ui.ParentFragment;

public abstract class ParentCardInCarouselFragment extends ParentFragment {
    /** * Listener for Activity */
    public interface OnDishesCardClickListener {
        void onDishesCardClick(int positionOfCard);
    }

    protected View rootView;
    protected View viewDishesCard;
    protected int position;
    protected ZakaItem item;
    protected boolean isItemInProgress = false;
    private ParentItemViewHolder itemViewHolder;
    /** * Listener instance */
    protected OnDishesCardClickListener listener;
    protected GetCartSingletone getCartSingletoneListener;

    @Override
    protected EventBus createEventBus() {
        // Each card gets a private bus instead of a shared one.
        return new EventBus();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement both interfaces; a cast failure is rethrown with a message
            // naming both.
            listener = (OnDishesCardClickListener) context;
            getCartSingletoneListener = (GetCartSingletone) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + OnDishesCardClickListener.class.getSimpleName() +
                    " and " +
                    GetCartSingletone.class.getSimpleName());
        }
    }

    protected void init() {
        itemViewHolder = createItemViewHolder();

        bindItem();
    }

    protected abstract ParentItemViewHolder createItemViewHolder();

    @Override
    public void onResume() {
        super.onResume();

        bindItem();
    }

    public void bindItem() {
        // Skipped until init has created the holder and item is set. It relies on onAttach having
        // stored the cart source.
        if (itemViewHolder != null &&
                item != null) {

            itemViewHolder.bind(item, isItemInProgress, getCartSingletoneListener.getCartSingletone());
        }
    }
}
