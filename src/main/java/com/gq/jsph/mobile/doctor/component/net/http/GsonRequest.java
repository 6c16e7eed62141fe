/*
 * Builds a request body by serializing the request object itself to JSON with Gson, and gives
 * defaults that accept every reply and leave error info untouched. Only fields marked with Expose
 * are written, and fields declared in AbstractHttpRequest are dropped. One Gson is cached for each
 * concrete subclass.
 */
package com.gq.jsph.mobile.doctor.component.net.http;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.ModifiedReflectiveTypeAdapterFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;

public abstract class GsonRequest<T> extends AbstractHttpRequest<T> {
    /**
     * Skips each field declared in AbstractHttpRequest itself, such as the request handle, so only
     * subclass fields can reach the JSON.
     */
    private ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {

        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            return fieldAttributes.getDeclaringClass() == AbstractHttpRequest.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    };

    @Override
    protected void parseErrorMessage(HttpErrorMapper.ErrorInfo errorInfo, String response) {
    }

    protected static ModifiedReflectiveTypeAdapterFactory.BoundFieldParser createFieldParser() {
        return null;
    }

    /**
     * RequestTask's JSON handler calls this before parsing; a subclass overrides it to reject
     * replies.
     */
    @Override
    protected boolean isResultSuccess(int statusCode, String responseBody, Header[] headers) {
        return true;
    }

    /**
     * One Gson per concrete request class, shared across threads; entries are only added.
     */
    private static Map<Class<?>, Gson> gsonCache = new ConcurrentHashMap<Class<?>, Gson>();

    @Override
    protected String makeRequestParams() {
        Class<?> clazz = this.getClass();
        Gson gson = gsonCache.get(clazz);
        // The lock is taken only on a miss, and the second get stops two threads from each
        // building and storing a Gson for the same class.
        if (gson == null) {
            synchronized (gsonCache) {
                gson = gsonCache.get(clazz);
                if (gson == null) {
                    gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setExclusionStrategies(exclusionStrategy).create();
                    gsonCache.put(clazz, gson);
                }
            }
        }

        // Uses the runtime class, so the subclass's exposed fields are included.
        return gson.toJson(this, clazz);
    }
}
