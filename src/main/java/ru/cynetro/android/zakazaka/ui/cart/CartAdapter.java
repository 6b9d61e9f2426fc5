/*
 * Shows the first organisation of the shared cart as one scrolling list: updateCart flattens its
 * restaurant header, dishes, bonuses, score item, sets with their items and constructors into the
 * position-keyed map types, tagging each entry with a view type. onCreateViewHolder and
 * onBindViewHolder dispatch on that tag, and one extra footer row follows the mapped rows whenever
 * the first organisation has score items. Holder callbacks come back through the item interfaces
 * and are forwarded to OnCartClickListener, together with the organisation from getZakaOrgs.
 * progressItems marks items with a request pending, so their rows bind in a busy state and
 * repeated taps on them are ignored until removeItemFromProgressList clears the mark. updateCart
 * must run after every cart change, because binding reads only types.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCartConstructor;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgs;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaSets;
import ru.cynetro.android.zakazaka.ui.GetCartSingletone;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.model.ItemSet;
import ru.cynetro.android.zakazaka.ui.model.Org;
import ru.cynetro.android.zakazaka.ui.restaurants.itemslist.ItemViewHolder;

/**
 * Аадаптер, который помещает вместе рестораны, блюда и сеты,
 * которые находятся в корзине
 */
class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemViewHolder.ItemInteface, EndlessAdapter, ScoreItemViewHolder.CartScoreItemInterface, BonusItemViewHolder.CartBonusItemInterface, SetItemViewHolder.CartSetItemInterface{

    /**
     * View type ids only need to be distinct. The footer id is never stored in types;
     * getItemViewType derives it for the row after the last mapped position.
     */
    private static final int TYPE_RESTRAUNT = 0;
    private static final int TYPE_ITEM_SCORE = 1;
    private static final int TYPE_SET_HEADER =3;
    private static final int TYPE_ITEM_SET = 4;
    private static final int TYPE_ITEM = 5;
    private static final int TYPE_BONUS = 6;
    private static final int TYPE_CONSTRUCTOR = 7;
    private static final int TYPE_FOOTER_BONUS_ITEM = 8;

    /**
     * ImageLoader and displayImageOptions are used by ConstructorViewHolder to load dish pictures.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions displayImageOptions;
    private NetworkService networkService;
    private GetCartSingletone cartSingletone;
    private BonusItemInCartAdapter bonusItemInCartAdapter;
    private OnCartClickListener onCartClickListener;
    private List<Item> progressItems = new ArrayList<>();
    /**
     * Keys run 0..size-1 without gaps, because updateCart inserts with a counter that starts at
     * zero and only increments. getItemViewType and the backward set-header search both rely on
     * that, so the map acts as a list.
     */
    private HashMap<Integer, CartBundle> types = new HashMap<>();

