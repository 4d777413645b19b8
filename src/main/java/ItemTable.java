import javax.microedition.lcdui.Graphics;

public class ItemTable {
	static ItemType itemTypes[];
	static String itemImagePath;
	static int unitPrice;
	static String shopNames[];
	static int shopItemIds[][];
	static int shopShowIds[][];

	static void loadItemData() {

		String raw = GameWorld.canvas.readResourceText("/option/itemValue.txt");
		String field = null;
		int lastIndex = 0;
		int numStart = raw.indexOf("=", raw.indexOf("@typeCount")) + 1;
		int typeCount = Integer.parseInt(raw.substring(numStart, raw.indexOf("|", numStart)).toString());
		itemTypes = new ItemType[typeCount];
		numStart = raw.indexOf("=", raw.indexOf("@itemImg")) + 1;
		itemImagePath = raw.substring(numStart, raw.indexOf("|", numStart)).toString();
		numStart = raw.indexOf("=", raw.indexOf("@unitPrice")) + 1;
		unitPrice = Integer.parseInt(raw.substring(numStart, raw.indexOf("|", numStart)).toString());

		int shopCount = 0;
		lastIndex = raw.indexOf("@shopcount");
		numStart = raw.indexOf("=", lastIndex) + 1;
		shopCount = Integer.parseInt(raw.substring(numStart, raw.indexOf("|", numStart)).toString());
		shopNames = new String[shopCount];
		shopItemIds = new int[shopCount][];
		shopShowIds = new int[shopCount][];

		for (int i = 0; i < shopCount; i++) {

			numStart = raw.indexOf("=", raw.indexOf("@shopName", lastIndex)) + 1;
			int contentEnd = raw.indexOf("|", numStart);
			shopNames[i] = raw.substring(numStart, contentEnd).toString();

			numStart = raw.indexOf("=", raw.indexOf("@idCount", numStart)) + 1;
			int count = Integer.parseInt(raw.substring(numStart, raw.indexOf("|", numStart)).toString());
			shopItemIds[i] = new int[count];

			numStart = raw.indexOf("=", raw.indexOf("@id", numStart)) + 1;
			if (shopItemIds[i].length - 1 == 0) {
				contentEnd = raw.indexOf("|", numStart);
			} else {
				contentEnd = raw.indexOf(",", numStart);
			}

			shopItemIds[i][0] = Integer.parseInt(raw.substring(numStart, contentEnd).toString());

			for (int j = 1; j < shopItemIds[i].length; j++) {

				numStart = contentEnd + 1;

				if (j == shopItemIds[i].length - 1) {
					contentEnd = raw.indexOf("|", numStart);
				} else {
					contentEnd = raw.indexOf(",", numStart);
				}

				shopItemIds[i][j] = Integer.parseInt(raw.substring(numStart, contentEnd).toString());
			}

			numStart = raw.indexOf("=", raw.indexOf("@showCount", numStart)) + 1;
			count = Integer.parseInt(raw.substring(numStart, raw.indexOf("|", numStart)).toString());
			shopShowIds[i] = new int[count];

			lastIndex = raw.indexOf("=", raw.indexOf("@show", numStart)) + 1;
			if (shopShowIds[i].length - 1 == 0) {
				contentEnd = raw.indexOf("|", lastIndex);
			} else {
				contentEnd = raw.indexOf(",", lastIndex);
			}

			shopShowIds[i][0] = Integer.parseInt(raw.substring(lastIndex, contentEnd).toString());

			for (int j = 1; j < shopShowIds[i].length; j++) {

				lastIndex = contentEnd + 1;

				if (j == shopShowIds[i].length - 1) {
					contentEnd = raw.indexOf("|", lastIndex);
				} else {
					contentEnd = raw.indexOf(",", lastIndex);
				}

				field = raw.substring(lastIndex, contentEnd).toString();
				shopShowIds[i][j] = Integer.parseInt(field);
			}

		}

		int startIndex = 0;
		int endIndex = 0;

		for (int i = 0; i < itemTypes.length; i++) {

			startIndex = raw.indexOf("@typeName", lastIndex);
			endIndex = raw.indexOf("\r\n", startIndex);
			field = raw.substring(startIndex, endIndex).toString();
			parseType(field, i);

			for (int j = 0; j < itemTypes[i].templates.length; j++) {

				int nameIndex = raw.indexOf("@name", startIndex);
				endIndex = raw.indexOf("\r\n", nameIndex);
				field = raw.substring(nameIndex, endIndex).toString();
				parseItem(field, i, j);
				startIndex = endIndex;
			}
			lastIndex = endIndex;

		}

	}

