/*
 * Request body for the "event.add" action: the common fields from BasePostParams plus a single
 * "name" field, set once in the constructor.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class AddEventPostParams extends BasePostParams {
    @JsonProperty("name")
    private String name;

    public AddEventPostParams(String name, UserInfo info) {
        super("event.add", info);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
