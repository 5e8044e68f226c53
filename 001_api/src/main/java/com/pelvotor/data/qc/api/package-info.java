/**
 * Applies the NonNullApi and NonNullFields annotations to this whole package.
 */
@NonNullApi
@NonNullFields
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.NonNullApi;
import com.pelvotor.data.qc.annotation.NonNullFields;
