/**
 * Makes parameters, return values and fields in this package non-null unless marked Nullable.
 */
@NonNullApi
@NonNullFields
package com.pelvotor.data.qc.annotation;
