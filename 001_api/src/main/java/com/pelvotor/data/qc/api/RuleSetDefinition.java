/*
 * Definition of a rule set: its id and an optional entity.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.annotation.Nullable;

public interface RuleSetDefinition {

    String getRuleSetId();

    @Nullable
    String getEntity();
}
