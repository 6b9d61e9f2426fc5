/*
 * Reads a Retrofit response body as plain text and returns it as a String, whatever type is
 * requested. Lines are decoded with the platform default charset, because InputStreamReader is
 * given no charset, and are then rejoined with newlines. toBody returns null.
 */
package ru.cynetro.android.zakazaka.io.rest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

import timber.log.Timber;

public class StringConverter implements Converter {

    public StringConverter() {

    }

    @Override
    public Object fromBody(final TypedInput body, final Type type) throws ConversionException {
        InputStream is = null;
        try {
            is = body.in();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            final StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips each line terminator, so every line, including the last, gets a
            // newline appended. For example, a body of a, CRLF, b comes back as a, LF, b, LF.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            String result = sb.toString();
            // The stream is closed in the finally block. If an IOException occurs, it is
            // reported as a ConversionException.
            return result;
        } catch (final IOException exc) {
            Timber.d(exc);
            throw new ConversionException(exc);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException closeExc) {
                    Timber.d(closeExc);
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(final Object object) {
        return null;
    }
}
