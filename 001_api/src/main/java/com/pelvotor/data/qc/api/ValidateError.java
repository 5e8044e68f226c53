/*
 * A ValidateContext that also names the failed rule and record.
 */
package com.pelvotor.data.qc.api;

public interface ValidateError extends ValidateContext {

    Rule getRule();

    Record getRecord();
}
