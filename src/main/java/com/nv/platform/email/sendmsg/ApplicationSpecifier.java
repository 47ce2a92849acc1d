/*
 * A fixed set of two application identifiers, RMS and FW.
 */
package com.nv.platform.email.sendmsg;

public enum ApplicationSpecifier {
	RMS,FW
}
