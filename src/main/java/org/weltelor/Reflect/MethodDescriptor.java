/*
 * Groups the overloads that share one name (methods, or constructors under a shared name) and, at
 * call time, picks the one whose parameters fit the given argument values. Callers add each
 * Executable with addMethod and then call initialize once, so that parameterTypes holds one Class
 * array per overload in the same order as methods. invoke asks getBestMethod for an overload and
 * calls it through reflection: a constructor creates a new instance, and a method is called on
 * parent.
 */
package org.weltelor.Reflect;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;

public class MethodDescriptor {
	
	ArrayList<Executable> methods= new ArrayList<Executable>();
	String name;
	TypeDescriptor type;
	
	public String getName() {
		return name;
	}

	/**
	 * Filled by initialize. Entry i describes methods entry i, so every addMethod call must come
	 * before initialize.
	 */
	ArrayList<Class[]> parameterTypes;
	
	public MethodDescriptor(TypeDescriptor type,String name) {
		this.type=type;
		this.name=name;
	}
	
	public void addMethod(Executable method){
		methods.add(method);
	}
	
	public void initialize() {
		loadParameters();
	}
	
	private void loadParameters(){
		ArrayList<Class[]> parameters=new ArrayList<Class[]>();
		
		for(Executable method:methods) {
			Parameter[] params = method.getParameters();
			ArrayList<Class> classes=new ArrayList<Class>();
			
			for(Parameter p : params){
				classes.add(p.getType());
			}
			
			Class[] clss=new Class[classes.size()];
			parameters.add(classes.toArray(clss));
			
		}
		
		this.parameterTypes=parameters;
		
		
	}
	
	public Object invoke(Object parent,Object[] args) throws Exception {
		
		Executable m=getBestMethod(args);
		if(m==null)
			throw new Exception("No se encontró una sobrecarga del método que acepte los parámetros dados");
		
		if(m instanceof Constructor){
			return ((Constructor)m).newInstance(args);
		}
		else{
			return ((Method)m).invoke(parent,args);
		}
	}
	
	/**
	 * With a single overload, that overload is returned without checking args. Otherwise an
	 * overload qualifies when its parameter count equals args.length and each non-null argument is
	 * an instance of the boxed parameter type. A null argument matches any type, primitives
	 * included.
	 */
	public Executable getBestMethod(Object[] args) {
		if(methods.size()==1){
			return methods.get(0);
		}
		else{
			
			int i=-1;
			boolean correct=false;
			Executable best=null;
			Class[] bestClasses=null;
			
			for(Class[] classes:parameterTypes) {
				i++;
				correct=false;
				
				System.err.print("Clases: ");
				System.err.println(classes.length);
				
				if(classes.length==args.length){
					correct=true;
					// Un parámetro primitivo se compara por su clase envoltorio (int -> Integer)
					Class[] wrapped=MethodType.methodType(void.class,classes).wrap().parameterArray();
					
					for(int y=0; y<classes.length; y++) {
						Class cls=classes[y];
						
						System.err.print("Class: ");
						System.err.println(cls.getCanonicalName());
						
						if(null!=args[y] && !wrapped[y].isAssignableFrom(args[y].getClass())){
							
							System.err.print("Arg Class: ");
							System.err.println(args[y].getClass().getCanonicalName());
							
							
							correct=false;
							break;
						}
					}
					
					// De las sobrecargas que aceptan los argumentos se queda con la más específica
					if(correct){
						// A later qualifying overload replaces best only if each of its boxed
						// types is assignable to best's type. For example, with f(Object) then
						// f(String) and the argument "x", String wins; in the reverse order,
						// String stays.
						for(int y=0; best!=null && y<wrapped.length; y++) {
							if(!bestClasses[y].isAssignableFrom(wrapped[y]))
								correct=false;
						}
						if(correct){
							best=methods.get(i);
							bestClasses=wrapped;
						}
					}
				}
			}
			
			return best;
			
		}
	}

}
