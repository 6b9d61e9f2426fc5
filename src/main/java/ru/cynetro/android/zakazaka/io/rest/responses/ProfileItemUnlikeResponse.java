/*
 * Carries only the fields of BaseResponse, and unknown JSON keys in the reply are skipped.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileItemUnlikeResponse extends BaseResponse {

}
