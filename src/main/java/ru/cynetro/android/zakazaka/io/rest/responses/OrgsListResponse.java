/*
 * Maps a JSON list response whose items are ZakaOrg, skipping any JSON keys it does not declare.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgsListResponse extends BaseListResponse<ZakaOrg> {
}
