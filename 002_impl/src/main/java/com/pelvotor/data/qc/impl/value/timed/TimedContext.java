/*
 * Counts calls and their total time in nanoseconds for one validator. Callers open a Timer with
 * start and close it when the call finishes, which adds one call and its elapsed time. The getters
 * turn these totals into durations.
 */
package com.pelvotor.data.qc.impl.value.timed;

import com.pelvotor.data.qc.api.ValidateResult;
import com.google.common.base.MoreObjects;

import java.time.Duration;
import java.util.concurrent.atomic.LongAdder;

public class TimedContext implements ValidateResult.TimedResult {

  /**
   * LongAdder lets many threads record timings on one context at the same time.
   */
  private final LongAdder count = new LongAdder();
  private final LongAdder duration = new LongAdder();

  /**
   * {@inheritDoc}
   */
  @Override
  public long getCount() {
    return count.longValue();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Duration getDuration() {
    return Duration.ofNanos(duration.longValue());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Duration getAverageDuration() {
    // Integer division, e.g. 3 calls totalling 10,000,000 ns give 3,333,333 ns; with no recorded
    // calls the division throws ArithmeticException.
    return Duration.ofNanos(duration.longValue() / count.longValue());
  }

  private void addTime(long nano) {
    count.increment();
    duration.add(nano);
  }

  public Timer start() {
    return new Timer();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .omitNullValues()
        .add("count", count)
        .add("duration", getDuration())
        .toString();
  }

  public class Timer implements AutoCloseable {
    /**
     * The start time is taken when start() creates the timer.
     */
    private final long start = System.nanoTime();

    @Override
    public void close() {
      // As an inner class, the timer adds its elapsed time to the context that created it.
      TimedContext.this.addTime(System.nanoTime() - start);
    }
  }
}
