/*
 * Signals too little free storage for a download's remaining bytes.
 */
package cn.evledex.base.download.exception;

public class NoMemoryException extends DownloadException {
	private static final long serialVersionUID = 1L;
	
	public NoMemoryException(String error) {
		super(error);
	}

}
