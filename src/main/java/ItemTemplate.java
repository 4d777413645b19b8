/**
 * Data shared by all items of one type and level; useCount starts at 1 unless set otherwise.
 */
public class ItemTemplate
{
	public String name;
	public int type;
	public int levelLimit;
	public int holeCount;
	public int showId;
	public int price;
	public int contribution;
	public int values[];
	public String intro;
	public int useCount;
	public int typeIndex;
	public int levelIndex;
	public int imageId;

	public ItemTemplate()
	{
		useCount = 1;
	}
}
