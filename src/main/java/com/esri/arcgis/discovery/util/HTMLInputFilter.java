package com.esri.arcgis.discovery.util;

import java.util.regex.Pattern;

/**
 * Strips HTML markup from form input: script and style blocks with their content, comments and tags;
 * a '<' or '>' left over is escaped.
 */
public class HTMLInputFilter {

	private static final Pattern BLOCKS = Pattern.compile("<(script|style)\\b.*?(</\\1\\s*>|$)",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern COMMENTS = Pattern.compile("<!--.*?(-->|$)", Pattern.DOTALL);
	private static final Pattern TAGS = Pattern.compile("</?[a-zA-Z!?][^>]*>?");

	private final boolean debug;

	public HTMLInputFilter(boolean debug) {
		this.debug = debug;
	}

	public String filter(String input) {
		String s = BLOCKS.matcher(input).replaceAll("");
		s = COMMENTS.matcher(s).replaceAll("");
		s = TAGS.matcher(s).replaceAll("");
		s = s.replace("<", "&lt;").replace(">", "&gt;");
		if (debug) {
			System.out.println("HTMLInputFilter: " + input + " -> " + s);
		}
		return s;
	}
}
