/*
 * Sends queued email messages and decides whether a new message enters the in-memory queue or
 * waits in the database. The constructor fixes the capacity of a bounded queue, which the base
 * class worker loop drains. performsendMsg picks one of three send routes and reports failure as
 * false so that the loop can retry. getObjectFromXml rebuilds a message from its stored row and
 * promotes a NEW row to INQUEUE as it loads it. addToQueue counts waiting NEW rows under the queue
 * lock, so a producer never jumps ahead of stored messages.
 */
package com.nv.platform.email.sendmsg;

import com.nv.platform.email.core.EmailSender;
import com.nv.platform.email.sendmsg.common.InsufficientDataException;
import com.nv.platform.email.sendmsg.common.QueueOperationException;
import com.nv.platform.email.sendmsg.email.EmailPojo;
import com.nv.platform.email.sendmsg.email.SendMailMsgObj;
import com.nv.platform.email.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

public class SendEmailMsgWorkerThread extends
		SendMsgBaseWorkerThread<SendMailMsgObj> implements Runnable {

	private static final Logger log = Logger
			.getLogger(SendEmailMsgWorkerThread.class);

	private int maxSize;

	/**
	 * maxSize is both the queue capacity and the limit that getMaxQueueLength reports;
	 * ArrayBlockingQueue rejects a value below 1.
	 */
	public SendEmailMsgWorkerThread(int maxSize) {
		this.maxSize = maxSize;
		this.dataQueue = new ArrayBlockingQueue<SendMailMsgObj>(maxSize);
	}

	protected boolean performsendMsg(SendMailMsgObj obj) {

		try {
			// A multipart body wins over an attachment: with both set, the second branch runs.
			// Only the attachment route goes without the access keys and the from address.
			if(obj.getAttachment() == null && obj.getMultipart() == null) {
				EmailSender.sendAmazonEmail(getAccessKey(),
						getSecretKey(), obj.getTo(),
						obj.getFrom(), obj.getSubject(),
						obj.getBody());
				return true;
			}else if(obj.getMultipart() != null) {
				EmailSender.sendAmazonEmail(getAccessKey(),
						getSecretKey(), obj.getTo(),
						obj.getFrom(), obj.getSubject(),
						obj.getMultipart());
				return true;
			} else {
				EmailSender.sendEmailAttachment(obj.getTo(), obj.getSubject(),
						obj.getBody(), obj.getAttachment());
				return true;
			}
			
		} catch(AddressException e){
			// AddressException is caught ahead of MessagingException, which it extends. The simple
			// class name selects the error code; a name with no matching constant throws inside
			// this block, gets printed, and leaves the error code unchanged.
			try {
				System.out
						.println("Error class : "
								+ e.getClass().getSimpleName()
								+ "\n Error Cause : "
								+ SendMsgErrorCode
										.valueOf(e.getClass().getSimpleName())
										.getMessage());
				obj.setErrorCode(SendMsgErrorCode.valueOf(e.getClass()
						.getSimpleName()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}
		catch (MessagingException e) {
			
			try {
				System.out
						.println("Error class : "
								+ e.getClass().getSimpleName()
								+ "\n Error Cause : "
								+ SendMsgErrorCode
										.valueOf(e.getClass().getSimpleName())
										.getMessage());
				obj.setErrorCode(SendMsgErrorCode.valueOf(e.getClass()
						.getSimpleName()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}  catch (Exception e) {
			// Any other failure is printed only and sets no error code.
			e.printStackTrace();
			return false;
		}
	}
	
	public int getMaxQueueLength() {
		return maxSize;
	}

	protected void logSuccess(SendMailMsgObj obj) {
		log.info("Message with Subject : " + obj.getSubject() + " CompanyId : "
				+ obj.getCompanyId() + " and StoreId : " + obj.getStoreId()
				+ " was done with status " + obj.getStatus() + " after "
				+ obj.getAttemptsMade() + " attempts.");
	}

	@Override
	protected void logFailure(SendMailMsgObj obj) {
		log.info("Message with Subject : " + obj.getSubject() + " CompanyId :"
				+ obj.getCompanyId() + "and StoreId : " + obj.getStoreId()
				+ "failed bcoz of error code : " + obj.getErrorCode()
				+ "after " + obj.getAttemptsMade() + "attempts.");
	}

	public SendMailMsgObj getObjectFromXml(Integer objId) {

		PendingMsgPojoTbl ptbl = null;
		try {
			ptbl = commonDao.getPendingMsgTblById(objId);
		} catch (RuntimeException e) {
			System.out.println("sleeping for 1 min");
			dbErrorNotification(e.getMessage());
		}
		// a row that is gone, or could not be read, gives no message
		if (ptbl == null) {
			return null;
		}

		// Promoting the row to INQUEUE takes it out of the NEW count that addToQueue checks. The
		// base class reloads INQUEUE rows at startup and after a database error.
		if (ptbl.getStatus().equals(SendMsgStatus.NEW.toString())) {
			ptbl.setStatus(SendMsgStatus.INQUEUE.toString());

			try {
				commonDao.updateMsg(ptbl);
			} catch (RuntimeException e) {
				System.out.println("sleeping for 1 min");
				dbErrorNotification(e.getMessage());
			}
		}

		   // If parsing fails, this empty EmailPojo stays, and the message is built from its unset
		   // fields.
		   EmailPojo emailPojo=new EmailPojo();
		
		SendMailMsgObj currentObj = null;
		InputStream is;
		try {
			is = new ByteArrayInputStream(ptbl.getContent().getBytes());
			System.out.println("is stream");
			emailPojo = (EmailPojo) XmlUtil.transformXmlToJava(is, emailPojo);
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		

		try {
			try{
				currentObj = new SendMailMsgObj(emailPojo.getSubject(), emailPojo.getBody(),
					emailPojo.getTo(), emailPojo.getFrom(),
					emailPojo.getCompanyId(),emailPojo.getChainId(),
					emailPojo.getStoreId(),
					emailPojo.getCallbackId(), emailPojo.getAttachment());
			currentObj.setId(ptbl.getId());
			
			} catch (NumberFormatException e) {
				throw new InsufficientDataException(
						"Insufficient data to create mail object");
			}
			currentObj.setAttemptsMade(ptbl.getAttemptsMade());
			currentObj.setCommunicationType(CommunicationType.valueOf(ptbl
					.getCommunicationType()));
			// The error code is optional. Channel and status must hold enum names, since valueOf
			// rejects anything else.
			if (ptbl.getErrorCode() != null)
				currentObj.setErrorCode(SendMsgErrorCode.valueOf(ptbl
						.getErrorCode()));
			currentObj.setStatus(SendMsgStatus.valueOf(ptbl.getStatus()));
			currentObj.setClusterId(ptbl.getClusterId());
			currentObj.setLastAttemptOn(ptbl.getLastAttemptOn());

		} catch (NullPointerException e) {
			// A NullPointerException, such as valueOf on a null name, is printed. The object is
			// then returned as far as it was filled, or null if it was never built.
			e.printStackTrace();
		}
		return currentObj;
	}

	
	/**
	 * This room check takes no lock, so another add can fill the queue afterwards; addToQueue
	 * checks again under the lock.
	 */
	protected boolean isInjectable() {
		if (dataQueue.size() < getMaxQueueLength()) {
			return true;
		}
		return false;
	}

	/**
	 * The message is queued directly only when no NEW rows wait for this type and context and the
	 * queue still has room. Otherwise it is stored as NEW behind them, so older stored messages go
	 * first.
	 */
	protected boolean addToQueue(SendMailMsgObj obj) {
		System.out.println("ad to queuie");
		int n = 0;
		synchronized (dataQueue) {
			try {
				// If the count query fails, n stays 0 and the message is queued directly when
				// there is room.
				n = commonDao.getNewMsgCount(getCommunicationType(), getContext()).intValue();
				System.out.println("ad to queuie" + n);
			} catch (RuntimeException e) {
				e.printStackTrace();
				System.out.println("sleeping for 1 min");
				dbErrorNotification(e.getMessage());
			}
			try {
				if (n > 0 || !isInjectable()) {
					// older NEW entries are still waiting in the DB, or another add has filled the
					// queue since the caller's check, so this one joins them
					System.out.println("New Entries in DB");
					super.saveObjectIntoDB(obj, SendMsgStatus.NEW.toString());
					return false;
				} else {
					// The row is saved as INQUEUE before queueing, so it has an id and the worker
					// can delete it after sending. notify wakes the worker waiting in sleepThread,
					// which waits on this same lock.
					saveObjectIntoDB(obj, SendMsgStatus.INQUEUE.toString());
					System.out.println("saved object to db");
					dataQueue.add(obj);
					dataQueue.notify();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new QueueOperationException(
						"Error while adding into the queue");
			}
		}
	}
	
	/**
	 * Called from the base class field initializer, before this class's constructor runs, so it
	 * must not read instance fields.
	 */
	protected String getCommunicationType() {
		return CommunicationType.EMAIL.toString();
	}


	public String getThreadName() {
		return SendMsgThreadName.MailThread.toString();
	}

	@Override
	protected SendMsgResultNotifier<SendMailMsgObj> getCallbackObj(
			SendMailMsgObj obj) {
		// Callbacks are looked up by String.valueOf of the message's callback id, so the map must
		// use keys of that form.
		return callbacks.get(String.valueOf(obj.getCallbackId()));
	}
}
