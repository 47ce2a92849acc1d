/*
 * Tests SendEmailMsgWorkerThread end to end. GreenMail receives SMTP mail, SesStandIn serves as
 * the SES endpoint, and an InMemorySendMsgDAO subclass serves as the table. Each test builds a
 * worker with worker(), starts it with start(), adds mails, and takes reported mails from results,
 * which the worker's notifier fills. Hooks put into during run once inside a named DAO call on
 * whichever thread makes it, acting out another host or producer at an exact point without relying
 * on timing. System properties point EmailSender at both servers: the SES endpoint once per class,
 * the SMTP port before each test.
 */
package com.nv.platform.email.sendmsg;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.nv.platform.email.sendmsg.email.SendMailMsgObj;
import com.nv.platform.email.stubs.InMemorySendMsgDAO;
import com.nv.platform.email.stubs.SesStandIn;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * Bounds each test, since results.take() and the state-polling loop would otherwise wait forever.
 */
@Timeout(60)
class SendEmailMsgWorkerThreadTest {

	/**
	 * Takes a free port, read back in pointAtGreenMail. Authentication is off, so the credentials
	 * EmailSender presents need not match a GreenMail user.
	 */
	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

	/**
	 * Static, so SES mails of every test collect in one folder; sesMail therefore finds mails by
	 * subject, and each test uses its own subjects.
	 */
	@TempDir
	static Path sesFolder;

	/** What another host or producer does, once, in the middle of the named DAO call. */
	private final Map<String, Runnable> during = new ConcurrentHashMap<>();

	/**
	 * Each hook runs at a chosen point: before a save, after an update, after listing INQUEUE ids,
	 * before a read by id, and before counting NEW rows.
	 */
	private final InMemorySendMsgDAO dao = new InMemorySendMsgDAO() {
		public void saveMsg(PendingMsgPojoTbl row) {
			run("saveMsg");
			super.saveMsg(row);
		}

		public void updateMsg(PendingMsgPojoTbl row) {
			super.updateMsg(row);
			run("updateMsg");
		}

		public List<Integer> getInqueueMsg(String type, String context) {
			// The ids are listed before the hook runs, so a row the hook deletes is still in the
			// returned list.
			List<Integer> ids = super.getInqueueMsg(type, context);
			run("getInqueueMsg");
			return ids;
		}

		public PendingMsgPojoTbl getPendingMsgTblById(int id) {
			run("getPendingMsgTblById");
			return super.getPendingMsgTblById(id);
		}

		public Long getNewMsgCount(String type, String context) {
			run("getNewMsgCount");
			return super.getNewMsgCount(type, context);
		}

		private void run(String call) {
			// remove makes each hook fire at most once.
			Runnable hook = during.remove(call);
			if (hook != null) {
				hook.run();
			}
		}
	};
	private final BlockingQueue<SendMailMsgObj> results = new LinkedBlockingQueue<>();

	@BeforeAll
	static void pointAtThisMachine() throws Exception {
		// Port 0 gives a free port; the transport takes the endpoint as a URL.
		System.setProperty("mail.aws.host", "http://127.0.0.1:" + SesStandIn.start(0, sesFolder).getAddress().getPort());
		System.setProperty("mail.smtp.host", "127.0.0.1");
	}

	@BeforeEach
	void pointAtGreenMail() {
		// Set before each test so the value follows the GreenMail server running for that test.
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
	}

	private SendEmailMsgWorkerThread worker(int maxSize, String scalable) {
		SendEmailMsgWorkerThread worker = new SendEmailMsgWorkerThread(maxSize);
		worker.setCommonDao(dao);
		worker.setContext(ApplicationSpecifier.FW.toString());
		worker.setScalable(scalable);
		worker.setAccessKey("access");
		worker.setSecretKey("secret");
		HashMap<String, SendMsgResultNotifier<SendMailMsgObj>> callbacks = new HashMap<>();
		// The notifier adds each reported mail to results, from the worker thread.
		callbacks.put(String.valueOf(SendMsgCallbackEnum.FW_NEWSLETTER_EMAIL.getId()), results::add);
		worker.setCallbacks(callbacks);
		return worker;
	}

