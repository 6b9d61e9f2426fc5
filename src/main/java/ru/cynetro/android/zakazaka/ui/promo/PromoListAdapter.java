/*
 * Binds promotion cards for a recycler view and sends each card's taps to an OnPromoClickListener.
 * Every card shows the promotion's text and images, plus a starting price when one is set.
 * Promotions of type 1 or 2 also get an order button, whose action depends on the shared
 * CartSingletone: if the cart holds any org other than the promotion's, the tap asks for a
 * confirmation dialog; otherwise it orders directly. setData replaces the whole list, and setCart
 * writes a new cart into the singleton; both rebind every card, so the button routing follows the
 * current cart.
 */
package ru.cynetro.android.zakazaka.ui.promo;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgs;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaPromoDetail;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaSets;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.Promo;

public class PromoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements EndlessAdapter {

    /**
     * Starts empty, so no cards show until setData is called.
     */
    private List<ZakaPromoDetail> items = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnPromoClickListener onPromoClickListener;
    private String goToRestrButtinText;
    /**
     * Rounded corners with memory and disk caching. These options are used only for the org logo;
     * the promotion image loads with the default options.
     */
    private DisplayImageOptions displayImageOptions;
    /**
     * Passed in by the host. setCart changes this same object rather than replacing it, so every
     * holder of the reference sees the new cart.
     */
    private CartSingletone cart;

    PromoListAdapter(Context context, String goToRestrButtinText, CartSingletone cart,
                     OnPromoClickListener onPromoClickListener) {
        imageLoader = ImageLoader.getInstance();
        init(context, goToRestrButtinText, cart, onPromoClickListener);
    }

