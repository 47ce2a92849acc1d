/*
 * Builds a MimeMessage from sender, recipients and subject, then sends it in one of two ways. The
 * SES methods send through the JavaMail "aws" transport with the caller's access and secret keys.
 * The attachment method sends over SMTP with STARTTLS, using MailSettings' host, credentials and
 * sender. Both SES methods share message and sendAmazon; they differ only in whether the body is
 * text or a Multipart. Every call builds a new Session from the current system properties, so a
 * property changed between sends applies to the next send.
 */
package com.nv.platform.email.core;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail through Amazon SES, by the JavaMail transport "aws" of the AWS SDK, or over SMTP with
 * MailSettings. The system properties mail.aws.host (the SES endpoint), mail.smtp.host and
 * mail.smtp.port override where the mail goes.
 */
public final class EmailSender {

	/**
	 * Only static methods; no instances.
	 */
	private EmailSender() {

	}

	/**
	 * The to string may hold several comma-separated addresses, since message parses it as a list.
	 */
	public static void sendAmazonEmail(String accessKey, String secretKey, String to, String from,
			String subject, String body) throws MessagingException {
		MimeMessage msg = message(amazonSession(accessKey, secretKey), from, to, subject);
		msg.setText(body);
		sendAmazon(msg);
	}

	public static void sendAmazonEmail(String accessKey, String secretKey, String to, String from,
			String subject, Multipart body) throws MessagingException {
		MimeMessage msg = message(amazonSession(accessKey, secretKey), from, to, subject);
		msg.setContent(body);
		sendAmazon(msg);
	}

	/**
	 * Sends from MailSettings' sender: the body as text and the file at the attachment path under
	 * its own name.
	 */
	public static void sendEmailAttachment(String to, String subject, String body, String attachment)
			throws MessagingException {
		Properties props = new Properties();
		// Falls back to MailSettings' host when the system property is unset. Without a port
		// property JavaMail uses the SMTP default, port 25.
		props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", MailSettings.SMTP_HOST_NAME));
		if (System.getProperty("mail.smtp.port") != null) {
			props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port"));
		}
		// Makes the transport log in through the Authenticator below.
		props.setProperty("mail.smtp.auth", "true");
		// JavaMail switches to TLS when the server offers STARTTLS.
		props.setProperty("mail.smtp.starttls.enable", "true");
		Session session = Session.getInstance(props, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(MailSettings.SMTP_AUTH_USER, MailSettings.SMTP_AUTH_PWD);
			}
		});
		MimeMessage msg = message(session, MailSettings.EMAIL_SEND_FROM, to, subject);
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body);
		MimeBodyPart file = new MimeBodyPart();
		// FileDataSource reads the file only when the message is written out, so a missing file
		// shows up as a failure of the send.
		file.setDataHandler(new DataHandler(new FileDataSource(attachment)));
		// Only the last path element becomes the file name the recipient sees.
		file.setFileName(new File(attachment).getName());
		MimeMultipart content = new MimeMultipart();
		content.addBodyPart(text);
		content.addBodyPart(file);
		msg.setContent(content);
		// Transport.send updates the headers itself and picks the SMTP transport from the
		// recipient address type.
		Transport.send(msg);
	}

	private static Session amazonSession(String accessKey, String secretKey) {
		Properties props = new Properties();
		// The "aws" transport takes its credentials from these two properties when connect is
		// called with no arguments.
		props.setProperty("mail.aws.user", accessKey);
		props.setProperty("mail.aws.password", secretKey);
		// Without the property the transport uses its own default SES endpoint; the tests set it
		// to a local server.
		if (System.getProperty("mail.aws.host") != null) {
			props.setProperty("mail.aws.host", System.getProperty("mail.aws.host"));
		}
		return Session.getInstance(props);
	}

	private static MimeMessage message(Session session, String from, String to, String subject)
			throws MessagingException {
		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(from));
		// InternetAddress.parse is strict here, so a malformed address, such as one with a space
		// and a doubled @, throws AddressException before anything is sent.
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		msg.setSubject(subject);
		return msg;
	}

	/** Transport.send would pick "smtp" by the address type, so the "aws" one is asked for by name. */
	private static void sendAmazon(MimeMessage msg) throws MessagingException {
		// Transport.sendMessage, unlike Transport.send, does not call saveChanges, so headers such
		// as Message-ID and Content-Type must be set first.
		msg.saveChanges();
		Transport transport = msg.getSession().getTransport("aws");
		transport.connect();
		try {
			transport.sendMessage(msg, msg.getAllRecipients());
		} finally {
			// Closing in finally releases the connection even when sendMessage throws.
			transport.close();
		}
	}
}
