/*
 * Checks SendMailMsgObj's constructors and a mail's round trip through its stored row. The first
 * test shows that the full constructor sets EMAIL and the current time, and that the Multipart
 * constructor keeps the same Multipart and a fixed body text. It also shows that a missing
 * subject, body or sender is refused with InsufficientDataException. The second test shows that
 * getObjectFromXml rebuilds the content from the XML and the send state from the row's columns,
 * and moves the row to INQUEUE.
 */
package com.nv.platform.email.sendmsg.email;

import static org.junit.jupiter.api.Assertions.*;

import com.nv.platform.email.sendmsg.CommunicationType;
import com.nv.platform.email.sendmsg.PendingMsgPojoTbl;
import com.nv.platform.email.sendmsg.SendEmailMsgWorkerThread;
import com.nv.platform.email.sendmsg.SendMsgErrorCode;
import com.nv.platform.email.sendmsg.SendMsgStatus;
import com.nv.platform.email.sendmsg.common.InsufficientDataException;
import com.nv.platform.email.stubs.InMemorySendMsgDAO;

import java.util.Date;

import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

class SendMailMsgObjTest {

	@Test
	void constructorsRequireSubjectBodyAndSender() {
		Date before = new Date();
		SendMailMsgObj mail = new SendMailMsgObj("Hi", "Body", "to@x.example", "from@x.example", 1, 2, 3, 6, null);
		assertEquals(CommunicationType.EMAIL, mail.getCommunicationType());
		// Not before the time taken just earlier, which allows the same millisecond.
		assertFalse(mail.getLastAttemptOn().before(before));

		MimeMultipart parts = new MimeMultipart();
		SendMailMsgObj multipart = new SendMailMsgObj("Hi", "from@x.example", "to@x.example", parts, 6);
		assertSame(parts, multipart.getMultipart());
		assertEquals("Multipart", multipart.getBody());

		String message = assertThrows(InsufficientDataException.class,
				() -> new SendMailMsgObj(null, "Body", "to@x.example", "from@x.example", 1, 2, 3, 6, null)).getMessage();
		assertEquals("Insufficient data to create mail object", message);
		assertThrows(InsufficientDataException.class,
				() -> new SendMailMsgObj("Hi", null, "to@x.example", "from@x.example", 1, 2, 3, 6, null, 9));
		// The second argument of this constructor is the sender, here null.
		assertThrows(InsufficientDataException.class, () -> new SendMailMsgObj("Hi", null, "to@x.example", parts, 6));
	}

	@Test
	void storedMailComesBackFromItsRow() {
		SendMailMsgObj mail = new SendMailMsgObj("Hi", "Body", "to@x.example", "from@x.example", 1, 2, 3, 6, "/tmp/a.txt", 9);
		String xml = mail.convertToXml();
		// The stored text opens directly with the root element, with no XML declaration before it.
		assertTrue(xml.startsWith("<emailPojo>"), xml);

		InMemorySendMsgDAO dao = new InMemorySendMsgDAO();
		Date stamp = new Date(1000);
		// The row holds state the XML lacks: error code name, 2 attempts, status NEW, cluster 4, a
		// timestamp and the FW context.
		PendingMsgPojoTbl row = new PendingMsgPojoTbl(xml, "EMAIL", "AddressException", 2, "NEW", 4, stamp, "FW");
		dao.saveMsg(row);
		// Only a DAO is needed for getObjectFromXml.
		SendEmailMsgWorkerThread worker = new SendEmailMsgWorkerThread(1);
		worker.setCommonDao(dao);

		SendMailMsgObj back = worker.getObjectFromXml(row.getId());
		// Reading the row also marks it INQUEUE in the DAO.
		assertEquals("INQUEUE", dao.getPendingMsgTblById(row.getId()).getStatus());
		// Five text fields compared at once, the attachment path included.
		assertEquals(mail.getSubject() + mail.getBody() + mail.getTo() + mail.getFrom() + mail.getAttachment(),
				back.getSubject() + back.getBody() + back.getTo() + back.getFrom() + back.getAttachment());
		assertEquals(java.util.List.of(1, 2, 3, 6), java.util.List.of(back.getCompanyId(), back.getChainId(),
				back.getStoreId(), back.getCallbackId()));
		assertEquals(row.getId(), back.getId());
		// Attempts, error code, cluster id and timestamp come from the row's columns; the status
		// is INQUEUE rather than the row's earlier NEW.
		assertEquals(2, back.getAttemptsMade());
		assertEquals(CommunicationType.EMAIL, back.getCommunicationType());
		assertEquals(SendMsgErrorCode.AddressException, back.getErrorCode());
		assertEquals(SendMsgStatus.INQUEUE, back.getStatus());
		assertEquals(4, back.getClusterId());
		assertEquals(stamp, back.getLastAttemptOn());
	}
}
