/*
 * A shared record with no fields: every lookup reports non-existence and string reads fall back to
 * the caller's default.
 */
package com.pelvotor.data.qc.api.record;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.Record;

import org.jetbrains.annotations.Contract;

public class EmptyRecord implements Record {
  public static EmptyRecord INSTANCE = new EmptyRecord();

  @Contract(pure = true)
  private EmptyRecord() {
  }

  @Override
  public String get(String fieldPath, @Nullable String defVal) {
    // Answers directly with the default, even when it is null.
    return defVal;
  }

  @Override
  public Result getObject(String fieldPath) {
    return Result.nonExists();
  }
}
