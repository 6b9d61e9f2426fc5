/*
 * Converts Retrofit bodies to and from JSON with a Jackson ObjectMapper. Reading builds a Jackson
 * type from the requested reflective type and parses the stream into it. Any failure while reading
 * is logged and returned as null rather than thrown. Writing serializes the object to UTF-8 JSON
 * bytes tagged with the MIME type below.
 */
package ru.cynetro.android.zakazaka.io.rest;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

import timber.log.Timber;

public class JacksonConverter implements Converter {

    private static final String MIME_TYPE = "application/json; charset=UTF-8";
    private final ObjectMapper objectMapper;

    public JacksonConverter() {
        this(new ObjectMapper());
    }

    private JacksonConverter(final ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public Object fromBody(final TypedInput body, final Type type) throws ConversionException {
        try {
            final JavaType javaType = objectMapper.getTypeFactory().constructType(type);
            return objectMapper.readValue(body.in(), javaType);
        } catch (final Exception exc) {
            Timber.d(exc);
        }
        return null;
    }

    @Override
    public TypedOutput toBody(final Object object) {
        try {
            final String json = objectMapper.writeValueAsString(object);
            return new TypedByteArray(MIME_TYPE, json.getBytes(StandardCharsets.UTF_8));
        } catch (final Exception exc) {
            // A serialization failure surfaces as an unchecked AssertionError.
            throw new AssertionError(exc);
        }
    }
}
