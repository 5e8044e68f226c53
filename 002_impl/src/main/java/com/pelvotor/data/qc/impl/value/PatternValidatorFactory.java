/*
 * Compiles a regular expression with java.util.regex flags into a PatternValidator. The string
 * overloads wrap their arguments into a pair. build(ImmutablePair) replaces a null flag with 0
 * before handing the pair to the superclass.
 */
package com.pelvotor.data.qc.impl.value;

import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.intellij.lang.annotations.Language;
import org.springframework.stereotype.Component;

/**
 * {@link PatternValidator} 的生成工厂。
 */
@Component
public class PatternValidatorFactory extends AbstractPairValidatorFactory<String, Integer, PatternValidator> {

    /**
     * With no flags given, 0 is used, which is plain Pattern.compile behaviour.
     */
    public PatternValidator build(@Language("RegExp") String pattern) {
        return build(ImmutablePair.of(pattern, 0));
    }

    public PatternValidator build(@Language("RegExp") String pattern, int flags) {
        return build(ImmutablePair.of(pattern, flags));
    }

    @Override
    public PatternValidator build(@Language("RegExp") String pattern, Integer flags) {
        // Overridden to attach the RegExp language annotation; the work is done by the superclass.
        return super.build(pattern, flags);
    }

    @Override
    public PatternValidator build(ImmutablePair<String, Integer> params) {
        // For example, the pair (\d+, null) becomes (\d+, 0), so the later unboxing of the flag
        // cannot hit null on this path.
        if (params.getRight() == null) {
            params = ImmutablePair.of(params.getLeft(), 0);
        }
        return super.build(params);
    }

    @Override
    protected PatternValidator buildInternal(ImmutablePair<String, Integer> params) {
        // Pattern.compile throws PatternSyntaxException for a malformed expression and
        // IllegalArgumentException for undefined flag bits.
        return new PatternValidator(Pattern.compile(params.getLeft(), params.getRight()));
    }

}
