/*
 * Loads the item catalogue from /option/itemValue.txt into static tables and serves lookups,
 * drawing, stat totals and text descriptions for Item values. loadItemData reads header values and
 * shop lists first. It then takes, for each item type, one "@typeName" line through parseType,
 * followed by that type's template lines through parseItem, with every search starting where the
 * previous one ended. Items refer to templates by type index and level index into itemTypes, which
 * every other method here reads, so loadItemData must run first. Values in the text are written as
 * tag=value and ended by "|", with list elements separated by commas.
 */
import javax.microedition.lcdui.Graphics;

public class ItemTable {
	/**
	 * Indexed by type index; each entry's templates array is indexed by level index.
	 */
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
		// Each header value is the text between the "=" after its tag and the next "|".
		int numStart = raw.indexOf("=", raw.indexOf("@typeCount")) + 1;
		int typeCount = Integer.parseInt(raw.substring(numStart, raw.indexOf("|", numStart)));
		itemTypes = new ItemType[typeCount];
		numStart = raw.indexOf("=", raw.indexOf("@itemImg")) + 1;
		itemImagePath = raw.substring(numStart, raw.indexOf("|", numStart));
		numStart = raw.indexOf("=", raw.indexOf("@unitPrice")) + 1;
		unitPrice = Integer.parseInt(raw.substring(numStart, raw.indexOf("|", numStart)));

		int shopCount = 0;
		// lastIndex tracks how far parsing has got, so each shop's tags are searched after the
		// previous shop's.
		lastIndex = raw.indexOf("@shopcount");
		numStart = raw.indexOf("=", lastIndex) + 1;
		shopCount = Integer.parseInt(raw.substring(numStart, raw.indexOf("|", numStart)));
		shopNames = new String[shopCount];
		shopItemIds = new int[shopCount][];
		shopShowIds = new int[shopCount][];

		for (int i = 0; i < shopCount; i++) {

			numStart = raw.indexOf("=", raw.indexOf("@shopName", lastIndex)) + 1;
			int contentEnd = raw.indexOf("|", numStart);
			shopNames[i] = raw.substring(numStart, contentEnd);

			numStart = raw.indexOf("=", raw.indexOf("@idCount", numStart)) + 1;
			int count = Integer.parseInt(raw.substring(numStart, raw.indexOf("|", numStart)));
			shopItemIds[i] = new int[count];

			// A one-element list ends at "|"; longer lists end each element at "," except the
			// last. Example: count 3 with "@id=4,7,9|" gives {4, 7, 9}. Element 0 is always
			// written, so each count is expected to be at least 1.
			numStart = raw.indexOf("=", raw.indexOf("@id", numStart)) + 1;
			if (shopItemIds[i].length - 1 == 0) {
				contentEnd = raw.indexOf("|", numStart);
			} else {
				contentEnd = raw.indexOf(",", numStart);
			}

			shopItemIds[i][0] = Integer.parseInt(raw.substring(numStart, contentEnd));

			for (int j = 1; j < shopItemIds[i].length; j++) {

				numStart = contentEnd + 1;

				if (j == shopItemIds[i].length - 1) {
					contentEnd = raw.indexOf("|", numStart);
				} else {
					contentEnd = raw.indexOf(",", numStart);
				}

				shopItemIds[i][j] = Integer.parseInt(raw.substring(numStart, contentEnd));
			}

			numStart = raw.indexOf("=", raw.indexOf("@showCount", numStart)) + 1;
			count = Integer.parseInt(raw.substring(numStart, raw.indexOf("|", numStart)));
			shopShowIds[i] = new int[count];

			// The show list is read the same way, but through lastIndex. This leaves the cursor at
			// the last show value, ready for the next @shopName search and for the type section.
			lastIndex = raw.indexOf("=", raw.indexOf("@show", numStart)) + 1;
			if (shopShowIds[i].length - 1 == 0) {
				contentEnd = raw.indexOf("|", lastIndex);
			} else {
				contentEnd = raw.indexOf(",", lastIndex);
			}

			shopShowIds[i][0] = Integer.parseInt(raw.substring(lastIndex, contentEnd));

			for (int j = 1; j < shopShowIds[i].length; j++) {

				lastIndex = contentEnd + 1;

				if (j == shopShowIds[i].length - 1) {
					contentEnd = raw.indexOf("|", lastIndex);
				} else {
					contentEnd = raw.indexOf(",", lastIndex);
				}

				field = raw.substring(lastIndex, contentEnd);
				shopShowIds[i][j] = Integer.parseInt(field);
			}

		}