	public static void drawItem(Item saveStat, Graphics g, int x, int y, boolean isRender__) {

		if (itemTypes[saveStat.typeIndex].icon == null) {
			itemTypes[saveStat.typeIndex].icon = ImageUtil.loadImage(itemTypes[saveStat.typeIndex].icon,
					itemTypes[saveStat.typeIndex].imagePath);
		}

		ImageUtil.drawFrame(g, itemTypes[saveStat.typeIndex].icon, x, y, 16, 16, itemTypes[saveStat.typeIndex].templates[saveStat.levelIndex].imageId);
		if (itemTypes[saveStat.typeIndex].kind != 0 && itemTypes[saveStat.typeIndex].kind != 3 && isRender__) {
			String tempStr = saveStat.count + "";
			ImageUtil.drawText(g, x + 16 - 7 * tempStr.length(), y + 16 - 7, tempStr, 0, false);
		}
	}

	public static Item createItem(int typeIndex, int levelIndex) {
		return new Item(typeIndex, levelIndex);
	}

	public static ItemTemplate getTemplate(int typeIndex, int levelIndex) {
		return itemTypes[typeIndex].templates[levelIndex];
	}

	public static Item createFrom(ItemTemplate player) {
		return new Item(player.typeIndex, player.levelIndex);
	}

	public static ItemTemplate templateOf(Item logSaveStat) {
		return itemTypes[logSaveStat.typeIndex].templates[logSaveStat.levelIndex];
	}

	public static int getStat(Item logSaveStat, int index) {
		int temp = itemTypes[logSaveStat.typeIndex].templates[logSaveStat.levelIndex].values[index];

		if (logSaveStat.sockets != null) {
			for (int j = 0; j < logSaveStat.sockets.length; j++) {
				if (logSaveStat.sockets[j][2] == 1) {
					temp += itemTypes[logSaveStat.sockets[j][0]].templates[logSaveStat.sockets[j][1]].values[index];
				}
			}
		}
		return temp;
	}

	public static void applyBonus(ItemTemplate itemData, Sprite p) {
		p.hp += itemData.values[0];
		p.mp += itemData.values[1];
		p.attack += itemData.values[2];
		p.defense += itemData.values[3];
		p.magicAttack += itemData.values[4];
		p.magicDefense += itemData.values[5];

		if (p.mp > p.maxMp) {
			p.mp = p.maxMp;
		}
		if (p.hp > p.maxHp) {
			p.hp = p.maxHp;
		}
	}

