/*
 * A BaseListResponse of ZakaItem, where JSON keys it does not declare are skipped.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScoreItemsResponse extends BaseListResponse<ZakaItem> {
}
