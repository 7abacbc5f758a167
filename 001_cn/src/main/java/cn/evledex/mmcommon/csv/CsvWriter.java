package cn.evledex.mmcommon.csv;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;

public class CsvWriter implements Closeable, Flushable {
	private CsvHandler handler = new DefaultCsvHandler();

	private Writer out;

	private PrintWriter printer;

	/**
	 * The character used to split columns.
	 */
	private char separator;

	/**
	 * The character used for encapsulating tokens.
	 */
	private char quote;

	/**
	 * The character used for escaping quotes.
	 */
	private char escape;

	/**
	 * The line terminator to use.
	 */
	private String lineEnd;


	/**
	 * Constructs CSVWriter using a comma for the separator.
	 *
	 * @param writer
	 *            the writer to an underlying CSV source.
	 */
	public CsvWriter(Writer writer) {
		this(writer, ',');
	}

	/**
	 * Constructs CSVWriter with supplied separator.
	 *
	 * @param writer
	 *            the writer to an underlying CSV source.
	 * @param separator
	 *            the delimiter to use for separating entries.
	 */
	public CsvWriter(Writer writer, char separator) {
		this(writer, separator, '"');
	}

	/**
	 * Constructs CSVWriter with supplied separator and quote char.
	 *
	 * @param writer
	 *            the writer to an underlying CSV source.
	 * @param separator
	 *            the delimiter to use for separating entries
	 * @param quotechar
	 *            the character to use for quoted elements
	 */
	public CsvWriter(Writer writer, char separator, char quotechar) {
		this(writer, separator, quotechar, '"');
	}

	/**
	 * Constructs CSVWriter with supplied separator, quote char and escape char.
	 *
	 * @param writer
	 *            the writer to an underlying CSV source.
	 * @param separator
	 *            the delimiter to use for separating entries
	 * @param quotechar
	 *            the character to use for quoted elements
	 * @param escapechar
	 *            the character to use for escaping quotechars or escapechars
	 */
	public CsvWriter(Writer writer, char separator, char quotechar,
			char escapechar) {
		this(writer, separator, quotechar, escapechar, "\n");
	}

	/**
	 * Constructs CSVWriter with supplied separator, quote char, escape char and
	 * line ending.
	 *
	 * @param writer
	 *            the writer to an underlying CSV source.
	 * @param separator
	 *            the delimiter to use for separating entries
	 * @param quotechar
	 *            the character to use for quoted elements
	 * @param escapechar
	 *            the character to use for escaping quotechars or escapechars
	 * @param lineEnd
	 *            the line feed terminator to use
	 */
	public CsvWriter(Writer writer, char separator, char quotechar,
			char escapechar, String lineEnd) {
		this.out = writer;
		this.printer = new PrintWriter(writer);
		this.separator = separator;
		this.quote = quotechar;
		this.escape = escapechar;
		this.lineEnd = lineEnd;
	}

	/**
	 * Returns true if the given string needs quotes. Values that contain the
	 * quote, escape, or separator, or line end need to be quoted.
	 *
	 * @param s
	 * @return
	 */
	private boolean needsQuoting(String s) {
		return (s.indexOf(quote) != -1) || (s.indexOf(escape) != -1)
				|| (s.indexOf(separator) != -1) || (s.indexOf("\n") != -1)
				|| (s.indexOf("\r") != -1);
	}

	/**
	 * Escapes a string by replacing quotes and escapes with an extra escape
	 * character to indicate it's not a real quote or escape. If the escape is
	 * \0, nothing is done.
	 *
	 * @param s
	 * @return
	 */
	protected StringBuilder escapeValue(String s) {
		StringBuilder sb = new StringBuilder(128);
		for (int j = 0; j < s.length(); j++) {
			char c = s.charAt(j);
			if (escape != '\0' && c == quote) {
				sb.append(escape).append(c);
			} else if (escape != '\0' && c == escape) {
				sb.append(escape).append(c);
			} else {
				sb.append(c); // other characters just get appended
			}
		}
		return sb;
	}

	/**
	 * Writes the entire list to a CSV file. The list is assumed to be a
	 * String[]
	 *
	 * @param allLines
	 *            a List of String[], with each String[] representing a line of
	 *            the file.
	 */
	public void writeAll(List<String[]> allLines) {
		for (String[] line : allLines) {
			writeNext(line);
		}
	}

	/**
	 * Writes the next line to the file.
	 *
	 * @param nextLine
	 *            a string array with each comma-separated element as a separate
	 *            entry.
	 */
	public void writeNext(String[] nextLine) {
		writeLine(nextLine, true);
	}

	/**
	 * Writes the next line to the file.
	 *
	 * @param nextLine
	 *            a string array with each comma-separated element as a separate
	 *            entry.
	 * @param applyQuotesToAll
	 *            true if all values are to be quoted. false applies quotes only
	 *            to values which contain the separator, escape, quote or new
	 *            line characters.
	 */
	public void writeLine(String[] nextLine, boolean applyQuotesToAll) {
		if (nextLine == null) {
			return;
		}
		StringBuilder sb = new StringBuilder(128);
		for (int i = 0; i < nextLine.length; i++) {
			if (i != 0) {
				sb.append(separator);
			}
			String nextElement = nextLine[i];
			if (nextElement == null)
				continue;
			Boolean stringContainsSpecialCharacters = needsQuoting(nextElement);
			if ((applyQuotesToAll || stringContainsSpecialCharacters)
					&& quote != '\0') {
				sb.append(quote);
			}
			if (stringContainsSpecialCharacters) {
				sb.append(escapeValue(nextElement));
			} else {
				sb.append(nextElement);
			}

			if ((applyQuotesToAll || stringContainsSpecialCharacters)
					&& quote != '\0') {
				sb.append(quote);
			}
		}
		sb.append(lineEnd);
		printer.write(sb.toString());
	}

	/**
	 * Close the underlying stream writer flushing any buffered content.
	 *
	 * @throws IOException
	 *             if bad things happen
	 *
	 */
	public void close() throws IOException {
		flush();
		printer.close();
		out.close();
	}

	/**
	 * Flush underlying stream to writer.
	 */
	public void flush() {
		printer.flush();
	}

}
