/*
 * Holds the player character's progression, inventory and equipment, and turns them into derived
 * combat stats. Level and the four attributes feed recalcStats, which computes base stats and then
 * adds worn-item bonuses through sumEquipBonuses. The bag is a Vector of Item; stackable kinds are
 * merged into stacks of at most 50, while kinds 0 and 3 are stored one object per unit. Quick-slot
 * keys route to castSkill or useQuickSlot, which spend HP, MP or bag items. takeDamage applies
 * incoming hits using defence, dodge and a random spread.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Hero extends Sprite {

	public final int SLOT_WEAPON;
	
	public final int SLOT_ARMOR;

	public final int SLOT_HELMET;

	public final int SLOT_BOOTS;

	public final int SLOT_RING;

	public final int SLOT_CHARM;

	public Bot[] spirits;
	
	public Vector bag;
	
	public Item[] equipped;

	public int maxSpirits;

	public int spiritBonus;

	public int spiritLevel;

	/**
	 * Eight rows of three ints: index 0 is a skill index or item type, 1 is the item level, and 2
	 * is the row's kind (0 skill, 1 item, anything else empty).
	 */
	int[][] quickSlots;

	int[] sideTaskStates;

	boolean hidden;

	int[] skillRowUnlocked;

	int keyHistoryIndex;

	public Bot activeSpirit;

	boolean critical;

	public Animation effectAnimation;

	public int statPoints;
	
	public int skillPoints;

	public int strength;

	public int intellect;

	public int agility;

	public int luck;

	public int critRate;

	public int dodgeRate;

	public int attackBonus;

	public int defenseBonus;

	public int critChance;

	public int dodgeChance;

	public int resistance;

	public int bonusStatPoints;

	public int bonusSkills;

	public Creature currentTarget;

	public boolean statsChanged;

	public boolean killed;

	public boolean wasHit;

	public int hitTimer;

	public int pendingEffect;

	public int hitCount;

	public int level;

	boolean firstQuickPage;

	int currentTask;

	public Spell[] skills;

	boolean castingSkill;

	/**
	 * The last three values passed to gainExp, newest at index 0, with -1 for unused entries.
	 */
	int[] recentExpGains;

	int recentInputCount;
	
	static int weaponId = 0;

	public Hero(GameWorld world, byte animId, int id, int x, int y) {
		super(world, animId, id, x, y, 1, 1);
		
		SLOT_WEAPON = 0;
		SLOT_ARMOR = 1;
		SLOT_HELMET = 2;
		SLOT_BOOTS = 3;
		SLOT_RING = 4;
		SLOT_CHARM = 5;
		bonusStatPoints = 0;
		bonusSkills = 0;
		spirits = new Bot[3];
		bag = new Vector(10, 5);
		equipped = new Item[5];
		hidden = false;
		skillRowUnlocked = new int[4];
		keyHistoryIndex = 0;
		activeSpirit = null;
		effectAnimation = null;
		statsChanged = false;
		killed = false;
		wasHit = false;
		hitTimer = 0;
		firstQuickPage = true;
		quickSlots = new int[][] {{-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}};
		sideTaskStates = new int[TaskLoader.sideTaskCount];
		currentTask = -1;
		critical = false;
		skills = new Spell[MagicTable.mainCount];
		castingSkill = false;
		recentExpGains = new int[] {-1, -1, -1};
		recentInputCount = 0;
	}

	/**
	 * Each call spends one point, so repeated calls stop once statPoints reaches 0. A stat code
	 * outside 0..3 still consumes the point but raises nothing.
	 */
	public void allocatePoint(int stat) {
		if(this.statPoints <= 0) {
			return;
		}

		--this.statPoints;
		switch(stat) {
		case 0:
			++this.strength;
			break;
		case 1:
			++this.agility;
			break;
		case 2:
			++this.intellect;
			break;
		case 3:
			++this.luck;
		}

		this.recalcStats();
	}

	/**
	 * Adds the eight template values straight onto the current stats, so a later recalcStats
	 * discards these additions.
	 */
	public void applyGemBonus(int typeIndex, int levelIndex) {
		ItemTemplate template = ItemTable.getTemplate(typeIndex, levelIndex);
		this.maxHp += template.values[0];
		this.maxMp += template.values[1];
		this.attack += template.values[2];
		this.defense += template.values[3];
		this.magicAttack += template.values[4];
		this.magicDefense += template.values[5];
		this.critRate += template.values[6];
		this.dodgeRate += template.values[7];
	}

	/**
	 * Runs only when the player is not transformed and has no status effect; the hero's group
	 * picks the action code (groups 0 and 1 give 2, group 2 gives 3, group 3 gives 4).
	 */
	public void autoAttack() {
		if(this.world.player.transformPhase == -1 && this.statusEffect == -1) {
			this.world.idleTimer = 100;
			if(this.isInGroup(1) || this.isInGroup(0)) {
				this.setDirection(this.getFacing(), 2, 1);
			}
			else if(this.isInGroup(2)) {
				this.setDirection(this.getFacing(), 3, 1);
			}
			else if(this.isInGroup(3)) {
				this.setDirection(this.getFacing(), 4, 1);
			}

			return;
		}
	}

	public void autoRecover() {
		if(this.world.player.facing < 20) {
			if(this.casting) {
				return;
			}

			if(this.world.player.statusEffect != -1) {
				return;
			}

			this.world.player.setDirection(this.world.player.getFacing(), 11, 1);
		}
	}

	/**
	 * The player must not already be casting and must be untransformed, and must be in group 11 or
	 * have a facing value below 20; otherwise nothing happens.
	 */
	public void castSkill(int slot) {
		if(!this.casting && this.world.player.transformPhase == -1 && (this.isInGroup(11) || this.world.player.facing < 20)) {
			int skillIndex = this.quickSlots[slot][0];
			Spell skill = this.skills[skillIndex];
			// A skill still cooling down posts a message and charges nothing.
			if(skill.cooldown != 0) {
				this.world.addMessage("N\u0103ng l\u1ef1c v\u1eabn ch\u01b0a chu\u1ea9n b\u1ecb xong");
				return;
			}

			MagicInfo magic = MagicTable.getMagic(skill.id);
			// castingSkill is set before payment is checked, so it stays true even when the cost
			// cannot be paid.
			this.castingSkill = true;
			boolean paid = false;
			if(magic.costType == 0) {
				// The comparison is strict, so a skill costing 50 cannot be cast with exactly 50
				// HP or MP left.
				if(this.world.player.hp > skill.cost) {
					paid = true;
					this.world.player.hp -= skill.cost;
				}
				else {
					this.world.addMessage("Sinh m\u1ec7nh kh\u00f4ng \u0111\u1ee7");
				}
			}
			else if(this.world.player.mp > skill.cost) {
				paid = true;
				this.world.player.mp -= skill.cost;
			}
			else {
				this.world.addMessage("Nguy\u00ean kh\u00ed kh\u00f4ng \u0111\u1ee7");
			}

			if(paid) {
				skill.cooldown = MagicTable.getMagic(skillIndex).delay;
				this.casting = true;
				this.world.idleTimer = 100;
				if(magic.type == 0) {
					this.setDirection(this.getFacing(), 5, 3);
				}
				else if(magic.type == 1) {
					this.setDirection(this.getFacing(), 6, 4);
				}
				else {
					this.setDirection(this.getFacing(), 7, 1);
				}

				this.world.effects.spawnPattern(skill, this);
				return;
			}
		}
	}

	/**
	 * Rebuilds the bag ordered by type and then by level, following the order of ItemTable. Each
	 * match is removed from the old bag with the index stepped back so the element that shifts
	 * into its place is still examined; the outer loop stops as soon as the old bag is empty.
	 */
	public void compactBag() {
		Vector sorted = new Vector(10);
		int size = this.bag.size();
		int type;
		for(type = 0; type < ItemTable.itemTypes.length; ++type) {
			int level;
			for(level = 0; level < ItemTable.itemTypes[type].templates.length; ++level) {
				int index;
				for(index = 0; index < size; ++index) {
					Item item = (Item)this.bag.elementAt(index);
					if(item.typeIndex == type && item.levelIndex == level) {
						sorted.addElement(item);
						this.bag.removeElementAt(index);
						--index;
						--size;
					}
				}
			}

			if(size == 0) {
				break;
			}
		}

		this.bag = null;
		this.bag = sorted;
	}

	/**
	 * Sums counts over every bag entry with the same type and level, so split stacks of 50 and 20
	 * give 70; equipped items are not counted.
	 */
	public int countItem(Item target) {
		int total = 0;
		int size = this.bag.size();
		Item item = null;
		int index;
		for(index = 0; index < size; ++index) {
			item = (Item)this.bag.elementAt(index);
			if(item.typeIndex == target.typeIndex && item.levelIndex == target.levelIndex) {
				total += item.count;
			}
		}

		return total;
	}

	/**
	 * Compares the item's stat with the one worn in the slot numbered by its type; stat is offset
	 * by 2, so stat 0 reads getStat index 2 (attack). A gain is drawn in colour 1 with "+", a loss
	 * in colour 2 with "-" and its magnitude, and a zero difference draws nothing. hideSign drops
	 * the sign but keeps the colour.
	 */
	public void drawEquipDelta(Graphics graphics, int stat, Item item, int drawX, int drawY, boolean hideSign) {
		if(item == null) {
			return;
		}

		String sign = "";
		int delta = ItemTable.getStat(item, stat + 2);
		if(this.equipped[item.typeIndex] != null) {
			delta -= ItemTable.getStat(this.equipped[item.typeIndex], stat + 2);
		}

		int color = 1;
		if(delta < 0) {
			sign = "-";
			delta *= -1;
			color = 2;
		}
		else if(delta > 0) {
			sign = "+";
		}

		if(!sign.equals("")) {
			if(hideSign) {
				sign = "";
			}

			ImageUtil.drawText(graphics, drawX, drawY, String.valueOf(sign) + String.valueOf(delta), color, false);
		}
	}

	/**
	 * Levels up only when exp strictly exceeds expToNext; levelUp resets exp to 0, so any excess
	 * is lost and at most one level is gained per call.
	 */
	public void gainExp(int amount) {
		this.exp += amount;
		this.recordExpGain(amount);
		if(this.exp > this.expToNext) {
			this.levelUpFrame = 0;
			this.targetDirection = -99;
			this.levelUpAnim = new Animation("/up.ani");
			this.levelUp();
		}
	}

	/**
	 * The four key codes map to quick rows 0..3, or to rows 4..7 when the second page is showing.
	 * Any other key returns before a row is read.
	 */
	public void handleKey(int keyCode) {
		int slot = -1;
		int offset = 0;
		if(!this.firstQuickPage) {
			offset = 4;
		}

		switch(keyCode) {
		case 256: {
			slot = 0 + offset;
			break;
		}
		case 1024: {
			slot = 1 + offset;
			break;
		}
		case 16384: {
			slot = 2 + offset;
			break;
		}
		case 65536: {
			slot = 3 + offset;
			break;
		}
		default: {
			return;
		}
        }

		if(this.quickSlots[slot][2] == 0) {
			this.castSkill(slot);
		}
		else if(this.quickSlots[slot][2] == 1) {
			this.useQuickSlot(slot);
		}
		else {
			this.world.addMessage("M\u1ee5c n\u00fat t\u1eaft tr\u1ed1ng");
		}
	}

	/**
	 * Subtracts counts from needed across bag stacks first and then the five equipped slots,
	 * returning true as soon as the running shortfall is 0 or less. With needed 0 or below it
	 * still returns false when no matching entry exists.
	 */
	public boolean hasItems(int typeIndex, int levelIndex, int needed) {
		int size = this.bag.size();
		Item item = null;
		int index;
		for(index = 0; index < size; ++index) {
			item = (Item)this.bag.elementAt(index);
			if(item.typeIndex == typeIndex && item.levelIndex == levelIndex) {
				needed -= item.count;
				if(needed <= 0) {
					return true;
				}
			}
		}

		for(index = 0; index < 5; ++index) {
			Item worn = this.equipped[index];
			if(this.equipped[index] != null) {
				if(worn.typeIndex != typeIndex || worn.levelIndex != levelIndex) {
					continue;
				}

				needed -= worn.count;
				if(needed > 0) {
					continue;
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Results follow the order of typeIndices, so a type listed twice returns its items twice.
	 */
	public Vector getItemsByIds(int[] typeIndices) {
		Vector result = new Vector(10);
		int size = this.bag.size();
		int i;
		for(i = 0; i < typeIndices.length; ++i) {
			int index;
			for(index = 0; index < size; ++index) {
				Item item = (Item)this.bag.elementAt(index);
				if(item.typeIndex == typeIndices[i]) {
					result.addElement(item);
				}
			}
		}

		return result;
	}

	public Vector getItemsOfType(int category) {
		Vector result = new Vector(5, 5);
		int size = this.bag.size();
		int index;
		for(index = 0; index < size; ++index) {
			Item item = (Item)this.bag.elementAt(index);
			if(ItemTable.itemTypes[item.typeIndex].kind == category) {
				result.addElement(item);
			}
		}

		return result;
	}

	/**
	 * Codes 0..10 read attributes, unspent points and derived stats, each passed through
	 * clampStat; any other code returns 1.
	 */
	public int getStatDisplay(int stat) {
		switch(stat) {
		case 0: {
			return ImageUtil.clampStat(this.strength);
		}
		case 1: {
			return ImageUtil.clampStat(this.intellect);
		}
		case 2: {
			return ImageUtil.clampStat(this.agility);
		}
		case 3: {
			return ImageUtil.clampStat(this.luck);
		}
		case 4: {
			return ImageUtil.clampStat(this.statPoints);
		}
		case 5: {
			return ImageUtil.clampStat(this.attack);
		}
		case 6: {
			return ImageUtil.clampStat(this.defense);
		}
		case 7: {
			return ImageUtil.clampStat(this.magicAttack);
		}
		case 8: {
			return ImageUtil.clampStat(this.magicDefense);
		}
		case 9: {
			return ImageUtil.clampStat(this.critRate);
		}
		case 10: {
			return ImageUtil.clampStat(this.skillPoints);
        }
        default: {
			return 1;
		}
        }
	}

	/**
	 * Places a point 40 units off the hero along its facing, with an extra 10 on the negative-y
	 * side: facing 0 with side 1 gives (x, y+40) and side -1 gives (x, y-50). Facing 1 mirrors
	 * facing 0, and facings 2 and 3 shift x instead. A side other than 1 or -1, or a facing
	 * outside 0..3, leaves (0, 0).
	 */
	public int[] getOffsetPosition(int side) {
		int[] position = new int[2];
		int distance = 40;
		switch(this.getFacing()) {
		case 0: {
			if(side == 1) {
				position[0] = this.x;
				position[1] = this.y + distance;
			}
			else if(side == -1) {
				position[0] = this.x;
				position[1] = this.y - distance - 10;
			}

			break;
		}
		case 1: {
			if(side == 1) {
				position[0] = this.x;
				position[1] = this.y - distance - 10;
			}
			else if(side == -1) {
				position[0] = this.x;
				position[1] = this.y + distance;
			}

			break;
		}
		case 2: {
			if(side == 1) {
				position[0] = this.x + distance;
				position[1] = this.y;
			}
			else if(side == -1) {
				position[0] = this.x - distance;
				position[1] = this.y;
			}

			break;
		}
		case 3: {
			if(side == 1) {
				position[0] = this.x - distance;
				position[1] = this.y;
			}
			else if(side == -1) {
				position[0] = this.x + distance;
				position[1] = this.y;
			}

			break;
		}
        }

		return position;
	}

	public void levelUpBy(int levels) {
		int i;
		for(i = 0; i < levels; ++i) {
			this.levelUp();
		}
	}

	/**
	 * For level 1 this gives 3*0*5+100 = 100, and level 10 gives 12*9*5+100 = 640. Level 44 gives
	 * 9990 and level 45 would give 10440, so the cap of 9999 applies from level 45 on.
	 */
	public int expForLevel(int level) {
		int exp = (level + 2) * (level - 1) * 5 + 100;
		if(exp > 9999) {
			exp = 9999;
		}

		return exp;
	}

	public void refreshBaseStats() {
		this.recalcStats();
		this.expToNext = this.expForLevel(this.level);
	}

	/**
	 * An item counts as locked when any socket row has 0 in its third entry; an item with no
	 * sockets never does.
	 */
	public boolean isLocked(Item item) {
		if(item.sockets == null) {
			return false;
		}

		int i;
		for(i = 0; i < item.sockets.length; ++i) {
			if(item.sockets[i][2] == 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Raising each attribute by one keeps them level with the 10+level baseline used in
	 * recalcStats, so growth from levelling comes from the level formulas plus the 3 new stat
	 * points. HP and MP are refilled after the recalculation so they match the new maxima.
	 */
	public void levelUp() {
		++this.level;
		this.statPoints += 3;
		++this.skillPoints;
		this.expToNext = this.expForLevel(this.level);
		this.exp = 0;
		this.statsChanged = true;
		++this.strength;
		++this.intellect;
		++this.agility;
		++this.luck;
		this.recalcStats();
		this.hp = this.maxHp;
		this.mp = this.maxMp;
	}

	/**
	 * Level formulas use integer division: at level 10, maxHp = 5*20+180 = 280 and attack =
	 * 5*(8+1)+37 = 82. Attributes only count above 10+level, so at level 10 with strength 22,
	 * attack gains 2 and defence gains 1.
	 */
	public void recalcStats() {
		this.maxHp = this.level / 2 * (10 + this.level) + 180;
		this.maxMp = this.level / 5 * (10 + this.level) + 80;
		this.attack = this.level / 2 * (8 + (this.level - 1) / 5) + 37;
		this.defense = this.level / 4 * (5 + (this.level - 1) / 8) + 25;
		this.magicAttack = this.level / 2 * (5 + (this.level - 1) / 8) + 27;
		this.magicDefense = this.level / 4 * (5 + (this.level - 1) / 10) + 26;
		this.critRate = 6 + this.level;
		this.dodgeRate = 10 + this.level / 2;
		this.maxHp += (this.intellect - 10 - this.level) * 10;
		this.maxMp += (this.agility - 10 - this.level) * 5;
		this.attack += this.strength - 10 - this.level;
		this.defense += (this.strength - 10 - this.level) / 2;
		this.magicAttack += this.agility - 10 - this.level;
		this.magicDefense += (this.agility - 10 - this.level) / 2 + (this.intellect - 10 - this.level) / 2;
		this.critRate += (this.luck - 10 - this.level) / 6;
		this.dodgeRate += (this.luck - 10 - this.level) / 4;
		// Equipment is added after the base values so that current HP and MP are clamped against
		// the final maxima.
		this.sumEquipBonuses();
		if(this.hp > this.maxHp) {
			this.hp = this.maxHp;
		}

		if(this.mp > this.maxMp) {
			this.mp = this.maxMp;
		}
	}

	public void takeHit() {
	}

	public void onReset() {
	}

	/**
	 * Shifts the three-entry history right, dropping the oldest value before storing the new one
	 * at index 0.
	 */
	public void recordExpGain(int value) {
		int i;
		for(i = 2; i > 0; --i) {
			this.recentExpGains[i] = this.recentExpGains[i - 1];
		}

		this.recentExpGains[0] = value;
	}

	public void restoreFull() {
		this.holdLastFrame = false;
		this.hp = this.maxHp;
		this.mp = this.maxMp;
	}
	/**
	 * A hero already at 0 HP takes nothing. For attack 100 against defence 60 with no spawn bonus,
	 * the base is 40, minus 10, plus randomInt(20).
	 */
	public int takeDamage(int attack, boolean physical) {
		if(this.hp <= 0) {
			return 0;
		}

		int damage = 0;
		if(physical) {
			damage = attack - this.defense - SpawnController.defenseBonus;
		}
		else {
			damage = attack - this.magicDefense - SpawnController.magicDefenseBonus;
		}

		damage = damage - attack / 10 + ImageUtil.randomInt(attack / 5);
		// The dodge roll uses a quarter of dodgeRate, so a dodgeRate of 20 gives a 5 in 100
		// chance.
		if(ImageUtil.randomInt(100) < this.dodgeRate / 4) {
			damage = 0;
		}

		if(damage <= 0) {
			return 0;
		}

		// A 30 percent roll adds a third, so 40 becomes 53; critical records the outcome of this
		// roll for the latest hit.
		if(ImageUtil.randomInt(100) < 30) {
			damage += damage / 3;
			this.critical = true;
		}
		else {
			this.critical = false;
		}

		if(damage < 0) {
			damage = 0;
		}

		this.world.idleTimer = 100;
		this.hp -= damage;
		// Any landed hit resets the world's combo counter.
		this.world.combo = 0;
		// wasHit and hitTimer are set only when HP stays at 0 or above after the subtraction.
		if(this.hp < 0) {
			this.hp = 0;
		}
		else {
			this.wasHit = true;
			this.hitTimer = 0;
		}

		return damage;
	}

	/**
	 * Returns all attributes to the 10+level baseline and refunds 3 stat points per level and one
	 * skill point per level, plus the stored bonuses. Only quick rows 0..3 are emptied here, and
	 * every learned skill is cleared.
	 */
	public void resetState() {
		this.quickSlots[0][2] = -1;
		this.quickSlots[1][2] = -1;
		this.quickSlots[2][2] = -1;
		this.quickSlots[3][2] = -1;
		this.strength = 10 + this.level;
		this.intellect = 10 + this.level;
		this.agility = 10 + this.level;
		this.luck = 10 + this.level;
		this.statPoints = this.level * 3 + this.bonusStatPoints;
		this.skillPoints = this.level + this.bonusSkills;
		if(this.skills != null) {
			int i;
			for(i = 0; i < this.skills.length; ++i) {
				this.skills[i] = null;
			}
		}

		this.recalcStats();
	}

	/**
	 * Empties spirits, bag, equipment and all eight quick rows before resetState, so recalcStats
	 * then sees no equipment bonuses. HP and MP are refilled last so they use the new maxima.
	 */
	public void resetHero() {
		this.spirits = null;
		this.spirits = new Bot[3];
		this.activeSpirit = null;
		this.bag.removeAllElements();
		this.currentTarget = null;
		int i;
		for(i = 0; i < 5; ++i) {
			this.equipped[i] = null;
		}

		for(i = 0; i < this.quickSlots.length; ++i) {
			this.quickSlots[i][2] = -1;
		}

		this.resetState();
		this.onReset();
		this.expToNext = this.expForLevel(this.level);
		this.hp = this.maxHp;
		this.mp = this.maxMp;
		this.exp = 0;
	}

	/**
	 * Items with level 6 are refused with a dialog. When called from a quick slot the item is a
	 * fresh copy, so the bag entry is found and spent through consumeItem; otherwise the passed
	 * bag object is decremented or removed directly.
	 */
	public void useItem(Item item, boolean fromQuickSlot) {
		ItemTemplate template = ItemTable.templateOf(item);
		if(item.levelIndex == 6) {
			this.world.addDialog("V\u1eadt ph\u1ea9m n\u00e0y kh\u00f4ng th\u1ec3 tr\u1ef1c ti\u1ebfp s\u1eed d\u1ee5ng");
			return;
		}

		switch(template.levelIndex) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11: {
			ItemTable.applyBonus(template, this);
			break;
		}
        }

		if(!fromQuickSlot) {
			if(item.count > 1) {
				--item.count;
			}
			else {
				this.bag.removeElement(item);
			}

			return;
		}

		this.consumeItem(item);
	}

	/**
	 * Row 0 and row 1 give the type and level of the item to create and use; the row is emptied
	 * once neither the bag nor the equipped slots hold another unit.
	 */
	public void useQuickSlot(int slot) {
		int typeIndex = this.quickSlots[slot][0];
		int levelIndex = this.quickSlots[slot][1];
		Item item = ItemTable.createItem(typeIndex, levelIndex);
		this.useItem(item, true);
		if(!this.hasItems(typeIndex, levelIndex, 1)) {
			this.quickSlots[slot][2] = -1;  // mark as empty
		}

		GameWorld.canvas.clearInput();
	}

	/**
	 * Checks run in order: a spirit must be chosen, the bag or equipped slots must hold at least
	 * the spirit's level in type 5, level 6 items, and the spirit must not already be out. Only
	 * then are those items spent.
	 */
	public void summonSpirit() {
		if(this.activeSpirit == null) {
			this.world.addMessage("Ch\u01b0a b\u1eaft \u0111\u01b0\u1ee3c ma linh");
			return;
		}

		if(!this.hasItems(5, 6, this.activeSpirit.level)) {
			this.world.addMessage("m\u1ea3nh v\u1ee1 linh h\u1ed3nkh\u00f4ng \u0111\u1ee7");
			return;
		}

		if(this.activeSpirit.summoned) {
			this.world.addMessage("\u0110\u00e3 k\u00eau g\u1ecdi ma linh");
			return;
		}

		this.removeItems(5, 6, this.activeSpirit.level);
		this.setDirection(this.getFacing(), 8, 1);
		this.activeSpirit.summoned = true;
		int[] position = this.getOffsetPosition(-1);
		this.activeSpirit.x = position[0];
		this.activeSpirit.y = position[1];
		// If the move test at the offset point returns nonzero, the spirit is placed on the hero's
		// own position instead.
		if(this.world.tryMove(this.activeSpirit, 8) != 0) {
			this.activeSpirit.x = this.x;
			this.activeSpirit.y = this.y;
		}

		this.activeSpirit.gainExp();
		this.activeSpirit.appearing = true;
		this.activeSpirit.summonTicksLeft = PetConfig.summonTicks(this.activeSpirit.level);
		this.activeSpirit.setDirection(0, 0, 1);
		this.activeSpirit.frameIndex = 0;
	}

	/**
	 * Called from recalcStats after base stats are computed; it also reloads the weapon image from
	 * the item in slot 0.
	 */
	public void sumEquipBonuses() {
		int i;
		for(i = 0; i < this.equipped.length; ++i) {
			if(this.equipped[i] != null) {
				this.maxHp += ItemTable.getStat(this.equipped[i], 0);
				this.maxMp += ItemTable.getStat(this.equipped[i], 1);
				this.attack += ItemTable.getStat(this.equipped[i], 2);
				this.defense += ItemTable.getStat(this.equipped[i], 3);
				this.magicAttack += ItemTable.getStat(this.equipped[i], 4);
				this.magicDefense += ItemTable.getStat(this.equipped[i], 5);
				this.critRate += ItemTable.getStat(this.equipped[i], 6);
				this.dodgeRate += ItemTable.getStat(this.equipped[i], 7);
			}
		}

		if(this.equipped[0] != null) {
			this.updateWeaponImage(ItemTable.templateOf(this.equipped[0]).imageId);
		}
	}

	/**
	 * Returns the first kind-1 item whose template has a nonzero value at the given stat index, or
	 * null when the bag holds none.
	 */
	public Item findEnergyItem(int stat) {
		Item found = null;
		int size = this.bag.size();
		int index;
		for(index = 0; index < size; ++index) {
			Item item = (Item)this.bag.elementAt(index);
			if(ItemTable.itemTypes[item.typeIndex].kind == 1 && ItemTable.templateOf(item).values[stat] != 0) {
				return item;
			}
		}

		return found;
	}

	/**
	 * Matches by type and level, not by object. Kinds 0 and 3 remove the whole entry, and other
	 * kinds lose one count, dropping the stack when it reaches 0. Only the first match is touched.
	 */
	public boolean consumeItem(Item target) {
		boolean result = false;
		int size = this.bag.size();
		Item item = null;
		int index;
		for(index = 0; index < size; ++index) {
			item = (Item)this.bag.elementAt(index);
			if(item.typeIndex == target.typeIndex && item.levelIndex == target.levelIndex) {
				if(ItemTable.itemTypes[item.typeIndex].kind == 0 || ItemTable.itemTypes[item.typeIndex].kind == 3) {
					this.bag.removeElementAt(index);
					return result;
				}

				--item.count;
				if(item.count <= 0) {
					this.bag.removeElementAt(index);
				}

				return result;
			}
		}

		return result;
	}
	public boolean removeItemAt(int index) {
		return this.consumeItem(((Item)this.bag.elementAt(index)));
	}

	/**
	 * A count of -99 removes every matching unit and returns true. Otherwise the index is not
	 * advanced on a match, so one stack is drained repeatedly until count reaches 0. If the bag
	 * runs out first it returns false, and units already removed stay removed.
	 */
	public boolean removeItems(int typeIndex, int levelIndex, int count) {
		boolean result = false;
		Item item = null;
		int size = this.bag.size();
		int index = 0;
		while(index < size) {
			item = (Item)this.bag.elementAt(index);
			if(item.typeIndex == typeIndex && item.levelIndex == levelIndex) {
				if(ItemTable.itemTypes[item.typeIndex].kind == 0 || ItemTable.itemTypes[item.typeIndex].kind == 3) {
					this.bag.removeElementAt(index);
					if(count != -99) {
						--count;
					}
				}
				else {
					--item.count;
					if(count != -99) {
						--count;
					}

					if(item.count <= 0) {
						this.bag.removeElementAt(index);
					}
				}

				size = this.bag.size();
				if(count <= 0 && count != -99) {
					return true;
				}
			}
			else {
				++index;
			}
		}

		if(count == -99) {
			return true;
		}

		return result;
	}

	/**
	 * For 120 units of a stackable kind, the same item object is passed to addToBag with counts
	 * 50, 50 and 20. This works because addToBag merges into or copies from it rather than storing
	 * it. For kinds 0 and 3, the item itself is stored first and each further unit is a new
	 * object.
	 */
	public void addItem(Item item, int count) {
		int remaining = count;
		ItemTable.templateOf(item);
		if(ItemTable.itemTypes[item.typeIndex].kind != 0 && ItemTable.itemTypes[item.typeIndex].kind != 3) {
			// stackable items are added in stacks of at most 50
			while(remaining > 0) {
				if(remaining > 50) {
					item.count = 50;
					remaining -= 50;
				}
				else {
					item.count = remaining;
					remaining -= item.count;
				}

				this.addToBag(item);
			}
		}
		else {
			int i;
			for(i = 0; i < remaining; ++i) {
				this.addToBag(i == 0 ? item : ItemTable.createItem(item.typeIndex, item.levelIndex));
			}
		}
	}

	/**
	 * Merges into the first same type-and-level stack below 50. For example, a stack of 45 plus 20
	 * becomes 50, and the 15 left over goes into a new stack of 15. Leftovers are always stored as
	 * newly created items, so the passed object is never added to the bag for stackable kinds.
	 */
	public void addToBag(Item item) {
		if(ItemTable.itemTypes[item.typeIndex].kind != 0 && ItemTable.itemTypes[item.typeIndex].kind != 3) {
			int size = this.bag.size();
			int index = 0;
			// fill the first matching stack that is not full yet
			while(index < size) {
				Item stack = (Item)this.bag.elementAt(index);
				if(item.typeIndex != stack.typeIndex || item.levelIndex != stack.levelIndex || stack.count >= 50) {
					++index;
					continue;
				}

				stack.count += item.count;
				if(stack.count <= 50) {
					return;
				}

				item.count = stack.count - 50;
				stack.count = 50;
				break;
			}

			while(item.count > 0) {
				Item added = ItemTable.createItem(item.typeIndex, item.levelIndex);
				if(item.count > 50) {
					added.count = 50;
				}
				else {
					added.count = item.count;
				}

				this.bag.addElement(added);
				item.count -= 50;
			}

			return;
		}

		this.bag.addElement(item);
	}

	/**
	 * Does nothing while transformed. Otherwise it records the id and replaces image 1 of
	 * animation (0, 1) with the weapon picture loaded from the path built below.
	 */
	public void updateWeaponImage(int weaponId) {
		if(this.transformPhase == -1) {
			Hero.weaponId = weaponId;
			this.world.animations.getAnimation(0, 1).images[1] = null;
			this.world.animations.getAnimation(0, 1).images[1] = ImageUtil.loadImage(this.world.animations.getAnimation(0, 1).images[1],
					new StringBuffer("/mans/wq").append(weaponId).append(".png").toString());
		}
	}

	/**
	 * A level limit above the hero's level blocks equipping with a dialog. Types above 4 all share
	 * slot 4. The previous item returns to the bag, its stats are subtracted and the new item's
	 * stats are added without a full recalculation.
	 */
	public boolean equipItem(Item item) {
		if(ItemTable.templateOf(item).levelLimit > this.level) {
			this.world.addDialog("Ch\u01b0a \u0111\u1ea1t \u0111\u1ebfn \u0111\u1eb3ng c\u1ea5p trang b\u1ecb n\u00e0y");
			return false;
		}

		this.bag.removeElement(item);
		int slot = item.typeIndex > 4 ? 4 : item.typeIndex;
		if(item.typeIndex == 0) {
			this.updateWeaponImage(ItemTable.templateOf(item).imageId);
		}

		if(this.equipped[slot] != null) {
			this.bag.addElement(this.equipped[slot]);
			this.maxHp -= ItemTable.getStat(this.equipped[slot], 0);
			this.maxMp -= ItemTable.getStat(this.equipped[slot], 1);
			this.attack -= ItemTable.getStat(this.equipped[slot], 2);
			this.defense -= ItemTable.getStat(this.equipped[slot], 3);
			this.magicAttack -= ItemTable.getStat(this.equipped[slot], 4);
			this.magicDefense -= ItemTable.getStat(this.equipped[slot], 5);
			this.critRate -= ItemTable.getStat(this.equipped[slot], 6);
			this.dodgeRate -= ItemTable.getStat(this.equipped[slot], 7);
			this.equipped[slot] = null;
		}

		this.equipped[slot] = item;
		this.maxHp += ItemTable.getStat(this.equipped[slot], 0);
		this.maxMp += ItemTable.getStat(this.equipped[slot], 1);
		this.attack += ItemTable.getStat(this.equipped[slot], 2);
		this.defense += ItemTable.getStat(this.equipped[slot], 3);
		this.magicAttack += ItemTable.getStat(this.equipped[slot], 4);
		this.magicDefense += ItemTable.getStat(this.equipped[slot], 5);
		this.critRate += ItemTable.getStat(this.equipped[slot], 6);
		this.dodgeRate += ItemTable.getStat(this.equipped[slot], 7);
		return true;
	}

	/**
	 * Puts the slot's current item back in the bag, resets the weapon image to 0 for type 0 items,
	 * and rebuilds all stats with recalcStats.
	 */
	public void unequipItem(Item item) {
		int slot = item.typeIndex > 4 ? 4 : item.typeIndex;
		if(item.typeIndex == 0) {
			this.updateWeaponImage(0);
		}

		this.bag.addElement(this.equipped[slot]);
		this.equipped[slot] = null;
		this.recalcStats();
	}
}
