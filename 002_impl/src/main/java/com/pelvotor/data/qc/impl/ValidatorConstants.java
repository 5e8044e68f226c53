/*
 * Shared constants for the validation code: the internal "__" and context "$" key prefixes, two
 * internal keys, a SQL value parameter name and a factory cache size.
 */
package com.pelvotor.data.qc.impl;

public abstract class ValidatorConstants {
    public static final String INNER_PREFIX = "__";

    public static final String TIMED_CONTEXT = "__TIMED_CONTEXT";

    public static final String VALIDATOR_WRAPPER = "__VALIDATOR_WRAPPER";

    public static final int FACTORY_CACHE_SIZE = 64;

    public static final String CONTEXT_PREFIX = "$";

    public static final String SQL_PARAM_VALUE = "$VALUE";
}
