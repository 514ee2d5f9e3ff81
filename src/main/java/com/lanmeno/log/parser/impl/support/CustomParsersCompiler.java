/*
 * Compiles Java source held in strings entirely in memory with the system compiler and loads the
 * resulting classes without touching the disk. compile() hands a JavaInputFile to the compiler
 * through FileManagerImpl, which captures every emitted class as a ClassOutputFile in its map.
 * loadClass() then has ClassLoaderImpl define a class from those captured bytes. reset() has to
 * run before the first loadClass(), because it creates the class loader; it also empties the
 * captured outputs, so a fresh loader sees only classes compiled after it.
 */
package com.lanmeno.log.parser.impl.support;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

public final class CustomParsersCompiler implements Closeable {
    private final FileManagerImpl fileManager;
    private final JavaCompiler compiler;
    /**
     * Null until reset() runs. Each reset replaces it, and classes defined by an earlier loader
     * stay with that loader.
     */
    private ClassLoaderImpl classLoader;
    
    private CustomParsersCompiler(JavaCompiler jc) {
        this.compiler = jc;
        this.fileManager = new FileManagerImpl(compiler.getStandardFileManager(null, null, null));
    }
    
    /**
     * Returns null instead of throwing when the running Java installation provides no compiler, so
     * callers must check the result.
     */
    public static CustomParsersCompiler create() {
        JavaCompiler jc =  ToolProvider.getSystemJavaCompiler();
        return (jc == null) ? null : new CustomParsersCompiler(jc);
    }

    @Override
    public void close() throws IOException {
        this.fileManager.close();
    }

    public  <T> Class<? extends T> loadClass(String fullName) throws ClassNotFoundException {
        return classLoader.loadClass(fullName, fileManager);
    }

    /**
     * Compiles at source level 1.8. Failures are printed to standard error, not thrown, so the
     * caller learns of them only when a later loadClass() finds no captured bytes and throws
     * ClassNotFoundException.
     */
    public void compile(String classFullName, String code) {
        DiagnosticCollector<? super JavaFileObject> diagnostics = new DiagnosticCollector<>();
        StringWriter warnings = new StringWriter();
        JavaCompiler.CompilationTask task = compiler.getTask(warnings, fileManager, diagnostics, Arrays.asList("-source", "1.8"), null, Collections.singletonList(new JavaInputFile(classFullName, code)));
        if (!task.call()) {
            System.err.println("Error while compiling generated class:");
            diagnostics.getDiagnostics().forEach(System.err::println);
            System.err.println(warnings);
        }
    }

    public void reset() {
        classLoader = new ClassLoaderImpl(fileManager);
        fileManager.files.clear();
    }

    private static final class FileManagerImpl extends ForwardingJavaFileManager<JavaFileManager> {

        private final Map<String, ClassOutputFile> files = new HashMap<>();

        public FileManagerImpl(JavaFileManager fileManager) {
            super(fileManager);
        }

        /**
         * The compiler calls this for every class it writes, nested classes included, keyed by
         * binary name such as a.B$C. A later output with the same name replaces the earlier one.
         */
        @Override
        public JavaFileObject getJavaFileForOutput(JavaFileManager.Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
            ClassOutputFile klass = new ClassOutputFile(className);
            files.put(className, klass);
            return klass;
        }

        private ClassOutputFile getClass(String className) throws ClassNotFoundException {
            if (files.containsKey(className)) {
                return files.get(className);
            }
            throw new ClassNotFoundException();
        }
    }

    private static final class ClassLoaderImpl extends ClassLoader {

        private final FileManagerImpl files;

        private ClassLoaderImpl(FileManagerImpl files) {
            this.files = files;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            ClassOutputFile klass = files.getClass(name);
            byte[] bytes = klass.outputStream.toByteArray();
            return defineClass(name, bytes, 0, bytes.length);
        }

        @SuppressWarnings("unchecked")
        public  <T> Class<T> loadClass(String fullName, FileManagerImpl fileManager) throws ClassNotFoundException {
            Class<?> clazz = findLoadedClass(fullName);
            if (clazz == null) {
                ClassOutputFile klass = fileManager.getClass(fullName);
                byte[] bytes = klass.outputStream.toByteArray();
                clazz = defineClass(fullName, bytes, 0, bytes.length);
            }
            return (Class<T>) clazz;
        }
    }

    private static final class JavaInputFile extends SimpleJavaFileObject {

        private final String code;

        public JavaInputFile(String fullName, String code) {
            super(URI.create("string:///" + fullName.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
            this.code = code;
        }

        @Override
        public CharSequence getCharContent(boolean ignoreEncodingErrors) {
            return code;
        }
    }
    private static final class ClassOutputFile extends SimpleJavaFileObject {

        private final ByteArrayOutputStream outputStream;

        public ClassOutputFile(String name) {
            super(URI.create("mem:///" + name.replace('.', '/') + Kind.CLASS.extension), Kind.CLASS);
            this.outputStream = new ByteArrayOutputStream();
        }

        @Override
        public OutputStream openOutputStream() {
            return outputStream;
        }
    }
}
