/*
 * Writes JSON line by line to an output stream and holds the most recent line back in pline. Every
 * element and closing bracket ends with a comma. When a container closes, the held line loses its
 * trailing comma before it is printed, so the last element of each object or array has none. Both
 * factories open a root object on construction, and close ends it with '}' and closes the
 * PrintWriter. Formatted indents each line by two spaces per nesting level and ends it with a
 * newline; Compact prints lines back to back.
 */
package com.lanmeno.loganalyzer.cli.dump.json;

import com.lanmeno.log.parser.api.LogFieldTypes;

import java.io.Closeable;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Map;

public interface JSONWriter extends Closeable
{
    static JSONWriter compact(final OutputStream out)
        { return new Compact(out); }

    static JSONWriter formatted(final OutputStream out)
        { return new Formatted(out); }

    void println(final String line);
    void dumpObject(final String name, final Object obj);
    void startArray(final String name);
    void endArray();
    void startObject(final String name);
    void endObject();

    final class Formatted extends JSONWriterImpl
    {
        /**
         * Grows by two spaces for each open container.
         */
        private String indent = "";

        /**
         * Field initializers have already run by this point, so the root "{" is printed with an
         * empty indent.
         */
        private Formatted(final OutputStream out)
            { super(out); startObject(null); }

        @Override
        protected void print(String line)
            { if (line != null) super.print(indent + line + '\n'); }

        @Override
        protected void indent_right()
            { super.indent_right(); indent += "  "; }

        @Override
        protected void indent_left()
            { super.indent_left(); indent = indent.substring(2); }
    }

    final class Compact extends JSONWriterImpl
    {
        private Compact(final OutputStream out)
            { super(out); startObject(null); }
    }

    abstract class JSONWriterImpl implements JSONWriter
    {
        private final PrintWriter writer;
        /**
         * The last line given to println that has not been printed yet; null when nothing is
         * pending.
         */
        private String pline = null;

        private JSONWriterImpl(final OutputStream out)
            { writer = new PrintWriter(out); }

        protected void print(final String line)
            { writer.print(line); }

        protected void indent_right()
            { if (pline != null) { print(pline); pline = null; } }

        protected void indent_left()
        {
            // Drops one trailing comma, so a pending "42," prints as "42" before the closing
            // bracket that follows.
            if ((pline != null) && !pline.isEmpty())
            {
                if (pline.charAt(pline.length() - 1) == ',')
                    pline = pline.substring(0, pline.length() - 1);
                print(pline);
                pline = null;
            }
        }

        @Override
        public void println(final String line)
        {
            if (pline != null)
                print(pline);
            pline = line;
        }

        @Override
        public void close()
        {
            indent_left();
            // Printed straight to the PrintWriter, so it gets no indent and follows the last
            // element with its comma removed.
            writer.println('}');
            writer.close();
        }

        @Override
        public final void startObject(final String name)
        {
            if (name != null)
                println("\"" + name + "\":{");
            else
                println("{");
            indent_right();
        }

        @Override
        public void endObject()
        {
            indent_left();
            println("},");
        }

        @Override
        public void startArray(final String name)
        {
            if (name != null)
                println("\"" + name + "\":[");
            else
                println("[");
            indent_right();
        }

        @Override
        public void endArray()
        {
            indent_left();
            println("],");
        }

        @Override
        public void dumpObject(final String name, final Object obj)
        {
            // Null values are skipped, so their key is left out.
            if (obj == null)
                return;

            final String n = (name == null) ? "" : ("\"" + name + "\":");

            if (obj instanceof String)
            {
                // Backslashes and control characters are escaped, while double quotes become
                // single quotes rather than \".
                println(n + '"' + ((String) obj).replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t").replace('"', '\'') + "\",");
            }
            else if (obj instanceof Map)
            {
                final Map<Object,Object> map = (Map<Object,Object>) obj;
                // A map becomes an array of {"n":key,"v":value} objects. Keys are written by
                // toString and values are dumped recursively.
                startArray(name);
                map.forEach((key, value) ->
                {
                    startObject(null);
                    dumpObject("n", key.toString());
                    dumpObject("v", value);
                    endObject();
                });
                endArray();
            }
            else if (obj instanceof JSONSerializable)
            {
                startObject(name);
                final JSONSerializable js = (JSONSerializable) obj;
                js.dumpJSON(this);
                endObject();
            }
            else if (obj instanceof LogFieldTypes.Size)
            {
                println(n + ((LogFieldTypes.Size) obj).getBytes() + ',');
            }
            else if (obj.getClass().isArray())
            {
                startArray(name);
                // java.lang.reflect.Array also reads primitive arrays; elements are written
                // without names.
                for (int i = 0; i < Array.getLength(obj); i++)
                    dumpObject(null, Array.get(obj, i));
                endArray();
            }
            else if ((obj instanceof Boolean) || ((obj instanceof Number) && Double.isFinite(((Number) obj).doubleValue())))
            {
                // Finite numbers and booleans are written unquoted via toString.
                println(n + obj + ',');
            }
            else
                dumpObject(name, obj.toString());
        }
    }
}
