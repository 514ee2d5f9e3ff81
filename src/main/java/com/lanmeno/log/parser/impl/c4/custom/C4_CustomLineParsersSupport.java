/*
 * Turns a JSON description of custom records into compiled log record classes with parsers, then
 * registers those parsers with the C4 provider. The JSON is read from a URI or a string and stored
 * per model id. Its records array is walked in order. For each record, Java source is built from
 * its fields and filter expressions, compiled into a derived package and loaded, and its nested
 * Parser is instantiated. A record may take members from records listed earlier in the same array,
 * which are tracked in static maps cleared for each document.
 */
package com.lanmeno.log.parser.impl.c4.custom;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.impl.c4.C4_LogLineParserProvider;
import com.lanmeno.log.parser.impl.c4.C4_LogParser;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogLineParser;
import com.lanmeno.log.parser.impl.c4.spi.C4_LogRecord;
import com.lanmeno.log.parser.impl.support.CustomParsersCompiler;
import com.lanmeno.log.parser.utils.TextUtils;
import com.lanmeno.log.utils.CommonUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mjson.Json;

/**
 * <pre>
 * The line type operates like follows:
 * - reads data line `[CUSTOM_JSON : C4: file:///path_to/gclog.jsonc]`
 * - finds model 'C4', thus does the following:
 *   - creates a new package `com.lanmeno.log.parser.impl.c4.custom_json`
 *   - generates java class(es) for the json records/objects defined in the description
 *   - generates java class(es) that parse the addressed java log records
 *   - processes filter definitions from the JSON and generates java code for them and adds
 *     generated methods to the java class representing the specific json record
 *   - compiles the generated java source and looks up the resulting outer class defined
 *     for the definition.
 *   - registers the parser defined inside the outer class.
 */
public final class C4_CustomLineParsersSupport {

	/**
	 * Generated classes go here: this class's package name with "_json" appended. The security
	 * manager restricts any call stack that holds classes whose names start with this value.
	 */
	final static String CUSTOM_PACKAGE = C4_CustomLineParsersSupport.class.getPackage().getName() + "_json";

	/**
	 * Field and filter JSON nodes per generated class name, kept for the current records array so
	 * that later records can include those of the records they name.
	 */
	private final static Map<String, List<Json>> fields = new HashMap<>();
	private final static Map<String, List<Json>> filters = new HashMap<>();

	/**
	 * Null when CustomParsersCompiler.create returns null; createParsers then yields no parsers
	 * and getClass returns null.
	 */
	private static CustomParsersCompiler compiler;

	static {
		init();
	}

	private C4_CustomLineParsersSupport() {
	}

	/**
	 * The security manager is installed only when a compiler exists, and before any generated code
	 * is compiled.
	 */
	private static void init() {
		compiler = CustomParsersCompiler.create();
		if (compiler == null) {
			return;
		}
		C4_CustomLineParserSecurityContext.init();
		compiler.reset();
	}

	/**
	 * The last JSON registered for each model id; a later registration with the same id replaces
	 * it.
	 */
	private static Map<String, Json> customJsons = new HashMap<>();

