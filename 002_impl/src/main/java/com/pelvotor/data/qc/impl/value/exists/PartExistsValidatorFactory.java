/*
 * Builds validators for the entities it reports as accepted through support().
 */
package com.pelvotor.data.qc.impl.value.exists;

import com.pelvotor.data.qc.api.Validator;

public interface PartExistsValidatorFactory {
    boolean support(String entity);

    Validator build(String entity, String field);
}
