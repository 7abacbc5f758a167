package cn.evledex.base.download.exception;

public class DownloadException extends Exception {
	private static final long serialVersionUID = 1L;

	public DownloadException(String error) {
		super(error);
	}
}
