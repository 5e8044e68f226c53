/*
 * Keyed lookup where one abstract get feeds typed overloads that cast its result, and asMap
 * exposes all entries.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.Nullable;

import java.util.Map;

import org.apache.commons.lang3.reflect.Typed;

public interface BaseContext {

    @Nullable
    Object get(String key);

    default <T> T get(final String key, final T defaultValue) {
        final T val = (T) get(key);
        if (val == null) {
            return defaultValue;
        }
        return val;
    }

    @Nullable
    default <T> T get(final String key, final Class<T> clazz) {
        // Class.cast passes null through and throws ClassCastException when the value has another
        // type.
        return clazz.cast(get(key));
    }

    @Nullable
    default <T> T get(final String key, final Typed<T> type) {
        // The type argument only fixes T for the caller; no check is made against it.
        return (T) get(key);
    }

    Map<String, Object> asMap();
}
