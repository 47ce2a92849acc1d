/*
 * A message's lifecycle: NEW waits in the database, INQUEUE is loaded into memory, then SUCCESS or
 * FAILED.
 */
package com.nv.platform.email.sendmsg;

public enum SendMsgStatus {

	NEW,INQUEUE,FAILED,SUCCESS;
}
