/*
 * Connects Executer to the loader's TypeDescriptor. loadMembers lists a type's member names with
 * their positions. The three accessors take the type from typename when obj is null (static
 * access), or else from the object's runtime class. They then address the member by position or by
 * name, and a client sends a listed position plus one as nameindex.
 */
package org.weltelor.Java2All;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.weltelor.RPCJson.Command;
import org.weltelor.Reflect.MethodDescriptor;
import org.weltelor.Reflect.TypeDescriptor;

public class TypeLoader {
	/**
	 * Each list is numbered from 0 on its own, so a static field and an instance field can both
	 * hold index 0. For example, the third instance method is listed as [name, 2] and invoked with
	 * nameindex 3. The properties lists stay null.
	 */
	public static TypeResponse loadMembers(TypeDescriptor t){
		
		TypeResponse tr = new TypeResponse();
		ArrayList<Field> fields = t.getFields();
		ArrayList<Field> staticFields = t.getStaticFields();
		ArrayList<MethodDescriptor> methods = t.getMethods();
		ArrayList<MethodDescriptor> staticMethods = t.getStaticMethods();
		
		tr.staticFields = new ArrayList<Object[]>();
		tr.fields = new ArrayList<Object[]>();
		tr.staticMethods = new ArrayList<Object[]>();
		tr.methods = new ArrayList<Object[]>();
		
		int i = 0;
		for(Field f : fields) {
			tr.fields.add(new Object[]{f.getName(), i});
			i++;
		}
		
		i = 0;
		for(Field f : staticFields){
			tr.staticFields.add(new Object[]{f.getName(), i});
			i++;
		}
		
		i = 0;
		for(MethodDescriptor m : methods) {
			tr.methods.add(new Object[]{m.getName(), i});
			i++;
		}
		
		i = 0;
		for(MethodDescriptor m : staticMethods){
			tr.staticMethods.add(new Object[]{m.getName(), i});
			i++;
		}
		
		return tr;
		
		
	}
	
	public static Object invokeMethod(Command cmd, Object[] args, Object obj) throws Exception{
		
		boolean isStatic = false;
		TypeDescriptor td;
		// A null obj selects static access, so typename must name a type the loader can find.
		if(null == obj) {
			 td = Executer.loader.getType(cmd.typename);
			 isStatic = true;
		}
		else
			td = Executer.loader.getType(obj.getClass());
		
		Object res;
		
		// nameindex empieza en 1; 0 indica que el miembro se busca por su nombre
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
	
	/**
	 * Executer passes the already resolved cmd.value, so object-typed values arrive as registered
	 * instances.
	 */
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
