/*
 * The channels a message can go by; stored rows keep the constant's name and read it back with
 * valueOf.
 */
package com.nv.platform.email.sendmsg;

public enum CommunicationType {

	EMAIL, SMS, FAX;
}
