/*
 * Member listing from TypeLoader.loadMembers; each entry is a name and its zero-based position.
 */
package org.weltelor.Java2All;

import java.util.ArrayList;

public class TypeResponse {
	public ArrayList<Object[]> staticFields;
	public ArrayList<Object[]> staticProperties;
	public ArrayList<Object[]> staticMethods;
	public ArrayList<Object[]> fields;
	public ArrayList<Object[]> properties;
	public ArrayList<Object[]> methods;
}
