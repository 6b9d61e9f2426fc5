/*
 * A BaseListResponse of ZakaProfileOrder entries, where JSON keys with no matching property are
 * skipped.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileOrdersResponse extends BaseListResponse<ZakaProfileOrder> {
}
