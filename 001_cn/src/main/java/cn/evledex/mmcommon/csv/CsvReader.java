package cn.evledex.mmcommon.csv;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CsvReader implements Closeable, Iterable<String[]> {

	private BufferedReader reader;

	CsvParser parser;

	/**
	 * The number of lines in the file to skip before processing.
	 */
	int skipLines;

	/**
	 * Whether readLine() has been called at least once.
	 */
	private boolean linesSkipped;

	private boolean hasMore = true;

	public CsvReader(Reader reader) {
		this(reader, ',', '"', '\\');
	}

	/**
	 * Constructs CSVReader with supplied separator, quote char and escape char.
	 *
	 * @param reader
	 *            the reader to an underlying CSV source.
	 * @param separator
	 *            the delimiter to use for separating entries
	 * @param quotechar
	 *            the character to use for quoted elements
	 * @param escape
	 *            the character to use for escaping a separator or quote
	 */
	public CsvReader(Reader reader, char separator, char quotechar,
			char escape) {
		this(reader, separator, quotechar, escape, 0, false);
	}

	/**
	 * Constructs CSVReader with supplied separator, quote char, quote handling
	 * behavior, and trimming behavior
	 *
	 * @param reader
	 *            the reader to an underlying CSV source.
	 * @param separator
	 *            the delimiter to use for separating entries
	 * @param quotechar
	 *            the character to use for quoted elements
	 * @param escape
	 *            the character to use for escaping a separator or quote
	 * @param skipLines
	 *            the number of lines to skip in the beginning
	 * @param strictQuotes
	 *            sets if characters outside the quotes are ignored
	 */
	public CsvReader(Reader reader, char separator, char quotechar,
			char escape, int skipLines, boolean strictQuotes) {
		this(reader, separator, quotechar, escape, skipLines, strictQuotes, true);
	}

	/**
	 * Constructs CSVReader with supplied separator and quote char.
	 *
	 * @param reader
	 *            the reader to an underlying CSV source.
	 * @param separator
	 *            the delimiter to use for separating entries
	 * @param quotechar
	 *            the character to use for quoted elements
	 * @param escape
	 *            the character to use for escaping a separator or quote
	 * @param line
	 *            the line number to skip for start reading
	 * @param strictQuotes
	 *            sets if characters outside the quotes are ignored
	 * @param ignoreLeadingWhiteSpace
	 *            it true, parser should ignore white space before a quote in a
	 *            field
	 */
	public CsvReader(Reader reader, char separator, char quotechar,
			char escape, int line, boolean strictQuotes,
			boolean ignoreLeadingWhiteSpace) {
		this(reader, line, new CsvParser(separator, quotechar,
				escape, strictQuotes, ignoreLeadingWhiteSpace));
	}

	/**
	 * Constructs CSVReader with supplied CSVParser.
	 *
	 * @param reader
	 *            the reader to an underlying CSV source.
	 * @param line
	 *            the line number to skip for start reading
	 * @param csvParser
	 *            the parser to use to parse input
	 */
	public CsvReader(Reader reader, int line, CsvParser csvParser) {
		this.reader = reader instanceof BufferedReader ? (BufferedReader) reader
				: new BufferedReader(reader);
		this.skipLines = line;
		this.parser = csvParser;
	}

	/**
	 * Reads the entire file into a List with each element being a String[] of
	 * tokens.
	 *
	 * @return a List of String[], with each String[] representing a line of the
	 *         file.
	 *
	 * @throws IOException
	 *             if bad things happen during the read
	 */
	public List<String[]> readAll() throws IOException {

		List<String[]> allElements = new ArrayList<String[]>();
		while (hasMore) {
			String[] nextLineAsTokens = readRow();
			if (nextLineAsTokens != null)
				allElements.add(nextLineAsTokens);
		}
		return allElements;

	}

	/**
	 * Reads the next line from the buffer and converts to a string array.
	 *
	 * @return a string array with each comma-separated element as a separate
	 *         entry.
	 *
	 * @throws IOException
	 *             if bad things happen during the read
	 */
	public String[] readRow() throws IOException {

		String[] result = null;
		do {
			String nextLine = readLine();
			if (!hasMore) {
				// should throw if still pending?
				return result;
			}

			String[] r = parser.parseLine(
					nextLine);
			if (r.length > 0) {
				if (result == null) {
					result = r;
				} else {
					String[] t = new String[result.length + r.length];
					System.arraycopy(result, 0, t, 0, result.length);
					System.arraycopy(r, 0, t, result.length, r.length);
					result = t;
				}
			}
		} while (parser.isPending());
		return result;
	}

	/**
	 * Reads the next line from the file.
	 *
	 * @return the next line from the file without trailing newline
	 * @throws IOException
	 *             if bad things happen during the read
	 */
	private String readLine() throws IOException {

		if (!linesSkipped) {
			for (int i = 0; i < skipLines; i++) {
				reader.readLine();
			}
			linesSkipped = true;
		}
		String nextLine = reader.readLine();
		if (nextLine == null) {
			hasMore = false;
		}
		return hasMore ? nextLine : null;
	}

	/**
	 * Closes the underlying reader.
	 *
	 * @throws IOException
	 *             if the close fails
	 */
	public void close() throws IOException {
		reader.close();
	}

	/**
	 * Get an iterator over the data returned from this reader.
	 *
	 * @return An iterator containing String[] data. Each String[] is a line
	 *         from the input data.
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<String[]> iterator() {
		try {
			return new CsvIterator(this);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
