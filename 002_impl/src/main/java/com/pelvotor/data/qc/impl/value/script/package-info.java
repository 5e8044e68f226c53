/**
 * Marks this package's parameters, returns and fields non-null unless annotated otherwise.
 */
@NonNullApi
@NonNullFields
package com.pelvotor.data.qc.impl.value.script;

import com.pelvotor.data.qc.annotation.NonNullApi;
import com.pelvotor.data.qc.annotation.NonNullFields;
