/*
 * Null-tolerant max and min for Comparable values: a null argument is ignored, so only two nulls
 * give null.
 */
package com.pelvotor.data.qc.impl.util;

import com.pelvotor.data.qc.annotation.Nullable;

import org.jetbrains.annotations.Contract;

public abstract class ComparableHelper {

    @Nullable
    @Contract(value = "null, _ -> param2; !null, null -> param1", pure = true)
    public static <T extends Comparable<T>> T max(@Nullable T o1, @Nullable T o2) {
        if (o1 == null) {
            return o2;
        }
        if (o2 == null) {
            return o1;
        }
        // When the values compare equal, o2 is returned; e.g. max(3, 5) gives 5, and for two equal
        // values the second one comes back.
        return (o2.compareTo(o1) < 0) ? o1 : o2;
    }

    @Nullable
    @Contract(value = "null, _ -> param2; !null, null -> param1", pure = true)
    public static <T extends Comparable<T>> T min(@Nullable T o1, @Nullable T o2) {
        if (o1 == null) {
            return o2;
        }
        if (o2 == null) {
            return o1;
        }
        // Ties also return o2, e.g. min(4, 4) returns the second argument.
        return (o1.compareTo(o2) < 0) ? o1 : o2;
    }
}
