package SQLite3;

import java.util.Vector;

/**
 * 查询结果：列名和各行的值（文本）
 */
public class TableResult {
	public String[] column;
	public Vector<String[]> rows = new Vector<String[]>();
}
