package com.nordefen.util;

import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * v writes to Logcat. d, i, w and e go to the Crashlytics log, each prefixed with the caller's
 * class, method and line.
 */
@SuppressWarnings("unused")
public final class Logger {
	public static final boolean ENABLE_LOG = true;
	public static final boolean ENABLE_TRACING = true;
	
	public static final int LOG_LEVEL = Log.VERBOSE;
	public static final String TAG = "NordeFen";

	public static void v(String string) {
	    Log.v(TAG, getLocation() + wrapLines(string));
	}
	
	public static void v() {
	    Log.v(TAG, getLocation());
	}
	
	public static void d(String string) {
		   Crashlytics.getInstance().core.log(Log.DEBUG, TAG, getLocation() + wrapLines(string));
	}
		
	public static void d(String string, Object ... args) {
		   // String.format runs on the message itself, so a literal '%' in it must be written as
		   // "%%".
		   Crashlytics.getInstance().core.log(Log.DEBUG, TAG, getLocation() + String.format(wrapLines(string), args));
	}
	
	public static void d() {
		   Crashlytics.getInstance().core.log(Log.DEBUG, TAG, getLocation());
	}
	
	public static void i(String string) {
		   // Unlike v and d, i and w do not pass the message through wrapLines.
		   Crashlytics.getInstance().core.log(Log.INFO, TAG, getLocation() + string);
	}
	
	public static void i() {
		   Crashlytics.getInstance().core.log(Log.INFO, TAG, getLocation());
	}
	
	public static void w(String string) {
		   Crashlytics.getInstance().core.log(Log.WARN, TAG, getLocation() + string);
	}
	
	public static void w() {
		   Crashlytics.getInstance().core.log(Log.WARN, TAG, getLocation());
	}
	
	public static void e(Throwable e) {
		   // A null exception message is appended as "null".
		   Crashlytics.getInstance().core.log(Log.ERROR, TAG, getLocation() + e.getMessage());
		   Crashlytics.getInstance().core.logException(e);
		   StringWriter sw = new StringWriter();
		   e.printStackTrace(new PrintWriter(sw));
	}
	
	/**
	 * Walks the stack past the frames before Logger, then past Logger's own frames, including
	 * nested classes matched by the name prefix. It returns the first outside frame, e.g.
	 * "[MainActivity:onCreate:42]: ", or "[]: " if none is found.
	 */
	private static String getLocation() {
		String className = Logger.class.getName();
		StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		boolean found = false;

		for (int i = 0; i < traces.length; i++) {
			StackTraceElement trace = traces[i];
			try {
				if (!found) {
					if (trace.getClassName().startsWith(className)) {
						found = true;
					}
					continue;
				}
				if (!trace.getClassName().startsWith(className)) {
					Class<?> clazz = Class.forName(trace.getClassName());
					return "[" + getClassName(clazz) + ":" + trace.getMethodName() + ":" + trace.getLineNumber() + "]: ";
				}
			} catch (ClassNotFoundException e) {
			  // Skip frames whose class can't be loaded.
			}
		}
		return "[]: ";
	}

	/**
	 * Anonymous classes have an empty simple name, so their enclosing class name is used instead.
	 * For example, DownloadableContentUtil$1 logs as "DownloadableContentUtil".
	 */
	private static String getClassName(Class<?> clazz) {
		if (clazz != null) {
			if (!TextUtils.isEmpty(clazz.getSimpleName())) {
				return clazz.getSimpleName();
			}
			return getClassName(clazz.getEnclosingClass());
		}
		return "";
	}
	
	/**
	 * Wraps and attempt to format lines 
	 */
	private static String wrapLines(String value) {
		// Any formatting error is swallowed and the raw value is logged.
		try {
			if (isXml(value)) {
				value = XmlUtils.formatXml(value);
			}
		} catch (Exception e) {
			// Do nothing
		}
		return value;
	}

	/**
	 * XML formatting is disabled, so nothing is treated as xml
	 */
	private static boolean isXml(String value) {
		return false;
	}

	/**
	 * Provides help functionality for XML nodes 
	 */
	@SuppressWarnings("unused")
	public static class XmlUtils {
	    /**
	     * One shared formatter is used. format is synchronized because singleLine is carried in
	     * instance state between characters.
	     */
	    private static XmlFormatter formatter = new XmlFormatter(2, 80);
		/**
		 * Formats XML with the default options  
		 */
	    public static String formatXml(String xmlString) {
	        return formatter.format(xmlString, 0);
	    }
	 
		/**
		 * Formats XML starting at the given indentation
		 */
	    public static String formatXml(String xmlString, int initialIndentLevel) {
	        return formatter.format(xmlString, initialIndentLevel);
	    }
	 
		/**
		 * Builds a string of spaces
		 *  
		 * @param numChars number of spaces
		 * @return String
		 */
	    private static String buildWhitespace(int numChars) {
	        StringBuilder sb = new StringBuilder();
	        for(int i = 0; i < numChars; i++) {
	            sb.append(" ");
	        }
	        return sb.toString();
	    }
	 
