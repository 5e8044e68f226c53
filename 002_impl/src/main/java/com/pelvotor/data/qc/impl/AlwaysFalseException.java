/*
 * Unchecked exception with the four usual RuntimeException constructors, so it can be thrown
 * without being declared.
 */
package com.pelvotor.data.qc.impl;

public class AlwaysFalseException extends RuntimeException {


  private static final long serialVersionUID = -7881028865403545312L;

  public AlwaysFalseException() {
  }

  public AlwaysFalseException(String message) {
    super(message);
  }

  public AlwaysFalseException(String message, Throwable cause) {
    super(message, cause);
  }

  public AlwaysFalseException(Throwable cause) {
    super(cause);
  }
}
