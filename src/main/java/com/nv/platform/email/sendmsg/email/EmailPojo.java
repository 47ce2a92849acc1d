/*
 * JAXB bean whose getter and setter pairs form the properties marshalled under the root element
 * emailPojo. It holds only the mail's content, addressing, ids and callback id. The send state has
 * no field here: attempts, status, error code, cluster id and last attempt time come back from the
 * row's own columns, as SendMailMsgObjTest shows.
 */
package com.nv.platform.email.sendmsg.email;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The stored form of a mail: SendMailMsgObj.convertToXml writes it as XML, and
 * SendEmailMsgWorkerThread.getObjectFromXml reads it back.
 */
@XmlRootElement(name = "emailPojo")
public class EmailPojo {

	private String subject;
	private String body;
	private String to;
	private String from;
	/**
	 * JAXB omits an element for a null Integer, and reading a document without it leaves the field
	 * null.
	 */
	private Integer companyId;
	private Integer chainId;
	private Integer storeId;
	/**
	 * A primitive, so a document without this element reads back as 0.
	 */
	private int callbackId;
	/**
	 * A file path, or null for none; the tests show a mail with a path going out over SMTP and one
	 * without going through SES.
	 */
	private String attachment;
	private int objId;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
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

	public int getCallbackId() {
		return callbackId;
	}

	public void setCallbackId(int callbackId) {
		this.callbackId = callbackId;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}
}
