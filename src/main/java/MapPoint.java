public class MapPoint {
	public int quality;
	public int type;
	public String name;
	public String description;
	public int level;
	public int amount;
	public int sellPrice;
	public int slot;
}
