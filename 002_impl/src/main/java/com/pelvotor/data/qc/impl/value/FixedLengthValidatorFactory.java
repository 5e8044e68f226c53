/*
 * A Spring component that turns an Integer parameter into a FixedLengthValidator; the rest of the
 * build path is inherited from AbstractValidatorFactory.
 */
package com.pelvotor.data.qc.impl.value;

import org.springframework.stereotype.Component;

/**
 * {@link FixedLengthValidator} 的生成工厂。
 */
@Component
public class FixedLengthValidatorFactory extends AbstractValidatorFactory<Integer, FixedLengthValidator> {

    @Override
    protected FixedLengthValidator buildInternal(Integer params) {
        // The Integer is unboxed here, so a null parameter reaching this method throws
        // NullPointerException.
        return new FixedLengthValidator(params);
    }

}
