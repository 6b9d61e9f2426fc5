/*
 * Adds nothing to BaseResponse, and unknown JSON keys in the reply are skipped.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveAddressResponse extends BaseResponse {

}
