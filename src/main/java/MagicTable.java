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
		if(hero.level < magic.levelLimit)
			return false;
		else
			return true;
	}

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
		if(hero.skills[magic.id] != null)
			if(magic.type <= 1)
				stringBuffer.append(String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(magic.extraHurt[0] + magic.extraHurt[1] * (hero.skills[magic.id].level - 1))))).append("%"))));
			else
			if(magic.type == 3 || magic.type == 4)
				stringBuffer.append(magic.extraHurt[0] + magic.extraHurt[1] * (hero.skills[magic.id].level - 1));
			else
			if(magic.type == 2 || magic.type == 6)
				stringBuffer.append(String.valueOf(String.valueOf(hero.skills[magic.id].handleID / 25)).concat("gi\u00e2y"));
			else
				stringBuffer.append(hero.skills[magic.id].power);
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
			magic.id = i1;
			k = s.indexOf("=", s.indexOf("@magic=", k));
			magic.name = s.substring(k + 1, s.indexOf("|", k));
			k = s.indexOf("=", s.indexOf("@sort", k));
			if(s.substring(k + 1, s.indexOf("|", k)).equals("F"))
				magic.drawOnTop = false;
			k = s.indexOf("=", s.indexOf("@imgID=", k));
			magic.iconId = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			// only the first mainCount entries carry rank and prerequisite data
			if(j > 0)
			{
				magic.isMain = true;
				j--;
				k = s.indexOf("=", s.indexOf("@liml=", k));
				magic.levelLimit = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
				k = s.indexOf("=", s.indexOf("@rank=", k));
				magic.rank = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
				k = s.indexOf("=", s.indexOf("@rankid=", k));
				magic.rankId = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
				k = s.indexOf("=", s.indexOf("@needcount=", k));
				int j1 = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
				if(j1 != 0)
				{
					magic.needIds = new int[j1];
					k = s.indexOf("=", s.indexOf("@needID=", k));
					magic.needIds = ImageUtil.parseIntList(s.substring(k + 1, s.indexOf("|", k)), j1);
				}
			}
			k = s.indexOf("=", s.indexOf("@aniID=", k));
			magic.animId = (byte)Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@type=", k));
			magic.type = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@area=", k));
			magic.area = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@hurt=", k));
			magic.hurt = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@effect=", k));
			magic.effect = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@fuhurt=", k));
			magic.extraHurt = ImageUtil.parseIntList(s.substring(k + 1, s.indexOf("|", k)), magic.extraHurt.length);
			k = s.indexOf("=", s.indexOf("@cost=", k));
			magic.cost = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@costtype=", k));
			magic.costType = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@delay=", k));
			magic.delay = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
			k = s.indexOf("=", s.indexOf("@intro=", k));
			magic.intro = s.substring(k + 1, s.indexOf("\r\n", k));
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
			if(magics[i].rank != magic.rank + 1)
				continue;
			for(int j = 0; j < magics[i].needIds.length; j++)
				if(magics[i].needIds[j] == magic.rankId)
					return magics[i];

		}

		return null;
	}

	public static MagicInfo findByRank(int i, int j)
	{
		if(i < 0 || j < 0)
			return null;
		for(int k = 0; k < mainCount; k++)
			if(magics[k].rank == i && magics[k].rankId == j)
				return magics[k];

		return null;
	}
}
