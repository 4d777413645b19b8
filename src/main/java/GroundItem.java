public class GroundItem {
	public int id;
	public int sheetId;
	public int duration;
	public int x;
	public int y;
	public int width;
	public int height;

	public GroundItem(int id, int x, int y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}
}
