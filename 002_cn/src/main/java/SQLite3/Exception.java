package SQLite3;

/**
 * 数据库操作异常。非受检异常：调用处可以捕获，也可以不声明。
 */
public class Exception extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public Exception(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
