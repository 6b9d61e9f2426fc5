/*
 * Carries the user's profile, read by Jackson from the server's JSON and passed between Android
 * components as a Parcelable. Scalars and lists of addresses, badges, bindings and social sharing
 * keys come in through the annotated fields. writeToParcel and the Parcel constructor copy all
 * thirteen fields in one fixed order, which both sides must keep. Each list field starts as an
 * empty list, so getters return non-null lists when a key is absent, and the Parcel constructor
 * can read straight into them.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaProfileDetail implements Parcelable{

    /**
     * Fixed string keys for social networks and their groups, public so callers can match them
     * against strings such as those in socialSharingBonus.
     */
    public static final String SOCIAL_SHARING_BONUS_VK_GROUP = "vk_group";
    public static final String SOCIAL_SHARING_BONUS_VK = "vk";
    public static final String SOCIAL_SHARING_BONUS_TW = "tw";
    public static final String SOCIAL_SHARING_BONUS_IN = "in";
    public static final String SOCIAL_SHARING_BONUS_IN_GROUP = "in_group";
    public static final String SOCIAL_SHARING_BONUS_FB = "fb";
    public static final String SOCIAL_SHARING_BONUS_FB_GROUP = "fb_group";


    @JsonProperty("new_reply")
    private int newReply;

    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("email")
    private String email;

    @JsonProperty("bonus")
    private int bonus;

    @JsonProperty("phone")
    private String phone;

    @JsonProperty("addresses")
    private List<ZakaAddress> addresses = new ArrayList<>();

    @JsonProperty("badges")
    private List<ZakaBadge> badges = new ArrayList<>();

    @JsonProperty("can_reviews")
    private int canReviews;

    @JsonProperty("avatarURL")
    private String avatarURL;

    @JsonProperty("bindings")
    private List<ZakaBindings> bindings = new ArrayList<>();

    /**
     * Jackson maps this field by the annotation name, so the "is" prefix on the field has no
     * effect on the JSON key.
     */
    @JsonProperty("app_mark_bonus")
    private boolean isAppMarkBonus;

    @JsonProperty("social_sharing_bonus")
    private List<String> socialSharingBonus = new ArrayList<>();

    public ZakaProfileDetail() {
    }

    public int getNewReply() {
        return newReply;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public int getBonus() {
        return bonus;
    }

    public String getPhone() {
        return phone;
    }

    public List<ZakaAddress> getAddresses() {
        return addresses;
    }

    public List<ZakaBadge> getBadges() {
        return badges;
    }

    public int getCanReviews() {
        return canReviews;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public List<ZakaBindings> getBindings() {
        return bindings;
    }

    public boolean isAppMarkBonus() {
        return isAppMarkBonus;
    }

    public List<String> getSocialSharingBonus() {
        return socialSharingBonus;
    }

    // PARCELABLE

    private ZakaProfileDetail(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; a change to one side must
        // be mirrored on the other.
        newReply = in.readInt();
        id = in.readLong();
        name = in.readString();
        email = in.readString();
        bonus = in.readInt();
        phone = in.readString();
        // readTypedList fills the list already created by the field initializer, which runs before
        // this body, instead of allocating a new one.
        in.readTypedList(addresses, ZakaAddress.CREATOR);
        in.readTypedList(badges, ZakaBadge.CREATOR);
        canReviews = in.readInt();
        avatarURL = in.readString();
        in.readTypedList(bindings, ZakaBindings.CREATOR);
        // The boolean travels as one byte, with any nonzero value meaning true, matching the 1 or
        // 0 written below.
        isAppMarkBonus = in.readByte() != 0;
        in.readStringList(socialSharingBonus);

    }

    /**
     * Builds a profile holding only the given badges and keeps the caller's list itself. Other
     * scalars stay at their defaults, and the remaining lists stay empty.
     */
    public ZakaProfileDetail(List<ZakaBadge> badges) {
        this.badges = badges;
    }

    public static final Creator<ZakaProfileDetail> CREATOR = new Creator<ZakaProfileDetail>() {
        @Override
        public ZakaProfileDetail createFromParcel(Parcel in) {
            return new ZakaProfileDetail(in);
        }

        @Override
        public ZakaProfileDetail[] newArray(int size) {
            return new ZakaProfileDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(newReply);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeInt(bonus);
        dest.writeString(phone);
        dest.writeTypedList(addresses);
        dest.writeTypedList(badges);
        dest.writeInt(canReviews);
        dest.writeString(avatarURL);
        dest.writeTypedList(bindings);
        // Encoded as 1 for true and 0 for false.
        dest.writeByte((byte) (isAppMarkBonus ? 1 : 0));
        dest.writeStringList(socialSharingBonus);


    }
}
