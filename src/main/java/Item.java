public class Item
{
	int typeIndex;//Index into ItemTable.itemTypes
	int levelIndex;//Index into that type's levels
	int target;
	int castTime;
	int state;
	int[][] hits;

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
		castTime = ItemTable.itemTypes[i].subItems[j].count;
		if(ItemTable.itemTypes[i].subItems[j].level != 0)
			hits = new int[ItemTable.itemTypes[i].subItems[j].level][3];
	}
}
