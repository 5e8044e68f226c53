/*
 * Times each call of a delegate validator when the context carries a map of TimedContext per
 * validator. Without that map the delegate runs untimed. Otherwise the delegate's entry is created
 * on first use and a timer wraps the call.
 */
package com.pelvotor.data.qc.impl.value.timed;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.ValidatorConstants;
import com.pelvotor.data.qc.impl.value.DelegateValidator;

import java.util.Map;

import org.apache.commons.lang3.reflect.TypeLiteral;
import org.apache.commons.lang3.reflect.Typed;

/**
 * <p>计时校验器</p>
 *
 */
public final class TimedValidator extends DelegateValidator {

  /**
   * Type token used to fetch the generic map type from the context.
   */
  private static final Typed<Map<Validator, TimedContext>> TIMED_CONTEXT_TYPE = new TypeLiteral<Map<Validator, TimedContext>>() {};

  public TimedValidator(Validator validator) {
    super(validator);
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("squid:S2095")
  @Override
  public boolean validate(ValidateContext context, Record record, @Nullable String value) {
    final Map<Validator, TimedContext> contextMap = context.get(ValidatorConstants.TIMED_CONTEXT, TIMED_CONTEXT_TYPE);
    // No map in the context means timing is off and the call goes straight to the delegate.
    if (contextMap == null) {
      return validator.validate(context, record, value);
    }

    // Keyed by the delegate, so every wrapper around the same validator adds to one entry.
    final TimedContext timedContext = contextMap.computeIfAbsent(validator, k -> new TimedContext());
    // The timer closes whether validate returns or throws, so calls that fail are counted too.
    try (TimedContext.Timer ignored = timedContext.start()) {
      return validator.validate(context, record, value);
    }
  }

  @Override
  public String toString() {
    return validator.toString();
  }
}
