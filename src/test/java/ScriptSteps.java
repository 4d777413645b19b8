/*
 * Each step starts a new game through newGame and then drives the script engine: it walks through
 * an exit, runs an injected NPCMOVE event, runs the kill-count task across both maps, hands over
 * the jade reward, or takes a dialogue choice. The game field is shared state that place and
 * talkTo act on, so apply, or talk for callers holding their own world, must set it before either
 * runs.
 */
import java.util.function.Function;

public class ScriptSteps extends Play implements Function<String, Object> {
	/**
	 * place and talkTo dereference this, so it must be set before they are called.
	 */
	GameWorld game;

	public Object apply(String step) {
		game = newGame();
		if (step.equals("exit")) {
			// This is the spot exitTo uses for the town's south exit; holding DOWN from it should
			// reach map 1.
			place(160, 340, 1);
			key(DOWN, 20);
			frames(5);
			return "map " + GameWorld.currentMapId;
		}
		if (step.equals("npcMove")) {
			// an NPCMOVE event walks the quest giver 64 px east along its row
			game.scriptLoader.addEvent("@id=1\r\n@beid=98\r\n@eid=NPCMOVE|@man=1|@x=152|@y=112|@dir=3|\r\n", 0);
			// Runs the last entry of eventScripts, taken to be the script addEvent just stored.
			game.runScript((java.util.Vector) game.eventScripts.lastElement());
			frames(40);
			Sprite npc = game.actor(1);
			return "event " + (game.event == null ? "ended" : "running") + ", NPC at " + npc.x + "," + npc.y;
		}
		if (step.equals("killTask")) {
			talkTo(3, 244, 240, 3, 0);
			// Kills are read before and after, so the result counts only this fight; the test
			// expects 3.
			int started = game.kills(0);
			exitTo(game, 1);
			for (int i = 0; i < game.monsters.size(); i++) {
				Creature c = (Creature) game.monsters.elementAt(i);
				// Only species 0 is killed, each with damage far above any health, and two frames
				// let the game count each kill.
				if (c.speciesIndex == 0) {
					c.takeDamage(99999, true, 0);
					frames(2);
				}
			}
			int kills = game.kills(0);
			exitTo(game, 0);
			talkTo(3, 244, 240, 3, -1);
			return "kills " + (kills - started) + ", task 1 " + (TaskLoader.tasks[1].done ? "done" : "open");
		}
		if (step.equals("reward")) {
			talkTo(1, 88, 132, 0, 0);
			talkTo(1, 88, 132, 0, -1);
			// This is read after a talk without the item, so the task should still be open here.
			boolean open = !TaskLoader.tasks[0].done;
			game.player.addItem(ItemTable.createItem(6, 0), 1);
			// Coins are taken just before the final talk, so the difference is the reward alone,
			// +500 in the test.
			int coins = GameWorld.coins;
			talkTo(1, 88, 132, 0, -1);
			return "without the jade: task " + (open ? "open" : "done") + "; with it: task 0 " + (TaskLoader.tasks[0].done ? "done" : "open") + ", +"
					+ (GameWorld.coins - coins) + " money" + (game.player.activeSpirit != null ? ", pet" : ", no pet")
					+ (game.mapPointStates[1] == 1 ? ", world-map point open" : ", world-map point closed");
		}
		// The "quest" step takes choice 0; any other step, such as "choice", takes choice 1, the
		// second branch.
		String speaker = talkTo(1, 88, 132, 0, step.equals("quest") ? 0 : 1);
		if (step.equals("quest"))
			return speaker + " speaks, task " + game.player.currentTask + " taken, stage " + TaskLoader.tasks[0].stage;
		return (game.player.currentTask == -1 && TaskLoader.tasks[0].stage == 0 ? "second branch, no task" : "task taken");
	}

	void place(int x, int y, int dir) {
		game.player.setPosition(x, y);
		game.player.setDirection(dir, 0, -1);
		frames(2);
	}

	// stands before the NPC, presses FIRE, reads its first words, takes choice 'option' (-1: none) and
	// confirms every message until the event ends; returns the first speaker
	String talk(GameWorld game, int npc, int x, int y, int dir, int option) {
		this.game = game;
		return talkTo(npc, x, y, dir, option);
	}

	String talkTo(int npc, int x, int y, int dir, int option) {
		// Closes dialogue left from an earlier talk with up to 10 FIREs before the hero is moved.
		for (int i = 0; i < 10 && game.dialogLines != null; i++)
			key(FIRE);
		place(x, y, dir);
		key(FIRE);
		String speaker = game.dialogSpeaker;
		// The loop is capped at 20 presses and ends when the event finishes or a panel opens.
		for (int i = 0; i < 20 && game.event != null && game.panel == null; i++) {
			if (game.choices != null) {
				// While choices show, DOWN is pressed 'option' times before FIRE, so option 1
				// moves one row and 0 or -1 keeps the first row.
				for (int k = 0; k < option; k++)
					key(DOWN);
			}
			key(FIRE);
		}
		frames(3);
		return speaker;
	}
}
