/**
 * Public data holder whose constructor sets only kind, x and y, leaving the other fields zero.
 */
public class GroundItem {
	public int kind;
	public int typeIndex;
	public int levelIndex;
	public int x;
	public int y;
	public int chestIndex;
	public int count;

	public GroundItem(int kind, int x, int y) {
		this.kind = kind;
		this.x = x;
		this.y = y;
	}
}
