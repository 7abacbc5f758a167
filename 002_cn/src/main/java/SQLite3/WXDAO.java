/*
 * Contract for a data-access object that inserts rows and deletes or queries them by table and
 * where clause, or by id.
 */
package SQLite3;

import java.util.List;

public interface WXDAO {
	void insert(String[] tables);

	void insert(String[] columns, String[] values);

	void delete(String table, String where) throws Exception;

	void deleteById(String id) throws Exception;

	<T> List<T> query(String table, String where) throws Exception;

	<T> List<T> query() throws Exception;
}
