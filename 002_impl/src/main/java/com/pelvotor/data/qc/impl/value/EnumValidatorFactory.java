/*
 * Splits a delimited text list of allowed values and builds an EnumValidator through the set-keyed
 * cache. parseValues exposes the same split.
 */
package com.pelvotor.data.qc.impl.value;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * {@link EnumValidator} 校验器工厂类。
 */
@Component
public class EnumValidatorFactory extends AbstractSetValidatorFactory<String, EnumValidator> {

    /**
     * Splits on an ASCII comma, a full-width comma or an ideographic comma, trims each part and
     * drops empty parts; e.g. "a, b，,c、" gives a, b and c.
     */
    public static final Splitter SPLITTER = Splitter.on(CharMatcher.anyOf(",，、")).trimResults().omitEmptyStrings();

    public EnumValidator build(String validValues) {
        return build(parseValuesInternal(validValues));
    }

    public Set<String> parseValues(String validValues) {
        return parseValuesInternal(validValues);
    }

    private ImmutableSet<String> parseValuesInternal(String validValues) {
        // The builder keeps first-seen order and drops duplicates, so "a,b,a" gives {a, b}. Sets
        // with the same members in any order are equal cache keys.
        ImmutableSet.Builder<String> builder = new ImmutableSet.Builder<>();
        SPLITTER.split(validValues).forEach(builder::add);
        return builder.build();
    }

    @Override
    protected EnumValidator buildInternal(ImmutableSet<String> params) {
        return new EnumValidator(params);
    }

}
