package com.nv.platform.email.util;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Node;

/**
 * Turns JAXB beans into XML and back.
 */
public final class XmlUtil
{

   private XmlUtil()
   {

   }

   /**
    * The bean marshalled into a new DOM document.
    */
   public static Node transformJavaToXmlUsingNode(Object object) throws JAXBException
   {
      DOMResult result = new DOMResult();
      JAXBContext.newInstance(object.getClass()).createMarshaller().marshal(object, result);
      return result.getNode();
   }

   /**
    * A bean of the class of the given object, read from the stream.
    */
   public static Object transformXmlToJava(InputStream is, Object object) throws JAXBException,
            FileNotFoundException
   {
      return JAXBContext.newInstance(object.getClass()).createUnmarshaller().unmarshal(is);
   }
}
