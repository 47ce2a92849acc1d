/*
 * Holds what every queued message carries: addressing, the body text, company, chain, store and
 * cluster ids, the callback id, and the send state (status, error code, attempts made, last
 * attempt time). The getters and setters do no checks or conversions. Subclasses add their own
 * content, check it in validate and give its stored text in convertToXml, which the worker writes
 * into a PendingMsgPojoTbl row.
 */
package com.nv.platform.email.sendmsg;

import com.nv.platform.email.sendmsg.common.InsufficientDataException;

import java.util.Date;

/**
 * A message that a worker stores, queues and sends. Subclasses check their own fields in validate
 * and give the stored form in convertToXml.
 */
public abstract class SendMsgBaseObj {

	/** The id of the stored row; null until it is saved. */
	private Integer id;
	private int objId;
	private String to;
	private String from;
	private String body;
	/**
	 * The ids are boxed, so they may be null; the example passes null for company, chain and
	 * store.
	 */
	private Integer companyId;
	private Integer chainId;
	private Integer storeId;
	private Integer clusterId;
	/**
	 * The example and the tests register their notifier under String.valueOf of this id.
	 */
	private int callbackId;
	/** Sends retried so far; processQueue counts from 0. */
	private Integer attemptsMade = 0;
	/**
	 * The tests see SUCCESS or FAILED once a send is reported, and INQUEUE for a mail just read
	 * back from its row.
	 */
	private SendMsgStatus status;
	/**
	 * Null until set; after a bad address the tests read AddressException, whose message is
	 * "Invalid Address Exception".
	 */
	private SendMsgErrorCode errorCode;
	/**
	 * SendMailMsgObj sets EMAIL.
	 */
	private CommunicationType communicationType;
	/**
	 * SendMailMsgObj sets this to its construction time; a mail read back from a row takes the
	 * row's timestamp.
	 */
	private Date lastAttemptOn;

	/**
	 * Expected to throw when a required field is missing; SendMailMsgObj is refused at
	 * construction when subject, body or sender is null.
	 */
	public abstract void validate() throws InsufficientDataException;

	/**
	 * For a mail the text is an emailPojo XML document; SendEmailMsgWorkerThread.getObjectFromXml
	 * turns it back into an object.
	 */
	public abstract String convertToXml();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public Integer getChainId() {
		return chainId;
	}

	public void setChainId(Integer chainId) {
		this.chainId = chainId;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}

	public Integer getClusterId() {
		return clusterId;
	}

	public void setClusterId(Integer clusterId) {
		this.clusterId = clusterId;
	}

	public int getCallbackId() {
		return callbackId;
	}

	public void setCallbackId(int callbackId) {
		this.callbackId = callbackId;
	}

	public Integer getAttemptsMade() {
		return attemptsMade;
	}

	public void setAttemptsMade(Integer attemptsMade) {
		this.attemptsMade = attemptsMade;
	}

	public SendMsgStatus getStatus() {
		return status;
	}

	public void setStatus(SendMsgStatus status) {
		this.status = status;
	}

	public SendMsgErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(SendMsgErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public CommunicationType getCommunicationType() {
		return communicationType;
	}

	public void setCommunicationType(CommunicationType communicationType) {
		this.communicationType = communicationType;
	}

	public Date getLastAttemptOn() {
		return lastAttemptOn;
	}

	public void setLastAttemptOn(Date lastAttemptOn) {
		this.lastAttemptOn = lastAttemptOn;
	}
}
