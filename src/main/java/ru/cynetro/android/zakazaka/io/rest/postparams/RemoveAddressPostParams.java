/*
 * Parameters for a "profile.address.remove" request. They send the address id under the "id" key.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class RemoveAddressPostParams extends BasePostParams {

    @JsonProperty("id")
    private long id;


    public RemoveAddressPostParams(UserInfo userInfo, long id) {
        super("profile.address.remove", userInfo);
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
