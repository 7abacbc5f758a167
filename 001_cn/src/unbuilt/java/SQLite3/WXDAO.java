/*
 * Data access contract to insert, delete and query rows of one table, with or without explicit
 * columns or a key.
 */
package SQLite3;

import java.util.List;

public interface WXDAO {

	/**
	 * 插入
	 */
	public void insert(String[] columns, String[] values);
	
	/**
	 * 插入
	 */
	public void insert(String[] values);
	
	/**
	 * 删除
	 */
	public void delete(String key, String id);
	
	/**
	 * 删除
	 */
	public void deleteById(String id);

    /**
     *查询（默认条件）
     */
    public <T> List<T> query();

    /**
	 * 查询
	 */
    public <T> List<T> query(String key, String id);

}