	/** Starts the worker as a host does and waits until it waits. */
	private static Thread start(SendEmailMsgWorkerThread worker) throws InterruptedException {
		Thread thread = new Thread(worker, worker.getThreadName());
		thread.setDaemon(true);
		thread.start();
		// The worker gives no signal when its first round ends, so its state is polled every 10
		// ms.
		while (thread.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		return thread;
	}

	private static SendMailMsgObj mail(String to, String subject, String attachment) {
		// Subject, body, to, from, company 1, chain 2, store 3, callback id, attachment.
		return new SendMailMsgObj(subject, "Body of " + subject, to, "from@x.example", 1, 2, 3,
				SendMsgCallbackEnum.FW_NEWSLETTER_EMAIL.getId(), attachment);
	}

	private SendMailMsgObj sendThrough(SendEmailMsgWorkerThread worker, SendMailMsgObj mail) throws Exception {
		start(worker);
		worker.addSendMsgObj(mail);
		// poll gives null after 30 s, so a lost mail fails the assertSame instead of hanging.
		SendMailMsgObj done = results.poll(30, TimeUnit.SECONDS);
		assertSame(mail, done);
		// Once a mail is reported, whether sent or failed, no row is left for it.
		assertTrue(dao.getRows().isEmpty());
		return done;
	}

	private static String sesMail(String subject) throws Exception {
		try (Stream<Path> files = Files.list(sesFolder)) {
			// Reads every .eml file and keeps those with the subject header; exactly one must
			// match.
			List<String> found = files.map(SendEmailMsgWorkerThreadTest::read).filter(eml -> eml.contains("Subject: " + subject))
					.collect(Collectors.toList());
			assertEquals(1, found.size());
			return found.get(0);
		}
	}

	private static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (Exception e) {
			// Files.readString throws a checked exception, which the stream lambda cannot pass on.
			throw new IllegalStateException(e);
		}
	}

	@Test
	void plainMailIsSentThroughSes() throws Exception {
		SendMailMsgObj done = sendThrough(worker(2, "scalable"), mail("to@x.example", "Plain", null));
		assertEquals(SendMsgStatus.SUCCESS, done.getStatus());
		// Zero retries: the first send succeeded.
		assertEquals(0, done.getAttemptsMade());
		String eml = sesMail("Plain");
		// Without an attachment the mail goes through SES, whose saved .eml keeps the mail's own
		// sender, recipient and body.
		assertTrue(eml.contains("From: from@x.example") && eml.contains("To: to@x.example") && eml.contains("Body of Plain"), eml);
	}

	@Test
	void multipartMailIsSentThroughSes() throws Exception {
		MimeMultipart parts = new MimeMultipart("alternative");
		MimeBodyPart text = new MimeBodyPart();
		text.setText("Text part");
		MimeBodyPart html = new MimeBodyPart();
		html.setContent("<b>Html part</b>", "text/html");
		parts.addBodyPart(text);
		parts.addBodyPart(html);
		// This constructor takes subject, from, to, the Multipart and the callback id, so sender
		// and recipient come in the opposite order to mail().
		SendMailMsgObj done = sendThrough(worker(2, "scalable"),
				new SendMailMsgObj("Parts", "from@x.example", "to@x.example", parts, SendMsgCallbackEnum.FW_NEWSLETTER_EMAIL.getId()));
		assertEquals(SendMsgStatus.SUCCESS, done.getStatus());
		String eml = sesMail("Parts");
		assertTrue(eml.contains("multipart/alternative") && eml.contains("Text part") && eml.contains("<b>Html part</b>"), eml);
	}

	@Test
	void mailWithAttachmentIsSentOverSmtp(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("note.txt"), "attached text");
		SendMailMsgObj done = sendThrough(worker(2, "scalable"), mail("to@x.example", "Attached", file.toString()));
		assertEquals(SendMsgStatus.SUCCESS, done.getStatus());