    CartAdapter(NetworkService networkService, GetCartSingletone cartSingletone, OnCartClickListener onCartClickListener, BonusItemInCartAdapter bonusItemInCartAdapter) {
        this.networkService = networkService;
        this.cartSingletone = cartSingletone;
        this.onCartClickListener = onCartClickListener;
        this.bonusItemInCartAdapter = bonusItemInCartAdapter;
        // Resetting the view before loading stops a recycled row from briefly showing the previous
        // dish's picture. The default_item drawable covers both the loading and the failure
        // states.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.default_item)
                .showImageOnLoading(R.drawable.default_item)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every id getItemViewType can return has a case here. The default branch is only reached
        // for an unknown id, and it falls back to a restaurant header.
        switch (viewType) {
            case TYPE_RESTRAUNT: {
                return new RestrHolder((inflater.inflate(R.layout.item_cart_restr, parent, false)));
            }
            case TYPE_ITEM_SCORE: {
                return new ScoreItemViewHolder(inflater.inflate(R.layout.item_cart_score_item, parent, false), this);
            }
            case TYPE_SET_HEADER: {
                return new SetHeaderHolder(inflater.inflate(R.layout.item_cart_set_header, parent, false));
            }
            case TYPE_ITEM_SET: {
                return new SetItemViewHolder(inflater.inflate(R.layout.item_cart_set_item, parent, false), this);
            }
            case TYPE_ITEM: {
                return new ItemViewHolder(inflater.inflate(R.layout.item_cart_item, parent, false), this);
            }
            case TYPE_BONUS: {
                return new BonusItemViewHolder(inflater.inflate(R.layout.item_cart_bonus_item, parent, false), this);
            }
            case TYPE_CONSTRUCTOR: {
                return new ConstructorViewHolder(inflater.inflate(R.layout.item_cart_constructor, parent, false));
            }case TYPE_FOOTER_BONUS_ITEM: {
                return new FooterViewHolder(inflater.inflate(R.layout.footer_cart, parent, false));
            }
            default:
                return new RestrHolder((inflater.inflate(R.layout.item_cart_restr, parent, false)));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case casts the bundle payload to the type stored for that tag in updateCart, so a
        // tag and payload added there must match the cast used here.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_RESTRAUNT: {
                RestrHolder restrHolder = (RestrHolder) holder;
                Org org = (Org) types.get(position).object;
                restrHolder.bind(org);
                break;
            }
            case TYPE_ITEM_SCORE: {
                ScoreItemViewHolder vh = (ScoreItemViewHolder) holder;
                Item item = (Item) types.get(position).object;
                // The row shows its busy state while the score item is in progressItems. contains
                // compares with equals.
                vh.bind(item, progressItems.contains(item), cartSingletone.getCartSingletone());
                break;
            }
            case TYPE_BONUS: {
                BonusItemViewHolder vh = (BonusItemViewHolder) holder;
                Item item = (Item) types.get(position).object;
                // Bonus rows always bind with the busy flag off, because no method here adds a
                // bonus item to progressItems.
                vh.bind(item, false, cartSingletone.getCartSingletone());
                break;
            }

            case TYPE_ITEM: {
                ItemViewHolder vh = (ItemViewHolder) holder;
                // Dish rows store the ZakaOrderItem wrapper, and the bound Item is taken from it.
                // That Item is also the one checked against progressItems.
                Item item = ((ZakaOrderItem) types.get(position).object).getItem();
                vh.bind(item, progressItems.contains(item), cartSingletone.getCartSingletone());
                break;
            }

            case TYPE_CONSTRUCTOR: {
                ConstructorViewHolder vh = (ConstructorViewHolder) holder;
                // Constructors always bind with the busy flag false. The busy spinner appears only
                // when the holder's own buttons switch the flipper, and the next rebind replaces
                // it.
                vh.bind((ZakaCartConstructor) types.get(position).object, false);
                break;
            }

            case TYPE_SET_HEADER: {
                SetHeaderHolder vh = (SetHeaderHolder) holder;
                ItemSet itemSet = (ItemSet) types.get(position).object;
                vh.bind(itemSet);
                break;
            }

            case TYPE_ITEM_SET: {
                SetItemViewHolder vh = (SetItemViewHolder) holder;
                Item item = (Item) types.get(position).object;
                // ищем шапку сета, к которому относится позиция
                for (int i = position; i>=0; i--) {
                    // updateCart puts each set's header directly before its items, so the nearest
                    // header at or above the position is the item's own set. For example, with a
                    // header at 5 and items at 6 and 7, binding 7 checks 7, 6 and 5, then takes
                    // the promo id from 5.
                    if (types.get(i).type==TYPE_SET_HEADER) {
                        ItemSet itemSet = (ItemSet) types.get(i).object;
                        vh.bindPromoId(itemSet.getId());
                        break;
                    }
                }
                vh.bind(item, progressItems.contains(item), cartSingletone.getCartSingletone());
                break;
            }case TYPE_FOOTER_BONUS_ITEM: {
                FooterViewHolder vh = (FooterViewHolder) holder;
                vh.bind();
                break;
            }

        }
    }

    @Override
    public int getItemCount() {
        // The footer is counted when the cart has at least one organisation and the first one has
        // score items. The empty check comes first, so get(0) is never reached on an empty list.
        // For example, eight mapped rows plus two score items give a count of 9.
        return types.size()+
                (cartSingletone.getCartSingletone().getCart().getOrgs().isEmpty()||
                        cartSingletone.getCartSingletone().getCart().getOrgs().get(0).getOrgScores().isEmpty()?0:1);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the mapped rows can only be the single footer that getItemCount adds.
        if (position<types.size())
            return types.get(position).type;
        return TYPE_FOOTER_BONUS_ITEM;
    }

    /**
     * Обновление корзины, разбиение позиций
     * по типам
     */
    void updateCart() {
        // The map is rebuilt from scratch on every call. With no organisations it stays empty, and
        // the list is refreshed to zero rows before returning.
        types.clear();
        int position = 0;
        if (cartSingletone.getCartSingletone().getCart().getOrgs().size()==0) {
            notifyDataSetChanged();
            return;
        }
        // Only the first organisation is laid out. For example, 2 dishes, 1 bonus, no score, one
        // set with 2 items and 1 constructor give: 0 header, 1–2 dishes, 3 bonus, 4 set header,
        // 5–6 set items, 7 constructor.
        ZakaOrgs zakaOrgs = getZakaOrgs();
        //шапка ресторана
        types.put(position, new CartBundle(TYPE_RESTRAUNT, zakaOrgs.getOrg()));
        position++;
        //блюда
        for (ZakaOrderItem item : zakaOrgs.getItems()) {
            types.put(position, new CartBundle(TYPE_ITEM, item));
            position++;
        }
        //бонусы
        for (ZakaItem item : zakaOrgs.getBonus()) {
            types.put(position, new CartBundle(TYPE_BONUS, item));
            position++;
        }
        // The score row is optional and comes after the bonuses, so every position after it shifts
        // by one when it is present.
        if (zakaOrgs.getScore()!=null) {
            types.put(position, new CartBundle(TYPE_ITEM_SCORE, zakaOrgs.getScore()));
            position++;
        }
        //сеты
        if (zakaOrgs.getSets().size()>0) {
            for (ZakaSets sets : zakaOrgs.getSets()) {
                types.put(position, new CartBundle(TYPE_SET_HEADER, sets));
                position++;
                for (ZakaItem item : sets.getItems()) {
                    types.put(position, new CartBundle(TYPE_ITEM_SET, item));
                    position++;
                }
            }
        }
        if (zakaOrgs.getConstructors().size()>0) {
            for (ZakaCartConstructor constructor : zakaOrgs.getConstructors()) {
                types.put(position, new CartBundle(TYPE_CONSTRUCTOR, constructor));
                position++;
            }
        }

        // A full refresh is used because positions can move anywhere when the cart changes.
        notifyDataSetChanged();
    }

    void removeItemFromProgressList(Item item) {
        // List.remove drops only the first equal entry. An item added twice through
        // addItemToProgressList needs two removals before its row leaves the busy state.
        progressItems.remove(item);
        notifyDataSetChanged();
    }

    ZakaOrgs getZakaOrgs() {
        // Throws IndexOutOfBoundsException when the cart has no organisations. updateCart checks
        // for that before calling, while the click callbacks below assume a row exists and
        // therefore so does an organisation.
        return cartSingletone.getCartSingletone().getCart().getOrgs().get(0);
    }

    //Item's Interface
    @Override
    public void incItemCount(Item item) {
        // A tap on an item that is already pending is dropped, so one click sends at most one
        // request.
        if (progressItems.contains(item))
            return;
        // Only items of type 0 are marked as pending. Other types are forwarded without a mark, so
        // their repeated taps are not blocked here.
        if (item.getType() == 0)
            progressItems.add(item);
        onCartClickListener.onIncItemClick(item);
        notifyDataSetChanged();
    }

    @Override
    public void decItemCount(Item item, int itemUserAmount) {
        if (progressItems.contains(item))
            return;
        // When the amount is 1, removal is handed over as a deletion without a pending mark or a
        // refresh. Any other amount marks the item and redraws its row busy before the decrement
        // is forwarded.
        if (itemUserAmount==1) {
            onCartClickListener.onDeleteLastItemClick(item);
        } else {
            progressItems.add(item);
            onCartClickListener.onDecItemClick(item);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onShowAlertDielogAnotherOrgs(Item item) {
        // Confirming the dialog about another organisation is treated as an ordinary increment,
        // with the same pending checks.
        incItemCount(item);
    }
    //end Items Interface

    @Override
    public void onOpenDishesCarouselClick(ZakaItem item) {
        onCartClickListener.onOpenItemCardClick(item, getZakaOrgs().getOrg());
    }

    @Override
    public void onOpenScoreItemCardClick(ZakaItem item) {
        onCartClickListener.onOpenScoreItemCardClick(item, getZakaOrgs().getOrg());
    }

    @Override
    public void onDeleteScoreItem(ZakaItem item) {
        onCartClickListener.onDeleteScoreItemClick(item);
    }

    @Override
    public void onOpenBonusItemCardClick(ZakaItem item) {
        onCartClickListener.onOpenBonusItemCardClick(item, getZakaOrgs().getOrg());
    }

    @Override
    public void onOpenSetItemCardClick(ZakaItem item, long promoId) {
        onCartClickListener.onOpenSetItemCardClick(item, getZakaOrgs().getOrg(), promoId);
    }

    @Override
    public void onDeleteSetItem(ZakaItem item, long promoId) {
        // Set items are checked against progressItems but never added here, so this guard only
        // blocks a deletion when something else has marked the same item.
        if (progressItems.contains(item))
            return;
        onCartClickListener.onDeleteSetItemClick(item, promoId);
    }

    /**
     * Adds without a duplicate check, unlike incItemCount and decItemCount.
     */
    void addItemToProgressList(Item item) {
        progressItems.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getTotalItems() {
        // Counts only the mapped rows, so the footer is left out of this total.
        return types.size();
    }

    @Override
    public boolean isNeedMoreItems() {
        // The cart is shown in full at once, so no further page is ever requested.
        return false;
    }

    /**
     * Pairs a view-type tag with the model object bound at one position.
     */
    private static class CartBundle {
        public int type;
        public Object object;

        CartBundle(int type, Object object) {
            super();
            this.type = type;
            this.object = object;
        }
    }

    private class SetHeaderHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textViewTitle;
        private AppCompatTextView textViewPrice;

        private SetHeaderHolder(View v) {
            super(v);
            textViewTitle = (AppCompatTextView) v.findViewById(R.id.textViewCartSetTitle);
            textViewPrice = (AppCompatTextView) v.findViewById(R.id.textViewCartSetPrice);
        }

        public void bind(ItemSet itemSet) {
            textViewTitle.setText(textViewTitle.getContext().getString(R.string.cartSetTitle));
            // Only the price varies per set, because the title is always the same string resource.
            // %d needs an integer cost, for example 450 followed by the rouble string.
            textViewPrice.setText(String.format("%d %s", itemSet.getCost(), textViewPrice.getContext().getString(R.string.rubble)));
        }
    }

    private class RestrHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textViewTitle;
        private AppCompatImageButton buttonDelete;

        private RestrHolder(View v) {
            super(v);
            textViewTitle = (AppCompatTextView) v.findViewById(R.id.textViewCartRestrauntTitle);
            buttonDelete= (AppCompatImageButton) v.findViewById(R.id.buttonCartDeleteRestr);
        }

        public void bind(final Org org) {
            textViewTitle.setText(org.getName());
            // Both listeners are replaced on every bind so a recycled holder reports the
            // organisation it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCartClickListener.onOpenOrgClick(org);
                }
            });
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCartClickListener.onDeleteOrgFromCartClick(org);
                }
            });
        }
    }
    private class ConstructorViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textViewItemPrice;
        private AppCompatButton buttonItemDec;
        private AppCompatTextView textViewItemCount;
        private AppCompatButton buttonItemInc;
        private View viewItemOrderPanel;
        private ViewFlipper viewSwitcherItemCount;
        private AppCompatTextView textViewItemTitle;
        private AppCompatImageView imageViewItemImage;
        private AppCompatTextView textViewItemDescription;
        private AppCompatTextView textViewIngridientsCost;
        private AppCompatTextView textViewIngridientsName;
        private View viewItemProgress;

        /**
         * These indices select ViewFlipper children by position, so they must follow the child
         * order in item_cart_constructor.
         */
        private static final int VIEW_PROGRESS = 0;
        private static final int VIEW_ORDER = 1;
        private static final int VIEW_PLUSMINUS = 2;


        private ConstructorViewHolder(View v) {
            super(v);
            textViewItemPrice = (AppCompatTextView) v.findViewById(R.id.textViewItemPrice);
            buttonItemDec = (AppCompatButton) v.findViewById(R.id.buttonItemDec);
            textViewItemCount = (AppCompatTextView) v.findViewById(R.id.textViewItemCount);
            buttonItemInc = (AppCompatButton) v.findViewById(R.id.buttonItemInc);
            viewItemOrderPanel = v.findViewById(R.id.viewItemOrderPanel);
            viewSwitcherItemCount = (ViewFlipper) v.findViewById(R.id.viewFlipperItemCount);
            viewItemProgress = v.findViewById(R.id.viewItemProgress);
            imageViewItemImage = (AppCompatImageView) v.findViewById(R.id.imageViewItemImage);
            textViewItemTitle = (AppCompatTextView) v.findViewById(R.id.textViewItemTitle);
            textViewItemDescription = (AppCompatTextView) v.findViewById(R.id.textViewItemDescription);
            textViewIngridientsCost = (AppCompatTextView) v.findViewById(R.id.textViewIngridientsCost);
            textViewIngridientsName = (AppCompatTextView) v.findViewById(R.id.textViewIngridientsName);
        }

        public void bind(final ZakaCartConstructor constructor, boolean isProgress) {
            textViewItemTitle.setText(constructor.getItem().getName());
            if(!TextUtils.isEmpty(constructor.getItem().getDescription())) {
                textViewItemDescription.setVisibility(View.VISIBLE);
                textViewItemDescription.setText(constructor.getItem().getDescription());
            }
            else textViewItemDescription.setVisibility(View.GONE);
            imageLoader.displayImage(constructor.getItem().getImage(), imageViewItemImage, displayImageOptions);
            // перехватываем нажатия, чтобы они не доходили до элемента списка
            viewItemProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            viewItemOrderPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            if (isProgress) {
                viewSwitcherItemCount.setDisplayedChild(VIEW_PROGRESS);
            } else if (constructor.getAmount() != 0) {
                viewSwitcherItemCount.setDisplayedChild(VIEW_PLUSMINUS);
                textViewItemCount.setText(String.valueOf(constructor.getAmount()));
            } else {
                viewSwitcherItemCount.setDisplayedChild(VIEW_ORDER);
                textViewItemCount.setText(String.valueOf(0));
            }
            int addonsPrice=0;
            String addonsText = "";
            String priceAddonsText = "";
            // Builds parallel newline-separated columns of addon names and surcharges, with no
            // trailing newline, and sums the costs. For example, addons costing 50 and 70 on a 300
            // base give two lines and a displayed price of 420.
            if (!(constructor.getAddons().size() == 0)) {
                for (int i=0; i < constructor.getAddons().size(); i++) {
                    addonsPrice+=constructor.getAddons().get(i).getCost();
                    addonsText+=constructor.getAddons().get(i).getName();
                    priceAddonsText+=String.format("+ %d %s",constructor.getAddons().get(i).getCost(),
                            textViewIngridientsCost.getResources().getString(R.string.rubble));
                    if(i!=constructor.getAddons().size()-1){
                        addonsText+="\n";
                        priceAddonsText+="\n";
                    }
                }
            }
            textViewIngridientsCost.setText(priceAddonsText);
            textViewIngridientsName.setText(addonsText);
            textViewItemPrice.setText(String.format("%d %s",(constructor.getItem().getCost()+addonsPrice),(textViewItemPrice.getContext()
                    .getResources().getString(R.string.rubble))));
            buttonItemInc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new amount is computed from the displayed count rather than from the
                    // model, and the flipper stays busy until the next bind. Decrementing from 1
                    // sends 0.
                    onCartClickListener.setAmountConstructor(constructor, constructor.getItem().getOrgID(),
                            Integer.parseInt(textViewItemCount.getText().toString())+1);
                    viewSwitcherItemCount.setDisplayedChild(VIEW_PROGRESS);
                }
            });
            buttonItemDec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCartClickListener.setAmountConstructor(constructor, constructor.getItem().getOrgID(),
                            Integer.parseInt(textViewItemCount.getText().toString())-1);
                    viewSwitcherItemCount.setDisplayedChild(VIEW_PROGRESS);
                }
            });
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textYouHaveBonus;
        private RecyclerView recyclerViewBonusItems;

        private FooterViewHolder(View v) {
            super(v);
            this.textYouHaveBonus = (AppCompatTextView) v.findViewById(R.id.textYouHaveBonus);
            this.recyclerViewBonusItems= (RecyclerView) v.findViewById(R.id.recyclerViewBonusItems);
        }

        public void bind() {
            // The rest of this bind runs on every rebind: the layout manager, animator and adapter
            // are reset, and the adapter data is replaced.
            textYouHaveBonus.setText(String.format(textYouHaveBonus.getContext().getResources().getString(R.string.you_have_bonus),
                    networkService.getUserInfo().getUserHaveBonus()));
            LinearLayoutManager linearLayoutManager
                    = new LinearLayoutManager(recyclerViewBonusItems.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerViewBonusItems.setLayoutManager(linearLayoutManager);
            recyclerViewBonusItems.setItemAnimator(new DefaultItemAnimator());
            // The divider is only added when none exists yet, so rebinding the footer does not
            // stack extra dividers.
            if (recyclerViewBonusItems.getItemDecorationCount() == 0)
                recyclerViewBonusItems.addItemDecoration(new DividerItemDecoration(recyclerViewBonusItems.getContext(), LinearLayoutManager.HORIZONTAL));
            recyclerViewBonusItems.setAdapter(bonusItemInCartAdapter);
            // Feeds the first organisation's score items, the same list getItemCount checks to
            // decide whether this footer exists, into the horizontal bonus list.
            List<ZakaItem> models = cartSingletone.getCartSingletone().getCart().getOrgs().get(0).getOrgScores();
            bonusItemInCartAdapter.setData(models, models.size());
        }
    }

    /**
     * The adapter's only outward channel. The host carries out each cart change, and the adapter
     * redraws only through updateCart and the progress-list methods.
     */
    interface OnCartClickListener {
        void onOpenOrgClick(Org org);

        void onIncItemClick(Item item);

        void onDecItemClick(Item item);

        void onDeleteOrgFromCartClick(Org org);

        void onDeleteLastItemClick(Item item);

        void onDeleteSetItemClick(ZakaItem item, long promoId);

        void onDeleteScoreItemClick(ZakaItem item);

        void onOpenScoreItemCardClick(ZakaItem item, ZakaOrg org);

        void onOpenItemCardClick(ZakaItem item, ZakaOrg org);

        void onOpenBonusItemCardClick(ZakaItem item, ZakaOrg org);

        void onOpenSetItemCardClick(ZakaItem item, ZakaOrg org, long promoId);

        /**
         * Receives the target amount directly, already incremented or decremented from the
         * displayed count, together with the dish's organisation id.
         */
        void setAmountConstructor(ZakaCartConstructor constructor, long orgId, int amount);

    }
}
