/*
 * Checks one record within a context; the field may be null.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.Nullable;

public interface Validator {

    boolean validate(
            ValidateContext context,
            Record record,
            @Nullable String field
    );
}
