package com.nv.platform.email.util;

public final class StringUtil
{

   private StringUtil()
   {

   }

   /**
    * True for null, "" and a string of white space only.
    */
   public static boolean isBlank(String str)
   {
      return str == null || str.trim().isEmpty();
   }
}
