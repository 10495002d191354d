/*
 * Builds lookup tables of a Class's public fields, methods and constructors, then reads, writes or
 * invokes them by name or by index. The constructor does all the scanning. Fields are split into
 * static and instance lists. Methods are grouped by name into MethodDescriptor objects, kept apart
 * for static and instance use, and constructors join the static group under the name ".ctor". Each
 * list has a map from name to list position, so each name-based accessor finds a position and
 * passes it to its index-based overload.
 */
package org.weltelor.Reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TypeDescriptor {

  Class cls;

  /**
   * Maps an instance field name to its position in fields. If two public fields share a name, the
   * later one's index is kept.
   */
  HashMap < String, Integer > fieldMap = new HashMap < String, Integer > ();
  ArrayList < Field > fields = new ArrayList < Field > ();

  public ArrayList < Field > getFields() {
    return fields;
  }

  public ArrayList < Field > getStaticFields() {
    return Sfields;
  }

  public ArrayList < MethodDescriptor > getMethods() {
    return methods;
  }

  public ArrayList < MethodDescriptor > getStaticMethods() {
    return Smethods;
  }


  HashMap < String, Integer > methodMap = new HashMap < String, Integer > ();
  ArrayList < MethodDescriptor > methods = new ArrayList < MethodDescriptor > ();

  /**
   * Static counterparts of fieldMap/fields and methodMap/methods; SmethodMap also holds the
   * ".ctor" entry.
   */
  HashMap < String, Integer > SfieldMap = new HashMap < String, Integer > ();
  ArrayList < Field > Sfields = new ArrayList < Field > ();
  HashMap < String, Integer > SmethodMap = new HashMap < String, Integer > ();
  ArrayList < MethodDescriptor > Smethods = new ArrayList < MethodDescriptor > ();



  /**
   * Every table is filled here, before any accessor can be used.
   */
  public TypeDescriptor(Class c) {
    this.cls = c;
    getMembers();
  }

  private void addStaticField(Field fld) {
    Sfields.add(fld);
    SfieldMap.put(fld.getName(), Sfields.size() - 1);
  }

  private void addInstanceField(Field fld) {
    fields.add(fld);
    fieldMap.put(fld.getName(), fields.size() - 1);
  }

  private void getMembers() {
    // Obtener todos los fields
    Field[] flds = cls.getFields();
    // getFields returns public fields of the class and its supertypes. setAccessible(true) lets
    // later reads and writes skip the language access check.
    for (Field fld: flds) {
      int modifiers = fld.getModifiers();
      if (Modifier.isPublic(modifiers)) {
        fld.setAccessible(true);
        if (Modifier.isStatic(modifiers)) {
          addStaticField(fld);
        }
        else {
          addInstanceField(fld);
        }
      }
    }

    // Obtener los métodos públicos 
    Method[] mts = cls.getMethods();

    // These maps collect every overload of a name before any descriptor is published, so one
    // MethodDescriptor holds all the overloads. A name used by both static and instance methods
    // gets two separate descriptors.
    HashMap < String, MethodDescriptor > staticMap = new HashMap < String, MethodDescriptor > ();
    HashMap < String, MethodDescriptor > instanceMap = new HashMap < String, MethodDescriptor > ();

    for (Method m: mts) {
      int modifiers = m.getModifiers();
      if (Modifier.isPublic(modifiers)) {
        m.setAccessible(true);

        // Añadir
        String name = m.getName();
        MethodDescriptor md;
        if (Modifier.isStatic(modifiers)) {
          md = staticMap.get(name);
          if (md == null) {
            md = new MethodDescriptor(this, name);
            staticMap.put(name, md);
          }
        }
        else {
          md = instanceMap.get(name);
          if (md == null) {
            md = new MethodDescriptor(this, name);
            instanceMap.put(name, md);
          }
        }

        md.addMethod(m);
      }
    }

    // Obtener los constructores

    Constructor[] cons = cls.getConstructors();
    for (Constructor m: cons) {
      int modifiers = m.getModifiers();
      if (Modifier.isPublic(modifiers)) {
        m.setAccessible(true);

        // Añadir
        String name = ".ctor";
        MethodDescriptor md = staticMap.get(name);
        if (md == null) {
          md = new MethodDescriptor(this, name);
          staticMap.put(name, md);
        }

        md.addMethod(m);
      }
    }

    // List positions follow HashMap iteration order, so an index is only meaningful once looked up
    // through SmethodMap or methodMap. initialize runs only after every overload has been added,
    // as MethodDescriptor requires.
    Set < Map.Entry < String, MethodDescriptor >> entries = staticMap.entrySet();
    for (Map.Entry < String, MethodDescriptor > keyValue: entries) {
      Smethods.add(keyValue.getValue());
      SmethodMap.put(keyValue.getKey(), Smethods.size() - 1);

      keyValue.getValue().initialize();
    }

    // Recorrer los métodos de instancia
    entries = instanceMap.entrySet();
    for (Map.Entry < String, MethodDescriptor > keyValue: entries) {
      methods.add(keyValue.getValue());
      methodMap.put(keyValue.getKey(), methods.size() - 1);

      keyValue.getValue().initialize();
    }



  }

  public Object getField(String name, Object parent) throws IllegalAccessException {
    Integer i = this.fieldMap.get(name);
    if (i != null) {
      return getField(i, parent);
    }
    else {
      throw new IllegalAccessException("No se encontró el field " + name);
    }
  }

  /**
   * Index access skips the name lookup; an out-of-range index throws IndexOutOfBoundsException
   * from the list. parent must be an instance of the described class for Field.get to read it.
   */
  public Object getField(int fieldIndex, Object parent) throws IllegalAccessException {
    Field f = this.fields.get(fieldIndex);
    if (f == null) {
      throw new IllegalAccessException("No se encontró el field especificado");
    }
    else {
      return f.get(parent);
    }
  }

  public void setField(String name, Object parent, Object value) throws IllegalAccessException {
    Integer i = this.fieldMap.get(name);
    if (i != null) {
      setField(i, parent, value);
    }
    else {
      throw new IllegalAccessException("No se encontró el field " + name);
    }
  }

  /**
   * Field.set writes value into parent's field, unwrapping a wrapper value for a primitive field.
   */
  public void setField(int fieldIndex, Object parent, Object value) throws IllegalAccessException {
    Field f = this.fields.get(fieldIndex);
    if (f == null) {
      throw new IllegalAccessException("No se encontró el field especificado");
    }
    else {
      f.set(parent, value);
    }
  }

  public Object getStaticField(String name) throws IllegalAccessException {
    Integer i = this.SfieldMap.get(name);
    if (i != null) {
      return getStaticField(i);
    }
    else {
      throw new IllegalAccessException("No se encontró el field " + name);
    }
  }

  /**
   * Same lookup as the instance version but over Sfields, with null as the target because a static
   * field belongs to no instance.
   */
  public Object getStaticField(int fieldIndex) throws IllegalAccessException {
    Field f = this.Sfields.get(fieldIndex);
    if (f == null) {
      throw new IllegalAccessException("No se encontró el field especificado");
    }
    else {
      return f.get(null);
    }
  }

  public void setStaticField(String name, Object value) throws IllegalAccessException {
    Integer i = this.SfieldMap.get(name);
    if (i != null) {
      setStaticField(i, value);
    }
    else {
      throw new IllegalAccessException("No se encontró el field " + name);
    }
  }

  public void setStaticField(int fieldIndex, Object value) throws IllegalAccessException {
    Field f = this.Sfields.get(fieldIndex);
    if (f == null) {
      throw new IllegalAccessException("No se encontró el field especificado");
    }
    else {
      f.set(null, value);
    }
  }

  /**
   * Searches only the instance table, so a static method or constructor with this name is not
   * found here and must go through invokeStatic.
   */
  public Object invoke(String name, Object parent, Object[] args) throws Exception {
    Integer i = this.methodMap.get(name);
    if (i != null) {
      return invoke(i, parent, args);
    }
    else {
      throw new IllegalAccessException("No se encontró el método " + name);
    }
  }

  public Object invoke(int methodIndex, Object parent, Object[] args) throws Exception {
    return methods.get(methodIndex).invoke(parent, args);
  }

  public Object invokeStatic(String name, Object[] args) throws Exception {
    Integer i = this.SmethodMap.get(name);
    if (i != null) {
      return invokeStatic(i, args);
    }
    else {
      throw new IllegalAccessException("No se encontró el método " + name);
    }
  }

  /**
   * Passes null as the receiver: a static method ignores it, and the constructor path in
   * MethodDescriptor never uses it.
   */
  public Object invokeStatic(int methodIndex, Object[] args) throws Exception {
    return Smethods.get(methodIndex).invoke(null, args);
  }
}
