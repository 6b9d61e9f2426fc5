/*
 * Turns a JSON text value into a Date using a fixed timestamp pattern with a zone offset. An empty
 * value or "0" becomes the current time instead of an error.
 */
package ru.cynetro.android.zakazaka.io.rest.serializers;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomJsonDateDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // A new formatter is built on each call, so no SimpleDateFormat is shared between calls.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
        String date = jp.getText();
        // Both an empty string and the literal "0" skip parsing and give the current moment.
        if (!TextUtils.isEmpty(date) && !date.equals("0")) {
            try {
                return format.parse(date);
            } catch (ParseException e) {
                // A ParseException is checked, so it is wrapped in an unchecked exception.
                throw new RuntimeException(e);
            }
        } else {
            return new Date();
        }
    }
}
