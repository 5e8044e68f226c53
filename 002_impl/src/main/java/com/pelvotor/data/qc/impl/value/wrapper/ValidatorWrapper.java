/*
 * Common contract: take a validator and return the one to use instead.
 */
package com.pelvotor.data.qc.impl.value.wrapper;

import com.pelvotor.data.qc.api.Validator;

public interface ValidatorWrapper {
    Validator wrap(Validator validator);
}
