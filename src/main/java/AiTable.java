public class AiTable
{
	static AiInfo aiInfos[] = null;
	static CreatureProperty properties[];

	public AiTable()
	{
		
	}

	public static void loadAi()
	{
		int i = 0;
		int j = 0;
		String s = GameWorld.canvas.readResourceText("/option/ai.txt");
		i = s.indexOf("=", s.indexOf("@count=", i));
		int k = Integer.parseInt(s.substring(i + 1, s.indexOf("\r\n", i)));
		aiInfos = new AiInfo[k];
		for(int l = 0; l < k; l++)
		{
			j = s.indexOf("@ai|", i);
			int i1 = s.indexOf("\r\n", j);
			parseAi(s.substring(j, i1), l);
			i = i1;
		}

	}

	public static void parseAi(String s, int i)
	{
		int j = 0;
		int k = 0;
		AiInfo statusFlags = new AiInfo();
		j = s.indexOf("=", s.indexOf("@kind"));
		statusFlags.kind = Integer.parseInt(s.substring(j + 1, s.indexOf("|", j)));
		j = s.indexOf("=", s.indexOf("@iq"));
		statusFlags.iq = Integer.parseInt(s.substring(j + 1, s.indexOf("|", j)));
		k = s.indexOf("=", s.indexOf("@alertarea"));
		statusFlags.alertRange = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
		k = s.indexOf("=", s.indexOf("@attackarea"));
		statusFlags.attackRange = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
        boolean fire = false;
        if(s.indexOf("@magicattack") != -1) {
            fire = true;
        }
        boolean selfAttack = false;
        if(s.indexOf("@selfattack") != -1) {
            selfAttack = true;
        }
        boolean stop = false;
        if(s.indexOf("@stop") != -1) {
            stop = true;
        }
        boolean fly = false;
        if(s.indexOf("@fly") != -1) {
            fly = true;
        }
		statusFlags.flying = fly;
		statusFlags.stationary = stop;
		statusFlags.magicAttack = fire;
		statusFlags.selfAttack = selfAttack;
		aiInfos[i] = statusFlags;
	}

	public void release()
	{
		properties = null;
		aiInfos = null;
		System.gc();
	}

	public static void loadProperties()
	{
		int i = 0;
		int j = 0;
		String s = GameWorld.canvas.readResourceText("/option/property.txt");
		i = s.indexOf("=", s.indexOf("@count=", i));
		int k = Integer.parseInt(s.substring(i + 1, s.indexOf("\r\n", i)));
		properties = new CreatureProperty[k];
		for(int l = 0; l < k; l++)
		{
			j = s.indexOf("@property", i);
			int i1 = s.indexOf("END", j);
			parseProperty(s.substring(j, i1), l);
			i = i1;
		}

	}

	public static void parseProperty(String s, int i)
	{
		int j = 0;
		int k = s.indexOf("=");
		String s1 = s.substring(k + 1, s.indexOf("|", k));
		boolean flag = false;
		if(s.indexOf("@Relive") != -1)
			flag = true;
		k = s.indexOf("=", s.indexOf("@shadow", k));
		int l = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
		k = s.indexOf("=", s.indexOf("@Element", k));
		int i1 = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
		k = s.indexOf("=", s.indexOf("@speed", k));
		int j1 = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
		k = s.indexOf("=", s.indexOf("@ani", k));
		int k1 = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
		k = s.indexOf("=", s.indexOf("@ai", k));
		int l1 = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
		k = s.indexOf("=", s.indexOf("@hp", k));
		int i2 = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
		k = s.indexOf("=", s.indexOf("@mp", k));
		int j2 = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
		k = s.indexOf("=", s.indexOf("@powA", k));
		int k2 = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
		k = s.indexOf("=", s.indexOf("@tecA", k));
		int l2 = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
		k = s.indexOf("=", s.indexOf("@powD", k));
		int i3 = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
		k = s.indexOf("=", s.indexOf("@tecD", k));
		int j3 = Integer.parseInt(s.substring(k + 1, s.indexOf("|", k)));
		int ai[][] = null;
		k = s.indexOf("@magic", k);
		if(k != -1)
		{
			k = s.indexOf("=", k);
			ai = ImageUtil.parseGrid(s.substring(k + 1, s.indexOf("|", k)), 2);
		}
		k = s.indexOf("=", s.indexOf("@item", k));
		int ai1[][] = ImageUtil.parseGrid(s.substring(k + 1, s.indexOf("|", k)), 3);
		properties[i] = new CreatureProperty();
		properties[i].shadow = l;
		properties[i].element = i1;
		properties[i].name = s1;
		properties[i].revives = flag;
		properties[i].walkSpeed = j1;
		properties[i].animId = (byte)k1;
		properties[i].aiIndex = l1;
		properties[i].maxHp = i2;
		properties[i].maxMp = j2;
		properties[i].level = k2;
		properties[i].hp = l2;
		properties[i].attack = i3;
		properties[i].defense = j3;
		properties[i].drops = ai1;
		properties[i].magics = ai;
	}
}
