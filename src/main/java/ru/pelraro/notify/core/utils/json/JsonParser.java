/*
 * Converts objects to and from JSON through one Gson instance built when the class loads. Each
 * field's key comes from a naming strategy, enums go through a factory that builds a name table
 * per enum class, and JSONObject values get their own adapter. fromJson wraps every runtime
 * failure in JsonParseException naming the target class; toJson passes Gson's result and errors
 * through unchanged.
 */
package ru.pelraro.notify.core.utils.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps library objects to and from JSON field by field: keys are the field names (or the
 * library's SerializedName), transient fields are skipped, enum constants use their
 * SerializedName, and org.json JSONObject values are kept as nested JSON.
 */
public final class JsonParser {
    /**
     * Gson instances are thread-safe, so this one static instance serves all callers.
     */
    private static final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field field) {
                    final SerializedName name = field.getAnnotation(SerializedName.class);
                    // e.g. a field count annotated "cnt" is written and read under the key "cnt".
                    return name == null ? field.getName() : name.value();
                }
            })
            .registerTypeAdapterFactory(new EnumAdapterFactory())
            .registerTypeAdapter(JSONObject.class, new JSONObjectAdapter())
            .create();

    private JsonParser() {
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            // Gson wraps an IOException thrown by an adapter, such as JSONObjectAdapter's, in
            // JsonSyntaxException, so that failure is caught here too.
            throw new JsonParseException("Failed to parse " + cls.getSimpleName(), e);
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    private static final class JSONObjectAdapter extends TypeAdapter<JSONObject> {
        @Override
        public void write(JsonWriter out, JSONObject value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // jsonValue writes the text as it is, without quotes, so the object stays nested
                // JSON instead of becoming a string.
                out.jsonValue(value.toString());
            }
        }

        @Override
        public JSONObject read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Streams.parse reads whatever value comes next; the JSONObject constructor then
            // rejects anything but an object, e.g. [1,2], with JSONException.
            final JsonElement element = Streams.parse(in);
            try {
                return new JSONObject(element.toString());
            } catch (JSONException e) {
                throw new IOException("Not a JSON object: " + element, e);
            }
        }
    }

    private static final class EnumAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            // Returning null lets Gson ask its other factories; the raw Enum type itself is
            // skipped because it has no constants to map.
            if (!Enum.class.isAssignableFrom(raw) || raw == Enum.class) {
                return null;
            }
            if (!raw.isEnum()) {
                // A constant with its own body is an anonymous subclass whose class is not an
                // enum, e.g. Mode$1 for a constant of Mode; its superclass is the declaring enum.
                raw = raw.getSuperclass();
            }
            // Gson caches the adapter per type, so each enum's tables are built once.
            return (TypeAdapter<T>) new EnumAdapter(raw);
        }
    }

    /**
     * Unknown names read as null.
     */
    private static final class EnumAdapter<E extends Enum<E>> extends TypeAdapter<E> {
        private final Map<String, E> byName = new HashMap<>();
        private final Map<E, String> names = new HashMap<>();

        EnumAdapter(Class<E> cls) {
            for (E constant : cls.getEnumConstants()) {
                String name = constant.name();
                try {
                    // Every enum constant is a public static field of that name, so getField finds
                    // it and the catch is not expected to run.
                    final SerializedName annotation = cls.getField(name).getAnnotation(SerializedName.class);
                    if (annotation != null) {
                        name = annotation.value();
                    }
                } catch (NoSuchFieldException e) {
                    throw new IllegalStateException(e);
                }
                // If two constants carry the same JSON name, the later one wins in byName while
                // both write that name.
                byName.put(name, constant);
                names.put(constant, name);
            }
        }

        @Override
        public void write(JsonWriter out, E value) throws IOException {
            // A null value is written as JSON null.
            out.value(value == null ? null : names.get(value));
        }

        @Override
        public E read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // nextString also accepts a number and returns its text, e.g. 1 reads as "1" and is
            // looked up like a name.
            return byName.get(in.nextString());
        }
    }
}
