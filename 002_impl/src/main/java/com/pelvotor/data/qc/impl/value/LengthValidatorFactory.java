/*
 * Chooses one of four length validators from a triple of encoding, minimum and maximum. A null
 * encoding means character length, and a named encoding means byte length in that charset. Equal
 * bounds choose a fixed-length validator over a range.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.api.Validator;

import java.nio.charset.Charset;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.springframework.stereotype.Component;

/**
 * 字符串长度或二进制长度校验器的生成工厂。
 */
@Component
public class LengthValidatorFactory extends AbstractTripleValidatorFactory<String, Integer, Integer, Validator> {

    @Override
    protected Validator buildInternal(ImmutableTriple<String, Integer, Integer> params) {
        final String encoding = params.getLeft();
        Integer minLength = params.getMiddle();
        // A minimum of zero or less counts as no lower bound; for example, (null, 0, 10) gives a
        // character range with min null and max 10.
        if (minLength != null && minLength <= 0) {
            minLength = null;
        }
        final Integer maxLength = params.getRight();
        if (encoding == null) {
            // Equal bounds, such as 5 and 5, yield a fixed-length validator. Once minLength has
            // been cleared to null, a range validator is chosen.
            if (minLength != null && minLength.equals(maxLength)) {
                return new CharacterLengthFixedValidator(minLength);
            } else {
                return new CharacterLengthRangeValidator(minLength, maxLength);
            }
        } else {
            // Charset.forName throws for an unknown or illegal name, so a bad encoding fails when
            // the validator is built, not while validating.
            final Charset charset = Charset.forName(encoding);
            if (minLength != null && minLength.equals(maxLength)) {
                return new BytesLengthFixedValidator(minLength, charset);
            } else {
                return new BytesLengthRangeValidator(minLength, maxLength, charset);
            }
        }
    }

}
