/*
 * Loads skill definitions from /option/magic.txt into the static magics array, then serves
 * lookups, training checks, icon drawing and description text for them. load must run first,
 * because the lookups read magics and drawIcon needs the image path it stores. The first mainCount
 * entries are main skills with a level limit and a rank chain, and findNextRank and findByRank
 * search only those.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MagicTable
{
	static MagicInfo magics[];
	private static Image icon;
	private static String imgSrc;
	public static int mainCount;

	/**
	 * magicIndex must lie within magics, since getMagic returns null otherwise; a hero whose level
	 * equals levelLimit may train.
	 */
	public static boolean canTrain(Hero hero, int magicIndex)
	{
		MagicInfo magic;
		magic = getMagic(magicIndex);
		if(hero.level < magic.levelLimit)
			return false;
		else
			return true;
	}

	/**
	 * A skill is unlearned when hero.skills at its id is null, and the cost and effect then show
	 * "unknown" text.
	 */
	public static String describeMagic(Hero hero, MagicInfo magic)
	{
		StringBuffer stringBuffer = new StringBuffer("$");
		stringBuffer.append(magic.name);
		stringBuffer.append("/&$T\u00ecnh h\u00ecnh c\u1ee5 th\u1ec3 n\u0103ng l\u1ef1c&$");
		stringBuffer.append(magic.intro);
		stringBuffer.append("/&*Tr\u1ea1ng th\u00e1i :/&");
		if(hero.skills[magic.id] == null)
		{
			stringBuffer.append("$Ch\u01b0a tu luy\u1ec7n /&");
		} else
		{
			stringBuffer.append("$\u0110\u1eb3ng c\u1ea5p  /");
			stringBuffer.append(hero.skills[magic.id].level);
			stringBuffer.append("&");
		}
		stringBuffer.append("$Y\u00eau c\u1ea7u tu luy\u1ec7n:");
		stringBuffer.append(magic.levelLimit);
		stringBuffer.append("&");
		stringBuffer.append("Ti\u00eau hao");
		if(magic.costType == 0)
			stringBuffer.append("Sinh m\u1ec7nh : /  ");
		else
			stringBuffer.append("Nguy\u00ean kh\u00ed : /  ");
		if(hero.skills[magic.id] != null)
			stringBuffer.append(hero.skills[magic.id].cost);
		else
			stringBuffer.append("Ch\u01b0a r\u00f5");
		if(magic.type == 4)
			stringBuffer.append("&$Nang cao tan cong :/");
		else
		if(magic.type == 3)
			stringBuffer.append("&$Nang cao phong ngu:/");
		else
		if(magic.type == 2 || magic.type == 6)
			stringBuffer.append("&$Keo dai thoi gian :/");
		else
			stringBuffer.append("&$Bi thuong:/");
		// Type 0 or 1 shows extraHurt[0] + extraHurt[1] * (level - 1) as a percent, so {10, 5} at
		// level 3 gives 20%. Types 3 and 4 show the same sum without the sign, types 2 and 6 show
		// area / 25 seconds (100 gives 4), and other types show power.
		if(hero.skills[magic.id] != null)
			if(magic.type <= 1)
				stringBuffer.append(String.valueOf((new StringBuffer(String.valueOf(magic.extraHurt[0] + magic.extraHurt[1] * (hero.skills[magic.id].level - 1)))).append("%")));
			else
			if(magic.type == 3 || magic.type == 4)
				stringBuffer.append(magic.extraHurt[0] + magic.extraHurt[1] * (hero.skills[magic.id].level - 1));
			else
			if(magic.type == 2 || magic.type == 6)
				stringBuffer.append(String.valueOf(hero.skills[magic.id].area / 25).concat("gi\u00e2y"));
			else
				stringBuffer.append(hero.skills[magic.id].power);
		else
			stringBuffer.append("Ch\u01b0a r\u00f5");
		return stringBuffer.toString();
	}

	/**
	 * Appends the label for stat index 0 to 7; any other index appends nothing.
	 */
	public static void appendStatLabel(int i, StringBuffer stringBuffer)
	{
		switch(i)
		{
		case 0:
			stringBuffer.append("$Tang sinh menh\uff1a/");
			break;

		case 1:
			stringBuffer.append("$Tang nguyen khi\uff1a/");
			break;

		case 2:
			stringBuffer.append("$Vat ly\uff1a/");
			break;

		case 3:
			stringBuffer.append("$Phong ngu\uff1a/");
			break;

		case 4:
			stringBuffer.append("$Tan cong ma phap\uff1a/");
			break;

		case 5:
			stringBuffer.append("$Phong ngu ma phap\uff1a/");
			break;

		case 6:
			stringBuffer.append("$Bao kich\uff1a/");
			break;

		case 7:
			stringBuffer.append("$Ne tranh\uff1a/");
			break;
		}
	}

	/**
	 * The icon sheet is loaded from imgSrc on first use and cached, then one 16 by 16 frame is
	 * drawn at x, y.
	 */
	public static void drawIcon(int frame, Graphics g, int x, int y)
	{
		if(icon == null)
			icon = ImageUtil.loadImage(icon, imgSrc);
		ImageUtil.drawFrame(g, icon, x, y, 16, 16, frame, false);
	}

	/**
	 * One cursor, pos, moves forward through the file, so each key is found after the previous one
	 * and must keep this order within each entry.
	 */
	public static void load()
	{
		int i;
		int mainLeft;
		int pos;
		String text;
		MagicInfo magic;

		i = 0;
		mainLeft = 0;
		text = GameWorld.canvas.readResourceText("/option/magic.txt");
		pos = text.indexOf("=", text.indexOf("@imgSrc=", i));
		imgSrc = text.substring(pos + 1, text.indexOf("|", pos));
		pos = text.indexOf("=", text.indexOf("@count=", pos));
		int count = Integer.parseInt(text.substring(pos + 1, text.indexOf("\r\n", pos)));
		pos = text.indexOf("=", text.indexOf("@maincount=", pos));
		mainCount = Integer.parseInt(text.substring(pos + 1, text.indexOf("\r\n", pos)));
		mainLeft = mainCount;
		magics = new MagicInfo[count];
		for(int i1 = 0; i1 < magics.length; i1++)
		{
			magic = new MagicInfo();
			magic.id = i1;
			pos = text.indexOf("=", text.indexOf("@magic=", pos));
			magic.name = text.substring(pos + 1, text.indexOf("|", pos));
			pos = text.indexOf("=", text.indexOf("@sort", pos));
			// drawOnTop changes only for the value "F"; any other value keeps the MagicInfo
			// default.
			if(text.substring(pos + 1, text.indexOf("|", pos)).equals("F"))
				magic.drawOnTop = false;
			pos = text.indexOf("=", text.indexOf("@imgID=", pos));
			magic.iconId = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
			// only the first mainCount entries carry rank and prerequisite data
			if(mainLeft > 0)
			{
				magic.isMain = true;
				mainLeft--;
				pos = text.indexOf("=", text.indexOf("@liml=", pos));
				magic.levelLimit = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
				pos = text.indexOf("=", text.indexOf("@rank=", pos));
				magic.rank = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
				pos = text.indexOf("=", text.indexOf("@rankid=", pos));
				magic.rankId = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
				pos = text.indexOf("=", text.indexOf("@needcount=", pos));
				int needCount = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
				// With a count of 0 the prerequisite list is not read.
				if(needCount != 0)
				{
					magic.needIds = new int[needCount];
					pos = text.indexOf("=", text.indexOf("@needID=", pos));
					magic.needIds = ImageUtil.parseIntList(text.substring(pos + 1, text.indexOf("|", pos)), needCount);
				}
			}
			pos = text.indexOf("=", text.indexOf("@aniID=", pos));
			magic.animId = (byte)Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
			pos = text.indexOf("=", text.indexOf("@type=", pos));
			magic.type = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
			pos = text.indexOf("=", text.indexOf("@area=", pos));
			magic.area = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
			pos = text.indexOf("=", text.indexOf("@hurt=", pos));
			magic.hurt = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
			pos = text.indexOf("=", text.indexOf("@effect=", pos));
			magic.effect = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
			pos = text.indexOf("=", text.indexOf("@fuhurt=", pos));
			// The number of values read is the length of the extraHurt array the new MagicInfo
			// already holds.
			magic.extraHurt = ImageUtil.parseIntList(text.substring(pos + 1, text.indexOf("|", pos)), magic.extraHurt.length);
			pos = text.indexOf("=", text.indexOf("@cost=", pos));
			magic.cost = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
			pos = text.indexOf("=", text.indexOf("@costtype=", pos));
			magic.costType = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
			pos = text.indexOf("=", text.indexOf("@delay=", pos));
			magic.delay = Integer.parseInt(text.substring(pos + 1, text.indexOf("|", pos)));
			pos = text.indexOf("=", text.indexOf("@intro=", pos));
			// The intro runs to the end of its line, so it may contain "|".
			magic.intro = text.substring(pos + 1, text.indexOf("\r\n", pos));
			magics[i1] = magic;
		}

	}

	/**
	 * Returns null instead of throwing for an out-of-range index.
	 */
	public static MagicInfo getMagic(int i)
	{
		if(i < 0 || i >= magics.length)
			return null;
		else
			return magics[i];
	}

	/**
	 * For rank 1 and rankId 2, returns the first main entry of rank 2 whose needIds contains 2, or
	 * null if there is none.
	 */
	public static MagicInfo findNextRank(MagicInfo magic)
	{
		for(int i = 0; i < mainCount; i++)
		{
			if(magics[i].rank != magic.rank + 1)
				continue;
			for(int j = 0; j < magics[i].needIds.length; j++)
				if(magics[i].needIds[j] == magic.rankId)
					return magics[i];

		}

		return null;
	}

	/**
	 * Negative input returns null at once; otherwise returns the first main entry matching both
	 * values.
	 */
	public static MagicInfo findByRank(int rank, int rankId)
	{
		if(rank < 0 || rankId < 0)
			return null;
		for(int k = 0; k < mainCount; k++)
			if(magics[k].rank == rank && magics[k].rankId == rankId)
				return magics[k];

		return null;
	}
}
