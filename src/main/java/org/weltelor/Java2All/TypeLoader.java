package org.weltelor.Java2All;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.weltelor.RPCJson.Command;
import org.weltelor.Reflect.MethodDescriptor;
import org.weltelor.Reflect.TypeDescriptor;

public class TypeLoader {
	public static TypeResponse loadMembers(TypeDescriptor t){
		
		TypeResponse tr = new TypeResponse();
		ArrayList<Field> fl1 = t.getFields();
		ArrayList<Field> fl2 = t.getStaticFields();
		ArrayList<MethodDescriptor> ml1 = t.getMethods();
		ArrayList<MethodDescriptor> ml2 = t.getStaticMethods();
		
		tr.staticFields = new ArrayList<Object[]>();
		tr.fields = new ArrayList<Object[]>();
		tr.staticMethods = new ArrayList<Object[]>();
		tr.methods = new ArrayList<Object[]>();
		
		int i = 0;
		for(Field f : fl1) {
			tr.fields.add(new Object[]{f.getName(), i});
			i++;
		}
		
		i = 0;
		for(Field f : fl2){
			tr.staticFields.add(new Object[]{f.getName(), i});
			i++;
		}
		
		i = 0;
		for(MethodDescriptor f : ml1) {
			tr.methods.add(new Object[]{f.getName(), i});
			i++;
		}
		
		i = 0;
		for(MethodDescriptor f : ml2){
			tr.staticMethods.add(new Object[]{f.getName(), i});
			i++;
		}
		
		return tr;
		
		
	}
	
	public static Object invokeMethod(Command cmd, Object[] args, Object obj) throws Exception{
		
		boolean isStatic = false;
		TypeDescriptor td;
		if(null == obj) {
			 td = Executer.loader.getType(cmd.typename);
			 isStatic = true;
		}
		else
			td = Executer.loader.getType(obj.getClass());
		
		Object res;
		
		// nameindex is 1-based; 0 means the member is looked up by name
		if(cmd.nameindex > 0)
		{
			if(isStatic)
				res = td.invokeStatic(cmd.nameindex - 1, args);
			else
				res = td.invoke(cmd.nameindex - 1, obj, args); 
		}
		else {
			if(isStatic)
				res = td.invokeStatic(cmd.name, args);
			else
				res = td.invoke(cmd.name, obj, args);
		}
				
		
		return res;
	}
	
	public static Object getField(Command cmd, Object obj) throws Exception{
		
		boolean isStatic = false;
		TypeDescriptor td;
		if(null == obj) {
			 td = Executer.loader.getType(cmd.typename);
			 isStatic = true;
		}
		else
			td = Executer.loader.getType(obj.getClass());
		
		Object res;
		
		if(cmd.nameindex > 0)
		{
			if(isStatic)
				res = td.getStaticField(cmd.nameindex - 1);
			else
				res = td.getField(cmd.nameindex - 1, obj); 
		}
		else {
			if(isStatic)
				res = td.getStaticField(cmd.name);
			else
				res = td.getField(cmd.name, obj);
		}
		
		return res;
	}
	
	public static void setField(Command cmd, Object obj, Object value) throws Exception{
		
		boolean isStatic = false;
		TypeDescriptor td;
		if(null == obj) {
			 td = Executer.loader.getType(cmd.typename);
			 isStatic = true;
		}
		else
			td = Executer.loader.getType(obj.getClass());
		
		if(cmd.nameindex > 0)
		{
			if(isStatic)
				 td.setStaticField(cmd.nameindex - 1, value);
			else
				 td.setField(cmd.nameindex - 1, obj, value); 
		}
		else {
			if(isStatic)
				 td.setStaticField(cmd.name, value);
			else
				 td.setField(cmd.name, obj, value);
		}
		
	}
}
