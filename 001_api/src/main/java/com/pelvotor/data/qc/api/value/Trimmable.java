/*
 * Each constant is a whitespace-trimming strategy with its own text aliases: apply leaves the
 * string alone or strips whitespace from its end, start or both sides.
 */
package com.pelvotor.data.qc.api.value;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Contract;

public enum Trimmable implements Function<String, String>, WithAliases {
  /** 不剪裁 */
  NONE("N", "NO", "NONE") {
    @Override
    public String apply(String s) {
      // Returns the input itself, unchanged.
      return s;
    }
  },

  /** 剪裁尾部 */
  TRAILING("T", "TRAILING", "R", "RIGHT", "E", "END") {
    @Override
    public String apply(String s) {
      // A null strip set means whitespace, so "  ab  " becomes "  ab"; a null input stays null.
      return StringUtils.stripEnd(s, null);
    }
  },

  /** 剪裁首部 */
  LEADING("L", "LEADING", "LEFT", "S", "START") {
    @Override
    public String apply(String s) {
      return StringUtils.stripStart(s, null);
    }
  },

  /** 首尾全剪裁 */
  ALL("A", "ALL", "B", "BOTH") {
    @Override
    public String apply(String s) {
      // For "  ab  " this yields "ab".
      return StringUtils.strip(s);
    }
  };

  private final ImmutableSet<String> aliases;

  @Contract(pure = true)
  Trimmable(String... aliases) {
    this.aliases = ImmutableSet.copyOf(aliases);
  }

  @Override
  public Set<String> getAliases() {
    return aliases;
  }
}
