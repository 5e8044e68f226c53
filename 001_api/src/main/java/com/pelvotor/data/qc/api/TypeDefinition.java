/*
 * Validator constraints grouped under a named type id.
 */
package com.pelvotor.data.qc.api;

public interface TypeDefinition extends ValidatorDefinition {

    String getTypeId();
}
