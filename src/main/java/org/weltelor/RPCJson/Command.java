/*
 * Request fields as filled by Parser.parse; absent keys keep Java defaults, so c defaults to 0.
 */
package org.weltelor.RPCJson;

import java.util.List;

public class Command {
	public boolean createthread = false;
	/**
	 * Operation code compared by the is methods against the constants below.
	 */
	public int c;
	public int objectid;
	/**
	 * Copied into the Response so replies can be matched to requests.
	 */
	public int commandid;
	public String typename;
	public String name;
	public int nameindex;
	public String command;
	public Argument value;
	public List<Argument> arguments;
	
	public static final int GET_PROPERTY = 0;
	public static final int SET_PROPERTY = 1;
	public static final int INVOKE_METHOD = 2;
	public static final int GET_FIELD = 3;
	public static final int SET_FIELD = 4;
	
	public boolean isGetProperty(){
		return c == GET_PROPERTY;
	}
	
	public boolean isSetProperty(){
		return c == SET_PROPERTY;
	}
	
	public boolean isGetField(){
		return c == GET_FIELD;
	}
	
	public boolean isSetField(){
		return c == SET_FIELD;
	}
	
	public boolean isMethod(){
		return c == INVOKE_METHOD;
	}
	
}
