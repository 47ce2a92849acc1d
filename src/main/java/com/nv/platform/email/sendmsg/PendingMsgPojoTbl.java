/*
 * Stored form of one pending message: the message serialized to XML in content, plus delivery
 * bookkeeping. The worker fills a row in saveObjectIntoDB, saves it through the DAO and reads the
 * id back from it. Later it loads rows by id, turns content back into a message object, and
 * deletes the row once the message succeeds or finally fails. Status, channel and error code are
 * kept as enum constant names and parsed back with valueOf, so a value that is not such a name
 * fails on reload.
 */
package com.nv.platform.email.sendmsg;

import java.util.Date;

public class PendingMsgPojoTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the DAO saves the row; the worker copies it onto the message so the row can be
	 * found for deletion.
	 */
	private Integer id;
	private String content;
	private String communicationType;
	private String errorCode;
	private Integer attemptsMade;
	private String status;
	private Integer clusterId;
	private Date lastAttemptOn;
	private String applicationSpecifier;
	
	public PendingMsgPojoTbl() {

	}
	
	public PendingMsgPojoTbl(String communicationType,String status) {
		super();
		this.communicationType=communicationType;
		this.status=status;
	}
	
	public PendingMsgPojoTbl(String content, String communicationType,
			String errorCode, Integer attemptsMade, String status,
			Integer clusterId, Date lastAttemptOn,String applicationSpecifier) {
		super();
		this.content = content;
		this.communicationType = communicationType;
		this.errorCode = errorCode;
		this.attemptsMade = attemptsMade;
		this.status = status;
		this.clusterId = clusterId;
		this.lastAttemptOn = lastAttemptOn;
		this.applicationSpecifier=applicationSpecifier;
	}

	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getCommunicationType() {
		return communicationType;
	}
	
	public void setCommunicationType(String communicationType) {
		this.communicationType = communicationType;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	public Integer getAttemptsMade() {
		return attemptsMade;
	}
	
	public void setAttemptsMade(Integer attemptsMade) {
		this.attemptsMade = attemptsMade;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public Integer getClusterId() {
		return clusterId;
	}
	
	public void setClusterId(Integer clusterId) {
		this.clusterId = clusterId;
	}
	
	public Date getLastAttemptOn() {
		return lastAttemptOn;
	}
	
	public void setLastAttemptOn(Date lastAttemptOn) {
		this.lastAttemptOn = lastAttemptOn;
	}
	
	public String getApplicationSpecifier() {
		return applicationSpecifier;
	}
	
	public void setApplicationSpecifier(String applicationSpecifier) {
		this.applicationSpecifier = applicationSpecifier;
	}
	
}
