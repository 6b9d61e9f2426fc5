/*
 * Response for adding a chat image, with no payload of its own.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatImageAddResponse extends BaseResponse {
}
