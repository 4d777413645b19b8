/**
 * Stores a rectangle's integer position and size, and returns width and height as a new
 * two-element array.
 */
public class Rect {
	public int[] getSize() {
		int[] size = new int[2];
		size[0] = width;
		size[1] = height;
		return size;
	}

	int x;
	int y;
	int width;
	int height;

	public Rect() {
	}

	public Rect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}
}
