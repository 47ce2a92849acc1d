/*
 * Reads mails from standard input and sends each through a SendEmailMsgWorkerThread, whose outcome
 * reaches one notifier that prints it. main first configures the worker with an in-memory DAO, the
 * FW context, the keys and a callback map, then starts it as a daemon thread and waits until the
 * thread is WAITING before adding mails. Each notifier call releases one semaphore permit, and
 * main ends by acquiring one permit per mail it added. So the program returns only after every
 * accepted mail has been reported, even though the daemon worker never stops on its own.
 */
package com.nv.platform.email.example;

import com.nv.platform.email.sendmsg.ApplicationSpecifier;
import com.nv.platform.email.sendmsg.SendEmailMsgWorkerThread;
import com.nv.platform.email.sendmsg.SendMsgCallbackEnum;
import com.nv.platform.email.sendmsg.SendMsgResultNotifier;
import com.nv.platform.email.sendmsg.common.InsufficientDataException;
import com.nv.platform.email.sendmsg.email.SendMailMsgObj;
import com.nv.platform.email.stubs.InMemorySendMsgDAO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * The caller's part: a worker with the DAO stand-in and one notifier, fed with mails read from
 * standard input, one a line, tab-separated: to, subject, body and an optional attachment path.
 */
public class SendMailExample {

	private static final String FROM = "sender@mailer.example";

	public static void main(String[] args) throws Exception {
		SendEmailMsgWorkerThread worker = new SendEmailMsgWorkerThread(10);
		worker.setCommonDao(new InMemorySendMsgDAO());
		worker.setContext(ApplicationSpecifier.FW.toString());
		// With "scalable" the worker queues or stores what addSendMsgObj gets; the tests show a
		// worker set to "not scalable" storing no row at all.
		worker.setScalable("scalable");
		worker.setAccessKey("example-access-key");
		worker.setSecretKey("example-secret-key");

		// Starts with no permits, so each acquire waits for a notifier call.
		Semaphore done = new Semaphore(0);
		SendMsgResultNotifier<SendMailMsgObj> notifier = mail -> {
			System.out.println("=> " + mail.getStatus() + " to " + mail.getTo() + " \"" + mail.getSubject() + "\", attempts made: "
					+ mail.getAttemptsMade()
					+ (mail.getErrorCode() == null ? "" : ": " + mail.getErrorCode().getMessage()));
			done.release();
		};
		int callbackId = SendMsgCallbackEnum.FW_NEWSLETTER_EMAIL.getId();
		HashMap<String, SendMsgResultNotifier<SendMailMsgObj>> callbacks = new HashMap<>();
		// The key is the decimal text of the callback id, the same id every mail below is built
		// with.
		callbacks.put(String.valueOf(callbackId), notifier);
		worker.setCallbacks(callbacks);

		Thread thread = new Thread(worker, worker.getThreadName());
		// A daemon thread does not keep the JVM alive, so the program can end when main returns
		// while the worker still waits for work.
		thread.setDaemon(true);
		thread.start();
		// its first round reloads the rows left from before; mails are added after it
		while (thread.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		int added = 0;
		for (String line; (line = in.readLine()) != null;) {
			if (line.isBlank()) {
				continue;
			}
			// Fields are to, subject, body and attachment. Split with limit -1 keeps trailing
			// empty fields, an empty field becomes null, missing fields stay null and extra ones
			// are dropped. For example, "a\tHi" gives {a, Hi, null, null}, and the constructor
			// then refuses it for its null body.
			String[] fields = new String[4];
			String[] given = line.split("\t", -1);
			for (int i = 0; i < Math.min(given.length, fields.length); i++) {
				fields[i] = given[i].isEmpty() ? null : given[i];
			}
			SendMailMsgObj mail;
			try {
				// Argument order is subject, body, to, from, then company, chain and store ids
				// (all null here), callback id and attachment path.
				mail = new SendMailMsgObj(fields[1], fields[2], fields[0], FROM, null, null, null, callbackId, fields[3]);
			} catch (InsufficientDataException e) {
				// A refused line is not counted, so the final wait does not expect a result for
				// it.
				System.out.println("=> REFUSED \"" + line + "\": " + e.getMessage());
				continue;
			}
			worker.addSendMsgObj(mail);
			added++;
		}
		// Blocks until one notifier call per added mail has released a permit.
		done.acquire(added);
	}
}
