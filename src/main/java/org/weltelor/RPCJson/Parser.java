/*
 * Translates between JSON text and the RPC types. parse turns one request line into a Command,
 * using parseArgument for typed values. getValue, getObject and getArray turn plain JSON into
 * Integer, Double, String, Boolean, HashMap and Object[]. convertTo goes the other way: it
 * serializes any Java value, Response included, by walking public instance fields and get-prefixed
 * getters. Dates and byte arrays travel as tagged objects in both directions: $$datetime with
 * epoch milliseconds and $$byte[] with Base64 text.
 */
package org.weltelor.RPCJson;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Parser {
	
	public static Argument parseArgument(JsonObject o) throws IOException{
		
		Argument arg = new Argument();
		// A missing type key leaves an empty type, which Argument.getValue treats as a raw value.
		String type = "";
		
		JsonValue temp = o.get("type");
		if(temp != null){
			type = temp.asString();
		}
		
		arg.type = type;
		
		temp = o.get("value");
		// Only object values are checked for tags; {"$$datetime": 0} sets arg.date to the epoch
		// and leaves arg.value null.
		if(temp != null && temp.isObject()){
			JsonObject ob = temp.asObject();
			temp = ob.get("$$datetime");
			if(temp != null && temp.isNumber()){
				arg.date = new Date(temp.asLong());
			}
			else {
				temp = ob.get("$$byte[]"); 
				if(temp != null && temp.isString()){
					// The MIME decoder skips characters outside the Base64 alphabet, such as line
					// breaks.
					arg.value = Base64.getMimeDecoder().decode(temp.asString());
				}
				else {
					arg.value = getObject(ob);
				}
			}
		}
		else {
			arg.value = getValue(temp);
		}
		
		return arg;
	}
	
	public static JsonValue convertTo(Object value) throws InvocationTargetException, IllegalAccessException{
		
		if(value == null){
			return Json.NULL;
		}
		
		// byte[] is tested before the general array case; otherwise it would be emitted as a list
		// of numbers.
		if(value instanceof Date){
			JsonObject o = new JsonObject();
			o.add("$$datetime", ((Date)value).getTime()); 
			return o;
		}
		else if(value instanceof String){
			return Json.value((String)value);
		}
		else if(value instanceof Boolean){
			return Json.value((boolean)value);
		}
		else if(value instanceof Integer){
			return Json.value((int)value);
		}
		else if(value instanceof Long){
			return Json.value((long) value);
		}
		else if(value instanceof Double){
			return Json.value((double) value);
		}
		else if(value instanceof Float){
			return Json.value((float) value);
		}
		else if(value instanceof byte[]){
			JsonObject o = new JsonObject();
			o.add("$$byte[]", Base64.getEncoder().encodeToString((byte[])value)); 
			return o;
		}
		else if(value instanceof List){
			return convertToArray(((List)value).toArray());
		}
		else if(value.getClass().isArray()){
			return convertToArray(value);
		}
		else {
			return convertToObject(value);
		}
		
		
	}
	
	
	public static JsonArray convertToArray(Object value) throws InvocationTargetException, IllegalAccessException{
		JsonArray ar = new JsonArray();
		
		// Array.get boxes primitive elements, so int[] and double[] convert element by element
		// too.
		for(int i=0;i<Array.getLength(value);i++){
			ar.add(convertTo(Array.get(value, i)));
		}
		
		return ar;
	}
	
	public static JsonValue convertToMap(Map value) throws InvocationTargetException, IllegalAccessException{
		JsonObject o = new JsonObject();

		Set<Map.Entry> entries = value.entrySet(); 
		
		for(Map.Entry keyValue : entries){
			o.add(keyValue.getKey().toString(), convertTo(keyValue.getValue()));
		}
		
		return o;
	}
	
	public static JsonValue convertToObject(Object value) throws IllegalAccessException, InvocationTargetException{
		
		// Maps are written as their entries rather than through reflection.
		if(value instanceof Map) return convertToMap((Map)value);
		
		Class c = value.getClass();
		Field[] fls = c.getFields();
		Method[] ms = c.getMethods();
		JsonObject o = new JsonObject();
		
		for(Field fld : fls){
			if(!Modifier.isStatic(fld.getModifiers()) && Modifier.isPublic(fld.getModifiers())){
				
				fld.setAccessible(true);
				o.add(fld.getName(), convertTo(fld.get(value)));
				
			}
		}
		
		for(Method m : ms){
			String name = m.getName();
			if(Modifier.isPublic(m.getModifiers()) && !Modifier.isStatic(m.getModifiers())){
				m.setAccessible(true);
				// Getters lose their get prefix, so getMessage becomes Message. getClass,
				// is-prefixed methods and getters that take parameters are not emitted.
				if(name.length() > 3 && name.startsWith("get") && m.getParameterCount() == 0 && !name.equals("getClass")){
					o.add(name.substring(3), convertTo(m.invoke(value)));
				}
			}
		}
		
		// Exceptions also carry their runtime type name and the printed stack trace as one string.
		if(value instanceof Throwable){
			o.add("Type", convertTo(value.getClass().getTypeName()));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			((Throwable)value).printStackTrace(ps);
			o.add("StackTraceString", new String(baos.toByteArray(), StandardCharsets.UTF_8));
			
		}
		
		return o;
		
	}
	
	
	public static Object getValue(JsonValue v){
		
		if(v == null){
			return null;
		}
		else if(v.isBoolean()){
			return v.asBoolean();
		}
		else if(v.isNull()){
			return null;
		}
		else if(v.isNumber()){
			// Whole numbers come back as Integer and others as Double. For example, 3.0 gives 3
			// and 2.5 stays 2.5. 1e10 stays Double because the int cast clamps it to 2147483647,
			// which no longer equals it.
			double d = v.asDouble();
			int i = (int) d;
			if(i == d) return i;
			else return d;
		}
		else if(v.isString()){
			return v.asString();
		}
		else if(v.isObject()){
			return getObject(v.asObject());
		}
		else if(v.isArray()){
			return getArray(v.asArray());
		}
		
		return null;
	}
	
	public static List<Argument> parseArgumentList(JsonArray v) throws IOException{
		List<Argument> objs = new ArrayList();
		
		List<JsonValue> values = v.values();
		
		for(JsonValue val : values){
			// Non-object entries are skipped, so positions shift: [{...}, 5, {...}] yields two
			// arguments.
			if(val.isObject()) objs.add(parseArgument(val.asObject()));
		}
		
		return objs;
	}
	
	public static Object[] getArray(JsonArray v){
		List<Object> objs = new ArrayList();
		
		List<JsonValue> values = v.values();
		
		for(JsonValue val : values){
			objs.add(getValue(val));
		}
		
		return objs.toArray();
	}
	
	public static HashMap<String, Object> getObject(JsonObject v){
		
		HashMap<String, Object> map = new HashMap();
		
		List<String> names = v.names();
		
		for(String name : names){
			map.put(name, getValue(v.get(name)));
		}
		
		return map;
	}
	
	public static Command parse(String str) throws IOException{
		
		JsonValue o = Json.parse(str);
		// Input that is not a JSON object throws here, and CommandLine.read reports it through
		// onError.
		JsonObject v = o.asObject();

		Command cmd = new Command();
		
		JsonValue temp = v.get("createthread");
		
		// Each key is optional, but asBoolean, asInt and asString throw when a present key has
		// another JSON type.
		if(temp != null)
			cmd.createthread = temp.asBoolean();
		
		
		temp = v.get("c");
		if(temp != null)
			cmd.c = temp.asInt();
		
		temp = v.get("objectid");
		if(temp != null)
			cmd.objectid = temp.asInt();
		
		temp = v.get("commandid");
		if(temp != null)
			cmd.commandid = temp.asInt();
		
		temp = v.get("nameindex");
		if(temp != null)
			cmd.nameindex = temp.asInt();
		
		temp = v.get("typename");
		if(temp != null)
			cmd.typename = temp.asString();
		
		temp = v.get("name");
		if(temp != null)
			cmd.name = temp.asString();
		
		temp = v.get("command");
		
		if(temp != null)
			cmd.command = temp.asString();
		
		temp = v.get("value");
		// value must be an object and arguments an array; other shapes are ignored.
		if(temp != null && temp.isObject()){
			
			cmd.value = parseArgument(temp.asObject());
			
		}
		
		temp = v.get("arguments");
		if(temp != null && temp.isArray()){
			
			cmd.arguments = parseArgumentList(temp.asArray());
			
		}
		
		
		return cmd;
	}
}