    private void init(Context context, String goToRestrButtinText, CartSingletone cart, OnPromoClickListener onPromoClickListener) {
        displayImageOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(
                        context.getResources().getDimensionPixelSize(R.dimen.card_corner_radius)))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        this.goToRestrButtinText = goToRestrButtinText;
        this.onPromoClickListener = onPromoClickListener;
        this.cart = cart;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restraunt_promo, parent, false);
        return new PromoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is only one view type, so this cast always holds.
        PromoViewHolder viewHolder = (PromoViewHolder) holder;
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean isNeedMoreItems() {
        // Paging is off: the adapter never asks for more items.
        return false;
    }


    private boolean isThereOtherOrgs(CartSingletone cart, ZakaOrg org) {
        // Returns true at the first org whose id differs from the promotion's org. Example: with
        // cart orgs 5 and 7 and promotion org 5, the check gives true at 7. With only org 5 in the
        // cart, or an empty cart, it gives false.
        for (ZakaOrgs orgs : cart.getCart().getOrgs() ) {
            if (orgs.getOrg().getId() != org.getId()) {
                return true;
            }
        }
        return false;
    }

    private boolean isPromoInCart(Promo promo){
        ZakaOrgs locZakaOrgs = null;
        // First finds the cart entry for the promotion's org. If there is none, the promotion
        // cannot be in the cart.
        for (ZakaOrgs orgs : cart.getCart().getOrgs() ) {
            if (orgs.getOrg().getId() == promo.getOrg().getId()) {
                locZakaOrgs = orgs;
                break;
            }
        }
        if (locZakaOrgs == null) return false;
        for (ZakaSets sets: locZakaOrgs.getSets()){
            // A set whose id equals the promotion id counts as the promotion already being in the
            // cart.
            if (sets.getId() == promo.getId()) return true;
        }

        return false;
    }

    /**
     * Every method is called from a tap on a card. ParentPromoListFragment implements the dialog
     * and order callbacks, and its subclasses implement the go-to-restaurant callback.
     */
    interface OnPromoClickListener {
        void onPromoMakeOrderClick(Promo promo);

        void onPromoGoToRestrClick(ZakaOrg org);

        void onShowOtherOrgDialog(Promo promo);

        void onShowPromoAlreadyInCart(Promo promo);
    }

    private class PromoViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView textViewPromoExpirationDate;
        private AppCompatImageView imageViewPromoOrgLogo;
        private AppCompatTextView textViewPromoOrgName;
        private AppCompatTextView textViewPromoPrice;
        private AppCompatImageView imageViewPromoImage;
        private AppCompatTextView textViewPromoDescription;
        private AppCompatButton buttonPromoGotoRestr;
        private AppCompatButton buttonPromoMakeOrder;

        private PromoViewHolder(View v) {
            super(v);
            textViewPromoExpirationDate =
                    (AppCompatTextView) v.findViewById(R.id.textViewPromoExpirationDate);
            imageViewPromoOrgLogo = (AppCompatImageView) v.findViewById(R.id.imageViewPromoOrgLogo);
            textViewPromoOrgName = (AppCompatTextView) v.findViewById(R.id.textViewPromoOrgName);
            textViewPromoPrice = (AppCompatTextView) v.findViewById(R.id.textViewPromoPrice);
            imageViewPromoImage = (AppCompatImageView) v.findViewById(R.id.imageViewPromoImage);
            textViewPromoDescription = (AppCompatTextView) v.findViewById(R.id.textViewPromoDescription);
            buttonPromoGotoRestr = (AppCompatButton) v.findViewById(R.id.buttonPromoGotoRestr);
            buttonPromoMakeOrder = (AppCompatButton) v.findViewById(R.id.buttonPromoMakeOrder);
        }

        public void bind(Promo promo) {
            Context context = textViewPromoExpirationDate.getContext();
            textViewPromoExpirationDate.setText(promo.getExpirationDate(textViewPromoExpirationDate.getContext()));
            imageLoader.displayImage(promo.getPromoImage(), imageViewPromoImage);
            imageLoader.displayImage(promo.getOrgImage(), imageViewPromoOrgLogo, displayImageOptions);
            textViewPromoOrgName.setText(promo.getOrgName());

            // A zero start price hides the price line. Visibility is set in both branches because
            // a reused holder may still carry another promotion's state.
            if (promo.getStartPrice() != 0) {
                textViewPromoPrice.setVisibility(View.VISIBLE);
                String orderFrom = context.getString(R.string.promoOrderFrom);
                String text =
                        orderFrom + " " + promo.getStartPrice() + " " + context.getString(R.string.rubble);
                // dimmed label followed by the price in bold
                SpannableString spannableString = new SpannableString(text);
                // The colour span covers the label only, and bold covers the rest. If the label
                // has 4 characters, the colour spans indices 0 to 4 and bold spans 4 to the end,
                // which includes the separating space, the price and the currency text.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CCFFFFFF")), 0, orderFrom.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                        orderFrom.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textViewPromoPrice.setText(spannableString);
            } else {
                textViewPromoPrice.setVisibility(View.GONE);
            }

            textViewPromoDescription.setText(promo.getDescription());
            // Only types 1 and 2 offer ordering. For all others the button is hidden, and the
            // explicit VISIBLE is needed because holders are reused.
            if (promo.getType() == 1 || promo.getType() == 2) {
                buttonPromoMakeOrder.setVisibility(View.VISIBLE);
                // With another org already in the cart, the tap opens the confirmation dialog, and
                // its confirm path later calls onPromoMakeOrderClick.
                if (isThereOtherOrgs(cart, promo.getOrg())) {
                    buttonPromoMakeOrder.setOnClickListener(
                            v -> onPromoClickListener.onShowOtherOrgDialog(promo));
                } else {
                    buttonPromoMakeOrder.setText(R.string.promoOrder);
                    buttonPromoMakeOrder.setOnClickListener(v -> onPromoClickListener.onPromoMakeOrderClick(promo));
                }
            } else {
                buttonPromoMakeOrder.setVisibility(View.GONE);
            }
            buttonPromoGotoRestr.setText(goToRestrButtinText);
            buttonPromoGotoRestr.setOnClickListener(v -> onPromoClickListener.onPromoGoToRestrClick(promo.getOrg()));
            // A tap anywhere on the card does the same as the go-to-restaurant button.
            itemView.setOnClickListener(v -> onPromoClickListener.onPromoGoToRestrClick(promo.getOrg()));
        }
    }

    public void setData(List<ZakaPromoDetail> list) {
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list do not reach the cards. A null list throws here.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getTotalItems() {
        // Always the same count as getItemCount.
        return items.size();
    }

    public void setCart(ZakaCart cart){
        this.cart.setCart(cart);
        // Every card is rebound, because the order-button routing depends on the cart contents.
        notifyDataSetChanged();
    }
}
