/*
 * Mutable holder for an operation's result code, message and exception, with no validation in its
 * setters.
 */
package com.pelrero.websales.app.core.sale;

public abstract class Response {

  private int _code;
  private String _message;
  private Throwable _exception;

  public int getCode() {
    return _code;
  }

  public String getMessage() {
    return _message;
  }

  public Throwable getException() {
    return _exception;
  }

  public void setCode(int code) {
    _code = code;
  }

  public void setMessage(String message) {
    _message = message;
  }

  public void setException(Throwable exception) {
    _exception = exception;
  }
}