		var received = smtp.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Attached", received[0].getSubject());
		assertEquals("sender@mailer.example", received[0].getFrom()[0].toString());
		MimeMultipart content = (MimeMultipart) received[0].getContent();
		assertEquals("Body of Attached", content.getBodyPart(0).getContent());
		assertEquals("note.txt", content.getBodyPart(1).getFileName());
		assertEquals("attached text", content.getBodyPart(1).getContent());
	}

	@Test
	void failedSendIsRetriedFiveTimesThenFailed() throws Exception {
		// The address fails to parse on every try, so the worker gives up after five retries and
		// reports FAILED with the address error.
		SendMailMsgObj done = sendThrough(worker(2, "scalable"), mail("bad address@@x", "Bad", null));
		assertEquals(SendMsgStatus.FAILED, done.getStatus());
		assertEquals(5, done.getAttemptsMade());
		assertEquals("Invalid Address Exception", done.getErrorCode().getMessage());
	}

	@Test
	void mailWithoutARowToDeleteIsSentOnce() throws Exception {
		// the interrupt cuts short the minute's pause that follows the failed save
		during.put("saveMsg", () -> {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("database down");
		});
		// The mail is still sent and reported although no row was ever saved for it.
		assertEquals(SendMsgStatus.SUCCESS, sendThrough(worker(2, "scalable"), mail("to@x.example", "Unsaved", null)).getStatus());
		sesMail("Unsaved");

		// another host deletes the row while this worker sends the mail
		during.put("getPendingMsgTblById", () -> dao.deleteMsg(dao.getRows().get(0)));
		// getPendingMsgTblById then finds no row; the mail is still reported as SUCCESS, and no
		// row is left.
		assertEquals(SendMsgStatus.SUCCESS, sendThrough(worker(2, "scalable"), mail("to@x.example", "Taken", null)).getStatus());
	}

	@Test
	void addSendMsgObjQueuesOrStoresByRoomAndWaitingRows() {
		SendEmailMsgWorkerThread idle = worker(1, "not scalable");
		// A "not scalable" worker stores nothing for an added mail.
		idle.addSendMsgObj(mail("to@x.example", "Ignored", null));
		assertTrue(dao.getRows().isEmpty());

		SendEmailMsgWorkerThread worker = worker(1, "scalable");
		SendMailMsgObj first = mail("to@x.example", "First", null);
		worker.addSendMsgObj(first);
		worker.addSendMsgObj(mail("to@x.example", "Full", null));
		// With room for one, the first mail enters the queue with an INQUEUE row, and the second
		// finds the queue full and is stored as NEW.
		assertEquals(List.of(first), List.copyOf(worker.dataQueue));
		assertEquals(List.of("INQUEUE", "NEW"), dao.getRows().stream().map(PendingMsgPojoTbl::getStatus).collect(Collectors.toList()));
		// Saving the row gives the mail the row's id.
		assertEquals(first.getId(), dao.getRows().get(0).getId());

		SendEmailMsgWorkerThread roomy = worker(5, "scalable");
		// The queue has room, but a NEW row already waits in the shared DAO, so this mail is
		// stored as NEW behind it rather than queued ahead of it.
		roomy.addSendMsgObj(mail("to@x.example", "Behind", null));
		assertTrue(roomy.dataQueue.isEmpty());
		assertEquals("NEW", dao.getRows().get(2).getStatus());
	}

	@Test
	void addsThatRaceForTheLastSlotAreAllSent() throws Exception {
		SendEmailMsgWorkerThread worker = worker(1, "scalable");
		SendMailMsgObj first = mail("to@x.example", "First", null);
		// another producer takes the last slot while this one counts the NEW rows
		during.put("getNewMsgCount", () -> worker.addSendMsgObj(first));
		worker.addSendMsgObj(mail("to@x.example", "Second", null));
		assertEquals(List.of(first), List.copyOf(worker.dataQueue));
		assertEquals(List.of("INQUEUE", "NEW"), dao.getRows().stream().map(PendingMsgPojoTbl::getStatus).collect(Collectors.toList()));

		// a producer adds while the worker moves the NEW row into the queue
		Thread producer = new Thread(() -> worker.addSendMsgObj(mail("to@x.example", "Third", null)));
		// Runs on the worker thread right after it updates a row. It returns only once the
		// producer is BLOCKED on a monitor or has finished, so the producer's add overlaps the
		// worker moving NEW rows into the queue.
		during.put("updateMsg", () -> {
			producer.start();
			while (producer.getState() != Thread.State.BLOCKED && producer.getState() != Thread.State.TERMINATED) {
				Thread.onSpinWait();
			}
		});
		start(worker);
		// Results may arrive in any order, so the subjects are compared as a set.
		assertEquals(Set.of("First", "Second", "Third"), Set.of(results.take().getSubject(), results.take().getSubject(), results.take().getSubject()));
		assertTrue(dao.getRows().isEmpty());
	}

	@Test
	void rowsLeftFromBeforeTheStartAreSent() throws Exception {
		SendEmailMsgWorkerThread worker = worker(5, "scalable");
		for (String status : List.of("INQUEUE", "INQUEUE", "NEW")) {
			// Row columns: the mail's XML, type EMAIL, no error code, 0 attempts, the given
			// status, no cluster id, no timestamp, FW context.
			dao.saveMsg(new PendingMsgPojoTbl(mail("to@x.example", "Left " + status, null).convertToXml(), "EMAIL", null, 0,
					status, null, null, ApplicationSpecifier.FW.toString()));
		}
		// another host sends the first row and deletes it just after this worker has listed it
		PendingMsgPojoTbl gone = dao.getRows().get(0);
		during.put("getInqueueMsg", () -> dao.deleteMsg(gone));
		// inqueueMsgs is shared by every worker in the JVM; a new host's first worker starts with it set.
		Field inqueueMsgs = SendMsgBaseWorkerThread.class.getDeclaredField("inqueueMsgs");
		inqueueMsgs.setAccessible(true);
		// A static field, hence the null target.
		inqueueMsgs.set(null, true);
		start(worker);

		// INQUEUE rows come before NEW ones. The first INQUEUE row was deleted after being listed,
		// so only one "Left INQUEUE" arrives, and sesMail confirms a single such mail was sent.
		assertEquals(List.of("Left INQUEUE", "Left NEW"), List.of(results.take().getSubject(), results.take().getSubject()));
		assertTrue(dao.getRows().isEmpty());
		sesMail("Left INQUEUE");
		sesMail("Left NEW");
	}
}
