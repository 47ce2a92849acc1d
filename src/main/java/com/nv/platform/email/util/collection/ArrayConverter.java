package com.nv.platform.email.util.collection;

import java.util.Arrays;
import java.util.stream.Collectors;

public final class ArrayConverter
{

   private ArrayConverter()
   {

   }

   /**
    * The elements' texts joined by the separator; a null element gives "null".
    */
   public static String toString(Object[] array, String separator)
   {
      return Arrays.stream(array).map(String::valueOf).collect(Collectors.joining(separator));
   }
}
