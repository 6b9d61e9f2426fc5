/*
 * Holds a single chat counter from the server's JSON; unknown keys are ignored and a missing key
 * leaves it 0.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaProfileCounter {

    @JsonProperty("chat")
    private int chat;

    public int getChat() {
        return chat;
    }
}
