/*
 * Unchecked exception for missing required data, such as a mail object without subject, body or
 * sender.
 */
package com.nv.platform.email.sendmsg.common;

public class InsufficientDataException extends RuntimeException {
   
	private static final long serialVersionUID = 4581700910687555677L;

public InsufficientDataException(String msg, Throwable cause) {
      super(msg, cause);
   }

   public InsufficientDataException(String message) {
      super(message);
   }
}
