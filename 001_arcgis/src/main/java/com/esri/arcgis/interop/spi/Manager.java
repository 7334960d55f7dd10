/*
 * Creates objects for a key class, first from an implementation class registered with set,
 * otherwise from a class whose name is built from the interface's package and the key class's name
 * and loaded by reflection. The registry is static, so every later get sees each earlier set.
 */
package com.esri.arcgis.interop.spi;

import java.util.Hashtable;

public class Manager
{
  public static final long serialVersionUID = 1L;
  /*
   * Maps a key class to the implementation class registered for it.
   */
  private static Hashtable classRegistry;
  static
  {
    classRegistry = new Hashtable();
  }

  public static int lookupCount = 0;
  public static int createCount = 0;


  private static final String implClassSuffix = "";
  
  public static Object get(Class interfaceClass, Class keyClass)
  {
    Class classObject = (Class)classRegistry.get(keyClass);
    if (classObject != null)
    {
      try
      {
        // Needs a public no-argument constructor; if instantiation throws, the error is dropped
        // and the name-based lookup below runs instead.
        return classObject.newInstance();
      }
      catch(Exception exception) { }
    }
    // No usable registration: derive the implementation class name from the interface's package
    String interfaceClassName = interfaceClass.getName();
    int index = interfaceClassName.lastIndexOf("");
    String packageName = interfaceClassName.substring(0, index);

    String keyClassName = keyClass.getName();
    String keyClassSuffix = keyClassName.substring(keyClassName.lastIndexOf(""));

    String fullClassName = packageName + keyClassSuffix + implClassSuffix;
    Object object;
    try
    {
      classObject = Class.forName(fullClassName);
      object = classObject.newInstance();
    }
    catch(Exception exception)
    {
      // A class that cannot be found or instantiated yields null rather than an exception, so
      // callers must check the result.
      object = null;
    }
    return object;
  }

  public static void set(Class keyClass, Class implClass)
  {
    classRegistry.put(keyClass, implClass);
  }
}
