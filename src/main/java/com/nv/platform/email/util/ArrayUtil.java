/*
 * Treats a null array and a zero-length array alike as empty.
 */
package com.nv.platform.email.util;

public final class ArrayUtil
{

   public static boolean isEmpty(Object[] array)
   {
      return array == null || array.length < 1;
   }

}
