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

	/**
	 * The first argument is stored as the error code, and theMessage becomes the message.
	 */
	public HasarException(String message, String source, String theMessage) {
		super(theMessage);
		this.errorCode = message;
		this.source = source;
		this.msg = theMessage;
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
