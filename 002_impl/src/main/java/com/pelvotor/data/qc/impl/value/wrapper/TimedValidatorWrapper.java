/*
 * Spring component that wraps validators for timing, memoized per instance by the parent class.
 * Validators marked Cached get a CachedTimedValidator and all others get a TimedValidator.
 */
package com.pelvotor.data.qc.impl.value.wrapper;

import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.value.cache.Cached;
import com.pelvotor.data.qc.impl.value.timed.CachedTimedValidator;
import com.pelvotor.data.qc.impl.value.timed.TimedValidator;

import org.springframework.stereotype.Component;

@Component
public class TimedValidatorWrapper extends AbstractWeakValidatorWrapper {

    @Override
    protected Validator build(Validator validator) {
        return validator instanceof Cached ? new CachedTimedValidator(validator)
                                           : new TimedValidator(validator);
    }

}
