/*
 * Constants for outgoing mail: the SMTP host and login, the sender address, and the default
 * message text and subject.
 */
package com.nv.platform.email.core;

public class MailSettings {
	
	/* SMTP Server and authentication details */
	public static final String SMTP_HOST_NAME = "smtp.gmail.com";
	public static final String SMTP_AUTH_USER = "registration@mailer.example";
	public static final String SMTP_AUTH_PWD = "SMTP_PASSWORD_PLACEHOLDER";
    
    public static final String EMAIL_SEND_FROM = "sender@mailer.example";
    
    public static final String emailMsgTxt="Please visit my project ";
	
	public static final String emailSubjectTxt="Portal.example Registration.";
	
}
