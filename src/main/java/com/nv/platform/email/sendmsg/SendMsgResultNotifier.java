/*
 * A callback told each message's final outcome, SUCCESS or FAILED, once it leaves the queue.
 */
package com.nv.platform.email.sendmsg;

public interface SendMsgResultNotifier<T extends SendMsgBaseObj> {

	void sendMsgPerformed(T obj);
}
