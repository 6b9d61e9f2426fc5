/*
 * Describes a set of items with a title, cost and image, read by Jackson and exposed through the
 * ItemSet interface. getListOfItemsAsDescription joins item names into one line, and getImage
 * turns the relative image path into an absolute address.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.ui.model.ItemSet;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaSets implements ItemSet {

    @JsonProperty("title")
    private String title;

    @JsonProperty("cost")
    private int cost;

    @JsonProperty("image")
    private String image;

    @JsonProperty("items")
    private List<ZakaItem> items = new ArrayList<>();

    /**
     * The set's promo id; Jackson fills it from "id" through getId, and it stays 0 when the
     * server sends none.
     */
    private long id;


    public List<ZakaItem> getItems() {
        return items;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getCost() {
        return cost;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * Joins names with ", ", so items A, B and C give "A, B, C" and an empty list gives "". A
     * separator is added only when the builder already has text, so an empty first name adds no
     * leading comma.
     */
    @Override
    public String getListOfItemsAsDescription() {
        StringBuilder stringBuilder = new StringBuilder();
        for (ZakaItem item: items) {
            if (stringBuilder.length() != 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(item.getName());
        }

        return stringBuilder.toString();
    }

    @Override
    public String getImage() {
        // Prefixes a fixed host to the relative path.
        return "https://api.delivery-service.example" + image;
    }
}
