/**
 * An item instance: its type and level pick an ItemTemplate, its count starts at that template's
 * useCount, and sockets is holeCount rows of 3 when holes exist.
 */
public class Item
{
	int typeIndex;//Index into ItemTable.itemTypes
	int levelIndex;//Index into that type's templates
	int target;
	int count;
	int state;
	int[][] sockets;

	public Item()
	{
		target = -1;
		state = 0;
	}

	public Item(int i, int j)
	{
		target = -1;
		state = 0;
		typeIndex = i;
		levelIndex = j;
		count = ItemTable.itemTypes[i].templates[j].useCount;
		if(ItemTable.itemTypes[i].templates[j].holeCount != 0)
			sockets = new int[ItemTable.itemTypes[i].templates[j].holeCount][3];
	}
}
