/*
 * Unchecked exception carrying a message and an optional cause, so callers need not declare or
 * catch it.
 */
package com.nv.platform.email.sendmsg.common;

public class QueueOperationException extends RuntimeException {

	private static final long serialVersionUID = 2228174316107490202L;

	public QueueOperationException(String msg, Throwable cause) {
      super(msg, cause);
   }

   public QueueOperationException(String message) {
      super(message);
   }
}
