/*
 * Implements the method-free handler interface; each CsvWriter creates one instance.
 */
package cn.evledex.mmcommon.csv;

public class DefaultCsvHandler implements CsvHandler {
}
