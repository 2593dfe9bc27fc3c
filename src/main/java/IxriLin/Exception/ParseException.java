package IxriLin.Exception;

/**
 * Thrown when a command line does not fit its command; unchecked, and kept apart from
 * IllegalArgumentException, which the parser treats as a fault in the command class.
 */
public class ParseException extends RuntimeException {

	/**
	 * Keeps only the message; no cause is chained.
	 */
	public ParseException(String message) {
		super(message);
	}

}
