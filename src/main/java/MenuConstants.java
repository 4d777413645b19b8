/**
 * Defines three shared int constants for other classes; only NONE is negative.
 */
public class MenuConstants {
	public static final int NONE = -1;
	public static final int ZERO = 0;
	public static final int ONE = 1;
}
