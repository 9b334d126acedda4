/*
 * Writes text lines to a Writer with tab indentation taken from the lines themselves. A println
 * whose template ends in '{' indents the following lines by one more tab. A line ending in '}' is
 * itself written one tab less. Each '%' in a template is replaced by the next argument in order.
 * The indent is written only at the start of a line, so several print calls followed by println
 * build one indented line.
 */
package com.ibm.recordgen;

import java.io.IOException;
import java.io.Writer;

/**
 * Makes it easier to generate lines with a manual indenting scheme based on tabs.
 * Use '%' placeholders with arguments.
 */
public class LineFormatter {
	static final String COPYRIGHT = "Copyright Example Corp. All Rights Reserved."; //$NON-NLS-1$

	private String indent = ""; //$NON-NLS-1$
	private boolean lineInProgress = false;
	private Writer writer;

	public LineFormatter(final Writer writer) {
		this.writer = writer;
	}

	public String getIndent() {
		return indent;
	}

	public void print(final String string) throws IOException {
		print(string, (Object[]) null);
	}

	public void print(final String template, final Object arg1) throws IOException {
		print(template, new Object[] { arg1 });
	}

	public void print(final String template, final Object arg1, final Object arg2) throws IOException {
		print(template, new Object[] { arg1, arg2 });
	}

	public void print(final String template, final Object arg1, final Object arg2, final Object arg3) throws IOException {
		print(template, new Object[] { arg1, arg2, arg3 });
	}

	public void print(final String template, final Object arg1, final Object arg2, final Object arg3,
			final Object arg4) throws IOException {
		print(template, new Object[] { arg1, arg2, arg3, arg4 });
	}

	public void print(final String template, final Object arg1, final Object arg2, final Object arg3,
			final Object arg4, final Object arg5) throws IOException {
		print(template, new Object[] { arg1, arg2, arg3, arg4, arg5 });
	}

	public void print(final String template, final Object[] args) throws IOException {
		// The indent goes out once per line: on the first print at the start, or after a newline.
		if (!lineInProgress) {
			writer.write(indent);
			lineInProgress = true;
		}
		
		int p = 0;
		int q = 0; 
		int i = 0;
		
		// With no argument array, the template is written verbatim, so any '%' in it stays as
		// text.
		if (args == null) {
			writer.write(template);
			return;
		}
		
		// Each '%' consumes one argument, a null argument writes nothing, and a '%' past the last
		// argument is dropped. For example, "a%b%c" with the single argument "X" writes "a", "X",
		// "b", then "c", giving "aXbc".
		while (p < template.length() && (q = template.indexOf('%', p)) >= 0) {
			writer.write(template.substring(p, q));
			if (i < args.length) {
				if (args[i] != null) {
					writer.write(args[i].toString());
				}
				i++;
			}
			p = q + 1;
		}
		// Text after the last '%' is written here; when the template ends in '%', p equals its
		// length and nothing is left.
		if (p < template.length()) {
			writer.write(template.substring(p));
		}
	}

	public void println() throws IOException {
		// A bare newline leaves the indentation unchanged.
		writer.write("\n");  //$NON-NLS-1$
		lineInProgress = false;
	}

	public void println(final String string) throws IOException {
		println(string, (Object[]) null);
	}

	public void println(final String template, final Object arg1) throws IOException {
		println(template, new Object[] { arg1 });
	}

	public void println(final String template, final Object arg1, final Object arg2) throws IOException {
		println(template, new Object[] { arg1, arg2 });
	}

	public void println(final String template, final Object arg1, final Object arg2, final Object arg3)
			throws IOException {
		println(template, new Object[] { arg1, arg2, arg3 });
	}

	public void println(final String template, final Object arg1, final Object arg2, final Object arg3,
			final Object arg4) throws IOException {
		println(template, new Object[] { arg1, arg2, arg3, arg4 });
	}

	public void println(final String template, final Object arg1, final Object arg2, final Object arg3,
			final Object arg4, final Object arg5) throws IOException {
		println(template, new Object[] { arg1, arg2, arg3, arg4, arg5 });
	}

	public void println(final String template, final Object arg1, final Object arg2, final Object arg3,
			final Object arg4, final Object arg5, final Object arg6) throws IOException {
		println(template, new Object[] { arg1, arg2, arg3, arg4, arg5, arg6 });
	}

	public void println(final String template, final Object[] args) throws IOException {
		// An empty template gives 0, which matches neither brace.
		char last = template.length() > 0 ? template.charAt(template.length() - 1) : 0;
		// The closing line is outdented before it is printed, so "}" lines up with the line that
		// opened the block; at zero indent it stays put.
		if (last == '}' && indent.length() > 0) {
			// End of block
			indent = indent.substring(0, indent.length() - 1);
		}

		print(template, args);
		writer.write("\n"); //$NON-NLS-1$
		lineInProgress = false;
		
		// The indent grows only after the newline, so the opening line keeps its depth and only
		// the lines after it go deeper.
		if (last == '{') {
			// Start of block
			indent = indent + "\t"; //$NON-NLS-1$
		}
	}

	/**
	 * The whole prefix is replaced. Later '{' and '}' lines add a tab or remove its last
	 * character, whatever that character is.
	 */
	public void setIndent(final String value) {
		indent = value;
	}

}
