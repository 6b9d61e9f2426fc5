/*
 * Gives typed, keyed access to one private SharedPreferences file named "UserStorage", which holds
 * the user's profile, address parts, tokens, flags and counters. Each reader method on the outer
 * class returns a field bound to a fixed key and default, and that field's get() yields the stored
 * value, or the default when the key is absent. Writes go the other way: edit() creates a
 * UserStorageEditor_, whose methods return put-fields for the same keys that chain back to the
 * editor. Nothing reaches storage until the editor's apply() runs. Readers and editor agree only
 * through matching key strings and value types.
 */
package ru.cynetro.android.zakazaka.io;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Keys are string literals repeated in the editor below. A key changed on only one side makes
 * writes land where reads never look, and data stored under the old key stays behind unread.
 */
public final class UserStorage_ extends SharedPreferencesHelper {
  
  /**
   * MODE_PRIVATE keeps the file to this app. Android caches preferences per name within a process,
   * so several UserStorage_ instances built from any Context see the same data.
   */
  public UserStorage_(Context context) {
    super(context.getSharedPreferences("UserStorage", Context.MODE_PRIVATE));
  }
  
  /**
   * Each call wraps a new editor, so changes staged on one editor are invisible to reads and to
   * other editors until that editor is applied.
   */
  public UserStorageEditor_ edit() {
    return new UserStorageEditor_(getSharedPreferences());
  }

  /**
   * Reads "popular" until a different sort has been stored through the editor.
   */
  public StringPrefField getSort() {
    return stringField("getSort", "popular");
  }

  public StringPrefField getCoord() {
    // Default is one string holding two comma-separated decimals, in "lat, lng" form.
    return stringField("getCoord", "55.7449062, 48.747420");
  }

  /**
   * Defaults to true, so a fresh install, or one whose data was cleared, reads true until false is
   * written.
   */
  public BooleanPrefField isFirstStart() {
    return booleanField("isFirstStart", true);
  }

  public StringPrefField getDeviceId() {
    return stringField("getDeviceId", "");
  }

  public StringPrefField getPhoneNumber() {
    return stringField("getPhoneNumber", "");
  }

  public StringPrefField getUserName() {
    return stringField("getUserName", "");
  }

  /**
   * Push notifications read as on until the user's choice is stored.
   */
  public BooleanPrefField isOnPushNotification() {
    return booleanField("isOnPushNotification", true);
  }

  public StringPrefField getUserEMail() {
    return stringField("getUserEMail", "");
  }

  public StringPrefField getUserAvatar() {
    return stringField("getUserAvatar", "");
  }

  public StringPrefField getUserBadgeCode() {
    return stringField("getUserBadgeCode", "");
  }

  /**
   * Stored as an int, so the editor side must also write it with intField. SharedPreferences
   * throws ClassCastException when a key holds a different type from the one read.
   */
  public IntPrefField getUserHaveBonus() {
    return intField("getUserHaveBonus", 0);
  }

  /**
   * Reads false until a login state is written, so a never-used install counts as logged out.
   */
  public BooleanPrefField isLogin() {
    return booleanField("isLogin", false);
  }

  public StringPrefField getUserCity() {
    return stringField("getUserCity", "");
  }

  public StringPrefField getUserStreet() {
    return stringField("getUserStreet", "");
  }

  public StringPrefField getUserHouse() {
    return stringField("getUserHouse", "");
  }

  public StringPrefField getUserHousing() {
    return stringField("getUserHousing", "");
  }

  public StringPrefField getUserStructure() {
    return stringField("getUserStructure", "");
  }

  public StringPrefField getUserHouseroom() {
    return stringField("getUserHouseroom", "");
  }

  public StringPrefField getBindedCardsAsJsonArray() {
    // Defaults to an empty string, which UserInfo fails to parse and then keeps its empty list.
    return stringField("getBindedCardsAsJsonArray", "");
  }

  public StringPrefField getDomain() {
    return stringField("getDomain", "");
  }

  public IntPrefField getBeenComments() {
    return intField("getBeenComments", 0);
  }

  public BooleanPrefField isNeedUpdateAfterRestrauntGeolocation() {
    return booleanField("isNeedUpdateAfterRestrauntGeolocation", false);
  }

  public StringPrefField getSocialSharingBonus() {
    return stringField("getSocialSharingBonus", "");
  }

  public StringPrefField getShowGeolocationItem() {
    return stringField("getShowGeolocationItem", "");
  }

  public StringPrefField getFireBasePushToken() {
    return stringField("getFireBasePushToken", "");
  }

