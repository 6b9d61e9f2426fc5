/*
 * Page of items plus total and offset counters, read from JSON.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseListResult<T> {
    private int total;
    private int offset;
    /**
     * Starts empty, so a missing list key gives an empty page rather than null.
     */
    private List<T> list = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public int getOffset() {
        return offset;
    }

    public List<T> getList() {
        return list;
    }

}
