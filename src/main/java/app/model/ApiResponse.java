/*
 * Holds the body of each RadioApiService response, and its adapter makes Gson treat the entire
 * body as one JsonElement instead of mapping fields. read() wraps whatever value comes in, and
 * write() unwraps it again.
 */
package app.model;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Body of every RadioApiService call: the whole HTTP body is the payload, kept as a JsonElement
 * so that String.valueOf(getData()) is its JSON text.
 */
@JsonAdapter(ApiResponse.Adapter.class)
public class ApiResponse {
    /**
     * Holds any JSON value: object, array, primitive, or JsonNull when the body is the literal
     * null.
     */
    private JsonElement data;

    public Object getData() {
        return data;
    }

    public static class Adapter extends TypeAdapter<ApiResponse> {
        @Override
        public void write(JsonWriter out, ApiResponse value) throws IOException {
            // A null response or null data is written as JSON null.
            TypeAdapters.JSON_ELEMENT.write(out, value == null ? null : value.data);
        }

        @Override
        public ApiResponse read(JsonReader in) throws IOException {
            ApiResponse response = new ApiResponse();
            // Reads the next value whole, whatever its type, so no body shape is rejected here.
            response.data = TypeAdapters.JSON_ELEMENT.read(in);
            return response;
        }
    }
}
