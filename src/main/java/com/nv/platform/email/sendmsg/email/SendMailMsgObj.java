package com.nv.platform.email.sendmsg.email;

import com.nv.platform.email.sendmsg.CommunicationType;
import com.nv.platform.email.sendmsg.SendMsgBaseObj;
import com.nv.platform.email.sendmsg.common.InsufficientDataException;
import com.nv.platform.email.util.XmlUtil;

import java.io.StringWriter;
import java.util.Date;

import javax.mail.Multipart;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class is used to prepare a mail object. Object of this class will be
 * delivered in an Email Queue. InsufficientDataException thrown while
 * expected information does not exist.
 */
public class SendMailMsgObj extends SendMsgBaseObj {

 
 /** The subject. */
 private String subject;
 
 /** The attachment. */
 private String attachment;

 /**  The multipart body of the mail. */
 private Multipart multipart;


 /*
  * (non-Javadoc)
  * 
  * @see
  * com.nv.platform.email.sendmsg.SendMsgBaseObj#validate()
  */
 @Override
 /*
  * Validates if the significant field are entered
  */
          public void validate()
          throws InsufficientDataException {
 
 // Subject, body and sender are required; the recipient is not checked here.
 if (getSubject() == null || getBody() == null || getFrom() == null)
 {
  throw new InsufficientDataException("Insufficient data to create mail object");
 }
 
 // Each successful validation fixes the type to EMAIL and stamps the last attempt time as now.
 setCommunicationType(CommunicationType.EMAIL);
 setLastAttemptOn(new Date());
}

/**
 * Creates a mail object with a multipart body.
 * @param subject
 * @param from
 * @param to
 * @param body
 * @param callbackid
 */
public SendMailMsgObj(String subject, String from, String to, Multipart body, int callbackid){
 // Any failure surfaces as InsufficientDataException, and the original cause is not kept.
 try{
  setSubject(subject);
  setMultipart(body);
  setTo(to);
  setFrom(from);
  // The real content lives in the Multipart; this placeholder body keeps validate() from rejecting
  // the mail for a null body.
  setBody("Multipart");
  setCallbackId(callbackid);
  validate();
 }
 catch (Exception e) {
  throw new InsufficientDataException("Insufficient data to create mail object");
 }
}

/**
 * Same as the constructor below, but also sets the object id, which convertToXml copies into the
 * XML.
 */
public SendMailMsgObj(String subject, String body, String to, String from,
 Integer companyId, Integer chainId, Integer storeid, int callbackId, String attachment, int id)
 throws NullPointerException, InsufficientDataException {
 try {
  setSubject(subject);
  setBody(body);
  setTo(to);
  setFrom(from);
  setCompanyId(companyId);
  setChainId(chainId);
  setStoreId(storeid);
  setCallbackId(callbackId);
  setAttachment(attachment);  
  setObjId(id);
  validate();
 } catch (Exception e) {
  throw new InsufficientDataException("Insufficient data to create mail object");
 }
}

/*
 * Constructor to validate the setters and on data not passing those 
 * validations throws InsufficientDataException
 */
public SendMailMsgObj(String subject, String body, String to, String from,
 Integer companyId, Integer chainId, Integer storeid, int callbackId, String attachment)
 throws NullPointerException, InsufficientDataException {
 try {
  setSubject(subject);
  setBody(body);
  setTo(to);
  setFrom(from);
  setCompanyId(companyId);
  setChainId(chainId);
  setStoreId(storeid);
  setCallbackId(callbackId);
  setAttachment(attachment);
  validate();
 } catch (Exception e) {
  throw new InsufficientDataException("Insufficient data to create mail object");
 }
}

 @Override
 public String convertToXml()
 {
     // Only the scalar fields are copied into EmailPojo; the Multipart is not, so a multipart mail
     // is serialized with its placeholder body text.
     Document doc=null;
     EmailPojo pojo=new EmailPojo();
     pojo.setBody(getBody());
     pojo.setCallbackId(getCallbackId());
     pojo.setCompanyId(getCompanyId());
     pojo.setChainId(getChainId());
     pojo.setFrom(getFrom());
     pojo.setStoreId(getStoreId());
     pojo.setSubject(getSubject());
     pojo.setTo(getTo());
     pojo.setAttachment(getAttachment());
     pojo.setObjId(getObjId());
     Node ele=null;
     try{
         DocumentBuilderFactory fact=DocumentBuilderFactory.newInstance();
         DocumentBuilder builder=fact.newDocumentBuilder();
         doc=builder.newDocument();
         // If the conversion below throws, the empty document is serialized instead.
         ele=doc;
         if(pojo!=null){
             System.out.println("EmailPojo To :"+pojo.getTo());
             ele=XmlUtil.transformJavaToXmlUsingNode(pojo); 
         }else{
             System.out.println("Null");
                ele=doc.createElement("emailPojo");
            }
     }catch(Exception e){
         e.printStackTrace();    
     }
 
     StringWriter str=null;
     try {
            Transformer transf = TransformerFactory.newInstance().newTransformer();
            // The result starts directly at the root element, with no XML declaration.
            transf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            str= new StringWriter();
            transf.transform(new DOMSource(ele),
                 new StreamResult(str));
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
     return str.toString();
 }
    /**
     * Gets the subject.
     *
     * @return the subject
     */
    
    public String getSubject() {
  return subject;
 }

 /**
  * Sets the subject.
  *
  * @param subject the new subject
  */
 
 public void setSubject(String subject) {
  this.subject = subject;
 }

 /**
  * Gets the attachment.
  *
  * @return the attachment
  */
 
 public String getAttachment() {
  return attachment;
 }

 /**
  * Sets the attachment.
  *
  * @param attachment the new attachment
  */
 
 public void setAttachment(String attachment) {
  this.attachment = attachment;
 }
 


/**
 * Gets the multipart.
 *
 * @return the multipart
 */
public Multipart getMultipart() {
 return multipart;
}

/**
 * Sets the multipart.
 *
 * @param multipart the new multipart
 */
public void setMultipart(Multipart multipart) {
 this.multipart = multipart;
}
 
}
