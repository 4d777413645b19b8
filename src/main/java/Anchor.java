/**
 * Mutable holder for three package-private int fields, x, y and frame, with no behavior.
 */
public class Anchor {
	int x;
	int y;
	int frame;

	public Anchor() {
	}
}
