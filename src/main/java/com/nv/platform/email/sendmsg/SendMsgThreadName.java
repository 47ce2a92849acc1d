/*
 * Thread names that workers report; the email worker returns MailThread.
 */
package com.nv.platform.email.sendmsg;

public enum SendMsgThreadName {
MailThread,FaxThread,SMSThread;
}
