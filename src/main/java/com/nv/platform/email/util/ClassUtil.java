/*
 * Reflection helpers that load classes by name, split qualified names into simple name and
 * package, and locate resources. For each of these, the context class loader is tried first. They
 * also dump an object's declared fields, either as one line of text or as a properties file. Both
 * dumps format values through fieldValueToString, so arrays come out comma-joined and null values
 * as the text null.
 */
package com.nv.platform.email.util;

import com.nv.platform.email.util.collection.ArrayConverter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Properties;

public final class ClassUtil
{
   /**
    * Relative path, so generated properties files land in the process's working directory.
    */
   private static final String DEFAULT_PERSIST_INSTANCE_BASE = "./";

   private ClassUtil()
   {

   }

   public static Object getInstance(String classname) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException
   {
      return loadClass(classname).newInstance();
   }

   /**
    * A blank name yields null instead of an exception; otherwise the thread's context loader is
    * used, or this class's own loader when the thread has none.
    */
   public static Class loadClass(String classname) throws ClassNotFoundException
   {
      if (StringUtil.isBlank(classname))
      {
         return null;
      }
      // Prefer the thread's context loader, fall back to this class's loader
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      if (loader == null)
      {
         loader = ClassUtil.class.getClassLoader();
      }
      return loader.loadClass(classname);
   }

   public static String getName(Class thisClass)
   {
      return getName(thisClass.getName());
   }

   public static String getName(Object thisObject)
   {
      return getName(thisObject.getClass().getName());
   }

   /**
    * Example: com.nv.Foo gives Foo, a name without a dot is returned unchanged, and a trailing dot
    * as in com.nv. gives an empty string.
    */
   public static String getName(String className)
   {
      if (StringUtil.isBlank(className))
      {
         return null;
      }
		int indexDot = className.lastIndexOf(".");
      if (indexDot == -1)
      {
         return className;
      }
      
      if (indexDot == (className.length() - 1))
      {
         return "";
      }
      
      return className.substring(indexDot + 1);
   }

   public static String getPackage(Class thisClass)
   {
      return getPackage(thisClass.getName());
   }

   public static String getPackage(Object thisObject)
   {
      return getPackage(thisObject.getClass().getName());
   }

   /**
    * Example: com.nv.Foo gives com.nv, while a name with no dot gives an empty string, the default
    * package.
    */
   public static String getPackage(String classname)
   {
      if (StringUtil.isBlank(classname))
      {
         return null;
      }

      int lastDot = classname.lastIndexOf(".");
      if (lastDot == -1)
      {
         return "";
      }
      return classname.substring(0, lastDot);
   }
   
   
   /**
    * Returns null when neither the context loader nor the system loader finds the resource.
    */
   public static URL findResourceLocation(String resourceName)
   {
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      URL resourceLocator = classLoader == null ? null : classLoader.getResource(resourceName);
      if(resourceLocator != null)
      {
         return resourceLocator;
      }
      else
      {
         // Try System Classloader
         classLoader = ClassLoader.getSystemClassLoader();
         return classLoader.getResource(resourceName);
      }

   }

   public static String instanceToString(Object object)
   {
      try
      {
         Class instanceClass = object.getClass();
         StringBuffer sb = new StringBuffer(instanceClass.getName());
         sb.append(" [");
         // Only fields declared by the object's own class are listed; inherited fields do not
         // appear.
         Field[] fields = instanceClass.getDeclaredFields();
         for (int i = 0; i < fields.length; i++)
         {
            Field field = fields[i];
            // Fields whose type is the inspected class itself are left out of the output.
            if (!field.getType().equals(instanceClass))
            {
               String name = field.getName();
               if (name.startsWith("class$"))
               {
                  continue;
               }
               // Access is opened just for the read and then switched back, leaving the field's
               // accessible flag as it was found.
               if (!field.isAccessible())
               {
                  field.setAccessible(true);
                  sb.append(name).append("=").append(fieldValueToString(field.get(object))).append("; ");
                  field.setAccessible(false);
               }
               else
               {
                  sb.append(name).append("=").append(fieldValueToString(field.get(object))).append("; ");
               }
            }
         }
         sb.append("]");

         return sb.toString();
      }
            catch (Exception e)
      {
         // Any reflection failure is turned into a descriptive string instead of being thrown.
         return "Unable to introspect fields of " + object.getClass() + ": " + e;
      }
   }

   public static void instanceToProperties(Object object) throws IOException
   {
      long rightNow = System.currentTimeMillis();
      // Example: an instance of com.nv.Order at 12345 ms gives ./Order.12345.properties.
      String filename = DEFAULT_PERSIST_INSTANCE_BASE + getName(object) + "." + rightNow + ".properties";
      instanceToProperties(object, filename);
   }

   public static void instanceToProperties(Object object, String filename) throws IOException
   {
      Properties prop = new Properties();
      Field[] fields = object.getClass().getDeclaredFields();
      for (int i = 0; i < fields.length; i++)
      {
         String name = fields[i].getName();
         if (name.startsWith("class$"))
         {
            continue;
         }
         try
         {
            // A field that cannot be read is recorded with an error marker instead of aborting the
            // whole dump.
            fields[i].setAccessible(true);
            prop.setProperty(name, fieldValueToString(fields[i].get(object)));
         } catch (Exception e)
         {
            prop.setProperty(name, "!!! ERROR !!! " + e);
         }
      }
      FileOutputStream output = null;
      PrintStream printStream = null;
      
      try
      {
         output = new FileOutputStream(filename);
         printStream = new PrintStream(output);
         // With a null comment only the timestamp header line precedes the entries.
         prop.store(printStream, null);
      }
      catch (FileNotFoundException e)
      {
        throw e; 
      }
      finally
      {
         if(output != null)
         {
            output.close();
         }
         if (printStream != null)
         {
            printStream.close();
         }
         
      }
      
   }

   /**
    * Arrays are joined with commas via ArrayConverter, and a null value becomes the text null, so
    * Properties.setProperty never receives null.
    */
   private static String fieldValueToString(Object value)
   {
      if (value != null)
      {

         if (value.getClass().isArray())
         {
            return ArrayConverter.toString(value, ",");
         }

         return value.toString();
      }
      return "null";
   }
}
