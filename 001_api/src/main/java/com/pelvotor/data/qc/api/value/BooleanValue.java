/*
 * Maps the two boolean truth values to the upper-case text aliases that stand for them, such as
 * "YES" or "0", and supplies the matching primitive through getAsBoolean.
 */
package com.pelvotor.data.qc.api.value;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.Contract;

public enum BooleanValue implements BooleanSupplier, WithAliases {
  /** 命值 true */
  TRUE(true, "T", "TRUE", "Y", "YES", "1", "ON"),
  /** 命值 false */
  FALSE(false, "F", "FALSE", "N", "NO", "0", "OFF");

  private final boolean value;
  private final ImmutableSet<String> aliases;

  @Contract(pure = true)
  BooleanValue(boolean value, String... aliases) {
    this.value = value;
    // ImmutableSet.copyOf keeps the listed order and drops repeated aliases.
    this.aliases = ImmutableSet.copyOf(aliases);
  }

  @Override
  @Contract(pure = true)
  public Set<String> getAliases() {
    return aliases;
  }

  @Override
  @Contract(pure = true)
  public boolean getAsBoolean() {
    return value;
  }
}
