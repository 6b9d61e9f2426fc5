/*
 * Paged ZakaItem list response that inherits total, offset and list from the BaseListResult in
 * result.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgMenuItemListResponse extends BaseListResponse<ZakaItem> {

}
