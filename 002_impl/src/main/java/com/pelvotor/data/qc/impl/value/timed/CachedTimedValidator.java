/*
 * Adds timing to a validator that must also be Cached. Validation goes through an inner
 * TimedValidator over the same delegate, while the cache key and text form come straight from the
 * delegate. The wrapper therefore caches and prints like the validator it wraps.
 */
package com.pelvotor.data.qc.impl.value.timed;

import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.value.DelegateValidator;
import com.pelvotor.data.qc.impl.value.cache.Cached;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.Assert;

/**
 * <p>带缓存功能的计时校验器</p>
 *
 */
public final class CachedTimedValidator extends DelegateValidator implements Cached<Object> {

  private final TimedValidator timedValidator;

  public CachedTimedValidator(Validator validator) {
    super(validator);
    // Fails at construction with an IllegalArgumentException when the delegate is not Cached,
    // which is what makes the cast in getCacheKey succeed.
    Assert.isInstanceOf(Cached.class, validator,"{validator} must be an instance of Cached");
    this.timedValidator = new TimedValidator(validator);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean validate(ValidateContext context, Record record, @Nullable String value) {
    return timedValidator.validate(context, record, value);
  }

  @Override
  public Object getCacheKey() {
    // Forwarding the delegate's key gives this wrapper the same cache identity as the validator it
    // wraps.
    return ((Cached<?>) validator).getCacheKey();
  }

  @Override
  public String toString() {
    return validator.toString();
  }
}
