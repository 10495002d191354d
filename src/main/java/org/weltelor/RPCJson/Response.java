/*
 * Reply for a command; toJson serializes it through Parser.convertTo, so each public field becomes
 * a JSON key.
 */
package org.weltelor.RPCJson;

import com.eclipsesource.json.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

public class Response {
	public boolean response = true;
	public boolean isthis;
	public Object nativevalue;
	public boolean isnull;
	public int objectid;
	public int commandid;
	public String typename;
	public Exception error;
	public Command command;
	
	public Response(){
		
	}
	
	/**
	 * Decides how a result travels. Byte arrays and get commands go inline as nativevalue, even a
	 * null result. Otherwise null sets isnull, and dates, strings and classes passing
	 * Util.isWrapperType go inline. Anything else is stored in Objects and sent as objectid and
	 * typename.
	 */
	public Response(Command cmd, Object result, Object self){
	
		this.commandid = cmd.commandid;
		
		if(result instanceof byte[]){
			cmd.command = "get";
		}
		
		if("get".equals(cmd.command)){
			nativevalue = result;
		}
		
		else if(result == null){
			isnull = true;
		}
		else if(self != null && self == result){
			objectid = cmd.commandid;
			isthis = true;
		}
		else if(result instanceof Date){
			nativevalue = result;
		}
		else if(result instanceof String){
			nativevalue = result;
		}
		else if(result.getClass().isPrimitive() || Util.isWrapperType(result.getClass())){
			nativevalue = result;
		}
		else {
			objectid = Objects.save(result);
			typename = result.getClass().getTypeName();
		}
		
	}
	
	
	public JsonObject toJson() throws InvocationTargetException, IllegalAccessException{
	
		return (JsonObject) Parser.convertTo(this);
	}
}
