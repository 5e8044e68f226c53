/*
 * Record under validation, read by field: getObject reports whether a field exists and what raw
 * value it holds, and the get overloads turn that into a string or a default.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.Nullable;

import org.jetbrains.annotations.Contract;

/**
 * 待校验的记录,字段名为键
 */
public interface Record {

    @Nullable
    default String get(final String field) {
        return get(field, null);
    }

    @Nullable
    default String get(final String field, @Nullable final String defaultValue) {
        // The default applies only to absent fields: a field that exists but holds null yields
        // null, not defaultValue.
        final Result result = getObject(field);
        if (result.exists()) {
            return result.valueString();
        }
        return defaultValue;
    }

    Result getObject(final String field);

    class Result {

        /**
         * One shared instance serves every absent field, since it carries no value.
         */
        private static final Result NON_EXISTS = new Result(false, null);

        @Contract(pure = true)
        public static Result nonExists() {
            return NON_EXISTS;
        }

        @Contract(value = "_ -> new", pure = true)
        public static Result of(@Nullable final Object value) {
            return new Result(true, value);
        }

        private final boolean exists;
        @Nullable
        private final Object value;

        @Contract(pure = true)
        private Result(boolean exists, @Nullable Object value) {
            this.exists = exists;
            this.value = value;
        }

        public boolean exists() {
            return exists;
        }

        @Nullable
        public Object value() {
            return value;
        }

        @Nullable
        public String valueString() {
            // Non-null values go through toString, so an Integer 42 becomes "42".
            return value == null ? null : value.toString();
        }
    }
}
