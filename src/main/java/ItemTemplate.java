public class ItemTemplate
{
	public String name;
	public int minValue;
	public int maxValue;
	public int level;
	public int cost;
	public int rate;
	public int duration;
	public int values[];
	public String note;
	public int count;
	public int kind;
	public int area;
	public int flag;

	public ItemTemplate()
	{
		count = 1;
	}
}