	public static String describe(Item logSaveStat, boolean isRender__) {

		StringBuffer re_str = new StringBuffer("@");
		ItemTemplate abc = templateOf(logSaveStat);
		re_str.append(abc.name).append("&@").append(templateOf(logSaveStat).intro).append("&");

		switch (itemTypes[logSaveStat.typeIndex].kind) {
		case 0:

			re_str.append("#Han che dang cap：/").append(abc.levelLimit).append("&");
			if (isRender__) {
				re_str.append("#Can cong hien ：/").append(templateOf(logSaveStat).contribution).append("&");
			}

			int a = 0;
			for (int i = 0; i < 8; i++) {
				a = getStat(logSaveStat, i);
				if (a != 0) {
					switch (i) {
					case 0:
						re_str.append("@Tang sinh menh：/");
						break;
					case 1:
						re_str.append("@Tang nguyen khi：/");
						break;
					case 2:
						re_str.append("@Tan cong：/");
						break;
					case 3:
						re_str.append("@Phong ngu：/");
						break;
					case 4:
						re_str.append("@Tan cong ma phap：/");
						break;
					case 5:
						re_str.append("@Phong ngu ma phap：/");
						break;
					case 6:
						re_str.append("@Bao kich：/");
						break;
					case 7:
						re_str.append("@Ne tranh：/");
					}
					re_str.append(a).append("&");
				}
			}

			if (logSaveStat.sockets != null) {
				for (int i = 0; i < logSaveStat.sockets.length; i++) {
					if (logSaveStat.sockets[i][2] == 1) {
						re_str.append("@Kham：/").append(getTemplate(logSaveStat.sockets[i][0], logSaveStat.sockets[i][1]).name).append("&");
					}
				}
			}
			break;
		case 1:

			for (int i = 0; i < 7; i++) {
				a = getStat(logSaveStat, i);
				if (a != 0) {
					switch (i) {
					case 0:
						re_str.append("@Tang sinh menh：/&");
						break;
					case 1:
						re_str.append("@Tang nguyen khi：/&");
						break;
					case 2:
						re_str.append("@Tan cong：/");
						break;
					case 3:
						re_str.append("@Phong ngu：/");
						break;
					case 4:
						re_str.append("@Tan cong ma phap：/");
						break;
					case 5:
						re_str.append("@Phong ngu ma phap：/");
						break;
					case 6:
						re_str.append("@Co hoi gia tang：/");
						break;
					}
					re_str.append(a).append("/ ");
				}
			}
			break;
		}
		return re_str.toString();
	}

	public static void clearImages() {
		for (int i = 0; i < itemTypes.length; i++) {
			if (itemTypes[i].icon != null) {
				itemTypes[i].icon = null;
			}
		}

	}

	public static void parseItem(String fullItem, int partType, int index) {
		String temp_str = null;
		int nameIndex = 0;
		int startIndex = 0;
		startIndex = fullItem.indexOf("@name");
		startIndex = fullItem.indexOf("=", startIndex) + 1;
		int endIndex = fullItem.indexOf("|", startIndex);
		String itemName = fullItem.substring(startIndex, endIndex).toString();

		int maxValue = -1;
		startIndex = fullItem.indexOf("@liml");
		if (startIndex != -1) {
			startIndex = fullItem.indexOf("=", startIndex) + 1;
			endIndex = fullItem.indexOf("|", startIndex);
			maxValue = Integer.parseInt(fullItem.substring(startIndex, endIndex).toString());
		}

		startIndex = fullItem.indexOf("@type");
		startIndex = fullItem.indexOf("=", startIndex) + 1;
		endIndex = fullItem.indexOf("|", startIndex);
		int minValue = Integer.parseInt(fullItem.substring(startIndex, endIndex).toString());

		int flag = -1;
		startIndex = fullItem.indexOf("@imgID");
		if (startIndex != -1) {
			startIndex = fullItem.indexOf("=", startIndex) + 1;
			endIndex = fullItem.indexOf("|", startIndex);
			flag = Integer.parseInt(fullItem.substring(startIndex, endIndex).toString());
		}

		int duration = 0;
		int count = 1;
		int rate = 0;

		int[] values = new int[8];

		int level = 0;
		int cost = 0;

		startIndex = fullItem.indexOf("@show");

		startIndex = fullItem.indexOf("=", startIndex) + 1;
		endIndex = fullItem.indexOf("|", startIndex);
		cost = Integer.parseInt(fullItem.substring(startIndex, endIndex).toString());

		if (itemTypes[partType].kind != 2) {

			if (itemTypes[partType].kind == 0) {

				startIndex = fullItem.indexOf("@hole");
				startIndex = fullItem.indexOf("=", startIndex) + 1;
				endIndex = fullItem.indexOf("|", startIndex);
				level = Integer.parseInt(fullItem.substring(startIndex, endIndex).toString());
			}

			startIndex = fullItem.indexOf("@att");
			startIndex = fullItem.indexOf("=", startIndex) + 1;
			nameIndex = fullItem.indexOf(",", startIndex);
			values[0] = Integer.parseInt(fullItem.substring(startIndex, nameIndex).toString());
			for (int i = 1; i < 8; i++) {
				startIndex = nameIndex + 1;
				if (i == 7) {
					nameIndex = fullItem.indexOf("|", startIndex);
				} else {
					nameIndex = fullItem.indexOf(",", startIndex);
				}
				values[i] = Integer.parseInt(fullItem.substring(startIndex, nameIndex).toString());
			}

			int useCountIndex = fullItem.indexOf("@useCount");
			if (useCountIndex != -1) {
				startIndex = fullItem.indexOf("=", useCountIndex) + 1;
				endIndex = fullItem.indexOf("|", startIndex);
				count = Integer.parseInt(fullItem.substring(startIndex, endIndex).toString());
			}

		}

		if (fullItem.indexOf("@price") != -1) {
			// the price tag is looked up after the last parsed attribute
			startIndex = fullItem.indexOf("=", fullItem.indexOf("@price", startIndex)) + 1;
			endIndex = fullItem.indexOf("|", startIndex);
			rate = Integer.parseInt(fullItem.substring(startIndex, endIndex).toString());
		}

		startIndex = fullItem.indexOf("@intro");
		startIndex = fullItem.indexOf("=", startIndex) + 1;
		endIndex = fullItem.indexOf("|", startIndex);
		temp_str = fullItem.substring(startIndex, endIndex).toString();

		itemTypes[partType].templates[index] = new ItemTemplate();
		itemTypes[partType].templates[index].name = itemName;
		itemTypes[partType].templates[index].levelLimit = maxValue;
		itemTypes[partType].templates[index].type = minValue;
		itemTypes[partType].templates[index].imageId = flag;
		itemTypes[partType].templates[index].intro = temp_str;
		itemTypes[partType].templates[index].price = rate;
		itemTypes[partType].templates[index].contribution = duration;

		if (itemTypes[partType].kind != 2) {
			itemTypes[partType].templates[index].showId = cost;
			itemTypes[partType].templates[index].holeCount = level;
			itemTypes[partType].templates[index].values = values;
			itemTypes[partType].templates[index].useCount = count;
			itemTypes[partType].templates[index].typeIndex = partType;
			itemTypes[partType].templates[index].levelIndex = index;
		}

	}

