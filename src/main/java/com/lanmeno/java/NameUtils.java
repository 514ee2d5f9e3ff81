/*
 * String helpers for method names of the form "pkg.Class::method" and for class names in dot or
 * slash form. They convert between the two forms and split names into class, package and simple
 * parts. They also group classes under coarse logical package labels. logicalPackageOf builds on
 * classOf and packageOf, then hands package-level rules to logicalPackage.
 */
package com.lanmeno.java;

public final class NameUtils {

  private NameUtils() {
  }

  public static String toVmName(final String className) {
    return className.replace('.', '/');
  }

  public static String toJavaName(final String className) {
    return className.replace('/', '.');
  }

  /**
   * Precedence is exact class, then class prefixes in the order written, then package rules, so
   * earlier tests win. "java.lang.Character" lands in Boxes before the "java.lang.Char" prefix is
   * tried. "java.lang.ClassCastException" hits the "java.lang.Class" prefix and lands in reflect,
   * not Throwables.
   */
  public static String logicalPackageOf(final String classOrMethod) {
    String cls = classOf(classOrMethod);
    switch (cls) {
      case "java.util.Calendar":
      case "java.util.Date":
        return "*java.util.Calendar*";
      case "java.lang.Boolean":
      case "java.lang.Character":
      case "java.lang.Byte":
      case "java.lang.Short":
      case "java.lang.Integer":
      case "java.lang.Integer$IntegerCache":
      case "java.lang.Long":
      case "java.lang.Long$LongCache":
      case "java.lang.Float":
      case "java.lang.Double":
        return "*java.lang.Boxes*";
      case "java.lang.Package":
      case "java.lang.ClassNotFoundException":
      case "java.lang.IllegalAccessException":
      case "java.lang.InstantiationException":
      case "java.lang.InvocationTargetException":
      case "java.lang.NoSuchFieldException":
      case "java.lang.NoSuchMethodException":
        return "*java.lang.reflect*";
      case "java.util.WeakHashMap":
        return "*java.lang.ref*";
      case "java.math.MutableBigInteger":
      case "java.math.BigInteger":
      case "java.math.BigDecimal":
        return "*java.BigNums*";
      case "java.lang.Math":
      case "java.lang.StrictMath":
        return "*java.math*";
      default:
        if (cls.startsWith("java.lang.Class") || cls.startsWith("sun.misc.URLClassPath")) {
          return "*java.lang.reflect*";
        }
        if (cls.startsWith("java.lang.ThreadLocal") || cls.equals("java.lang.InheritableThreadLocal")) {
          return "*java.lang.ThreadLocal*";
        }
        if (cls.startsWith("java.lang.Process") || cls.startsWith("java.lang.UNIXProcess")) {
          return "*java.lang.Process*";
        }
        if (cls.startsWith("java.lang.String")
            || cls.startsWith("java.lang.Char")
            || cls.equals("java.lang.AbstractStringBuilder")){
          return "*java.lang.StringBuilding*";
        }
        if (cls.contains("ClassLoader")) {
          return "*ClassLoader*";
        }
        if (cls.startsWith("java.util.Formatter")) {
          return "*java.text*";
        }
        if (cls.startsWith("sun.misc.ProxyGenerator")) {
          return "*java.lang.reflect*";
        }
        // Falls back to the package, e.g. "java.lang.IllegalStateException::<init>" passes every
        // class test, logicalPackage returns "java.lang" unchanged and the Exception suffix picks
        // "*java.lang.Throwables*"; an unmapped package comes back as the plain package name
        // without asterisks.
        final String logicalPkg = logicalPackage(packageOf(classOrMethod));
        if (logicalPkg.equals("java.lang")) {
          if (isProbablyThrowable(cls)) {
            return "*java.lang.Throwables*";
          }
          return "*java.lang*";
        }
        if (logicalPkg.equals("sun.misc")) {
          return "*sun.misc*";
        }
        return logicalPkg;
    }
  }

