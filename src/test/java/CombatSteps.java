/*
 * Runs combat scenarios inside the running game and returns a short text outcome for each step
 * name, which the combat tests compare. Each call starts a new game. It then places the hero with
 * stand, presses keys and advances frames through the Play helpers it extends, and reads hero,
 * monster and ground-item fields directly. Any step name it does not recognise runs the
 * block-pushing scenario at the end.
 */
import java.util.function.Function;

public class CombatSteps extends Play implements Function<String, Object> {
	GameWorld game;

	public Object apply(String step) {
		game = newGame();
		Hero hero = game.player;
		if (step.equals("levelUp")) {
			// Gives one point more than the next level needs. The effect counts as shown only if
			// it existed right after the gain and was gone 40 frames later.
			hero.gainExp(hero.expToNext + 1);
			boolean shown = hero.levelUpAnim != null;
			frames(40);
			return "level " + hero.level + ", stat points " + hero.statPoints + ", skill points " + hero.skillPoints
					+ (shown && hero.levelUpAnim == null ? ", effect shown" : ", no effect");
		}
		if (step.equals("kill")) {
			// the quest giver's task makes the fox drop the jade (MONSTERITEM)
			new ScriptSteps().talk(game, 1, 88, 132, 0, 0);
			exitTo(game, 1);
			Creature fox = monster(1);
			int exp = hero.exp;
			// Refills hp on every pass so the hero cannot die during the fight; the loop makes at
			// most 100 attacks of 10 frames each.
			for (int i = 0; i < 100 && fox.hp > 0; i++) {
				hero.hp = hero.maxHp;
				stand(fox.x, fox.y + 24, 0);
				key(FIRE);
				frames(10);
			}
			frames(2);
			int gained = hero.exp - exp;
			GroundItem drop = null;
			for (int i = 0; i < game.groundItems.size(); i++) {
				GroundItem f = (GroundItem) game.groundItems.elementAt(i);
				// Only kind 0 with type index 6 counts, and if several match, the last one wins.
				if (f.kind == 0 && f.typeIndex == 6)
					drop = f;
			}
			if (drop == null)
				return "exp +" + gained + ", no drop";
			// Moves the hero 8 pixels into the drop so that the next frames can pick it up.
			stand(drop.x + 8, drop.y + 8, 1);
			frames(3);
			return "exp +" + gained + ", dropped " + drop.typeIndex + "/" + drop.levelIndex + (hero.hasItems(6, 0, 1) ? ", picked up" : ", left");
		}
		if (step.equals("skill")) {
			// a learnt "Hỏa cầu" (magic 1) on quick slot P1, cast at a fox in front of the hero
			hero.levelUp();
			hero.skills[1] = new Spell(game, (byte) 0, 1, 1);
			game.effects.scaleByLevel(hero.skills[1]);
			hero.quickSlots[0] = new int[] { 1, 0, 0 };
			exitTo(game, 1);
			Creature fox = monster(1);
			fox.ai.kind = 99; // keeps the fox still
			stand(fox.x, fox.y + 60, 0);
			int hp = fox.hp, mp = hero.mp;
			key('1');
			frames(40);
			return (fox.hp < hp ? "monster hurt" : "monster unhurt") + ", mp -" + (mp - hero.mp);
		}
		if (step.equals("meleeSkillAndBuff")) {
			// "Trảm phong" (magic 0) on P1 at a wolf in front, then "Kim thân" (magic 2) on P3
			hero.levelUp();
			hero.mp = 100;
			hero.skills[0] = new Spell(game, (byte) 0, 0, 1);
			hero.skills[2] = new Spell(game, (byte) 0, 2, 1);
			game.effects.scaleByLevel(hero.skills[0]);
			game.effects.scaleByLevel(hero.skills[2]);
			hero.quickSlots[0] = new int[] { 0, 0, 0 };
			hero.quickSlots[1] = new int[] { 2, 0, 0 };
			exitTo(game, 1);
			Creature wolf = monster(0);
			wolf.ai.kind = 99;
			stand(wolf.x, wolf.y + 12, 0);
			int hp = wolf.hp;
			key('1');
			frames(40);
			String melee = wolf.hp < hp ? "monster hurt" : "monster unhurt";
			// Moves the hero away from the wolf before the buff, then checks that walking left
			// still works after it.
			stand(160, 100, 2);
			key('3');
			frames(60);
			int x = hero.x;
			key(LEFT, 10);
			return melee + (hero.x < x ? ", walks after the buff" : ", stuck after the buff");
		}
		if (step.equals("cooldown")) {
			hero.levelUp();
			hero.skills[1] = new Spell(game, (byte) 0, 1, 1);
			game.effects.scaleByLevel(hero.skills[1]);
			hero.quickSlots[0] = new int[] { 1, 0, 0 };
			int mp = hero.mp;
			key('1');
			frames(5);
			int afterFirst = hero.mp;
			key('1');
			// A refusal requires the first cast to have spent MP and the immediate second press to
			// leave MP unchanged.
			boolean refused = hero.mp == afterFirst && afterFirst < mp;
			// Waits up to 100 frames for the cooldown to reach 0, then 20 more frames.
			for (int i = 0; i < 100 && hero.skills[1].cooldown > 0; i++)
				frames(1);
			frames(20);
			key('1');
			frames(5);
			boolean again = hero.mp < afterFirst;
			for (int i = 0; i < 100 && hero.skills[1].cooldown > 0; i++)
				frames(1);
			frames(20);
			hero.mp = 0;
			key('1');
			frames(5);
			// Without MP, a press must neither spend anything nor start a cooldown.
			return (refused ? "second cast refused" : "second cast taken") + (again ? ", cast again after the cooldown" : ", no second cast")
					+ (hero.mp == 0 && hero.skills[1].cooldown == 0 ? ", refused without MP" : ", cast without MP");
		}
		if (step.equals("death")) {
			exitTo(game, 1);
			Creature wolf = monster(0);
			hero.hp = 1;
			// Puts the hero back next to the wolf on every frame, for up to 300 frames, until the
			// game reports death.
			for (int i = 0; i < 300 && !game.dead; i++) {
				stand(wolf.x, wolf.y + 20, 0);
				frames(1);
			}
			boolean offered = game.dead;
			key(RIGHT); // "Không": no paid revive
			key(FIRE);
			return (offered ? "dead, revive offered" : "alive") + (waitFor(MenuScreen.class, 40) ? ", back to the title" : ", still playing");
		}
		// the block north of the plate is pushed south onto it; the gate (organ 3) opens
		exitTo(game, 1);
		stand(160, 140, 1);
		key(DOWN, 60);
		return game.organUpdater.isOrganOpen(1, 3) ? "gate opened" : "gate closed";
	}

	/**
	 * Returns the first monster of that species, or null. Callers dereference the result, so the
	 * species must be on the current map.
	 */
	Creature monster(int species) {
		for (int i = 0; i < game.monsters.size(); i++) {
			Creature c = (Creature) game.monsters.elementAt(i);
			if (c.speciesIndex == species)
				return c;
		}
		return null;
	}

	void stand(int x, int y, int dir) {
		game.player.setPosition(x, y);
		game.player.setDirection(dir, 0, -1);
	}
}
