/*
 * Resolves a request value by type: date gives the parsed date, object a registry lookup by id,
 * others the raw value.
 */
package org.weltelor.RPCJson;

import java.util.Date;

public class Argument {
	public String type;
	public Object value;
	public Date date;

	public Object getValue() {
		
		Object result;
		if(type.equals("date")){
			result = date;
		}
		else if(type.equals("object")){
			result = Objects.getById(Integer.parseInt(value.toString()));
		}
		else {
			result = value;
		}

		return result;
	}
}