	public static void parseType(String fullItem, int index) {

		int endIndex = 0;
		int attrStart = 0;
		int startIndex = 0;
		startIndex = fullItem.indexOf("@typeName", attrStart);
		startIndex = fullItem.indexOf("=", startIndex) + 1;
		endIndex = fullItem.indexOf("|", startIndex);
		String partName = fullItem.substring(startIndex, endIndex).toString();
		startIndex = fullItem.indexOf("@count", startIndex);
		startIndex = fullItem.indexOf("=", startIndex) + 1;
		endIndex = fullItem.indexOf("|", startIndex);
		int count = Integer.parseInt(fullItem.substring(startIndex, endIndex).toString());
		startIndex = fullItem.indexOf("@type", startIndex);
		startIndex = fullItem.indexOf("=", startIndex) + 1;
		endIndex = fullItem.indexOf("|", startIndex);
		int type = Integer.parseInt(fullItem.substring(startIndex, endIndex).toString());
		startIndex = fullItem.indexOf("@tCount", startIndex);
		startIndex = fullItem.indexOf("=", startIndex) + 1;
		endIndex = fullItem.indexOf("|", startIndex);
		int tCount = Integer.parseInt(fullItem.substring(startIndex, endIndex).toString());
		String temp_str = null;
		startIndex = fullItem.indexOf("@imgSrc", startIndex);
		if (startIndex != -1) {
			startIndex = fullItem.indexOf("=", startIndex) + 1;
			endIndex = fullItem.indexOf("|", startIndex);
			temp_str = fullItem.substring(startIndex, endIndex).toString();
		}
		startIndex = fullItem.indexOf("@imgID", startIndex);
		startIndex = fullItem.indexOf("=", startIndex) + 1;
		endIndex = fullItem.indexOf("|", startIndex);
		int num = Integer.parseInt(fullItem.substring(startIndex, endIndex).toString());

		itemTypes[index] = new ItemType();
		itemTypes[index].name = partName;
		itemTypes[index].templates = new ItemTemplate[count];
		itemTypes[index].kind = type;
		itemTypes[index].imagePath = temp_str;
		itemTypes[index].imageId = num;
		itemTypes[index].tCount = tCount;

	}
}
