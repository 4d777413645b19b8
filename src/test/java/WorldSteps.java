/*
 * Starts a new game, then reads the hero's start position, walks the hero down and then up against
 * a wall, or moves to the field map and counts its distinct monster species and organs.
 */
import java.util.Vector;
import java.util.function.Function;

public class WorldSteps extends Play implements Function<String, Object> {
	public Object apply(String step) {
		GameWorld game = newGame();
		Hero hero = game.player;
		if (step.equals("newGame"))
			return "map " + GameWorld.currentMapId + " at " + hero.x + "," + hero.y;
		if (step.equals("walk")) {
			int y = hero.y;
			key(DOWN, 10);
			boolean walked = hero.y > y;
			// Holding UP for 150 frames should reach the wall; the next 20 frames must leave y
			// unchanged.
			key(UP, 150);
			int top = hero.y;
			key(UP, 20);
			return (walked ? "walked" : "did not walk") + (hero.y == top ? ", stopped at the wall" : ", walked through");
		}
		exitTo(game, 1);
		// Species are counted by distinct speciesIndex values, so several monsters of one kind
		// count once.
		Vector species = new Vector();
		for (int i = 0; i < game.monsters.size(); i++) {
			Integer s = new Integer(((Creature) game.monsters.elementAt(i)).speciesIndex);
			if (!species.contains(s))
				species.addElement(s);
		}
		return "map " + GameWorld.currentMapId + ", monsters of " + species.size() + " species, organs " + game.organs.size();
	}
}
