/*
 * Runs a single consumer loop that sends messages from a bounded in-memory queue, with each queued
 * message also stored as a database row. When the queue is empty, run first reloads rows left
 * INQUEUE, then tops up with NEW rows, and waits on the queue only if both gave nothing; otherwise
 * it sends the head message. Producers enter through addSendMsgObj. The checks and adds that race
 * them hold the queue's monitor. commonDao, callbacks, scalable, companyType, jndiName and context
 * must be set before run or addSendMsgObj is called.
 */
package com.nv.platform.email.sendmsg;

import com.nv.platform.email.sendmsg.common.QueueOperationException;
import com.nv.platform.email.sendmsg.common.SendMsgBaseDAO;
import com.nv.platform.email.sendmsg.common.ThreadOperationException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class SendMsgBaseWorkerThread<T extends SendMsgBaseObj>
		implements Runnable {

	protected HashMap<String, SendMsgResultNotifier<T>> callbacks=null;
	protected SendMsgBaseDAO commonDao;
	protected BlockingQueue<T> dataQueue;
	/**
	 * Static, so one flag is shared by every worker in the JVM. True means INQUEUE rows must be
	 * reloaded, as at startup and after any database error.
	 */
	private static boolean inqueueMsgs = true;
	private T currentObj = null;
	List<Integer> msgTblIdList = null;
	protected Thread thread;
	/**
	 * Set during construction from the subclass override, before the subclass constructor has run.
	 */
	private String type = getCommunicationType();
    private String context = null;
    private String companyType = null;
    private String jndiName = null;
    protected String accessKey = null;
    protected String secretKey = null;
    protected String scalable = null;

	private static final Log log = LogFactory.getLog(SendMsgBaseWorkerThread.class);

	/**
	 * Never returns normally; an interrupt while waiting ends it through ThreadOperationException.
	 */
	public void run() {
		System.out.println("run");
		while (true) {
			if (dataQueue.size() == 0) {
				if (inqueueMsgs == true) {
					System.out.println("getInqueueMessages");
					getInqueueMessages();
				}
				if (dataQueue.size() < getMaxQueueLength()) {
					System.out.println("getNewMessages");
					getNewMessages();
				}
				if (dataQueue.size() == 0) {
					System.out.println("sleepThread");
					sleepThread();
				}
			} else {
				processQueue();
			}
		}
	}
	
	
	public void addSendMsgObj(T obj) throws QueueOperationException{
		// Only a worker whose scalable value equals "scalable" accepts messages. Otherwise the
		// message is neither queued nor stored, and a null value throws.
		if(scalable.equals("scalable")) {
		if(isInjectable()) {
			addToQueue(obj);
		} else {
			saveObjectIntoDB(obj,SendMsgStatus.NEW.toString());
		}
		}
	}
	
	

	protected void saveObjectIntoDB(T obj,String status) {
		try
		{
			System.out.println("saveObjectIntoDB");
		commonDao.setCompanyType(companyType,jndiName);
		String str = obj.convertToXml();
		// status must be a SendMsgStatus name. Otherwise valueOf throws, and, like any runtime
		// failure here, this causes a one-minute pause with nothing saved.
		obj.setStatus(SendMsgStatus.valueOf(status));
		PendingMsgPojoTbl ptbl = new PendingMsgPojoTbl();
		ptbl.setAttemptsMade(obj.getAttemptsMade());
		ptbl.setClusterId(obj.getClusterId());
		ptbl.setCommunicationType(obj.getCommunicationType().toString());
		ptbl.setContent(str);
		ptbl.setLastAttemptOn(new Date());
		ptbl.setStatus(SendMsgStatus.valueOf(status).toString());
		ptbl.setApplicationSpecifier(context);
		commonDao.saveMsg(ptbl);
		System.out.println("after saveObjectIntoDB.");
		// The id is read back from the saved row; if saving failed, this line is skipped and the
		// id is not updated.
		obj.setId(ptbl.getId());
}
catch (RuntimeException e) {
	System.out.println("sleeping for 1 min");
	dbErrorNotification(e.getMessage());
}
	}
	

	private void getInqueueMessages() {
		try {
			commonDao.setCompanyType(companyType,jndiName);
			msgTblIdList = commonDao.getInqueueMsg(type,context);
		} catch (RuntimeException e) {
			msgTblIdList = null;
			System.out.println("sleeping for 1 min");
			dbErrorNotification(e.getMessage());
		}

		// nothing loaded after a DB error; retry on the next round
		if (msgTblIdList == null) {
			return;
		}

		// Rows are queued in list order until the queue fills. Example: with capacity 10 and 25
		// INQUEUE rows, 10 are queued and the flag stays set. Sent rows are deleted, so the next
		// empty round lists the other 15.
		if (msgTblIdList.size() > 0) {
			for (Integer objId : msgTblIdList) {
				try {
					currentObj = (T) getObjectFromXml(objId);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// a row gone since the listing gives no message
				if (currentObj == null) {
					continue;
				}

				// under the queue lock, so that no add by a producer takes the slot checked here
				try {
					synchronized (dataQueue) {
					if (dataQueue.size() < getMaxQueueLength()) {
						dataQueue.add(currentObj);
						System.out.println("Add to queue");
					} else
						break;
					}
				} catch (Exception e) {
					throw new QueueOperationException(
							"Error while adding object to Queue", e);
				}
			}
			// The flag clears only when the queue still has room after the loop; a full queue
			// means more rows may be left.
			if(dataQueue.size()<getMaxQueueLength()) {
			   inqueueMsgs = false;
			}
		} else {
			inqueueMsgs = false;
		}
	}

	private void getNewMessages() {
		int remaining =0;
		List<Integer> remainingList = null;
		try {
			commonDao.setCompanyType(companyType,jndiName);
			// The free room becomes the row limit of the query: capacity 10 with 3 queued asks for
			// at most 7 NEW rows.
			remaining = getMaxQueueLength() - dataQueue.size();
			remainingList = commonDao.getNewMsg(type,
					String.valueOf(remaining),context);
		} catch (RuntimeException e) {
			System.out.println("sleeping for 1 min");
			dbErrorNotification(e.getMessage());
		}

		if (remainingList != null && remainingList.size() > 0) {
			for (Integer objId : remainingList) {
				// under the queue lock, so that the row turns INQUEUE and is queued before a producer
				// counts the NEW rows or takes the slot
				try {
					synchronized (dataQueue) {
					if (dataQueue.size() < getMaxQueueLength()) {
						currentObj = (T) getObjectFromXml(objId);
						if (currentObj != null) {
							dataQueue.add(currentObj);
						}
					} else
						break;
					}
				} catch (Exception e) {
					throw new QueueOperationException(
							"Error while adding object to Queue", e);
				}
			}
		}
	}

	private void processQueue() {
		try {
			commonDao.setCompanyType(companyType,jndiName);
			// peek keeps the message at the head through its retries; it is removed only after its
			// final outcome.
			currentObj = dataQueue.peek();
			if (performsendMsg(currentObj)) {
				deleteRow(currentObj);

				currentObj.setStatus(SendMsgStatus.SUCCESS);
				logSuccess(currentObj);
				dataQueue.poll();
				getCallbackObj(currentObj).sendMsgPerformed(currentObj);

			} else {
				// Attempts are counted only on the queued object and are not written back. A
				// message starting at 0 is tried six times: the first five failures raise the
				// count to 5, and the sixth marks it FAILED. Retries follow at once, with no pause
				// between them.
				if (currentObj.getAttemptsMade() < 5) {
					currentObj.setAttemptsMade(currentObj.getAttemptsMade() + 1);
					System.out.println("Attempts Made : "
							+ currentObj.getAttemptsMade());
				} else {
					currentObj.setStatus(SendMsgStatus.FAILED);

					deleteRow(currentObj);

					logFailure(currentObj);
					log.error("Failed to send Email to : "+currentObj.getTo());
					dataQueue.poll();
					getCallbackObj(currentObj).sendMsgPerformed(currentObj);

				}
			}
		} catch (RuntimeException e) {
			// Any runtime failure, from the database or a callback, causes a one-minute pause. A
			// message not yet polled stays at the head and is tried again.
			System.out.println("sleeping for 1 min");
			dbErrorNotification(e.getMessage());
		}
	}

	/**
	 * Deletes the message's stored row; a message whose row could not be saved, or is gone, has
	 * none to delete.
	 */
	private void deleteRow(T obj) {
		PendingMsgPojoTbl row = obj.getId() == null ? null : commonDao.getPendingMsgTblById(obj.getId());
		if (row != null)
			commonDao.deleteMsg(row);
	}

	private void sleepThread() {
		// wait needs the queue monitor; addToQueue adds and notifies under the same lock, so a
		// message added since run found the queue empty is seen here. run rechecks the queue after
		// any wakeup.
		synchronized (dataQueue) {
			try {
				System.out.println("Thread Sleeping");
				if (dataQueue.size() == 0)
				dataQueue.wait();
			} catch (InterruptedException e) {
				throw new ThreadOperationException("Stopping Thread");
			}
		}
	}

	/**
	 * The message argument is ignored. After the pause, INQUEUE rows are reloaded on the next
	 * empty round. An interrupt during the pause is only printed, and the sleep has already
	 * cleared the thread's interrupt status.
	 */
	protected void dbErrorNotification(String message) {
		try {
			System.out.println("Sleeping thread for 1 min");
			Thread.sleep(60000);
			inqueueMsgs = true;
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * thread must be the one running run; the loop ends when the interrupt reaches the wait in
	 * sleepThread.
	 */
	protected void stopThread() {
		thread.interrupt();
	}

	protected abstract boolean performsendMsg(T obj);

	/**
	 * Must return an instance of T, since callers cast the result unchecked, or null when the row
	 * is gone.
	 */
	public abstract SendMsgBaseObj getObjectFromXml(Integer objId)
			throws InterruptedException;

	protected abstract SendMsgResultNotifier<T> getCallbackObj(
			T obj);

	public abstract int getMaxQueueLength();

	protected abstract void logSuccess(T obj);

	protected abstract void logFailure(T obj);

	protected abstract String getCommunicationType();

	/**
	 * isInjectable reports room without locking. addToQueue must recheck under the queue lock and
	 * return whether the message went straight into the queue.
	 */
	protected abstract boolean isInjectable();

	protected abstract boolean addToQueue(T obj);
	
	
	public abstract String getThreadName();
	
	public HashMap<String, SendMsgResultNotifier<T>> getCallbacks() {
		return callbacks;
	}

	public void setCallbacks(HashMap<String, SendMsgResultNotifier<T>> callbacks) {
		this.callbacks = callbacks;
	}

    public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public SendMsgBaseDAO getCommonDao() {
		return commonDao;
	}

	public void setCommonDao(SendMsgBaseDAO commonDao) {
		this.commonDao = commonDao;
	}

	public String getCompanyType() {
		return companyType;
	}

	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getScalable() {
		return scalable;
	}

	public void setScalable(String scalable) {
		this.scalable = scalable;
	}
	
	
}
