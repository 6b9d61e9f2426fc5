/*
 * Builds the rows of a restaurant menu screen as a two-level expandable list. Group 0 is always a
 * header with the restaurant's details. After it come an optional promo group, an optional bonus
 * group, then one group per top-level menu category, with that category's subcategories as
 * children. The constructor builds groupCategories once, and every position callback subtracts one
 * from the group position because the header is not stored there. Each view holder's bind wires
 * taps back to the two listener interfaces passed in, and whether a category expands or reports a
 * click depends on it having subcategories and on orgDetail.isOrderNow().
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.model.OrgMenuChildCategoryImpl;
import ru.cynetro.android.zakazaka.model.OrgMenuParentCategoryImpl;
import ru.cynetro.android.zakazaka.ui.model.OrgChildMenuCategory;
import ru.cynetro.android.zakazaka.ui.model.OrgDetail;
import ru.cynetro.android.zakazaka.ui.model.OrgMenuCategory;
import ru.cynetro.android.zakazaka.ui.model.OrgParentMenuCategory;
import ru.cynetro.android.zakazaka.ui.model.Schedule;
import ru.cynetro.android.zakazaka.utils.Utils;

public class MenuAdapter
    extends AbstractExpandableItemAdapter<AbstractExpandableItemViewHolder, AbstractExpandableItemViewHolder> {

  //Days definition
  public static final String MONDAY_STRING = "Monday";

  public static final String TUESDAY_STRING = "Tuesday";

  public static final String WEDNESDAY_STRING = "Wednesday";

  public static final String THURSDAY_STRING = "Thursday";

  public static final String FRIDAY_STRING = "Friday";

  public static final String SATURDAY_STRING = "Saturday";

  public static final String SUNDAY_STRING = "Sunday";

  //Types definition
  private static final int TYPE_HEADER = 0;

  private static final int TYPE_PROMO = 1;

  private static final int TYPE_BONUS = 2;

  /**
   * Also the fallback in onCreateGroupViewHolder, so any unrecognised group view type is inflated
   * as a plain category row.
   */
  private static final int TYPE_GROUP_CATEGORY = 4;

  private static final int TYPE_CHILD_CATEGORY = 5;

  //Cusine definition
  public static final int CUISINE_PIZZA = 665;

  /**
   * Like CUISINE_PIZZA above, these values are compared with the id of the restaurant's single
   * main cuisine in HeaderViewHolder.bind to pick the header background.
   */
  public static final int CUISINE_BBQ = 666;

  public static final int CUISINE_BURGER = 667;

  public static final int CUISINE_PIE = 668;

  public static final int CUISINE_SUSHI = 669;

  //Categories definition
  private static final long HEADER_ID = -555;

  /**
   * PROMO_ID and BONUS_ID are the ids of the synthetic promo and bonus groups.
   * getGroupItemViewType recognises those groups only by id, so a real category with one of these
   * ids would be rendered as promo or bonus.
   */
  private static final long PROMO_ID = -666;

  private static final long BONUS_ID = -777;

  /**
   * Because the header always occupies this position, index groupPosition - 1 in groupCategories
   * maps every other group position to its category.
   */
  private static final int HEADER_POSITION = 0;

  /**
   * Read at construction to build the groups, by the header on bind, and through isOrderNow() to
   * decide between expanding a category and reporting a click on it.
   */
  private OrgDetail orgDetail;

  /**
   * Held per adapter, so that the HeaderViewHolder of this adapter can reach it.
   */
  private OnInfoClickListener onInfoClickListener;

  /**
   * Filled only in the constructor, in this order: promo if present, bonus if present, then
   * top-level categories in the order orgDetail.getCategories() returns them.
   */
  private List<OrgParentMenuCategory> groupCategories;

  private OnCategoryClickListener onCategoryClickListener;

  MenuAdapter(@NonNull Context context, @NonNull OrgDetail orgDetail, @NonNull OnCategoryClickListener onCategoryClickListener, @NonNull OnInfoClickListener orgInfoClickListener) {
    // Stable ids come from getGroupId and getChildId. The header uses HEADER_ID and the synthetic
    // groups use PROMO_ID and BONUS_ID, so their ids do not depend on their position.
    setHasStableIds(true);
    this.orgDetail = orgDetail;
    this.onInfoClickListener = orgInfoClickListener;
    this.onCategoryClickListener = onCategoryClickListener;
    this.groupCategories = new ArrayList<>();
    // The promo group has an empty subcategory list, so getChildCount gives 0 and
    // onCheckCanExpandOrCollapseGroup refuses to expand it. Its name is read from resources
    // through the captured context on every call.
    if(orgDetail.isHasPromo()) {
      groupCategories.add(new OrgParentMenuCategory() {
        @Override
        public String getName() {
          return context.getString(R.string.resatruntMenuAdapterPromo);
        }

        @Override
        public List<OrgChildMenuCategory> getSubcategories() {
          return new ArrayList<>();
        }

        @Override
        public String getColorRGB() {
          return null;
        }

        @Override
        public String getIconCategory() {
          return null;
        }

        @Override
        public long getId() {
          return PROMO_ID;
        }

        @Override
        public int getSort() {
          return 0;
        }
      });
    }
    // Added after promo, so when both exist promo is group 1 and bonus is group 2, and real
    // categories start at group 3.
    if(orgDetail.isHasBonus()){
      groupCategories.add(new OrgParentMenuCategory() {
        @Override
        public String getName() {
          return context.getString(R.string.restrauntMenuAdapterFoodForBonus);
        }

        @Override
        public List<OrgChildMenuCategory> getSubcategories() {
          return new ArrayList<>();
        }

        @Override
        public String getColorRGB() {
          return null;
        }

        @Override
        public String getIconCategory() {
          return null;
        }

        @Override
        public long getId() {
          return BONUS_ID;
        }

        @Override
        public int getSort() {
          return 0;
        }
      });
    }
    // Categories with parentID 0 become groups, and a second full pass attaches every category
    // whose parentID equals that group's id. Only two levels appear: for A(id 1, parent 0), B(id
    // 2, parent 1) and C(id 3, parent 2), A shows B as its child and C is shown nowhere.
    for (OrgMenuCategory category : orgDetail.getCategories()) {
      if (category.getParentID() == 0) {
        OrgMenuParentCategoryImpl parentCategory = new OrgMenuParentCategoryImpl(category);
        for (OrgMenuCategory subcategory: orgDetail.getCategories()){
          if (subcategory.getParentID() == parentCategory.getId()) {
            // Each child stores its parent's name alongside its own data.
            parentCategory.getSubcategories().add(new OrgMenuChildCategoryImpl(subcategory, parentCategory.getName()));
          }
        }
        groupCategories.add(parentCategory);
      }
    }
  }

  @Override
  public int getGroupCount() {
    // One extra for the header. With promo, bonus and three top-level categories this gives 6.
    return groupCategories.size() + 1;
  }

  @Override
  public int getChildCount(int groupPosition) {
    // The header never has children. Later methods rely on this so that a child's group position
    // is always at least 1.
    if (groupPosition == HEADER_POSITION) {
      return 0;
    } else
      return groupCategories.get(groupPosition - 1).getSubcategories().size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    if (groupPosition == HEADER_POSITION) {
      return HEADER_ID;
    } else
      return groupCategories.get(groupPosition - 1).getId();
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // No header check here; the header reports zero children, so a child lookup always has a group
    // position of 1 or more.
    return groupCategories.get(groupPosition - 1).getSubcategories().get(childPosition).getId();
  }

  @Override
  public int getGroupItemViewType(int groupPosition) {
    // The header is recognised by position, and the promo and bonus groups by their synthetic ids.
    // Every other group is a normal category.
    if (groupPosition == HEADER_POSITION) {
      return TYPE_HEADER;
    } else {
      OrgParentMenuCategory category = groupCategories.get(groupPosition - 1);
      if (category.getId() == PROMO_ID)
        return TYPE_PROMO;
      else if (category.getId() == BONUS_ID)
        return TYPE_BONUS;
      else
        return TYPE_GROUP_CATEGORY;
    }
  }

  @Override
  public AbstractExpandableItemViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
    View itemView;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    switch (viewType) {
      case TYPE_HEADER:
        itemView = inflater.inflate(R.layout.header_restraunt, parent, false);
        return new HeaderViewHolder(itemView);
      case TYPE_PROMO:
        itemView = inflater.inflate(R.layout.item_restraunt_category_promo, parent, false);
        return new PromoViewHolder(itemView);
      case TYPE_BONUS:
        itemView = inflater.inflate(R.layout.item_restraunt_category_bonus, parent, false);
        return new BonusViewHolder(itemView);
      case TYPE_GROUP_CATEGORY: default:
        itemView = inflater.inflate(R.layout.item_restraunt_category_parent, parent, false);
        return new GroupViewHolder(itemView);
    }
  }

  @Override
  public AbstractExpandableItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // All children share one layout and one holder type, matching the single type returned by
    // getChildItemViewType.
    View itemView = inflater.inflate(R.layout.item_restraunt_category_child, parent, false);
    return new ChildViewHolder(itemView);
  }

  @Override
  public void onBindGroupViewHolder(AbstractExpandableItemViewHolder holder, int groupPosition, int viewType) {
    // Set on every bind for every group type, including recycled holders.
    holder.itemView.setClickable(true);
    switch (viewType) {
      case TYPE_HEADER:
        ((HeaderViewHolder) holder).bind(orgDetail);
        break;
      case TYPE_PROMO:
        ((PromoViewHolder) holder).bind();
        break;
      case TYPE_BONUS:
        ((BonusViewHolder) holder).bind();
        break;
      case TYPE_GROUP_CATEGORY:
        // Only normal categories need their model, and it is looked up with the same one-position
        // shift as the other callbacks.
        OrgParentMenuCategory category = groupCategories.get(groupPosition - 1);
        ((GroupViewHolder) holder).bind(category);
        break;
    }
  }

  @Override
  public void onBindChildViewHolder(AbstractExpandableItemViewHolder holder, int groupPosition, int childPosition, int viewType) {
    // Uses the same shift past the header as getChildId.
    OrgChildMenuCategory category = groupCategories.get(groupPosition - 1).getSubcategories().get(childPosition);
    ((ChildViewHolder) holder).bind(category);
  }

  @Override
  public boolean onCheckCanExpandOrCollapseGroup(AbstractExpandableItemViewHolder holder, int groupPosition, int x, int y, boolean expand) {
    // The header check comes first and short-circuits, so groupCategories is never read at index
    // -1. Example: a category with 2 subcategories while isOrderNow() is false returns false, and
    // GroupViewHolder.bind gives it a click listener instead.
    return (groupPosition != HEADER_POSITION) && groupCategories.get(groupPosition - 1).getSubcategories().size() > 0 && orgDetail.isOrderNow();
  }

  @Override
  public int getChildItemViewType(int groupPosition, int childPosition) {
    return TYPE_CHILD_CATEGORY;
  }

  private class GroupViewHolder extends AbstractExpandableItemViewHolder {

    AppCompatTextView textViewTitle;

    AppCompatImageView imageViewItemRestCategoryParent;

    GroupViewHolder(View itemView) {
      super(itemView);
      textViewTitle = (AppCompatTextView) itemView.findViewById(R.id.textViewResrauntMenuCategory);
      imageViewItemRestCategoryParent = (AppCompatImageView) itemView.findViewById(R.id.imageViewItemRestCategoryParent);
    }

    /**
     * Every visual property is set in both branches because holders are recycled. Otherwise a row
     * would keep the arrow, colours or listener of the category it showed before.
     */
    public void bind(OrgParentMenuCategory category) {
      textViewTitle.setText(category.getName());
      // The expand or collapse icon is chosen from the library's expand-state flags, and only for
      // categories that have children. Childless rows hide the icon completely.
      if (category.getSubcategories().size() > 0) {
        imageViewItemRestCategoryParent.setVisibility(View.VISIBLE);
        if (getExpandStateFlags() == -2147483647 || getExpandStateFlags() == 1)
          imageViewItemRestCategoryParent.setImageResource(R.drawable.ic_expand);
        else
          imageViewItemRestCategoryParent.setImageResource(R.drawable.ic_collapse);
      } else
        imageViewItemRestCategoryParent.setVisibility(View.GONE);

      // TextUtils.isEmpty guards against a null colour before equals is called. Only the colour
      // string 669cd6 gets the blue background with white text and wider padding; any other value,
      // null or empty, gets a transparent background and dark text.
      if(!TextUtils.isEmpty(category.getColorRGB()) && category.getColorRGB().equals("669cd6") ){ //set blue background and padding
        textViewTitle.setPadding(Utils.dpToPix(30), Utils.dpToPix(5), Utils.dpToPix(25), Utils.dpToPix(7));
        textViewTitle.setBackgroundResource(R.drawable.background_arrow_blue);
        textViewTitle.setTextColor(Utils.getColor(textViewTitle.getContext(), R.color.textColorWhite)); //set white text
      }
      else{ //set transparent background and padding
        textViewTitle.setPadding(Utils.dpToPix(6), Utils.dpToPix(6), Utils.dpToPix(0), Utils.dpToPix(10));
        textViewTitle.setBackgroundColor(Color.TRANSPARENT);
        textViewTitle.setTextColor(Utils.getColor(textViewTitle.getContext(), R.color.textDark)); //set dark text
      }

      // This condition holds exactly when onCheckCanExpandOrCollapseGroup returns false for a
      // non-header group, so every row either expands or reports its id. Clearing the listener on
      // expandable rows stops a recycled holder from keeping an old click target.
      if(category.getSubcategories().size() == 0 || !orgDetail.isOrderNow())
        itemView.setOnClickListener(view -> onCategoryClickListener.onCategoryClick(category.getId()));
      else
        itemView.setOnClickListener(null);
    }

  }

  private class ChildViewHolder extends AbstractExpandableItemViewHolder {

    AppCompatTextView textViewTitle;

    ChildViewHolder(View itemView) {
      super(itemView);
      textViewTitle = (AppCompatTextView) itemView.findViewById(R.id.textViewResrauntMenuSubCategory);
    }

    public void bind(OrgChildMenuCategory category) {
      textViewTitle.setText(category.getName());
      // A child tap reports the subcategory's own id through the same callback that top-level
      // categories use.
      itemView.setOnClickListener(view -> onCategoryClickListener.onCategoryClick(category.getId()));
    }
  }

  private class PromoViewHolder extends AbstractExpandableItemViewHolder {

    PromoViewHolder(View itemView) {
      super(itemView);
    }

    public void bind() {
      // The promo row has no data to bind; a tap only triggers onPromoClick.
      itemView.setOnClickListener(view -> onCategoryClickListener.onPromoClick());
    }
  }

  private class BonusViewHolder extends AbstractExpandableItemViewHolder {

    BonusViewHolder(View itemView) {
      super(itemView);
    }

    public void bind() {
      // Same as the promo row, but the tap triggers onBonusClick.
      itemView.setOnClickListener(view -> onCategoryClickListener.onBonusClick());
    }
  }


  /**
   * Reaches the info listener through its adapter instance.
   */
  private class HeaderViewHolder extends AbstractExpandableItemViewHolder {

    AppCompatImageView imageViewRestMenuBackground;

    AppCompatTextView textViewRestMenuWorkTime;

    AppCompatImageView imageViewRestMenuLogo;

    LinearLayoutCompat linearLayoutRestMenuRating;

    RatingBar ratingBarRestMenu;

    AppCompatTextView textViewRestMenuRatingCount;

    AppCompatTextView textViewRestMenuPayCard;

    AppCompatTextView textViewRestMenuMinSum;

    AppCompatTextView textViewRestMenuCostDelivery;

    AppCompatTextView textViewRestMenuTimeDelivery;

    LinearLayoutCompat linearLayoutRestMenuMoreInfo;

    AppCompatTextView textViewRestMenuMoreInfo;

    /**
     * Taken from ImageLoader.getInstance(), the library's shared loader, in the constructor.
     */
    private ImageLoader imageLoader;

    private DisplayImageOptions displayImageOptions;

    HeaderViewHolder(View itemView) {
      super(itemView);
      this.imageLoader = ImageLoader.getInstance();
      // default_org is shown while the logo loads, when the URI is empty and when loading fails.
      // Resetting the view before loading keeps a recycled header from showing the previous logo.
      this.displayImageOptions = new DisplayImageOptions.Builder()
          .showImageOnLoading(R.drawable.default_org)
          .showImageForEmptyUri(R.drawable.default_org)
          .showImageOnFail(R.drawable.default_org)
          .cacheInMemory(true)
          .cacheOnDisk(true)
          .resetViewBeforeLoading(true)
          .build();
      imageViewRestMenuBackground = (AppCompatImageView) itemView.findViewById(R.id.imageViewRestMenuBackground);
      textViewRestMenuWorkTime = (AppCompatTextView) itemView.findViewById(R.id.textViewRestMenuWorkTime);
      imageViewRestMenuLogo = (AppCompatImageView) itemView.findViewById(R.id.imageViewRestMenuLogo);
      linearLayoutRestMenuRating = (LinearLayoutCompat) itemView.findViewById(R.id.linearLayoutRestMenuRating);
      ratingBarRestMenu = (RatingBar) itemView.findViewById(R.id.ratingBarRestMenu);
      textViewRestMenuRatingCount = (AppCompatTextView) itemView.findViewById(R.id.textViewRestMenuRatingCount);
      textViewRestMenuPayCard = (AppCompatTextView) itemView.findViewById(R.id.textViewRestMenuPayCard);
      textViewRestMenuMinSum = (AppCompatTextView) itemView.findViewById(R.id.textViewRestMenuMinSum);
      textViewRestMenuCostDelivery = (AppCompatTextView) itemView.findViewById(R.id.textViewRestMenuCostDelivery);
      textViewRestMenuTimeDelivery = (AppCompatTextView) itemView.findViewById(R.id.textViewRestMenuTimeDelivery);
      linearLayoutRestMenuMoreInfo = (LinearLayoutCompat) itemView.findViewById(R.id.linearLayoutRestMenuMoreInfo);
      textViewRestMenuMoreInfo = (AppCompatTextView) itemView.findViewById(R.id.textViewRestMenuMoreInfo);
    }

    public void bind(OrgDetail org) {
      //set cusine background
      int cuisineNumber = 0;
      // Counts the cuisines marked main and keeps the id of the last one found in cuisineNumber.
      int mainCuisines = 0;
      for(int i=0; i <= org.getCuisineList().size()-1; i++){
      if (org.getCuisineList().get(i).isMain()){
          // The cuisine id is narrowed from long to int so it can be compared with the int
          // CUISINE_ constants in the switch.
          cuisineNumber = (int)org.getCuisineList().get(i).getId();
          mainCuisines++;
        }
      }
      // A specific background is shown only when exactly one cuisine is main. Main ids {665} give
      // the pizza image, {665, 669} give main_all_cuisine because the count is 2, and a single
      // main id 700 falls to the default.
      if ((mainCuisines == 1))
        switch (cuisineNumber) {
          case CUISINE_PIZZA:
            imageViewRestMenuBackground.setImageResource(R.drawable.main_pizza_cuisine);
            break;
          case CUISINE_BBQ:
            imageViewRestMenuBackground.setImageResource(R.drawable.main_bbq_cuisine);
            break;
          case CUISINE_BURGER:
            imageViewRestMenuBackground.setImageResource(R.drawable.main_burger_cuisine);
            break;
          case CUISINE_PIE:
            imageViewRestMenuBackground.setImageResource(R.drawable.main_pie_cuisine);
            break;
          case CUISINE_SUSHI:
            imageViewRestMenuBackground.setImageResource(R.drawable.main_sushi_cuisine);
            break;
          default:
            imageViewRestMenuBackground.setImageResource(R.drawable.main_all_cuisine);
            break;
        }
      else
        imageViewRestMenuBackground.setImageResource(R.drawable.main_all_cuisine);
      // getDayNumber gives 1 to 7 for Monday to Sunday, or -1. Any day number with no matching
      // schedule entry produces the day-off text.
      textViewRestMenuWorkTime.setText(getTodaySchedule(org.getSchedule(), getDayNumber()));
      imageLoader.displayImage(org.getImage(), imageViewRestMenuLogo, displayImageOptions);
      // The rating block is hidden when there are no ratings, and otherwise shows the stars and
      // the count in brackets, e.g. 12 gives "(12)".
      if (org.getRatingCount() != 0) {
        ratingBarRestMenu.setRating(org.getRating());
        textViewRestMenuRatingCount.setText(String.format("(%d)", org.getRatingCount()));
      } else
        linearLayoutRestMenuRating.setVisibility(View.GONE);
      linearLayoutRestMenuMoreInfo.setOnClickListener(view -> onInfoClickListener.onInfoClick());
      textViewRestMenuPayCard.setText(getPayOption(org));
      // A space is placed before the currency symbol, so a minimum sum of 500 shows as "500" then
      // a space then the symbol. %d requires getMinOrderSum and getDeliveryPrice to return integer
      // types, or String.format throws.
      String rubbleSymbol = " " + itemView.getContext().getString(R.string.rubble);
      textViewRestMenuMinSum.setText(String.format("%d%s", org.getMinOrderSum(), rubbleSymbol));
      textViewRestMenuCostDelivery.setText(String.format("%d%s", org.getDeliveryPrice(), rubbleSymbol));
      // OrgDetail builds the delivery-time text itself from the three localised words passed in,
      // for minutes, hours and tomorrow.
      textViewRestMenuTimeDelivery.setText(org.getDeliveryTime(itemView.getResources().getString(R.string.minutes),
          itemView.getResources().getString(R.string.hourDot),
          itemView.getResources().getString(R.string.tomorrow)));
      // getInfo() must not be null here, because equals is called on it. The more-info block is
      // hidden when the text is empty or begins with the R.string.isOrg text; otherwise that text
      // is shown.
      if (org.getInfo().equals("") || org.getInfo().startsWith(itemView.getContext().getString(R.string.isOrg)))
        linearLayoutRestMenuMoreInfo.setVisibility(View.GONE);
      else
        textViewRestMenuMoreInfo.setText(org.getInfo());
    }

    private String getPayOption(@NonNull OrgDetail org) {
      // The first test reduces to isPayOnline(), so online payment takes priority. Card true and
      // online false gives the card text, and both false gives the cash text.
      if ((org.isPayCard() && org.isPayOnline()) || org.isPayOnline())
        return itemView.getResources().getString(R.string.restrauntMenuAdapterPayOnline);
      else if (org.isPayCard())
        return itemView.getResources().getString(R.string.restrauntMenuAdapterPayCard);
      else
        return itemView.getResources().getString(R.string.restrauntMenuAdapterPayCash);
    }

    /**
     * @return day number from 1(Monday) to 7(Sunday) and -1 if error
     */
    private int getDayNumber() {
      // Locale.US makes the day name English whatever the device locale is, so it can match the
      // *_STRING constants. The current day comes from Calendar's default time zone.
      SimpleDateFormat formatOfDay = new SimpleDateFormat("EEEE", Locale.US);
      String day = formatOfDay.format(Calendar.getInstance().getTime());
      switch (day) {
        case MONDAY_STRING:
          return 1;
        case TUESDAY_STRING:
          return 2;
        case WEDNESDAY_STRING:
          return 3;
        case THURSDAY_STRING:
          return 4;
        case FRIDAY_STRING:
          return 5;
        case SATURDAY_STRING:
          return 6;
        case SUNDAY_STRING:
          return 7;
      }
      return -1;
    }

    /**
     * A linear scan that returns the first entry for the day as "begin - end". An empty schedule,
     * or no entry for the day, gives the day-off text.
     */
    private String getTodaySchedule(@NonNull List<? extends Schedule> schedule, int day) {
      for (int i = 0; i < schedule.size(); i++) {
        if (schedule.get(i).getDay() == day) {
          return schedule.get(i).getBeginTime() + " - " + schedule.get(i).getEndTime();
        }
      }
      return itemView.getResources().getString(R.string.restrauntMenuAdapterDayOff);
    }
  }

  /**
   * Implemented by the screen that hosts the list. onCategoryClick receives either a top-level
   * category id or a subcategory id.
   */
  interface OnCategoryClickListener {

    void onCategoryClick(long id);

    void onPromoClick();

    void onBonusClick();
  }

  /**
   * Its only caller is the header's more-info block.
   */
  interface OnInfoClickListener {

    void onInfoClick();
  }
}
