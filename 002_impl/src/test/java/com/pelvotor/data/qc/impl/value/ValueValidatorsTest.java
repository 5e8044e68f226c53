/*
 * Checks the value validators one kind at a time: character and byte length, enumeration and regex
 * matching, decimal range, precision and scale, the And, Nullable and NonNull combinators, and
 * weak holding in the timed wrapper. Every check goes through passes, which validates a bare
 * string against an empty record and a context for rule set TEST.
 */
package com.pelvotor.data.qc.impl.value;

import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.api.record.EmptyRecord;
import com.pelvotor.data.qc.impl.MapValidateContext;
import com.pelvotor.data.qc.impl.value.wrapper.TimedValidatorWrapper;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValueValidatorsTest {

    private static final ValidateContext CONTEXT = MapValidateContext.of(RuleSet.of("TEST"));

    private static boolean passes(Validator validator, String value) {
        return validator.validate(CONTEXT, EmptyRecord.INSTANCE, value);
    }

    @Test
    void lengthCountsCharactersOrEncodedBytes() {
        LengthValidatorFactory factory = new LengthValidatorFactory();
        // A null encoding counts characters. "中文" is 2 and passes, "中" is 1 and fails, and null
        // fails a fixed length.
        Validator fixed = factory.build(null, 2, 2);
        // In UTF-8, "中" and "abc" are both 3 bytes and pass, while "中a" is 4 and fails.
        Validator bytesFixed = factory.build("UTF-8", 3, 3);
        // In GBK, "中文" is 4 bytes and within range, "中文a" is 5 and fails, and null counts as 0 and
        // passes.
        Validator bytesRange = factory.build("GBK", 0, 4);

        assertInstanceOf(CharacterLengthFixedValidator.class, fixed);
        assertTrue(passes(fixed, "中文") && !passes(fixed, "中") && !passes(fixed, null));
        assertTrue(passes(bytesFixed, "中") && passes(bytesFixed, "abc") && !passes(bytesFixed, "中a"));
        assertTrue(passes(bytesRange, "中文") && passes(bytesRange, null) && !passes(bytesRange, "中文a"));
        // The same arguments give back the same instance, so the factory reuses what it built.
        assertSame(fixed, factory.build(null, 2, 2));
    }

    @Test
    void enumerationAndPatternMatchWholeValues() {
        // The list is split on ASCII commas with spaces, the full-width comma and "、". The empty
        // piece between the two "、" adds no member, so D still matches, and "" is not a member.
        EnumValidator enumeration = new EnumValidatorFactory().build("A, B，C、、D");
        PatternValidatorFactory patterns = new PatternValidatorFactory();
        PatternValidator pattern = patterns.build("[a-z]+\\d");

        assertTrue(passes(enumeration, "A") && passes(enumeration, "C") && passes(enumeration, "D"));
        assertFalse(passes(enumeration, "a") || passes(enumeration, "") || passes(enumeration, null));
        assertTrue(passes(pattern, "abc1"));
        // The match must cover the whole value: "abc1x" fails although "abc1" matches its start,
        // and case counts unless CASE_INSENSITIVE is given.
        assertFalse(passes(pattern, "abc1x") || passes(pattern, "ABC1") || passes(pattern, null));
        assertTrue(passes(patterns.build("[a-z]+\\d", Pattern.CASE_INSENSITIVE), "ABC1"));
        // Two validators with the same compiled pattern are equal.
        assertEquals(pattern, new PatternValidator(Pattern.compile("[a-z]+\\d")));
    }

    @Test
    void decimalLimitsAdmitTheirBoundsAndRefuseWhatIsPast() {
        BigDecimalValidatorFactory factory = new BigDecimalValidatorFactory();
        // The arguments are min value, max value, max precision, min scale and max scale; null
        // leaves that limit off.
        Validator minValue = factory.build(BigDecimal.ZERO, null, null, null, null);
        Validator maxValue = factory.build(null, new BigDecimal("100"), null, null, null);
        Validator maxPrecision = factory.build(null, null, 5, null, null);
        Validator minScale = factory.build(null, null, null, 0, null);
        Validator maxScale = factory.build(null, null, null, null, 2);

        assertTrue(passes(minValue, "0") && !passes(minValue, "-0.01"));
        assertTrue(passes(maxValue, "100") && !passes(maxValue, "100.01"));
        // "123.45" has 5 significant digits and passes, while "123.456" has 6 and fails.
        assertTrue(passes(maxPrecision, "123.45") && !passes(maxPrecision, "123.456"));
        // "5E+1" has a BigDecimal scale of -1, below the minimum of 0, while "5" has scale 0.
        assertTrue(passes(minScale, "5") && !passes(minScale, "5E+1"));
        assertTrue(passes(maxScale, "1.25") && !passes(maxScale, "1.255"));
        // A max precision of 0 still lets a ten-digit value pass.
        assertTrue(passes(factory.build(null, null, 0, null, null), "1234567.891"));
        // Text that is not a number fails, and so does null.
        assertFalse(passes(maxScale, "abc") || passes(maxScale, null));
    }

    @Test
    void andValidatorSimplifiesAndStopsAtFirstFailure() {
        Validator text = new EnumValidatorFactory().build("A");
        // simplify turns no validators into TrueValidator, a single one into itself, and more into
        // an AndValidator. With FalseValidator in the list, "A" fails although text alone accepts
        // it.
        Validator and = AndValidator.simplify(List.of(FalseValidator.INSTANCE, text));

        assertSame(TrueValidator.INSTANCE, AndValidator.simplify(List.of()));
        assertSame(text, AndValidator.simplify(List.of(text)));
        assertInstanceOf(AndValidator.class, and);
        assertFalse(passes(and, "A"));
        // NullableValidator lets "" through even though text rejects it; NonNullValidator rejects
        // "".
        assertTrue(passes(new NullableValidator(text), "") && !passes(NonNullValidator.INSTANCE, ""));
    }

    @Test
    void wrapperLetsGoOfDroppedValidators() throws Exception {
        TimedValidatorWrapper wrapper = new TimedValidatorWrapper();
        Validator validator = new PatternValidator(Pattern.compile("a"));
        WeakReference<Validator> reference = new WeakReference<>(validator);

        // Wrapping the same validator twice gives the same wrapper. Once the test's strong
        // reference is dropped, up to 50 rounds of GC must clear it, so the wrapper does not keep
        // it alive.
        assertSame(wrapper.wrap(validator), wrapper.wrap(validator));
        validator = null;
        for (int i = 0; i < 50 && reference.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(reference.get());
    }
}
