/*
 * A class loader that starts with no URLs and delegates to the loader of its own class. Files or
 * folders can be added at run time, and type names are resolved through it. It caches one
 * TypeDescriptor per Class.
 */
package org.weltelor.Reflect;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.ConcurrentHashMap;

public class Loader extends URLClassLoader {
	
	// Un solo TypeDescriptor por clase, para que los índices de loadmembers sigan valiendo
	ConcurrentHashMap<Class, TypeDescriptor> types = new ConcurrentHashMap<Class, TypeDescriptor>();
	
	public Loader() {
		super(new URL[]{}, Loader.class.getClassLoader());
	}
	
	public void addFile(String path) throws MalformedURLException {
		addURL(new File(path).toURI().toURL());
	}
	
	public TypeDescriptor getType(String typename) throws ClassNotFoundException {
		// With initialize set to true, the class's static initializers run the first time it is
		// looked up.
		return getType(Class.forName(typename, true, this));
	}
	
	public TypeDescriptor getType(Class c) {
		// computeIfAbsent builds at most one descriptor per class, even when threads ask at once.
		return types.computeIfAbsent(c, TypeDescriptor::new);
	}
}
