/*
 * Tests ClassUtil's class loading, name and package splitting, resource lookup and field dumping,
 * and ArrayUtil.isEmpty. Sample gives the dumps a string, an object array, a primitive array and a
 * null field.
 */
package com.nv.platform.email.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassUtilTest {

	static class Sample {
		private String name = "a";
		private String[] tags = { "x", "y" };
		private int[] counts = { 1, 2 };
		private Object none;
	}

	@Test
	void loadsClassesAndSplitsNames() throws Exception {
		// A blank name gives null rather than an exception.
		assertNull(ClassUtil.loadClass(" "));
		assertTrue(ClassUtil.getInstance("java.util.ArrayList") instanceof java.util.ArrayList);
		assertThrows(ClassNotFoundException.class, () -> ClassUtil.loadClass("no.such.Type"));

		assertEquals("List", ClassUtil.getName(java.util.List.class));
		assertEquals("Plain", ClassUtil.getName("Plain"));
		// The name is what follows the last dot, so a trailing dot gives "".
		assertEquals("", ClassUtil.getName("a.b."));
		assertEquals("java.util", ClassUtil.getPackage(java.util.List.class));
		assertEquals("", ClassUtil.getPackage("Plain"));
		// A name without a dot has package "", but the empty string gives null.
		assertNull(ClassUtil.getPackage(""));

		assertNotNull(ClassUtil.findResourceLocation("java/lang/String.class"));
		assertNull(ClassUtil.findResourceLocation("no/such/resource.txt"));

		assertTrue(ArrayUtil.isEmpty(null));
		assertTrue(ArrayUtil.isEmpty(new Object[0]));
		// Only length counts, so an array holding one null element is not empty.
		assertFalse(ArrayUtil.isEmpty(new Object[] { null }));
	}

	@Test
	void writesDeclaredFields(@TempDir Path dir) throws Exception {
		// Class name, then each declared field as name=value followed by "; ", the last one
		// included; arrays are joined by commas, and null prints as null.
		assertEquals(Sample.class.getName() + " [name=a; tags=x,y; counts=1,2; none=null; ]", ClassUtil.instanceToString(new Sample()));

		Path file = dir.resolve("sample.properties");
		ClassUtil.instanceToProperties(new Sample(), file.toString());
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(file.toFile())) {
			props.load(in);
		}
		assertEquals("a", props.getProperty("name"));
		assertEquals("x,y", props.getProperty("tags"));
		assertEquals("1,2", props.getProperty("counts"));
		// A null field is written as the text "null", not left out.
		assertEquals("null", props.getProperty("none"));
	}
}
