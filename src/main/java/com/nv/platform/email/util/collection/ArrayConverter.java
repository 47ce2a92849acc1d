package com.nv.platform.email.util.collection;

import java.lang.reflect.Array;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class ArrayConverter
{

   private ArrayConverter()
   {

   }

   /**
    * The elements' texts of an array of objects or of primitives, joined by the separator; a null
    * element gives "null".
    */
   public static String toString(Object array, String separator)
   {
      return IntStream.range(0, Array.getLength(array)).mapToObj(i -> String.valueOf(Array.get(array, i)))
            .collect(Collectors.joining(separator));
   }
}
