import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MagicTable
{
	static MagicInfo magics[];
	private static Image icon;
	private static String imgSrc;
	public static int mainCount;

	public static boolean canTrain(Hero hero, int i)
	{
		MagicInfo magic;
		magic = getMagic(i);
		if(hero.level5 < magic.top)
			return false;
		else
			return true;
	}

	public static String describeMagic(Hero hero, MagicInfo magic)
	{
		StringBuffer stringBuffer = new StringBuffer("$");
		stringBuffer.append(magic.name);
		stringBuffer.append("/&$T\u00ecnh h\u00ecnh c\u1ee5 th\u1ec3 n\u0103ng l\u1ef1c&$");
		stringBuffer.append(magic.label);
		stringBuffer.append("/&*Tr\u1ea1ng th\u00e1i :/&");
		if(hero.skills[magic.originX] == null)
		{
			stringBuffer.append("$Ch\u01b0a tu luy\u1ec7n /&");
		} else
		{
			stringBuffer.append("$\u0110\u1eb3ng c\u1ea5p  /");
			stringBuffer.append(hero.skills[magic.originX].speed3);
			stringBuffer.append("&");
		}
		stringBuffer.append("$Y\u00eau c\u1ea7u tu luy\u1ec7n:");
		stringBuffer.append(magic.top);
		stringBuffer.append("&");
		stringBuffer.append("Ti\u00eau hao");
		if(magic.count == 0)
			stringBuffer.append("Sinh m\u1ec7nh : /  ");
		else
			stringBuffer.append("Nguy\u00ean kh\u00ed : /  ");
		if(hero.skills[magic.originX] != null)
			stringBuffer.append(hero.skills[magic.originX].maxHp);
		else
			stringBuffer.append("Ch\u01b0a r\u00f5");
		if(magic.right == 4)
			stringBuffer.append("&$Nang cao tan cong :/");
		else
		if(magic.right == 3)
			stringBuffer.append("&$Nang cao phong ngu:/");
		else
		if(magic.right == 2 || magic.right == 6)
			stringBuffer.append("&$Keo dai thoi gian :/");
		else
			stringBuffer.append("&$Bi thuong:/");
		if(hero.skills[magic.originX] != null)
			if(magic.right <= 1)
				stringBuffer.append(String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(magic.extra[0] + magic.extra[1] * (hero.skills[magic.originX].speed3 - 1))))).append("%"))));
			else
			if(magic.right == 3 || magic.right == 4)
				stringBuffer.append(magic.extra[0] + magic.extra[1] * (hero.skills[magic.originX].speed3 - 1));
			else
			if(magic.right == 2 || magic.right == 6)
				stringBuffer.append(String.valueOf(String.valueOf(hero.skills[magic.originX].handleID / 25)).concat("gi\u00e2y"));
			else
				stringBuffer.append(hero.skills[magic.originX].experience);
		else
			stringBuffer.append("Ch\u01b0a r\u00f5");
		return stringBuffer.toString();
	}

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

	public static void drawIcon(int i, Graphics g, int j, int k)
	{
		if(icon == null)
			icon = ImageUtil.loadImage(icon, imgSrc);
		ImageUtil.drawFrame(g, icon, j, k, 16, 16, i, false);
	}

	public static void load()
	{
		int i;
		int j;
		int k;
		String s;
		MagicInfo magic;

		i = 0;
		j = 0;
		s = GameWorld.canvas.readResourceText("/option/magic.txt");
		k = s.indexOf("=", s.indexOf("@imgSrc=", i));
		imgSrc = s.substring(k + 1, s.indexOf("|", k));
		k = s.indexOf("=", s.indexOf("@count=", k));
		int l = Integer.parseInt(s.substring(k + 1, s.indexOf("\r\n", k)));
		k = s.indexOf("=", s.indexOf("@maincount=", k));
		mainCount = Integer.parseInt(s.substring(k + 1, s.indexOf("\r\n", k)));
		j = mainCount;
		magics = new MagicInfo[l];
		for(int i1 = 0; i1 < magics.length; i1++)
		{
			magic = new MagicInfo();
			magic.originX = i1;
			k = s.indexOf("=", s.indexOf("@magic=", k));
			magic.name = s.substring(k + 1, s.indexOf("|", k));
			k = s.indexOf("=", s.indexOf("@sort", k));
			if(s.substring(k + 1, s.indexOf("|", k)).equals("F"))
				magic.visible = false;
			k = s.indexOf("=", s.indexOf("@imgID=", k));
			magic.height = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			// only the first mainCount entries carry rank and prerequisite data
			if(j > 0)
			{
				magic.flipped = true;
				j--;
				k = s.indexOf("=", s.indexOf("@liml=", k));
				magic.top = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
				k = s.indexOf("=", s.indexOf("@rank=", k));
				magic.originY = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
				k = s.indexOf("=", s.indexOf("@rankid=", k));
				magic.width = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
				k = s.indexOf("=", s.indexOf("@needcount=", k));
				int j1 = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
				if(j1 != 0)
				{
					magic.offsets = new int[j1];
					k = s.indexOf("=", s.indexOf("@needID=", k));
					magic.offsets = ImageUtil.parseIntList(s.substring(k + 1, s.indexOf("|", k)), j1);
				}
			}
			k = s.indexOf("=", s.indexOf("@aniID=", k));
			magic.flags = (byte)Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@type=", k));
			magic.right = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@area=", k));
			magic.left = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@hurt=", k));
			magic.duration = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@effect=", k));
			magic.bottom = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@fuhurt=", k));
			magic.extra = ImageUtil.parseIntList(s.substring(k + 1, s.indexOf("|", k)), magic.extra.length);
			k = s.indexOf("=", s.indexOf("@cost=", k));
			magic.frameIndex = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@costtype=", k));
			magic.count = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@delay=", k));
			magic.mode = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@intro=", k));
			magic.label = s.substring(k + 1, s.indexOf("\r\n", k));
			magics[i1] = magic;
		}

	}

	public static MagicInfo getMagic(int i)
	{
		if(i < 0 || i >= magics.length)
			return null;
		else
			return magics[i];
	}

	public static MagicInfo findNextRank(MagicInfo magic)
	{
		for(int i = 0; i < mainCount; i++)
		{
			if(magics[i].originY != magic.originY + 1)
				continue;
			for(int j = 0; j < magics[i].offsets.length; j++)
				if(magics[i].offsets[j] == magic.width)
					return magics[i];

		}

		return null;
	}

	public static MagicInfo findByRank(int i, int j)
	{
		if(i < 0 || j < 0)
			return null;
		for(int k = 0; k < mainCount; k++)
			if(magics[k].originY == i && magics[k].width == j)
				return magics[k];

		return null;
	}
}
