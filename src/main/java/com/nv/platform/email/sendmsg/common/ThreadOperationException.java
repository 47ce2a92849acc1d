/*
 * Unchecked exception holding a message and an optional cause; as a RuntimeException it needs no
 * throws clause.
 */
package com.nv.platform.email.sendmsg.common;

public class ThreadOperationException extends RuntimeException 
{
	   private static final long serialVersionUID = 7511040656003576257L;

	   public ThreadOperationException(String msg, Throwable cause) {
	      super(msg, cause);
	   }

	   public ThreadOperationException(String message) {
	      super(message);
	   }
}
