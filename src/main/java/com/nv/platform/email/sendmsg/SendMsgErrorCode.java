/*
 * Maps mail exception class simple names to readable causes. The worker finds a code with
 * valueOf(exception.getClass().getSimpleName()), so each constant must spell a class name exactly,
 * and any other exception class gets no code.
 */
package com.nv.platform.email.sendmsg;

public enum SendMsgErrorCode {

	AuthenticationFailedException("Authentication Failed"),
	FolderClosedException("Folder Closed"),
	FolderNotFoundException("Folder Not Found"),
	IllegalWriteException("Illegal Write"),
	MessageRemovedException("Message Removed"),
	MethodNotSupportedException("Method Not Supported"),
	NoSuchProviderException("No Such Provider"),
	ParseException("Parse Error"),
	ReadOnlyFolderException("Read Only Folder"),
	SearchException("Search Error"),
	SendFailedException("Send Failed"),
	SMTPAddressSucceededException("SMTP Address Succeeded"),
	StoreClosedException("Store Closed"),
	MessagingException("Messaging Exception"),
    SMTPSendFailedException("Daily Messaging Quota Exceeded"),
    AddressException("Invalid Address Exception");

    private String message;

	private SendMsgErrorCode(String message)
	{
		 this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	/**
	 * This changes the message on the shared constant, so every later lookup of that code in the
	 * JVM sees the new text.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
