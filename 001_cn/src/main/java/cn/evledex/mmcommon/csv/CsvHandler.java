/*
 * Declares no methods, so implementing it requires no code at all.
 */
package cn.evledex.mmcommon.csv;

public interface CsvHandler {
}
