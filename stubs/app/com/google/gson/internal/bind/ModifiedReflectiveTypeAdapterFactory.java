package com.google.gson.internal.bind;

/**
 * Stand-in for the patched Gson class the app was built with (not in any served Gson). It keeps
 * only what the app calls: a field parser bound to the current thread. Parsing itself is done by
 * the served Gson's standard reflective binding.
 */
public final class ModifiedReflectiveTypeAdapterFactory {

	/** Parses one bound field's value; the app hands in none (null). */
	public interface BoundFieldParser {
	}

	private static final ThreadLocal<BoundFieldParser> PARSER = new ThreadLocal<BoundFieldParser>();

	public static void setThreadBoundFieldParser(BoundFieldParser parser) {
		PARSER.set(parser);
	}

	public static void clearThreadBoundFieldParser() {
		PARSER.remove();
	}
}
