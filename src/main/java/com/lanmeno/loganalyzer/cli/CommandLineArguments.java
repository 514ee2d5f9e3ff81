/*
 * Fills a subclass's annotated fields from a command line by reflection. parse collects the
 * concrete class's ArgsParam and ArgsSwitch fields into key maps and walks the tokens once.
 * Switches are set to true and parameters are set from the following token through
 * FieldSetterSupport. Tokens that match no key go to the subclass's validate, and then any
 * required parameter still unset is reported. Each accepted option is recorded in order for
 * getCommandLineOptions. The other public methods build help text from the same annotations or
 * from a help resource.
 */
package com.lanmeno.loganalyzer.cli;

import com.lanmeno.log.parser.support.FieldSetterSupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CommandLineArguments {
    /**
     * Resource path that printUsage loads through getClass().getResourceAsStream, so a relative
     * path resolves against the subclass's package.
     */
    private final String help;
    private final String jarName;
    private final String[] commandLine;
    private final List<String> commandLineOptions;
    
    /**
     * Receives, in their original order, the tokens that matched no key; it runs before the
     * required-parameter check, so an exception thrown here wins over the missing-parameter
     * message.
     */
    protected abstract void validate(List<String> remaining) throws ArgumentException;
    
    public CommandLineArguments(String[] commandLine, String jarName, String helpResource) {
        // Copied so that later changes to the caller's array do not change what parse sees.
        this.commandLine = Arrays.copyOf(commandLine, commandLine.length);
        this.jarName = jarName;
        this.help = helpResource;
        // Filled only by parse, with each matched key and, for parameters, its value.
        commandLineOptions = new ArrayList<>();
    }    
    
    public List<String> getCommandLine() {
        return Collections.unmodifiableList(Arrays.asList(commandLine));
    }
    
    public List<String> getCommandLineOptions() {
        return Collections.<String>unmodifiableList(commandLineOptions);
    }    
    
    public final void parse() throws ArgumentException {
        Map<String, Field> paramsMap = new HashMap<String, Field>();
        Map<String, Field> switchesMap = new HashMap<String, Field>();
        Set<Field> requiredFields = new HashSet<Field>();
        
        // getDeclaredFields on the runtime class returns only fields declared by the concrete
        // subclass, not inherited ones; a field that is not accessible makes set throw
        // IllegalAccessException, which becomes an ArgumentException.
        Field[] fields = getClass().getDeclaredFields();

        for(Field fld : fields) {
            ArgsParam param = fld.getAnnotation(ArgsParam.class);
            if (param != null) {
                for(String key : param.keys()) {
                    // When two fields share a key, the field visited later replaces the earlier
                    // one in the map.
                    paramsMap.put(key, fld);
                }
                if (!param.isOptional()) {
                    requiredFields.add(fld);
                }
            } else {
                ArgsSwitch argSwitch = fld.getAnnotation(ArgsSwitch.class);
                if (argSwitch != null) {
                    for(String key : argSwitch.keys()) {
                        switchesMap.put(key, fld);
                    }                      
                }
            }
        }
        
        List<String> remaining = new ArrayList<String>();

        for(int i = 0; i < commandLine.length; i++) {
            String arg = commandLine[i];
            
            // Switches are looked up first, so a key that appears in both maps acts as a switch.
            Field sw = switchesMap.get(arg);
            if (sw != null) {
                try {
                    sw.set(this, Boolean.TRUE);
                } catch (IllegalArgumentException | IllegalAccessException ex) {
                    throw new ArgumentException(ex.getMessage());
                }
                commandLineOptions.add(arg);
            } else {
                Field param = paramsMap.get(arg);
                if (param != null) {
                    // The value is whatever token comes next, even one that looks like a key: "-o
                    // -v" sets the -o field to "-v" and -v is not treated as a switch.
                    i++;
                    if (i == commandLine.length) {
                        throw new ArgumentException("Parameter " + arg + " requires an argument");
                    } else {
                        // A value of "?" prints this parameter's usage and ends the JVM with
                        // status 0 before validation runs.
                        if ("?".equals(commandLine[i])) {
                            printParamUsage(param);
                            System.exit(0);
                        }
                        try {
                            // If the value is given again, the later value overwrites the field
                            // and both pairs stay in commandLineOptions; a value that fails
                            // conversion leaves the field in requiredFields.
                            FieldSetterSupport.setField(this, param, commandLine[i]);
                            requiredFields.remove(param);
                            commandLineOptions.add(arg);
                            commandLineOptions.add(commandLine[i]);
                        } catch (IllegalArgumentException ex) {
                            final String fmt = "Error processing '%s %s'. Run with '%s ?' to get list of supported values.";
                            throw new ArgumentException(String.format(fmt, arg, commandLine[i], arg));
                        }
                    }
                } else {
                    remaining.add(arg);
                }
            }
        }
        
        validate(remaining);
        
        // The message lists each missing parameter as its keys joined by '|', its param name and a
        // tab before the help, e.g. "-f|--file FILE\thelp"; HashSet order makes the line order
        // arbitrary.
        if (!requiredFields.isEmpty()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("You need to specify following parameters:\n");
            requiredFields.stream()
                    .map(requiredField -> requiredField.getAnnotation(ArgsParam.class))
                    .filter(_item -> _item != null).forEach(annotation -> {
                            for(String key : annotation.keys()) {
                                sb.append(key).append('|');
                            }
                            sb.setLength(sb.length()-1);
                            sb.append(' ').append(annotation.param());
                            sb.append('\t').append(annotation.help());
                            sb.append('\n');
                    }); 
            throw new ArgumentException(sb.toString());
        }
    }
    
    /**
     * Builds a one-line synopsis in field declaration order, e.g. "-f|--file FILE [-o OUT] [-v] ":
     * optional parameters and every switch are bracketed, and each entry ends with a space.
     */
    public String getCommandLineOptionsHelpLine() {
        StringBuilder sb = new StringBuilder();
        
        Field[] fields = getClass().getDeclaredFields();

        for(Field fld : fields) {
            ArgsParam param = fld.getAnnotation(ArgsParam.class);
            if (param != null) {
                if (param.isOptional()) {
                    sb.append('[');
                }                
                for(String key : param.keys()) {
                    sb.append(key).append('|');
                }
                // Drops the '|' left after the last key.
                sb.setLength(sb.length()-1);
                sb.append(' ');
                sb.append(param.param());
                if (param.isOptional()) {
                    sb.append(']');
                }
                sb.append(' ');
            } else {
                ArgsSwitch sw = fld.getAnnotation(ArgsSwitch.class);
                if (sw != null) {
                    sb.append('[');
                    for(String key : sw.keys()) {
                        sb.append(key).append('|');
                    }
                    sb.setLength(sb.length()-1);
                    sb.append("] ");
                }
            }
        }            
        return sb.toString();
    }
    
    /**
     * Expects fld to carry ArgsParam; only the first key is printed. For an enum field, constants
     * are sorted case-insensitively and printed in lower case, but only those for which
     * describeEnumConstant returns non-null.
     */
    public void printParamUsage(Field fld) {
        ArgsParam ap = fld.getAnnotation(ArgsParam.class);
        System.out.print(ap.keys()[0] + " <" + ap.param() + ">: ");
        System.out.println(ap.help());
        
        Class<?> type = fld.getType();
        if (type.isEnum()) {
            System.out.println("\nFollowing values for the parameter are supported (case-insensitive):");
            Class<? extends Enum> enumType = (Class<? extends Enum>)type;
            try {                
                Enum[] constants = enumType.getEnumConstants();
                Arrays.sort(constants, (Enum o1, Enum o2) -> o1.name().compareToIgnoreCase(o2.name()));
                for(Enum constant : constants) {
                    String descr;
                    if ((descr = describeEnumConstant(constant)) != null) {
                        System.out.printf("\t%-30s - %s\n", constant.name().toLowerCase(), descr);
                    }
                }
            } catch (IllegalArgumentException ex) {
                Logger.getLogger(CommandLineArguments.class.getName()).log(Level.SEVERE, null, ex);
            }
        }                
    }
    
    /**
     * Default hides every constant, so printParamUsage lists no enum values unless a subclass
     * overrides this.
     */
    protected String describeEnumConstant(Enum<?> value) {
        return null;
    }
    
    public void printUsage() {
        try {
            // The closing of the underlying InputStreamReader will
            // close the InputStream
            try (BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(getClass().getResourceAsStream(help)), Charset.defaultCharset()))) {
                // Every @JAR@ in each line is replaced by the jar name.
                br.lines().map(l -> l.replace("@JAR@", jarName)).forEach(System.out::println);
            }
        } catch (IOException ex) {
            // Read failures are logged at SEVERE and not rethrown, so usage output may be cut
            // short.
            Logger.getLogger(CommandLineArguments.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
