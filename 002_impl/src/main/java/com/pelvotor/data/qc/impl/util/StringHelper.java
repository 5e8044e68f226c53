package com.pelvotor.data.qc.impl.util;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.value.WithAliases;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.UUID;

import org.jetbrains.annotations.Contract;

/**
 * 字符串工具类。
 */
public abstract class StringHelper {

    /**
     * Yields 32 upper-case hex characters, because the four hyphens of the standard UUID text are
     * removed.
     */
    public static String uuid() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    /**
     * Returns {@code true} if the given string is {@code null} or is the empty string.
     * Whitespace is not taken into account in any way.
     *
     * @param string the string to test
     * @return {@code true} if the string is {@code null} or is the empty string
     */
    @Contract(value = "null -> true", pure = true)
    public static boolean isEmpty(@Nullable final String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Exact negation of isEmpty, so a string of only spaces counts as not empty.
     */
    @Contract(value = "null -> false", pure = true)
    public static boolean isNotEmpty(@Nullable final String string) {
        return !isEmpty(string);
    }

    /**
     * Returns the number of UTF-16 code units in the string, or {@code 0} if it is {@code null}.
     *
     * @return the number of characters in the string
     */
    @Contract(pure = true)
    public static int length(@Nullable final String string) {
        return string == null ? 0 : string.length();
    }

    /**
     * Counts encoded bytes, not characters. Throws UnsupportedEncodingException when the charset
     * name is unknown. Null counts as 0.
     */
    @Contract(pure = true)
    public static int length(final String charsetName, @Nullable final String string)
            throws UnsupportedEncodingException {
        return string == null ? 0 : string.getBytes(charsetName).length;
    }

    @Contract(pure = true)
    public static int length(final Charset charset, @Nullable final String string) {
        // With UTF-8, "中" counts as 3 bytes while length(String) counts it as 1.
        return string == null ? 0 : string.getBytes(charset).length;
    }

    public static String nullToEmpty(@Nullable Object object) {
        return object == null ? "" : object.toString();
    }

    @Contract("null -> null")
    public static @Nullable String objectToString(@Nullable Object object) {
        return object == null ? null : object.toString();
    }

    /**
     * The input is upper-cased before lookup, so only upper-case aliases can ever match. When
     * aliases overlap, the first constant in declaration order wins. An unknown alias gives null.
     */
    @Nullable
    @Contract("null, _ -> null")
    public static <T extends Enum<T> & WithAliases> T parse(@Nullable String alias, Class<T> clazz) {
        if (alias == null) {
            return null;
        }
        alias = alias.toUpperCase();
        T[] constants = clazz.getEnumConstants();
        for (T constant : constants) {
            if (constant.getAliases().contains(alias)) {
                return constant;
            }
        }
        return null;
    }

    /**
     * Falls back to defaultValue both for null input and for an unknown alias. The enum class
     * comes from defaultValue, so defaultValue must not be null.
     */
    public static <T extends Enum<T> & WithAliases> T parse(@Nullable String alias, T defaultValue) {
        T value = parse(alias, defaultValue.getDeclaringClass());
        return value == null ? defaultValue : value;
    }

}