  /**
   * Long-typed key that reads 0 when absent. Writing it as an int elsewhere would make reads fail
   * with a ClassCastException.
   */
  public LongPrefField getLastRateTime() {
    return longField("getLastRateTime", 0l);
  }

  /**
   * Reads false until acceptance is stored, so the agreement counts as unread by default.
   */
  public BooleanPrefField isReadAgreement() {
    return booleanField("isReadAgreement", false);
  }

  public StringPrefField getUUID() {
    return stringField("getUUID", "");
  }

  /**
   * Self-typed editor: every put on a returned field hands back this same editor, so several keys
   * can be set in one chain. For example,
   * edit().isLogin().put(true).getUserName().put(name).apply() writes both keys, and they are
   * applied together.
   */
  public static final class UserStorageEditor_ extends EditorHelper<UserStorageEditor_> {
    
    /**
     * Package-private, so code outside this package gets an editor only through edit().
     */
    UserStorageEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    /**
     * Writes the key that getSort() reads above, so the string must stay identical on both sides.
     */
    public StringPrefEditorField<UserStorageEditor_> getSort() {
      return stringField("getSort");
    }

    public StringPrefEditorField<UserStorageEditor_> getCoord() {
      return stringField("getCoord");
    }

    public BooleanPrefEditorField<UserStorageEditor_> isFirstStart() {
      return booleanField("isFirstStart");
    }

    public StringPrefEditorField<UserStorageEditor_> getDeviceId() {
      return stringField("getDeviceId");
    }

    public StringPrefEditorField<UserStorageEditor_> getPhoneNumber() {
      return stringField("getPhoneNumber");
    }

    public StringPrefEditorField<UserStorageEditor_> getUserName() {
      return stringField("getUserName");
    }

    public BooleanPrefEditorField<UserStorageEditor_> isOnPushNotification() {
      return booleanField("isOnPushNotification");
    }

    public StringPrefEditorField<UserStorageEditor_> getUserEMail() {
      return stringField("getUserEMail");
    }

    public StringPrefEditorField<UserStorageEditor_> getUserAvatar() {
      return stringField("getUserAvatar");
    }

    public StringPrefEditorField<UserStorageEditor_> getUserBadgeCode() {
      return stringField("getUserBadgeCode");
    }

    public IntPrefEditorField<UserStorageEditor_> getUserHaveBonus() {
      return intField("getUserHaveBonus");
    }

    public BooleanPrefEditorField<UserStorageEditor_> isLogin() {
      return booleanField("isLogin");
    }

    public StringPrefEditorField<UserStorageEditor_> getUserCity() {
      return stringField("getUserCity");
    }

    public StringPrefEditorField<UserStorageEditor_> getUserStreet() {
      return stringField("getUserStreet");
    }

    public StringPrefEditorField<UserStorageEditor_> getUserHouse() {
      return stringField("getUserHouse");
    }

    public StringPrefEditorField<UserStorageEditor_> getUserHousing() {
      return stringField("getUserHousing");
    }

    public StringPrefEditorField<UserStorageEditor_> getUserStructure() {
      return stringField("getUserStructure");
    }

    public StringPrefEditorField<UserStorageEditor_> getUserHouseroom() {
      return stringField("getUserHouseroom");
    }

    public StringPrefEditorField<UserStorageEditor_> getBindedCardsAsJsonArray() {
      return stringField("getBindedCardsAsJsonArray");
    }

    public StringPrefEditorField<UserStorageEditor_> getDomain() {
      return stringField("getDomain");
    }

    public IntPrefEditorField<UserStorageEditor_> getBeenComments() {
      return intField("getBeenComments");
    }

    public BooleanPrefEditorField<UserStorageEditor_> isNeedUpdateAfterRestrauntGeolocation() {
      return booleanField("isNeedUpdateAfterRestrauntGeolocation");
    }

    public StringPrefEditorField<UserStorageEditor_> getSocialSharingBonus() {
      return stringField("getSocialSharingBonus");
    }

    public StringPrefEditorField<UserStorageEditor_> getShowGeolocationItem() {
      return stringField("getShowGeolocationItem");
    }

    public StringPrefEditorField<UserStorageEditor_> getFireBasePushToken() {
      return stringField("getFireBasePushToken");
    }

    /**
     * longField pairs with the long reader of the same key, so the stored type and the read type
     * agree.
     */
    public LongPrefEditorField<UserStorageEditor_> getLastRateTime() {
      return longField("getLastRateTime");
    }

    public BooleanPrefEditorField<UserStorageEditor_> isReadAgreement() {
      return booleanField("isReadAgreement");
    }

    public StringPrefEditorField<UserStorageEditor_> getUUID() {
      return stringField("getUUID");
    }
    
  }
  
}
