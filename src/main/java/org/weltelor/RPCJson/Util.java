/*
 * Tells whether a class is one of the eight primitive wrapper classes, comparing by identity.
 */
package org.weltelor.RPCJson;

public class Util {
	
	public static boolean isWrapperType(Class c){
		return c == Boolean.class || c == Character.class || c == Byte.class || c == Short.class
			|| c == Integer.class || c == Long.class || c == Float.class || c == Double.class;
	}
}