  /**
   * Tests run in order, so "java.nio.charset" is caught before the broader java.nio prefix; prefix
   * tests also take subpackages, e.g. "java.util.concurrent.atomic" maps to
   * "*java.util.concurrent*".
   */
  private static String logicalPackage(final String pkg) {
    if (pkg.equals("sun.util.calendar")) {
      return "*java.util.Calendar*";
    }
    if (pkg.startsWith("java.util.concurrent")) {
      return "*java.util.concurrent*";
    }
    if (pkg.equals("java.util.jar") || pkg.equals("sun.net.www.protocol.jar")) {
      return "*java.util.jar*";
    }
    if (pkg.equals("java.nio.charset") || pkg.equals("sun.nio.cs")) {
      return "*java.nio.charset*";
    }
    if (pkg.startsWith("java.nio") || pkg.startsWith("sun.nio")) {
      return "*java.nio*";
    }
    if (pkg.startsWith("java.security") || pkg.startsWith("sun.security")) {
      return "*java.security*";
    }
    // Substring test, so any package containing ".jdbc" anywhere maps here, e.g. "x.jdbc.y".
    if (pkg.contains(".jdbc")) {
      return "*jdbc*";
    }
    if (pkg.startsWith("com.sun.org.apache.xerces")) {
      return "*jdk.xerces*";
    }
    if (pkg.startsWith("sun.net.www")) {
      return "*sun.net.www*";
    }
    if (pkg.equals("java.lang.reflect") || pkg.equals("java.beans")) {
      return "*java.lang.reflect*";
    }
    if (pkg.startsWith("sun.reflect") || pkg.equals("com.sun.beans")) {
      return "*java.lang.reflect*";
    }
    if (pkg.startsWith("org.xml.sax")) {
      return "*org.xml.sax*";
    }
    if (pkg.equals("java.lang.ref")) {
      return "*java.lang.ref*";
    }
    if (pkg.equals("java.math")) {
      return "*java.math*";
    }
    if (pkg.equals("java.text")) {
      return "*java.text*";
    }
    return pkg;
  }

  public static boolean isProbablyThrowable(final String className) {
    // Judged only from the simple-name suffix, so "ParseError" qualifies but "ErrorHandler" does
    // not.
    String simpleName = NameUtils.simpleNameOf(className);
    return simpleName.endsWith("Throwable") || simpleName.endsWith("Exception") || simpleName.endsWith("Error");
  }

  public static String classOf(final String classOrMethod) {
    // Splits at the first "::", so everything before it is the class; a string without "::" is
    // taken to be a class already.
    int colonPos = classOrMethod.indexOf("::");
    if (colonPos == -1) {
      return classOrMethod;
    }
    return classOrMethod.substring(0, colonPos);
  }

  public static String shortNameOf(final String classOrMethod) {
    return simpleNameOf(classOrMethod);
  }

  /**
   * Because "::" is tested first, "a.b.C::m" gives "m" even though it contains dots, while "a.b.C"
   * gives "C".
   */
  public static String simpleNameOf(final String classOrMethod) {
    // Part after the last "::" if present, otherwise after the last '.'.
    int lastColonPos = classOrMethod.lastIndexOf("::");
    if (lastColonPos != -1) {
      return classOrMethod.substring(lastColonPos + 2);
    }
    int lastDotPos = classOrMethod.lastIndexOf('.');
    if (lastDotPos != -1) {
      return classOrMethod.substring(lastDotPos + 1);
    }
    return classOrMethod;
  }

  public static String packageOf(final String classOrMethod) {
    // The method part is stripped first, e.g. "a.b.C::m" becomes "a.b.C" and then "a.b".
    if (classOrMethod.contains("::")) {
      return packageOfClass(classOf(classOrMethod));
    }
    return packageOfClass(classOrMethod);
  }

  private static String packageOfClass(final String className) {
    int lastDotPos = className.lastIndexOf('.');
    if (lastDotPos == -1) {
      // A class without dots yields the literal label "default package", which logicalPackage
      // passes through unchanged.
      return "default package";
    }
    return className.substring(0, lastDotPos);
  }

}
