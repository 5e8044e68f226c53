/**
 * Applies the project's non-null defaults to this package's API and fields.
 */
@NonNullApi
@NonNullFields
package com.pelvotor.data.qc.api.record;

import com.pelvotor.data.qc.annotation.NonNullApi;
import com.pelvotor.data.qc.annotation.NonNullFields;