		int startIndex = 0;
		int endIndex = 0;

		for (int i = 0; i < itemTypes.length; i++) {

			// Each type is one line from "@typeName" to CRLF. Its templates are the next
			// templates.length lines holding "@name", taken in order.
			startIndex = raw.indexOf("@typeName", lastIndex);
			endIndex = raw.indexOf("\r\n", startIndex);
			field = raw.substring(startIndex, endIndex);
			parseType(field, i);

			for (int j = 0; j < itemTypes[i].templates.length; j++) {

				int nameIndex = raw.indexOf("@name", startIndex);
				endIndex = raw.indexOf("\r\n", nameIndex);
				field = raw.substring(nameIndex, endIndex);
				parseItem(field, i, j);
				// Moving startIndex to this line's end makes the next "@name" search find the
				// following template.
				startIndex = endIndex;
			}
			// The next type search starts after this type's last template line.
			lastIndex = endIndex;

		}

	}

	/**
	 * The type's icon is loaded on first draw, and the frame drawn is the template's imageId in
	 * 16x16 cells. For kinds other than 0 and 3, with showCount set, the count is drawn
	 * right-aligned at 7 pixels per character; for example, count 12 starts at x+2, y+9.
	 */
	public static void drawItem(Item item, Graphics g, int x, int y, boolean showCount) {

		if (itemTypes[item.typeIndex].icon == null) {
			itemTypes[item.typeIndex].icon = ImageUtil.loadImage(itemTypes[item.typeIndex].icon,
					itemTypes[item.typeIndex].imagePath);
		}

		ImageUtil.drawFrame(g, itemTypes[item.typeIndex].icon, x, y, 16, 16, itemTypes[item.typeIndex].templates[item.levelIndex].imageId);
		if (itemTypes[item.typeIndex].kind != 0 && itemTypes[item.typeIndex].kind != 3 && showCount) {
			String tempStr = item.count + "";
			ImageUtil.drawText(g, x + 16 - 7 * tempStr.length(), y + 16 - 7, tempStr, 0, false);
		}
	}

	public static Item createItem(int typeIndex, int levelIndex) {
		return new Item(typeIndex, levelIndex);
	}

	public static ItemTemplate getTemplate(int typeIndex, int levelIndex) {
		return itemTypes[typeIndex].templates[levelIndex];
	}

	/**
	 * Relies on the template's typeIndex and levelIndex, which parseItem sets only for kinds other
	 * than 2.
	 */
	public static Item createFrom(ItemTemplate template) {
		return new Item(template.typeIndex, template.levelIndex);
	}

	public static ItemTemplate templateOf(Item item) {
		return itemTypes[item.typeIndex].templates[item.levelIndex];
	}

	/**
	 * Adds to the base template value at index the same value from each socket whose third column
	 * is 1. Socket columns 0 and 1 give the socketed template's type and level. Example: base
	 * attack 10 plus one active socket with attack 3 gives 13. A null sockets array yields the
	 * base value alone.
	 */
	public static int getStat(Item item, int index) {
		int total = itemTypes[item.typeIndex].templates[item.levelIndex].values[index];

		if (item.sockets != null) {
			for (int j = 0; j < item.sockets.length; j++) {
				if (item.sockets[j][2] == 1) {
					total += itemTypes[item.sockets[j][0]].templates[item.sockets[j][1]].values[index];
				}
			}
		}
		return total;
	}

	/**
	 * Adds the first six template values to hp, mp, attack, defense, magic attack and magic
	 * defense. Only hp and mp are then capped at their maxima, and nothing is clamped from below.
	 */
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

	public static String describe(Item item, boolean inShop) {

		StringBuffer text = new StringBuffer("@");
		ItemTemplate template = templateOf(item);
		text.append(template.name).append("&@").append(templateOf(item).intro).append("&");

		switch (itemTypes[item.typeIndex].kind) {
		case 0:

			text.append("#Han che dang cap：/").append(template.levelLimit).append("&");
			if (inShop) {
				text.append("#Can cong hien ：/").append(templateOf(item).contribution).append("&");
			}

			// Declared in case 0 but in scope for the whole switch, so case 1 reuses it after
			// assigning it.
			int value = 0;
			for (int i = 0; i < 8; i++) {
				value = getStat(item, i);
				if (value != 0) {
					switch (i) {
					case 0:
						text.append("@Tang sinh menh：/");
						break;
					case 1:
						text.append("@Tang nguyen khi：/");
						break;
					case 2:
						text.append("@Tan cong：/");
						break;
					case 3:
						text.append("@Phong ngu：/");
						break;
					case 4:
						text.append("@Tan cong ma phap：/");
						break;
					case 5:
						text.append("@Phong ngu ma phap：/");
						break;
					case 6:
						text.append("@Bao kich：/");
						break;
					case 7:
						text.append("@Ne tranh：/");
					}
					text.append(value).append("&");
				}
			}

			// Only sockets whose third column is 1 are listed, the same ones getStat adds.
			if (item.sockets != null) {
				for (int i = 0; i < item.sockets.length; i++) {
					if (item.sockets[i][2] == 1) {
						text.append("@Kham：/").append(getTemplate(item.sockets[i][0], item.sockets[i][1]).name).append("&");
					}
				}
			}
			break;
		case 1:

			for (int i = 0; i < 7; i++) {
				value = getStat(item, i);
				if (value != 0) {
					switch (i) {
					case 0:
						text.append("@Tang sinh menh：/&");
						break;
					case 1:
						text.append("@Tang nguyen khi：/&");
						break;
					case 2:
						text.append("@Tan cong：/");
						break;
					case 3:
						text.append("@Phong ngu：/");
						break;
					case 4:
						text.append("@Tan cong ma phap：/");
						break;
					case 5:
						text.append("@Phong ngu ma phap：/");
						break;
					case 6:
						text.append("@Co hoi gia tang：/");
						break;
					}
					text.append(value).append("/ ");
				}
			}
			break;
		}
		return text.toString();
	}

	/**
	 * Drops each type's icon reference so drawItem reloads it on its next call; templates are
	 * kept.
	 */
	public static void clearImages() {
		for (int i = 0; i < itemTypes.length; i++) {
			if (itemTypes[i].icon != null) {
				itemTypes[i].icon = null;
			}
		}

	}

	public static void parseItem(String line, int typeIndex, int index) {
		String intro = null;
		int commaPos = 0;
		int startIndex = 0;
		startIndex = line.indexOf("@name");
		startIndex = line.indexOf("=", startIndex) + 1;
		int endIndex = line.indexOf("|", startIndex);
		String itemName = line.substring(startIndex, endIndex);

		int maxValue = -1;
		startIndex = line.indexOf("@liml");
		if (startIndex != -1) {
			startIndex = line.indexOf("=", startIndex) + 1;
			endIndex = line.indexOf("|", startIndex);
			maxValue = Integer.parseInt(line.substring(startIndex, endIndex));
		}

		startIndex = line.indexOf("@type");
		startIndex = line.indexOf("=", startIndex) + 1;
		endIndex = line.indexOf("|", startIndex);
		int minValue = Integer.parseInt(line.substring(startIndex, endIndex));

		int flag = -1;
		startIndex = line.indexOf("@imgID");
		if (startIndex != -1) {
			startIndex = line.indexOf("=", startIndex) + 1;
			endIndex = line.indexOf("|", startIndex);
			flag = Integer.parseInt(line.substring(startIndex, endIndex));
		}

		int duration = 0;
		int count = 1;
		int rate = 0;

		int[] values = new int[8];

		int level = 0;
		int cost = 0;

		// The @show value is stored as showId, but only for kinds other than 2.
		startIndex = line.indexOf("@show");

		startIndex = line.indexOf("=", startIndex) + 1;
		endIndex = line.indexOf("|", startIndex);
		cost = Integer.parseInt(line.substring(startIndex, endIndex));

		// Kind 2 entries skip holes, stats and use count, so their values, showId, holeCount,
		// useCount, typeIndex and levelIndex are not set here.
		if (itemTypes[typeIndex].kind != 2) {

			if (itemTypes[typeIndex].kind == 0) {

				// Only kind 0 reads @hole, which is stored as holeCount.
				startIndex = line.indexOf("@hole");
				startIndex = line.indexOf("=", startIndex) + 1;
				endIndex = line.indexOf("|", startIndex);
				level = Integer.parseInt(line.substring(startIndex, endIndex));
			}

			// Exactly eight comma-separated values follow @att, the last one ended by "|". For
			// example, "@att=5,0,3,1,0,0,2,0|" fills values[0] to values[7] in that order.
			startIndex = line.indexOf("@att");
			startIndex = line.indexOf("=", startIndex) + 1;
			commaPos = line.indexOf(",", startIndex);
			values[0] = Integer.parseInt(line.substring(startIndex, commaPos));
			for (int i = 1; i < 8; i++) {
				startIndex = commaPos + 1;
				if (i == 7) {
					commaPos = line.indexOf("|", startIndex);
				} else {
					commaPos = line.indexOf(",", startIndex);
				}
				values[i] = Integer.parseInt(line.substring(startIndex, commaPos));
			}

			// Without @useCount the use count stays 1.
			int useCountIndex = line.indexOf("@useCount");
			if (useCountIndex != -1) {
				startIndex = line.indexOf("=", useCountIndex) + 1;
				endIndex = line.indexOf("|", startIndex);
				count = Integer.parseInt(line.substring(startIndex, endIndex));
			}

		}

		if (line.indexOf("@price") != -1) {
			// the price tag is looked up after the last parsed attribute
			startIndex = line.indexOf("=", line.indexOf("@price", startIndex)) + 1;
			endIndex = line.indexOf("|", startIndex);
			rate = Integer.parseInt(line.substring(startIndex, endIndex));
		}

		startIndex = line.indexOf("@intro");
		startIndex = line.indexOf("=", startIndex) + 1;
		endIndex = line.indexOf("|", startIndex);
		intro = line.substring(startIndex, endIndex);

		itemTypes[typeIndex].templates[index] = new ItemTemplate();
		itemTypes[typeIndex].templates[index].name = itemName;
		itemTypes[typeIndex].templates[index].levelLimit = maxValue;
		itemTypes[typeIndex].templates[index].type = minValue;
		itemTypes[typeIndex].templates[index].imageId = flag;
		itemTypes[typeIndex].templates[index].intro = intro;
		itemTypes[typeIndex].templates[index].price = rate;
		// contribution is always 0 here, since nothing in the line is read into it.
		itemTypes[typeIndex].templates[index].contribution = duration;

		if (itemTypes[typeIndex].kind != 2) {
			itemTypes[typeIndex].templates[index].showId = cost;
			itemTypes[typeIndex].templates[index].holeCount = level;
			itemTypes[typeIndex].templates[index].values = values;
			itemTypes[typeIndex].templates[index].useCount = count;
			itemTypes[typeIndex].templates[index].typeIndex = typeIndex;
			itemTypes[typeIndex].templates[index].levelIndex = index;
		}

	}

	public static void parseType(String line, int index) {

		int endIndex = 0;
		int attrStart = 0;
		int startIndex = 0;
		startIndex = line.indexOf("@typeName", attrStart);
		startIndex = line.indexOf("=", startIndex) + 1;
		endIndex = line.indexOf("|", startIndex);
		String typeName = line.substring(startIndex, endIndex);
		startIndex = line.indexOf("@count", startIndex);
		startIndex = line.indexOf("=", startIndex) + 1;
		endIndex = line.indexOf("|", startIndex);
		int count = Integer.parseInt(line.substring(startIndex, endIndex));
		startIndex = line.indexOf("@type", startIndex);
		startIndex = line.indexOf("=", startIndex) + 1;
		endIndex = line.indexOf("|", startIndex);
		int kind = Integer.parseInt(line.substring(startIndex, endIndex));
		startIndex = line.indexOf("@tCount", startIndex);
		startIndex = line.indexOf("=", startIndex) + 1;
		endIndex = line.indexOf("|", startIndex);
		int tCount = Integer.parseInt(line.substring(startIndex, endIndex));
		String imagePath = null;
		startIndex = line.indexOf("@imgSrc", startIndex);
		if (startIndex != -1) {
			startIndex = line.indexOf("=", startIndex) + 1;
			endIndex = line.indexOf("|", startIndex);
			imagePath = line.substring(startIndex, endIndex);
		}
		// If @imgSrc is absent, startIndex is -1, which indexOf treats as 0, so @imgID is then
		// searched from the line start.
		startIndex = line.indexOf("@imgID", startIndex);
		startIndex = line.indexOf("=", startIndex) + 1;
		endIndex = line.indexOf("|", startIndex);
		int imageId = Integer.parseInt(line.substring(startIndex, endIndex));

		itemTypes[index] = new ItemType();
		itemTypes[index].name = typeName;
		itemTypes[index].templates = new ItemTemplate[count];
		itemTypes[index].kind = kind;
		itemTypes[index].imagePath = imagePath;
		itemTypes[index].imageId = imageId;
		itemTypes[index].tCount = tCount;

	}
}
