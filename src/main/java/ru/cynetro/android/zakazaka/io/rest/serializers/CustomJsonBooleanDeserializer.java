/*
 * Turns a JSON value's text into a Boolean by reading it as an integer, so any nonzero number
 * means true and zero or empty text means false.
 */
package ru.cynetro.android.zakazaka.io.rest.serializers;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class CustomJsonBooleanDeserializer extends JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException {
        // Empty text is treated as 0 before parsing, so a blank value gives false; text such as
        // "2" parses to 2 and gives true.
        final int value = TextUtils.isEmpty(jp.getText()) ? 0 : Integer.valueOf(jp.getText());
        return value != 0;
    }

}
