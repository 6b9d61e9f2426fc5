/*
 * Converts Retrofit bodies to and from JSON with a Jackson ObjectMapper, reporting read failures
 * instead of hiding them. Parse, mapping and I/O errors while reading become ConversionException,
 * which sends them down Retrofit's failure path. Writing produces UTF-8 JSON bytes tagged with the
 * MIME type and turns a serialization error into an AssertionError. The public constructor taking
 * a mapper lets a caller supply a preconfigured ObjectMapper.
 */
package ru.cynetro.android.zakazaka.io.rest;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class MapJacksonConverter implements Converter {

    private static final String MIME_TYPE = "application/json; charset=UTF-8";
    private final ObjectMapper objectMapper;

    public MapJacksonConverter() {
        this(new ObjectMapper());
    }

    public MapJacksonConverter(final ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public Object fromBody(final TypedInput body, final Type type) throws ConversionException {
        try {
            final JavaType javaType = objectMapper.getTypeFactory().constructType(type);
            return objectMapper.readValue(body.in(), javaType);
        } catch (JsonParseException e) {
            throw new ConversionException(e);
        } catch (JsonMappingException e) {
            throw new ConversionException(e);
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(final Object object) {
        try {
            final String json = objectMapper.writeValueAsString(object);
            return new TypedByteArray(MIME_TYPE, json.getBytes(StandardCharsets.UTF_8));
        } catch (JsonProcessingException exc) {
            throw new AssertionError(exc);
        }
    }
}
