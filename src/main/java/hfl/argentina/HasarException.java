package hfl.argentina;

public class HasarException extends Exception {

	private String errorCode = "Desconocido";
	private String source = "Desconocido";
	private String msg = "Desconocido";

	public HasarException() {
		this("HasarException");
	}

	public HasarException(String message) {
		super(message);
		this.msg = message;
	}

	public HasarException(String errorCode, String source, String message) {
		super(message);
		this.errorCode = errorCode;
		this.source = source;
		this.msg = message;
	}

	/**
	 * Always three lines: code, source and message. The one-argument constructors set only the
	 * message, so code and source show Desconocido.
	 */
	public String getMessage() {
		String nl = System.getProperty("line.separator");
		return errorCode+nl+source+nl+msg;
	}

}
