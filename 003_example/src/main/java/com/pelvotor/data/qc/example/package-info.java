/**
 * Annotates the example package with the package-level NonNullApi and NonNullFields annotations.
 */
@NonNullApi
@NonNullFields
package com.pelvotor.data.qc.example;

import com.pelvotor.data.qc.annotation.NonNullApi;
import com.pelvotor.data.qc.annotation.NonNullFields;
