public class AiTable
{
	/**
	 * Indexed by AI record number in file order; null until loadAi runs.
	 */
	static AiInfo aiInfos[] = null;
	/**
	 * Indexed by creature record number in file order; filled by loadProperties.
	 */
	static CreatureProperty properties[];

	public AiTable()
	{
		
	}

	public static void loadAi()
	{
		int i = 0;
		int j = 0;
		String s = GameWorld.canvas.readResourceText("/option/ai.txt");
		// The count is the text between "=" and the next CRLF, so "@count=3\r\n" gives 3; i stays
		// on that "=" so record searches begin after the header.
		i = s.indexOf("=", s.indexOf("@count=", i));
		int k = Integer.parseInt(s.substring(i + 1, s.indexOf("\r\n", i)));
		aiInfos = new AiInfo[k];
		for(int l = 0; l < k; l++)
		{
			// Each record is one line starting with "@ai|" and ending at CRLF. Moving i to that
			// CRLF makes the next search find the following record; if fewer records exist than
			// the count, indexOf gives -1 and substring throws.
			j = s.indexOf("@ai|", i);
			int i1 = s.indexOf("\r\n", j);
			parseAi(s.substring(j, i1), l);
			i = i1;
		}

	}

	public static void parseAi(String line, int index)
	{
		int j = 0;
		int k = 0;
		AiInfo ai = new AiInfo();
		j = line.indexOf("=", line.indexOf("@kind"));
		ai.kind = Integer.parseInt(line.substring(j + 1, line.indexOf("|", j)));
		j = line.indexOf("=", line.indexOf("@iq"));
		ai.iq = Integer.parseInt(line.substring(j + 1, line.indexOf("|", j)));
		k = line.indexOf("=", line.indexOf("@alertarea"));
		ai.alertRange = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
		k = line.indexOf("=", line.indexOf("@attackarea"));
		ai.attackRange = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
        boolean fire = false;
        if(line.indexOf("@magicattack") != -1) {
            fire = true;
        }
        boolean selfAttack = false;
        if(line.indexOf("@selfattack") != -1) {
            selfAttack = true;
        }
        boolean stop = false;
        if(line.indexOf("@stop") != -1) {
            stop = true;
        }
        boolean fly = false;
        if(line.indexOf("@fly") != -1) {
            fly = true;
        }
		ai.flying = fly;
		ai.stationary = stop;
		ai.magicAttack = fire;
		ai.selfAttack = selfAttack;
		aiInfos[index] = ai;
	}

	/**
	 * The fields are static, so this clears both tables for every caller; the loaders must run
	 * again before any lookup.
	 */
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
			// A property record runs from "@property" up to, but not including, the next "END", so
			// it may span several lines.
			int i1 = s.indexOf("END", j);
			parseProperty(s.substring(j, i1), l);
			i = i1;
		}

	}

	/**
	 * Unlike parseAi, each key is searched from the previous match onward, so keys must appear in
	 * this order: name, shadow, Element, speed, ani, ai, hp, mp, powA, tecA, powD, tecD, optional
	 * magic, item. The name is the text after the first "=" up to the next "|".
	 */
	public static void parseProperty(String line, int index)
	{
		int j = 0;
		int k = line.indexOf("=");
		String name = line.substring(k + 1, line.indexOf("|", k));
		boolean relive = false;
		// The revive flag is found anywhere in the record, whatever the key order.
		if(line.indexOf("@Relive") != -1)
			relive = true;
		k = line.indexOf("=", line.indexOf("@shadow", k));
		int shadow = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
		k = line.indexOf("=", line.indexOf("@Element", k));
		int element = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
		k = line.indexOf("=", line.indexOf("@speed", k));
		int speed = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
		k = line.indexOf("=", line.indexOf("@ani", k));
		int ani = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
		k = line.indexOf("=", line.indexOf("@ai", k));
		int aiIndex = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
		k = line.indexOf("=", line.indexOf("@hp", k));
		int hp = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
		k = line.indexOf("=", line.indexOf("@mp", k));
		int mp = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
		k = line.indexOf("=", line.indexOf("@powA", k));
		int powA = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
		k = line.indexOf("=", line.indexOf("@tecA", k));
		int tecA = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
		k = line.indexOf("=", line.indexOf("@powD", k));
		int powD = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
		k = line.indexOf("=", line.indexOf("@tecD", k));
		int tecD = Integer.parseInt(line.substring(k + 1, line.indexOf("|", k)));
		int magics[][] = null;
		// When no "@magic" key follows, k becomes -1 and magics stays null; the "@item" search
		// then restarts at the record start, because indexOf treats a negative start as 0.
		k = line.indexOf("@magic", k);
		if(k != -1)
		{
			k = line.indexOf("=", k);
			// parseGrid gets 2 here and 3 for the drop list below.
			magics = ImageUtil.parseGrid(line.substring(k + 1, line.indexOf("|", k)), 2);
		}
		k = line.indexOf("=", line.indexOf("@item", k));
		int drops[][] = ImageUtil.parseGrid(line.substring(k + 1, line.indexOf("|", k)), 3);
		properties[index] = new CreatureProperty();
		properties[index].shadow = shadow;
		properties[index].element = element;
		properties[index].name = name;
		properties[index].revives = relive;
		properties[index].walkSpeed = speed;
		properties[index].animId = (byte)ani;
		properties[index].aiIndex = aiIndex;
		properties[index].maxHp = hp;
		properties[index].maxMp = mp;
		// powA, tecA, powD and tecD land in attack, defense, magicAttack and magicDefense, in that
		// order.
		properties[index].attack = powA;
		properties[index].defense = tecA;
		properties[index].magicAttack = powD;
		properties[index].magicDefense = tecD;
		properties[index].drops = drops;
		properties[index].magics = magics;
	}
}