		/**
		 * Inserts newline characters to keep the line length down to a specified amount  
		 * 
		 * @param contents The contents to perform line wrapping on 
		 * @param lineLength The length of a single line
		 * @param numSpacesForIndent The number of spaces to indent after newlines
		 * @param linePrefix The nature of the prefix, such as ellipses
		 * @return The modified String
		 */
	    private static String lineWrap(String contents, int lineLength, Integer numSpacesForIndent, String linePrefix) {
	        if(contents == null) {
	            return null;
	        }
	 
	        StringBuilder sb  = new StringBuilder();
	        int  lineStartPos = 0;
	        int  lineEndPos;
	        boolean firstLine   = true;
	 
	        while(lineStartPos < contents.length()) {
	            if(!firstLine) {
	                sb.append("\n");
	            } else {
	                firstLine = false;
	            }
	 
	            // The last line takes the rest of the text. Otherwise the line breaks after the
	            // last space or tab within lineLength, which stays at the end of that line.
	            // Example: "aaa bbb" at length 5 gives "aaa " and "bbb". With no blank, the line
	            // is cut at lineLength.
	            if(lineStartPos + lineLength > contents.length()) {
	                lineEndPos = contents.length() - 1;
	            } else {
	                lineEndPos = lineStartPos + lineLength - 1;        
	                while(lineEndPos > lineStartPos && contents.charAt(lineEndPos) != ' ' && contents.charAt(lineEndPos) != '\t') {
	                    lineEndPos--;
	                }
	                if(lineEndPos == lineStartPos) {
	                    lineEndPos = lineStartPos + lineLength - 1;
	                }
	            }
	 
	            sb.append(buildWhitespace(numSpacesForIndent));
	            if(linePrefix != null) {
	                sb.append(linePrefix);
	            }
	            sb.append(contents.substring(lineStartPos, lineEndPos + 1));
	            lineStartPos = lineEndPos + 1;
	        }
	        return sb.toString();
	    }

	   /**
		* Formats XML
		*/
	    private static class XmlFormatter {
	        private int indentNumChars;
	        private int lineLength;
	        private boolean singleLine;
	 
	        /**
	         * Creates a formatter with the specified number of spaces to indent each level
	         * and the specified line length
	         * 
	         * @param indentNumChars Then number of spaces to indent child nodes
	         * @param lineLength The desired number of characters per line  
	         */
	        public XmlFormatter(int indentNumChars, int lineLength) {
	            this.indentNumChars = indentNumChars;
	            this.lineLength     = lineLength;
	        }
	 
	        /**
	         * Formats the passed XML
	         * 
	         * @param xml The xml to format
	         * @param initialIndent the initial indentation level
	         * @return the updated form of the XML
	         */
	        public synchronized String format(String xml, int initialIndent) {
	            // Reads index+1 after '<' and index-1 at '>', so a trailing '<' or a leading '>'
	            // throws StringIndexOutOfBoundsException.
	            int    index  = 0;
	            int    indent = initialIndent;
	            StringBuilder sb = new StringBuilder();
	 
	            while (index < xml.length()) {
	                // Start element
	                if (xml.charAt(index) == '<') {
	 
	                    // Closing parent
	                    if (xml.charAt(index + 1) == '/') {
	                        // A closing tag is dedented before its indentation is written.
	                        indent -= indentNumChars;
	                    }
	 
	                    // After a short inline text node, the closing tag stays on the same line.
	                    if (!singleLine) {
	                        sb.append(buildWhitespace(indent));
	                    }
	 
	                    // Opening element, not declaration
	                    if (xml.charAt(index + 1) != '?' && xml.charAt(index + 1) != '!' && xml.charAt(index + 1) != '/') {
	                        indent += indentNumChars;
	                    }
	 
	                    singleLine = false;
	                }
	 
	                // Append contents of element
	                sb.append(xml.charAt(index));
	 
	                // End element
	                if (xml.charAt(index) == '>') {
	                    // Single line
	                    if ((xml.charAt(index - 1) == '/')) {
	                        // A self-closing "<a/>" undoes the indent added when it opened.
	                        indent -= indentNumChars;
	                        sb.append("\n");
	                    } else {
	                        int nextStartElementPos = xml.indexOf('<', index);
	                        if(nextStartElementPos > index + 1) {
	                            String textNode = xml.substring(index + 1, nextStartElementPos);
	                            // Only newlines are stripped here, so spaces count as text.
	                            if(textNode.replaceAll("\n", "").length() == 0) {
	                                sb.append(textNode).append("\n");
	                            } else {
	                                // With the default length of 80, text over 40 characters is
	                                // wrapped onto its own lines at the current indent.
	                                if(textNode.length() > (lineLength * 0.5)) {
	                                    sb.append("\n").append(lineWrap(textNode, lineLength, indent, null)).append("\n");
	                                } else {
	                                    sb.append(textNode);
	                                    singleLine = true;
	                                }
	                            }
	 
	                            // The loop's index++ then lands exactly on the next '<'.
	                            index = nextStartElementPos - 1;
	                        } else {
	                            sb.append("\n");
	                        }
	                    }
	                } 
	 
	                index++;
	            }
	 
	            return sb.toString();
	        }
	    }
	}
}