	/**
	 * Registers parsers for model C4; a null URI does nothing, and read failures are logged rather
	 * than thrown.
	 */
	public static void setDefaultCustomJsonUri(URI uri) {
		String modelID = "C4";
		if (uri == null) {
			return;
		}
		try {
			createAndRegisterParsersFromJson(modelID, uri);
		} catch (IOException ex) {
			Logger.getLogger(C4_CustomLineParsersSupport.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private static void registerParsersFromJson(String modelID, Json json) {
		Json newRecords;
		if (json == null) {
			return;
		}
		// The JSON is stored even when it has no usable records array, in which case no parsers
		// are created.
		customJsons.put(modelID, json);
		newRecords = json.asJsonMap().get("records");
		C4_LogLineParserProvider.registerParsers(createParsers(newRecords), null);
	}

	public static void createAndRegisterParsersFromString(String modelID, String jsonString) {
		Json json = Json.read(jsonString);
		// A fresh registry, so that the parsers of a log opened before do not parse this one too
		C4_LogParser.dummyInit();
		registerParsersFromJson(modelID, json);
	}

	/**
	 * Unlike the string variant, this does not reset the registry, so its parsers are added to
	 * those already registered.
	 */
	public static void createAndRegisterParsersFromJson(String modelID, URI jsonUri) throws IOException {
		Json json = CommonUtils.readJSON(jsonUri);

		registerParsersFromJson(modelID, json);
	}

	public static Json getCustomJson(String modelID) {
		// Returns the dup of the stored JSON, or null for an id that has never been registered.
		return customJsons.containsKey(modelID) ? customJsons.get(modelID).dup() : null;
	}

	/**
	 * Returns the class with the given binary name
	 * @param <T> - type
	 * @param className name of the class
	 * @return - the class object
	 * @throws ClassNotFoundException - can't find class
	 */
	static public <T> Class<? extends T> getClass(String className) throws ClassNotFoundException {
		// Resolves className inside the generated package through the compiler's loader. When no
		// compiler exists it returns null instead of throwing. The cast is unchecked.
		return compiler == null ? null : (Class <? extends T>) compiler.loadClass(CUSTOM_PACKAGE + "." + className);
	}

	private static Collection<? extends C4_LogLineParser> createParsers(Json records) {
		if (records == null || !records.isArray()) {
			return Collections.emptyList();
		}
		if (compiler == null) {
			return Collections.emptyList();
		}
		// Because these maps are cleared on each call, a parent record must appear earlier in the
		// same records array; records from a previous document are no longer found.
		fields.clear();
		filters.clear();
		// A record that fails to generate or load maps to null and is dropped, so the result can
		// be shorter than the array.
		return records.asJsonList().stream().map(C4_CustomLineParsersSupport::generateAndLoadParser).filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * Builds one source file: a class that extends C4_LogRecord, with one annotated public field
	 * for each JSON field, one boolean method for each filter, and a nested Parser that passes the
	 * class to C4_SingleHeaderDataParser.
	 */
	private static C4_LogLineParser generateAndLoadParser(final Json recordNode) {
		StringBuilder sb = new StringBuilder();
		Map<String, Object> recordMap = recordNode.asMap();
		// The "class" value is a colon-separated list. The first name is the new class, and each
		// following name is a record whose fields and filters it also takes.
		String[] recordClassNames = getRecordClassNames(recordMap);
		String recordClassName = recordClassNames[0].trim();
		// get fields
		Json fieldsNode = recordNode.asJsonMap().get("fields");
		// The record's own members are stored before the loop, so its own name, checked first in
		// the loop, always resolves.
		fields.put(recordClassName, fieldsNode == null ? Collections.emptyList() : fieldsNode.asJsonList());

		// get filters
		Json filtersNode = recordNode.asJsonMap().get("filters");
		filters.put(recordClassName, filtersNode == null ? Collections.emptyList() : filtersNode.asJsonList());

		String marker = (String) recordNode.asMap().get("marker");

		sb.append("package ").append(CUSTOM_PACKAGE).append(";");

		Stream.of(LogUnits.class, C4_SingleHeaderDataParser.class, C4_GCLogRecordField.class, C4_LogDataRecord.class, C4_LogRecord.class)
				.forEach((klass) -> sb.append("import ").append(klass.getCanonicalName()).append(";"));
		sb.append("@").append(C4_LogDataRecord.class.getSimpleName());
		// For example, marker "GC" gives header_marker "GCH" and data_marker "GC"; a missing
		// marker is inserted as the text null.
		sb.append("(header_marker = \"").append(marker).append("H\", data_marker = \"").append(marker).append("\")");
		sb.append("public final class ").append(recordClassName).append(" extends ").append(C4_LogRecord.class.getSimpleName()).append(" {");
		StringBuilder tmp_buffer = new StringBuilder();
		Map<String, String> fields_map = new HashMap<>();
		Map<String, String> filters_map = new HashMap<>();
		List<String> fields_ordered = new ArrayList<>(), filters_ordered = new ArrayList<>();
		// Walks the names from last to first, so inherited members keep their first position, and
		// a member redefined by a name further left overrides the earlier text. For example, class
		// "B:A" with A{x,y} and B{y,z} gives x, then B's y, then z.
		for (int i = recordClassNames.length - 1; i >= 0; i--) {
			String rn = recordClassNames[i].trim();
			// A parent that has not been generated for this document aborts the record with a
			// logged error and a null result.
			if (!fields.containsKey(rn)) {
				Logger.getLogger(C4_CustomLineParsersSupport.class.getName()).log(Level.SEVERE, "Record class {0} is not defined before {1}", new Object[]{rn, recordClassName});
				return null;
			}
			fields.get(rn).forEach((fieldNode) -> {
				Map<String, Object> fieldMap = fieldNode.asMap();
				tmp_buffer.setLength(0);
				String fld_name = String.valueOf(fieldMap.get("name"));
				tmp_buffer.append("@").append(C4_GCLogRecordField.class.getSimpleName()).append("(header = \"").append(fieldMap.get("header")).append("\"");
				// Units go through LogUnits.safeValueOf, while type and header are pasted in as
				// given, so they must form valid Java text.
				tmp_buffer.append(", defaultUnits = ").append(LogUnits.class.getSimpleName()).append(".").append(LogUnits.safeValueOf(fieldMap.get("units")).name()).append(")");
				tmp_buffer.append(" public ").append(fieldMap.get("type")).append(" ").append(fld_name).append(";");
				fields_map.put(fld_name, tmp_buffer.toString());
				if (!fields_ordered.contains(fld_name)) {
					fields_ordered.add(fld_name);
				}
			});
			filters.get(rn).forEach((filterNode) -> {
				Map<String, Object> filterMap = filterNode.asMap();
				tmp_buffer.setLength(0);
				String filter_name = String.valueOf(filterMap.get("name"));
				// The expression is inserted verbatim as a Java boolean expression, so it can
				// refer to the record's generated fields.
				tmp_buffer.append("public boolean ").append(filter_name).append("() { return ").append(filterMap.get("expression")).append(";}");
				filters_map.put(filter_name, tmp_buffer.toString());
				if (!filters_ordered.contains(filter_name)) {
					filters_ordered.add(filter_name);
				}
			});
		}
		fields_ordered.forEach((f) -> sb.append(fields_map.get(f)));
		filters_ordered.forEach((f) -> sb.append(filters_map.get(f)));
		sb.append("public static final class Parser extends ").append(C4_SingleHeaderDataParser.class.getSimpleName());
		sb.append("<").append(recordClassName).append("> { public Parser() { super(").append(recordClassName).append(".class);");
		sb.append(" }}");
		sb.append("}");
		final String fullName = CUSTOM_PACKAGE + "." + recordClassName;
		try {
			compiler.compile(fullName, sb.toString());
			compiler.loadClass(fullName); // force load the class so we'd get loading-time errors here
			// The nested class is reached by its binary name with "$"; the source above gives it a
			// public no-argument constructor.
			return (C4_LogLineParser) compiler.loadClass(fullName + "$Parser").getDeclaredConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException | InvocationTargetException | NoSuchMethodException ex) {
			Logger.getLogger(C4_CustomLineParsersSupport.class.getName()).log(Level.SEVERE, null, ex);
		}
		// Reflective failures are logged and yield null, which createParsers filters out.
		return null;
	}

	/**
	 * Each name becomes a valid Java identifier through TextUtils with the prefix "c_"; a missing
	 * "class" value makes split throw a NullPointerException.
	 */
	private static String[] getRecordClassNames(Map<String, Object> recordMap) {
		String[] recordClassNames = ((String) recordMap.get("class")).split(":");
		for (int i = 0; i < recordClassNames.length; i++) {
			recordClassNames[i] = TextUtils.toValidJavaIdentifier("c_", recordClassNames[i]);
		}
		return recordClassNames;
	}
}
