/*
 * Builds a two-row ordering form: row 0 is a header with contact, address, preorder time and
 * payment choices, and row 1 is a footer with the order comment. Both rows edit one OrderParams
 * object that the host hands out through OnOrderingParamsChanged. Text watchers copy each
 * keystroke into it, and some of them also persist values through networkService's user info. The
 * header's bind reads login state and the ZakaOrg flags to decide which views show and which
 * payment type is set, then reports the make-order button's title and enabled state back through
 * OnCardClickListener. updateAdapter refreshes the phone from user info and rebinds both rows.
 */
package ru.cynetro.android.zakazaka.ui.order;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.ui.model.OrderParams;
import ru.cynetro.android.zakazaka.utils.Utils;
import ru.cynetro.android.zakazaka.utils.Validator;

import timber.log.Timber;

/**
 * Holds no list data: the item count is fixed at two, and each row reads and writes the shared
 * params instead.
 */
class OrderingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType. HEADER and FOOTER below are row counts, not
     * types.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Row counts summed by getItemCount: one header row plus one footer row.
     */
    private static final int FOOTER = 1;
    private static final int HEADER = 1;

    private OnCardClickListener onCardClickListener;
    private OnOrderingParamsChanged onOrderingParamsChanged;
    /**
     * Source of getUserInfo, used for the login state and for saving the name, the address parts
     * and a valid phone number.
     */
    private NetworkService networkService;
    /**
     * Copy of the host's params, assigned at the start of each header bind. It stays null until
     * the header has been bound once, and the watchers added in bind write to this object rather
     * than asking the host again.
     */
    private OrderParams cartOrderParams;
    /**
     * Organization whose isWork and pay flags drive the header's preorder panel and payment
     * section.
     */
    private ZakaOrg org;

    /**
     * Stores the collaborators only; cartOrderParams is left unset until the first header bind.
     */
    OrderingAdapter(OnCardClickListener onCardClickListener, OnOrderingParamsChanged onOrderingParamsChanged, NetworkService networkService, ZakaOrg org) {
        this.onCardClickListener = onCardClickListener;
        this.networkService = networkService;
        this.org = org;
        this.onOrderingParamsChanged = onOrderingParamsChanged;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_HEADER gets the footer layout, which matches the two types
        // getItemViewType can return.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_ordering,
                    parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_ordering,
                    parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches by position again rather than by holder class; the cast holds because
        // onCreateViewHolder built the holder from the same view type.
        if (getItemViewType(position) == TYPE_HEADER) {
            ((HeaderViewHolder) holder).bind();
        } else {
            ((FooterViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        // Always 1 + 1 = 2, so the only positions are 0 and 1.
        return HEADER + FOOTER;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to TYPE_HEADER, and every other position (here only 1) maps to
        // TYPE_FOOTER.
        return position == 0 ? TYPE_HEADER : TYPE_FOOTER;
    }

    /**
     * Precondition: the header row must have been bound at least once, since cartOrderParams is
     * assigned only in its bind.
     */
    public String getComment(){
        return cartOrderParams.getComment();
    }

    /**
     * Footer row with the comment field. Its flag stops its one watcher from being added again
     * when RecyclerView rebinds the same holder.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        AppCompatEditText editTextOrderingComment;
        boolean commentWatcherAdded;

        FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            editTextOrderingComment = itemView.findViewById(R.id.editTextOrderingComment);
        }

        public void bind() {
            // The watcher is added on the first bind only. setText below then fires it, which
            // writes the comment into the params.
            if (!commentWatcherAdded) editTextOrderingComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Goes through the host on every keystroke, so the comment lands in whatever
                    // params object the host returns at that moment.
                    onOrderingParamsChanged.getCartOrderParams().setComment(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            commentWatcherAdded = true;
            editTextOrderingComment.setText(onOrderingParamsChanged.getCartOrderParams().getComment());
        }
    }

    /**
     * Header row with the contact, address, preorder and payment views. The constructor attaches
     * watchers once per holder, and bind adds more on its first call, guarded by three flags. Each
     * bind call re-reads the params and the org.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        AppCompatEditText editTextOrderingName;
        AppCompatEditText editTextOrderingPhoneNumber;
        AppCompatImageButton imageViewPenEditPhoneNumber;
        View textInputLayoutOrderingPhoneNumber;
        AppCompatTextView textViewOrderingPhoneNumberTitle;
        View viewOrderingName;
        AppCompatEditText editTextOrderingStreet;
        AppCompatEditText editTextCOrderingHouse;
        AppCompatEditText editTextOrderingHousing;
        AppCompatEditText editTextOrderingStructure;
        AppCompatEditText editTextOrderingHouseroom;
        AppCompatTextView textViewPayType;
        RadioGroup radioGroupOrdering;
        RadioButton radioButtonOrderingCash;
        RadioButton radioButtonOrderingPayCard;
        AppCompatButton buttonOrderingSetPreoredTime;
        View viewOrderingPreorderPanel;
        AppCompatTextView textViewOrderingDeliveryTimeTitle;
        /**
         * Each flag guards one group of watchers added in bind, so repeated binds of this holder
         * do not stack them. phoneFormatterAdded tracks the logged-in phone setup apart from the
         * guest watchers.
         */
        boolean phoneWatchersAdded;
        boolean phoneFormatterAdded;
        boolean addressWatchersAdded;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            editTextOrderingName = itemView.findViewById(R.id.editTextOrderingName);
            // Fetches the params from the host on each keystroke, then afterTextChanged saves the
            // full name to user info. A setText from code therefore saves it too.
            editTextOrderingName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onOrderingParamsChanged.getCartOrderParams().setName(s.toString());

                }

                @Override
                public void afterTextChanged(Editable s) {
                    networkService.getUserInfo().saveUserName(s.toString());

                }
            });
            editTextOrderingPhoneNumber = itemView.findViewById(R.id.editTextOrderingPhoneNumber);
            // Runs with the phone held in the params when the holder is created; bind may change
            // the text later.
            Utils.setPhoneEditText(editTextOrderingPhoneNumber, onOrderingParamsChanged.getCartOrderParams().getPhoneNumber());

            imageViewPenEditPhoneNumber = itemView.findViewById(R.id.imageViewPenEditPhoneNumber);
            textInputLayoutOrderingPhoneNumber = itemView.findViewById(R.id.textInputLayoutOrderingPhoneNumber);
            textViewOrderingPhoneNumberTitle = itemView.findViewById(R.id.textViewOrderingPhoneNumberTitle);
            viewOrderingName = itemView.findViewById(R.id.viewOrderingName);
            editTextOrderingStreet = itemView.findViewById(R.id.editTextOrderingStreet);
            editTextCOrderingHouse = itemView.findViewById(R.id.editTextCOrderingHouse);
            // Each of the four address watchers set up here pairs its field with a params setter
            // and a save to user info. The street field gets none here, so the street is kept only
            // in the params.
            editTextCOrderingHouse.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onOrderingParamsChanged.getCartOrderParams().setAddrHouse(s.toString());

                }

                @Override
                public void afterTextChanged(Editable s) {
                    networkService.getUserInfo().saveHouse(s.toString());

                }
            });
            editTextOrderingHousing = itemView.findViewById(R.id.editTextOrderingHousing);
            editTextOrderingHousing.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onOrderingParamsChanged.getCartOrderParams().setAddrBuilding(s.toString());

                }

                @Override
                public void afterTextChanged(Editable s) {
                    networkService.getUserInfo().saveHousing(s.toString());

                }
            });
            editTextOrderingStructure = itemView.findViewById(R.id.editTextOrderingStructure);
            editTextOrderingStructure.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onOrderingParamsChanged.getCartOrderParams().setAddrStructure(s.toString());

                }

                @Override
                public void afterTextChanged(Editable s) {
                    networkService.getUserInfo().saveStructure(s.toString());

                }
            });
            editTextOrderingHouseroom = itemView.findViewById(R.id.editTextOrderingHouseroom);
            editTextOrderingHouseroom.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onOrderingParamsChanged.getCartOrderParams().setAddrFlat(s.toString());

                }

                @Override
                public void afterTextChanged(Editable s) {
                    networkService.getUserInfo().saveHouseroom(s.toString());

                }
            });
            textViewPayType = itemView.findViewById(R.id.textViewPayType);
            radioGroupOrdering = itemView.findViewById(R.id.radioGroupOrdering);
            radioButtonOrderingCash = itemView.findViewById(R.id.radioButtonOrderingCash);
            radioButtonOrderingPayCard = itemView.findViewById(R.id.radioButtonOrderingPayCard);
            buttonOrderingSetPreoredTime = itemView.findViewById(R.id.buttonOrderingSetPreoredTime);
            viewOrderingPreorderPanel = itemView.findViewById(R.id.viewOrderingPreorderPanel);
            textViewOrderingDeliveryTimeTitle = itemView.findViewById(R.id.textViewOrderingDeliveryTimeTitle);
        }

        /**
         * Brings the header views in line with the params, login state and org in a fixed order:
         * name panel, phone, address fields, preorder panel, then payment. It runs on every
         * rebind, so it must stay repeatable. Listeners set with setOnClickListener are simply
         * replaced, while text watchers rely on the flags.
         */
        public void bind() {
            // Cached first, because the watchers added below and the reads in this method use the
            // cached field.
            cartOrderParams = onOrderingParamsChanged.getCartOrderParams();

            // Hides the name panel only for a logged-in user with a non-empty stored name. A
            // guest, or a logged-in user without a name, must type one.
            if (networkService.getUserInfo().isLogin() && !TextUtils.isEmpty(networkService.getUserInfo().getUserName())) {
                viewOrderingName.setVisibility(View.GONE);
            } else {
                viewOrderingName.setVisibility(View.VISIBLE);
            }
            if (!networkService.getUserInfo().isLogin()) {
                // The phone and name watchers are added on the first such bind only and stay
                // attached for later binds.
                imageViewPenEditPhoneNumber.setVisibility(View.GONE);
                textViewOrderingPhoneNumberTitle.setVisibility(View.VISIBLE);
                if (!phoneWatchersAdded) editTextOrderingPhoneNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every keystroke updates the params, partial numbers included; only
                        // afterTextChanged filters by validity.
                        cartOrderParams.setPhoneNumber(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only a number that passes Validator.isMobileValid is saved to user info,
                        // so an incomplete entry never overwrites the stored phone.
                        if (Validator.isMobileValid(s.toString())) {
                            networkService.getUserInfo().savePhoneNumber(s.toString());
                        }
                    }
                });
                if (!phoneWatchersAdded) editTextOrderingName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // This is a second writer on the name field: the constructor's watcher
                        // sets the name through the host, and this one sets it through the cached
                        // params.
                        cartOrderParams.setName(s.toString());

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                phoneWatchersAdded = true;
                // setText fires both name watchers, so the constructor's watcher also saves this
                // name to user info.
                editTextOrderingName.setText(cartOrderParams.getName());
            } else {
                imageViewPenEditPhoneNumber.setVisibility(View.VISIBLE);
                // Not focusable but clickable: the number cannot be typed into, and a tap goes to
                // changePhoneNumber instead.
                editTextOrderingPhoneNumber.setFocusable(false);
                editTextOrderingPhoneNumber.setClickable(true);
                // The formatting watcher is added on the first such bind only; later binds set the text.
                if (!phoneFormatterAdded) Utils.setPhoneEditText(
                        editTextOrderingPhoneNumber,
                        onOrderingParamsChanged.getCartOrderParams().getPhoneNumber());
                else editTextOrderingPhoneNumber.setText(onOrderingParamsChanged.getCartOrderParams().getPhoneNumber());
                phoneFormatterAdded = true;
                editTextOrderingPhoneNumber.setOnClickListener(v -> {
                    onCardClickListener.changePhoneNumber();
                });
            }

            // Like every watcher added in bind, this one is attached on the first bind only. The
            // constructor already put a house, housing, structure and flat watcher on these views,
            // so each of those fields gets a second writer on the first bind.
            if (!addressWatchersAdded) editTextOrderingStreet.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cartOrderParams.setAddrStreet(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // setText fires the street watcher, which writes the same value back into the params.
            // The setText calls for house, housing, structure and flat below also fire the
            // constructor's watchers, which save those values to user info.
            editTextOrderingStreet.setText(cartOrderParams.getAddrStreet());
            // Tapping the street field hands address editing to the host through editAddress.
            editTextOrderingStreet.setOnClickListener(v -> {
                onCardClickListener.editAddress();
            });

            if (!addressWatchersAdded) editTextCOrderingHouse.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cartOrderParams.setAddrHouse(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            editTextCOrderingHouse.setText(cartOrderParams.getAddrHouse());
            // Hands the name field, its container and the house field to the host, after the house
            // text has been set.
            onOrderingParamsChanged.checkKeyboardState(editTextOrderingName, viewOrderingName, editTextCOrderingHouse);
            if (!addressWatchersAdded) editTextOrderingHousing.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cartOrderParams.setAddrBuilding(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            editTextOrderingHousing.setText(cartOrderParams.getAddrBuilding());

            if (!addressWatchersAdded) editTextOrderingStructure.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cartOrderParams.setAddrStructure(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            editTextOrderingStructure.setText(cartOrderParams.getAddrStructure());

            if (!addressWatchersAdded) editTextOrderingHouseroom.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cartOrderParams.setAddrFlat(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            editTextOrderingHouseroom.setText(cartOrderParams.getAddrFlat());
            // Set only after all five address watchers are attached, so every guard above sees
            // false during the whole first bind.
            addressWatchersAdded = true;

            // When the org reports isWork, the preorder panel and its title are hidden; otherwise
            // the user may pick a delivery time.
            if (org.isWork()) {
                viewOrderingPreorderPanel.setVisibility(View.GONE);
                textViewOrderingDeliveryTimeTitle.setVisibility(View.GONE);
            } else {
                textViewOrderingDeliveryTimeTitle.setVisibility(View.VISIBLE);
                viewOrderingPreorderPanel.setVisibility(View.VISIBLE);
                // Replaced on every bind; the lambda passes the org field to the host's
                // onSetPreorderTime.
                buttonOrderingSetPreoredTime.setOnClickListener(v -> {
                    onCardClickListener.onSetPreorderTime(org);
                });
                // With a stored delivery date, the button shows it reformatted; without one, it
                // shows the default set-time label.
                if (onOrderingParamsChanged.getCartOrderParams().getDeliveryDate() != null) {
                    // Parsing expects year-month-day, a literal T, the time of day to the second,
                    // then a zone offset.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
                    try {
                        Date date = simpleDateFormat.parse(onOrderingParamsChanged.getCartOrderParams().getDeliveryDate());
                        // The output gives the day of the month, the full month name in the
                        // default locale, then hours and minutes on a 24-hour clock.
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat2 =
                                new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());
                        if (date != null) {
                            buttonOrderingSetPreoredTime.setText(simpleDateFormat2.format(date));
                        }
                    } catch (ParseException e) {
                        Timber.d(e);
                        buttonOrderingSetPreoredTime.setText(R.string.orderingSetTime);
                    }
                } else {
                    buttonOrderingSetPreoredTime.setText(R.string.orderingSetTime);
                }
            }

            // Payment types: 0 - cash, 1 - card, 3 - online
            if (!org.isPayCash() && !org.isPayCard() && !org.isPayOnline()) {
                // No payment method at all: both radios are disabled, the section is hidden, and
                // the make-order button is disabled with a title saying payment is unavailable.
                // The branches are tested in order, and the first match wins.
                radioButtonOrderingCash.setEnabled(false);
                radioButtonOrderingPayCard.setEnabled(false);
                textViewPayType.setVisibility(View.GONE);
                radioGroupOrdering.setVisibility(View.GONE);
                onCardClickListener.onSetMakeOrderTitle(R.string.orderingMakeOrderAndPayDisable);
                onCardClickListener.onSetMakeOrderEnable(false);
            } else if (!org.isPayCash()) {
                // Cash off but card or online on: the choice is forced to the card button and the
                // section is hidden. Online wins over card. Example: cash off, card off, online on
                // sets type 3 with the pay-online title; cash off, card on, online off sets type
                // 1.
                radioButtonOrderingCash.setEnabled(false);
                radioButtonOrderingPayCard.setEnabled(true);
                textViewPayType.setVisibility(View.GONE);
                radioGroupOrdering.setVisibility(View.GONE);
                radioButtonOrderingPayCard.setChecked(true);
                if (org.isPayOnline()) {
                    onCardClickListener.onSetMakeOrderTitle(R.string.orderingMakeOrderAndPayOnline);
                    cartOrderParams.setPaymentType(3);
                } else {
                    onCardClickListener.onSetMakeOrderTitle(R.string.orderingMakeOrder);
                    cartOrderParams.setPaymentType(1);
                }
                onCardClickListener.onSetMakeOrderEnable(true);
            } else if (!org.isPayCard() && !org.isPayOnline()) {
                // Reached only with cash on and both card and online off: type 0 is forced and the
                // section is hidden.
                radioButtonOrderingCash.setEnabled(true);
                radioButtonOrderingPayCard.setEnabled(false);
                textViewPayType.setVisibility(View.GONE);
                radioGroupOrdering.setVisibility(View.GONE);
                onCardClickListener.onSetMakeOrderTitle(R.string.orderingMakeOrder);
                radioButtonOrderingCash.setChecked(true);
                cartOrderParams.setPaymentType(0);
                onCardClickListener.onSetMakeOrderEnable(true);
            } else {
                // Cash plus card or online: both radios are shown, and the checked one follows the
                // stored type. Type 0 checks cash; 1, 3 or any other non-zero value checks card.
                // The title is not set in this branch.
                radioButtonOrderingCash.setEnabled(true);
                radioButtonOrderingPayCard.setEnabled(true);
                textViewPayType.setVisibility(View.VISIBLE);
                radioGroupOrdering.setVisibility(View.VISIBLE);
                radioButtonOrderingCash.setChecked(cartOrderParams.getPaymentType() == 0);
                radioButtonOrderingPayCard.setChecked(cartOrderParams.getPaymentType() != 0);
                onCardClickListener.onSetMakeOrderEnable(true);
            }

            // Choosing cash always sets type 0 and the plain make-order title.
            radioButtonOrderingCash.setOnClickListener(v -> {
                onCardClickListener.onSetMakeOrderTitle(R.string.orderingMakeOrder);
                radioButtonOrderingCash.setChecked(true);
                cartOrderParams.setPaymentType(0);
            });
            // The card choice mirrors the second branch above: type 3 with the pay-online title
            // when the org accepts online payment, otherwise type 1.
            radioButtonOrderingPayCard.setOnClickListener(v -> {
                radioButtonOrderingPayCard.setChecked(true);
                if (org.isPayOnline()) {
                    onCardClickListener.onSetMakeOrderTitle(R.string.orderingMakeOrderAndPayOnline);
                    cartOrderParams.setPaymentType(3);
                } else {
                    onCardClickListener.onSetMakeOrderTitle(R.string.orderingMakeOrder);
                    cartOrderParams.setPaymentType(1);
                }

            });
        }
    }

    /**
     * The phone is copied from user info into the params before the rebind, so the logged-in
     * branch shows the new number. The call also rebinds both rows.
     */
    void updateAdapter() {
        onOrderingParamsChanged.getCartOrderParams().setPhoneNumber(networkService.getUserInfo().getPhoneNumber());
        // Both positions rebind, so the header and footer run bind again, and the guard flags keep
        // their watchers from doubling.
        notifyDataSetChanged();
    }


    /**
     * Callbacks from the header to the host: phone and address editing, preorder time picking, and
     * the make-order button's title and enabled state.
     */
    interface OnCardClickListener {
        void changePhoneNumber();

        void editAddress();

        void onSetPreorderTime(ZakaOrg org);

        /**
         * Receives a string resource id, such as R.string.orderingMakeOrder.
         */
        void onSetMakeOrderTitle(int title);

        void onSetMakeOrderEnable(boolean enable);
    }

    interface OnOrderingParamsChanged {
        /**
         * The host owns the params object. The footer and constructor watchers fetch it through
         * this method on each change, while the header's bind caches it.
         */
        OrderParams getCartOrderParams();

        void checkKeyboardState(AppCompatEditText editTextOrderingName, View view, AppCompatEditText editTextCOrderingHouse);
    }
}
