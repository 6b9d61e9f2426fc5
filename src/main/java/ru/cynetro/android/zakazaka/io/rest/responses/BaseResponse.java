package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import retrofit.client.Header;

/**
 * Envelope shared by every reply: status 0 means success, anything else failure, with a
 * human-readable description. Headers and bundle are filled on the client only: the HTTP headers
 * of the reply and whatever the caller attached to the request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {

    /**
     * Non-zero until the server says otherwise, so a response built locally (an empty failure
     * reply) reads as an error unless status 0 is set.
     */
    @JsonProperty("status")
    private int status = 1;

    @JsonProperty("description")
    private String description;

    @JsonIgnore
    private List<Header> headers;

    @JsonIgnore
    private Object bundle;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public void setHeaders(List<Header> headers) {
        this.headers = headers;
    }

    public Object getBundle() {
        return bundle;
    }

    public void setBundle(Object bundle) {
        this.bundle = bundle;
    }
}
