/*
 * Turns a Retrofit response body holding a JSON envelope of "ret", "msg" and "data" into the
 * declared type. A nonzero ret is thrown as a RuntimeException carrying msg. With no data key, msg
 * itself is returned cast to T; otherwise data is parsed by the Gson type adapter. The body is
 * closed in the finally block whatever happens.
 */
package com.evvitro.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;

public class CustomResponseConverter<T>  implements Converter<ResponseBody, T>  {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public CustomResponseConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;

    }
    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            String response = value.string();
            JSONObject obj = new JSONObject(response);
            // optInt yields 0 when ret is missing or not numeric, so such replies pass as success.
            int ret = obj.optInt("ret");
            String msg = obj.optString("msg","");
            if (ret != 0) {
                throw  new RuntimeException(msg);
            }
            if (!obj.has("data")) {
                return (T)msg;//没有data时直接返回msg
            }
            String jsonStr = obj.get("data").toString();
            return adapter.fromJson(jsonStr);
        } catch (Exception e) {
            // The ret failure above also lands here and is rethrown with only its message, so
            // every failure reaches callers as a RuntimeException.
            throw new RuntimeException(e.getMessage());
        } finally {
            value.close();
        }

    }
}
