/*
 * Loads a map's text script and turns it into live world content. loadMap reads the script
 * resource, sets the city/music, fog, no-save and map-name state on the GameWorld, then passes
 * each phase block whose task condition holds to parseBlock. parseBlock sends each '#'-tagged
 * section to a builder that appends NPCs, monsters, organs, boxes, crawl areas, event areas or
 * event scripts to the world's vectors. Objects listed in removedObjects, openedBoxes,
 * openedOrgans or closedEvents are left out or placed in their opened state. Each event action
 * line becomes a ScriptCommand through parseAction, and every do-while scan loop also stops as
 * soon as GameCanvas.soundEnabled is false.
 */
import java.util.Vector;

public class MapScriptLoader {
	/**
	 * Shared world state: every builder appends into its vectors, and the removedObjects,
	 * openedBoxes, openedOrgans and closedEvents records read here decide what is skipped.
	 */
	GameWorld game;

	public MapScriptLoader(GameWorld game) {
		this.game = game;
	}

	/**
	 * The resource path is "/maps/" + mapId + "jb.txt", so map 12 reads "/maps/12jb.txt". Header
	 * tags are found by plain substring search anywhere in the script, not only at its top.
	 * Nothing here clears the world's vectors; builders only append.
	 */
	public void loadMap(int mapId) {
		StringBuffer path = new StringBuffer("/maps/");
		path.append(new StringBuffer(String.valueOf(mapId)).append("jb.txt")
				.toString());
		String script = GameWorld.canvas.readResourceText(path.toString());
		// A null or empty resource returns before any flag is touched, so inCity, fog, noSave and
		// the map name keep the previous map's values.
		if (script == null || script.equals(""))
			return;
		int i = 0;
		int k = 0;
		// Whether "@city" appears decides inCity and the track: track 0 in a city, track 1
		// otherwise, both with -1 as the second argument and only when musicOn is set.
		i = script.indexOf("@city", i);
		if (i == -1) {
			GameWorld.canvas.inCity = false;
			if (GameWorld.musicOn)
				GameWorld.music.play((byte) 1, -1);
		} else {
			GameWorld.canvas.inCity = true;
			if (GameWorld.musicOn)
				GameWorld.music.play((byte) 0, -1);
		}
		i = script.indexOf("@fog", 0);
		// Cleared first so a map without the tag does not inherit the previous map's fog.
		game.fogEnabled = false;
		if (i != -1)
			game.fogEnabled = true;
		// The search resumes from where "@fog" was found, or from the start when it was absent,
		// because String.indexOf treats a negative start as zero. With "@fog" present, "@noSave"
		// is only seen if it comes after it.
		i = script.indexOf("@noSave", i);
		game.noSave = false;
		if (i != -1)
			game.noSave = true;
		// Same chaining: "@name" is looked for from the last hit. The name runs from after '=' up
		// to the CRLF, and mapId is reused as that end index since the path is already built.
		i = script.indexOf("@name", i);
		if (i != -1) {
			i = script.indexOf("=", i) + 1;
			mapId = script.indexOf("\r\n", i);
			game.currentMapName = script.substring(i, mapId);
		} else {
			game.currentMapName = null;
		}
		// Each pass finds the next "@phase" header, takes the text between it and "Start" as the
		// phase name, and treats everything up to the next "@phaseEnd" as the block body.
		do {
			if (!GameCanvas.soundEnabled)
				break;
			i = script.indexOf("@phase", i);
			if (i == -1)
				break;
			// The 'e' found is the last letter of "@phase" itself, so the name starts right after
			// the tag: "@phaseAllStart" gives "All" and "@phase3set2Start" gives "3set2".
			i = script.indexOf("e", i) + 1;
			mapId = script.indexOf("Start", i);
			String phaseName = script.substring(i, mapId);
			if (phaseName.equals("All")) {
				// The body starts after the header line's line feed, so the header text is never
				// parsed as content.
				i = script.indexOf("\r\n", i) + 1;
				k = script.indexOf("@phaseEnd", i);
				parseBlock(script.substring(i, k));
				// Resuming one past the '@' of "@phaseEnd" keeps the next search from reading that
				// terminator as another "@phase" header.
				i = k + 1;
				// While gameState is 13, each parsed block is followed by showProgress(10, false).
				if (GameWorld.gameState == 13)
					game.showProgress(10, false);
			} else {
				// phase names look like "<task>set<stage>Start" or "<task>setOverStart"
				int setIndex = phaseName.indexOf("set");
				// "3set2" splits into taskId 3 and stage 2; for "3setOver" the stage stays -1. The
				// task id must be a valid index into TaskLoader.tasks.
				int taskId = Integer.parseInt(phaseName.substring(0, setIndex));
				int stage = -1;
				if (!phaseName
						.substring(setIndex + "set".length(), phaseName.length())
						.equals("Over"))
					stage = Integer.parseInt(phaseName.substring(setIndex + "set".length(), phaseName
							.length()));
				i = script.indexOf("\r\n", i) + 1;
				k = script.indexOf("@phaseEnd", i);
				// A staged block runs only when the task is at exactly that stage and not done,
				// and an "Over" block runs only once the task is done. With task 3 at stage 2 and
				// not done, "3set2" runs and "3setOver" is skipped.
				if ((stage == -1 && TaskLoader.tasks[taskId].done)
						|| (TaskLoader.tasks[taskId].stage == stage && !TaskLoader.tasks[taskId].done)) {
					parseBlock(script.substring(i, k));
					if (GameWorld.gameState == 13)
						game.showProgress(10, false);
				}
				// The position moves past the body whether or not it ran, so a skipped block's
				// tags never reach parseBlock.
				i = k + 1;
			}
		} while (true);
	}

	/**
	 * The tag name is the text between '#' and the CRLF. A tag with no matching branch is ignored,
	 * because the loop just looks for the next '#'. After a section is handed on, the scan resumes
	 * at the start of that section's body and takes the next '#' from there.
	 */
	public void parseBlock(String s) {

		int i = 0;
		do {
			if (!GameCanvas.soundEnabled)
				break;
			i = s.indexOf("#", i);
			if (i == -1)
				break;
			i++;
			String tag = s.substring(i, s.indexOf("\r\n", i));
			if (tag.equals("rectArea")) {
				// rectArea, npcState and the three event sections skip past the line feed. Each
				// body ends where its own end marker begins.
				i = s.indexOf("\r\n", i) + 1;
				addRectArea(s.substring(i, s.indexOf("@rectEnd", i)));
			} else if (tag.equals("rectEventS")) {
				i = s.indexOf("\r\n", i) + 1;
				// Event type codes are 1 for rect events, 0 for NPC events and 2 for condition
				// events. The same number is the type compared against removedObjects in addEvent.
				addEvent(s.substring(i, s.indexOf("rectEventE", i)), 1);
			} else if (tag.equals("monster")) {
				// For monster, organ, box and crawl sections the substring starts at the CRLF
				// itself. Those builders only search for '@' keys, so the leading line break has
				// no effect.
				i = s.indexOf("\r\n", i);
				addMonster(s.substring(i, s.indexOf("monsterEnd", i)));
			} else if (tag.equals("organ")) {
				i = s.indexOf("\r\n", i);
				addOrgan(s.substring(i, s.indexOf("organEnd", i)));
			} else if (tag.equals("box")) {
				i = s.indexOf("\r\n", i);
				addBox(s.substring(i, s.indexOf("boxEnd", i)));
			} else if (tag.equals("crawlArea")) {
				i = s.indexOf("\r\n", i);
				addCrawlArea(s.substring(i, s.indexOf("crawlEnd", i)));
			} else if (tag.equals("npcState")) {
				i = s.indexOf("\r\n", i) + 1;
				addNpc(s.substring(i, s.indexOf("@npcEnd", i)));
			} else if (tag.equals("npcEventS")) {
				i = s.indexOf("\r\n", i) + 1;
				addEvent(s.substring(i, s.indexOf("npcEventE", i)), 0);
			} else if (tag.equals("conEventS")) {
				i = s.indexOf("\r\n", i) + 1;
				addEvent(s.substring(i, s.indexOf("conEventE", i)), 2);
			}
		} while (true);
	}

	public void addNpc(String s) {
		int i = 0;
		int j = 0;
		i = s.indexOf("@id", i);
		i = s.indexOf("=", i) + 1;
		int npcId = Integer.parseInt(s.substring(i, s.indexOf("\r\n", i)));
		j = game.removedObjects.size();
		for (int l = 0; l < j; l++) {
			int entry[] = (int[]) game.removedObjects.elementAt(l);
			if (entry[0] == GameWorld.currentMapId && entry[1] == 0
					&& entry[2] == npcId)
				return;
		}

		int type = 1;
		// Searched from after the id. When @type is absent j is -1, and the following "@x" search
		// restarts from position 0.
		j = s.indexOf("@type", i);
		if (j != -1) {
			j = s.indexOf("=", j) + 1;
			type = Integer.parseInt(s.substring(j, s
					.indexOf("\r\n", j)));
		}
		i = s.indexOf("@x", j);
		i = s.indexOf("=", i) + 1;
		int x = Integer.parseInt(s.substring(i, s
				.indexOf("\r\n", i)));
		i = s.indexOf("@y", i);
		i = s.indexOf("=", i) + 1;
		int y = Integer.parseInt(s.substring(i, s
				.indexOf("\r\n", i)));
		i = s.indexOf("@dir", i);
		i = s.indexOf("=", i) + 1;
		int dir = Integer.parseInt(s.substring(i, s
				.indexOf("\r\n", i)));
		int taskMotion = -1;
		// A task motion is stored on its own as [npcId, motion] in npcMotions, apart from the
		// sprite.
		j = s.indexOf("@tm", i);
		if (j != -1) {
			j = s.indexOf("=", j) + 1;
			taskMotion = Integer.parseInt(s.substring(j, s
					.indexOf("\r\n", j)));
			int motionEntry[] = new int[2];
			motionEntry[0] = npcId;
			motionEntry[1] = taskMotion;
			game.npcMotions.addElement(motionEntry);
		}
		// The animation id comes from NpcLoader's table, so npcId must index NpcLoader.npcs.
		// Sprites are appended to game.npcs in script order.
		Sprite sprite = new Sprite(game, (byte) NpcLoader.npcs[npcId].animId, npcId,
				x, y, type, 0);
		sprite.setDirection(dir, 0, -1);
		// @walk is checked across the whole section, so it may appear on any line.
		if (s.indexOf("@walk") != -1)
			sprite.wanders = true;
		game.npcs.addElement(sprite);
	}

	public void addCrawlArea(String s) {
		int i = 0;
		do {
			if (!GameCanvas.soundEnabled
					|| (i = s.indexOf("@x", i)) == -1)
				break;
			i = s.indexOf("=", i) + 1;
			int x = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("@y", i);
			i = s.indexOf("=", i) + 1;
			int y = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("@width", i);
			i = s.indexOf("=", i) + 1;
			int width = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("@height", i);
			i = s.indexOf("=", i) + 1;
			int height = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			Rect rect = new Rect(x, y, width, height);
			game.crawlAreas.addElement(rect);
		} while (true);
	}

	public void addBox(String s) {
		int j = 0;
		// boxIndex counts every record in file order, opened or not. A box therefore keeps the
		// same index on each load, and that index is the key in openedBoxes.
		int boxIndex = 0;
		do {
			if (!GameCanvas.soundEnabled
					|| (j = s.indexOf("@x", j)) == -1)
				break;
			j = s.indexOf("=", (j)) + 1;
			int x = Integer.parseInt(s.substring(j, s
					.indexOf("|", (j))));
			j = s.indexOf("@y", (j));
			j = s.indexOf("=", (j)) + 1;
			int y = Integer.parseInt(s.substring(j, s
					.indexOf("|", (j))));
			j = s.indexOf("@type", (j));
			j = s.indexOf("=", (j)) + 1;
			int type = Integer.parseInt(s.substring(j, s.indexOf(
					"|", (j))));
			j = s.indexOf("@tid", (j));
			j = s.indexOf("=", (j)) + 1;
			int typeId = Integer.parseInt(s.substring(j, s.indexOf(
					"|", (j))));
			j = s.indexOf("@count", (j));
			j = s.indexOf("=", (j)) + 1;
			int count = Integer.parseInt(s.substring(j, s.indexOf(
					"|", (j))));
			// k is the box's index on this map; opened boxes are recorded by it
			boolean notOpened = true;
			// openedBoxes entries are [mapId, boxIndex]. A match means this box was already
			// opened, so it is not placed again.
			int size = game.openedBoxes.size();
			for (int n = 0; n < size; n++) {
				int entry[] = (int[]) game.openedBoxes
						.elementAt(n);
				if (entry[0] != GameWorld.currentMapId || entry[1] != boxIndex)
					continue;
				notOpened = false;
				break;
			}

			if (notOpened) {
				// An unopened box becomes a ground item of kind 2 carrying its type, tid, map
				// index and count.
				GroundItem box = new GroundItem(2, x, y);
				box.typeIndex = type;
				box.levelIndex = typeId;
				box.chestIndex = boxIndex;
				box.count = count;
				game.groundItems.addElement(box);
			}
			boxIndex++;
		} while (true);
	}

	public void addMonster(String s) {
		int i = 0;
		do {
			if (!GameCanvas.soundEnabled
					|| (i = s.indexOf("@id", i)) == -1)
				break;
			i = s.indexOf("=", i) + 1;
			int id = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("@level", i);
			i = s.indexOf("=", i) + 1;
			int level = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("@x", i);
			i = s.indexOf("=", i) + 1;
			int x = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("@y", i);
			i = s.indexOf("=", i) + 1;
			int y = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("@dir", i);
			i = s.indexOf("=", i) + 1;
			int dir = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			// The index passed is monsters.size() before the add, so each creature's index equals
			// its position in monsters.
			Creature creature = new Creature(game, id, game.monsters.size(),
					x, y, level);
			creature.setDirection(dir, 0, -1);
			// When tryMove(creature, 8) returns 1 and the creature is not flying, it is still
			// added, but uninitialised, invisible and at 0 hp. Keeping it in the vector keeps the
			// indices of later monsters unchanged.
			if (game.tryMove(creature, 8) == 1 && !creature.ai.flying) {
				creature.initialized = false;
				creature.visible = false;
				creature.hp = 0;
			}
			game.monsters.addElement(creature);
		} while (true);
	}

	public void addOrgan(String s) {
		int i = 0;
		do {
			if (!GameCanvas.soundEnabled
					|| (i = s.indexOf("@id", i)) == -1)
				break;
			// @type is searched from one past the "@id" just found, so it belongs to the current
			// record.
			i = s.indexOf("=", s.indexOf("@type", (i + 1))) + 1;
			int type = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("@x", i);
			i = s.indexOf("=", i) + 1;
			int x = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("@y", i);
			i = s.indexOf("=", i) + 1;
			int y = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			int condition[] = null;
			i = s.indexOf("@condition", i);
			i = s.indexOf("=", i) + 1;
			String conditionText = s.substring(i, s.indexOf("|", i));
			// An empty condition leaves null; any other text is converted by ImageUtil.parseInts.
			if (!conditionText.equals(""))
				condition = ImageUtil.parseInts(conditionText);
			// The index is organs.size() before the add. The openedOrgans check below uses the
			// same numbering.
			Organ organ = new Organ(game, game.organs.size(),
					type, x, y);
			int size = game.openedOrgans.size();
			for (int n = 0; n < size; n++) {
				int entry[] = (int[]) game.openedOrgans
						.elementAt(n);
				// openedOrgans entries are [mapId, organIndex]. A matching organ gets direction 2
				// and has started cleared.
				if (entry[0] == GameWorld.currentMapId
						&& entry[1] == game.organs.size()) {
					organ.setDirection(2, 0, -1);
					organ.started = false;
					break;
				}
			}

			// Because the opened check runs first and clears started, direction 0 is only applied
			// to organs that were not found as opened, and never overwrites direction 2.
			if (organ.started)
				organ.setDirection(0, 0, -1);
			organ.condition = condition;
			game.organs.addElement(organ);
		} while (true);
	}

	public void addEvent(String s, int eventType) {
		Vector event = new Vector();
		// Appending "" makes the type a String, as the id and base id below also are.
		event.addElement(new StringBuffer(String.valueOf(eventType)).append(
				"").toString());
		int i = s.indexOf("@id");
		i = s.indexOf("=", i) + 1;
		int eventId = Integer.parseInt(s.substring(i, s.indexOf(
				"\r\n", i)));
		int size = game.removedObjects.size();
		for (int n = 0; n < size; n++) {
			int entry[] = (int[]) game.removedObjects.elementAt(n);
			// A removal match needs all three values: current map, this event type and this event
			// id.
			if (entry[0] == GameWorld.currentMapId && entry[1] == eventType
					&& entry[2] == eventId)
				return;
		}

		event.addElement(new StringBuffer(String.valueOf(eventId)).append(
				"").toString());
		i = s.indexOf("@beid", i);
		i = s.indexOf("=", i) + 1;
		int baseEventId = Integer.parseInt(s.substring(i, s.indexOf(
				"\r\n", i)));
		event.addElement(new StringBuffer(String.valueOf(baseEventId)).append(
				"").toString());
		// Checked after the id and base id are already in the local vector; returning here simply
		// discards that vector.
		if (ImageUtil.isEventClosed(GameWorld.currentMapId, baseEventId, game.closedEvents))
			return;
		// Condition events other than ids 0 and 3 carry [@type, @id, @count], each ending at '|'.
		// The @id search starts after @type's value, so it reads the first @id following that tag.
		if (eventType == 2 && eventId != 0 && eventId != 3) {
			int condition[] = new int[3];
			int j = s.indexOf("=", s.indexOf("@type")) + 1;
			condition[0] = Integer.parseInt(s.substring(j, s
					.indexOf("|", j)));
			j = s.indexOf("=", s.indexOf("@id", (j))) + 1;
			condition[1] = Integer.parseInt(s.substring(j, s
					.indexOf("|", j)));
			i = s.indexOf("=", s.indexOf("@count")) + 1;
			condition[2] = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			event.addElement(condition);
		} else if (s.indexOf("@auto") == -1)
			event.addElement("1");
		else
			event.addElement("0");
		// Action scanning starts after the last field read: after @count's '=' in the condition
		// case, otherwise after @beid's '='.
		int actionStart = i;
		do {
			if (!GameCanvas.soundEnabled
					|| (i = s.indexOf("@eid", actionStart)) == -1)
				break;
			// The action text begins five characters after the '@' of "@eid", that is after the
			// four-letter tag and one more character, and runs to the CRLF.
			actionStart = i + 5;
			i = s.indexOf("\r\n", actionStart);
			String action = s.substring(actionStart, i);
			if (action.indexOf("STAGECHANGE") != -1) {
				// A STAGECHANGE action gets an extra code-19 command placed just before it. Its
				// value is the random number rounded down to an even one: 7 gives 6 and 4 stays 4.
				int effect = ImageUtil.randomInt(10);
				event.addElement(new ScriptCommand(effect - effect % 2, 19));
			}
			// parseAction returns null for names it does not handle, and that null is still
			// appended.
			event.addElement(parseAction(action));
		} while (true);
		game.eventScripts.addElement(event);
	}

	public void addRectArea(String s) {
		int i = s.indexOf("@id");
		i = s.indexOf("=", i) + 1;
		int id = Integer.parseInt(s.substring(i, s.indexOf(
				"\r\n", i)));
		int size = game.removedObjects.size();
		for (int n = 0; n < size; n++) {
			int entry[] = (int[]) game.removedObjects.elementAt(n);
			if (entry[0] == GameWorld.currentMapId && entry[1] == 1
					&& entry[2] == id)
				return;
		}

		// Each field is searched from the start of the section, so the first occurrence of each
		// tag is used whatever order the lines come in.
		i = s.indexOf("@x");
		i = s.indexOf("=", i) + 1;
		int x = Integer.parseInt(s.substring(i, s.indexOf(
				"\r\n", i)));
		i = s.indexOf("@y");
		i = s.indexOf("=", i) + 1;
		int y = Integer.parseInt(s.substring(i, s.indexOf(
				"\r\n", i)));
		i = s.indexOf("@width");
		i = s.indexOf("=", i) + 1;
		int width = Integer.parseInt(s.substring(i, s.indexOf(
				"\r\n", i)));
		i = s.indexOf("@height");
		i = s.indexOf("=", i) + 1;
		int height = Integer.parseInt(s.substring(i, s.indexOf(
				"\r\n", i)));
		i = s.indexOf("@dir");
		i = s.indexOf("=", i) + 1;
		int dir = Integer.parseInt(s.substring(i, s.indexOf(
				"\r\n", i)));
		EventArea area = new EventArea();
		area.id = id;
		area.x = x;
		area.y = y;
		area.width = width;
		area.height = height;
		area.direction = dir;
		game.eventAreas.addElement(area);
	}

	public ScriptCommand parseAction(String s) {
		int pos = 0;
		String name = s.substring(pos, s.indexOf("|"));
		ScriptCommand command = null;
		if (name.equals("STAGECHANGE")) {
			int i = s.indexOf("=", s.indexOf("@map")) + 1;
			int map = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			i = s.indexOf("=", s.indexOf("@x")) + 1;
			int x = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			i = s.indexOf("=", s.indexOf("@y")) + 1;
			int y = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			i = s.indexOf("=", s.indexOf("@dir")) + 1;
			int dir = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			// STAGECHANGE carries the target map, x, y and direction under code 0.
			command = new ScriptCommand(map, x, y, dir, 0);
		} else if (name.equals("BIGMAP")) {
			// "@a" is optional for BIGMAP; without it the value is -1. CONMON, OPENSKILL and
			// EFFECTSCREEN follow the same rule.
			int i = s.indexOf("@a");
			int value = -1;
			if (i != -1) {
				i = s.indexOf("=", i) + 1;
				value = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
			}
			command = new ScriptCommand(value, 69);
		} else if (name.equals("CONMON")) {
			int i = s.indexOf("@a");
			int value = -1;
			if (i != -1) {
				i = s.indexOf("=", i) + 1;
				value = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
			}
			command = new ScriptCommand(value, 59);
		} else if (name.equals("OPENSKILL")) {
			int i = s.indexOf("@a");
			int value = -1;
			if (i != -1) {
				i = s.indexOf("=", i) + 1;
				value = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
			}
			command = new ScriptCommand(value, 26);
		} else if (name.equals("GETKEY")) {
			int i = s.indexOf("=", s.indexOf("@key")) + 1;
			int key = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("=", s.indexOf("@hint")) + 1;
			String hint = s.substring(i, s.indexOf("|", i));
			i = s.indexOf("=", s.indexOf("@set")) + 1;
			String flags = s.substring(i, s.indexOf("|", i));
			// The @set text is converted by ImageUtil.parseIntList with 5 as its second argument.
			// @key and @hint are required.
			command = new ScriptCommand(key, hint, ImageUtil.parseIntList(flags,
					5), 71);
		} else if (name.equals("EFFECTSCREEN")) {
			int i = s.indexOf("@a");
			int value = -1;
			if (i != -1) {
				i = s.indexOf("=", i) + 1;
				value = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
			}
			command = new ScriptCommand(value, 19);
		} else if (name.equals("LEVELUP")) {
			int i = s.indexOf("@a");
			// Unlike the other optional "@a" commands, LEVELUP defaults to 1 instead of -1.
			int value = 1;
			if (i != -1) {
				i = s.indexOf("=", i) + 1;
				value = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
			}
			command = new ScriptCommand(value, 73);
		} else if (name.equals("GETTASK")) {
			int i = s.indexOf("=", s.indexOf("@taskID")) + 1;
			int taskId = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(taskId, 1);
		} else if (name.equals("ADDEXP")) {
			int i = s.indexOf("=", s.indexOf("@a")) + 1;
			int exp = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(exp, 54);
		} else if (name.equals("COLOR")) {
			command = new ScriptCommand(55);
		} else if (name.equals("SETTASK")) {
			int i = s.indexOf("=", s.indexOf("@taskID")) + 1;
			int taskId = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			i = s.indexOf("=", s.indexOf("@stage")) + 1;
			int stage = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(taskId, stage, 3);
		} else if (name.equals("CLEANHINT")) {
			int i = s.indexOf("=", s.indexOf("@type")) + 1;
			int type = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(type, 61);
		} else if (name.equals("KEYPRESSED")) {
			int i = s.indexOf("=", s.indexOf("@a")) + 1;
			String keys = s.substring(i, s.indexOf("|", i));
			int mask = 0;
			// one key number, or two joined by '&', turned into a bit mask
			int split = keys.indexOf("&");
			// "3&5" gives (1<<3)|(1<<5) = 8|32 = 40, since shifts bind tighter than '|'. A lone
			// "2" gives 4.
			if (split == -1)
				mask = 1 << Integer.parseInt(keys);
			else
				mask = 1 << Integer.parseInt(keys.substring(0, split)) | 1
						<< Integer
								.parseInt(keys.substring(split + 1, keys.length()));
			command = new ScriptCommand(mask, 52);
		} else if (name.equals("KEYRELEASED")) {
			command = new ScriptCommand(53);
		} else if (name.equals("OVERTASK")) {
			int i = s.indexOf("=", s.indexOf("@taskID")) + 1;
			int taskId = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(taskId, 20);
		} else if (name.equals("GIVEUPTASK")) {
			int i = s.indexOf("=", s.indexOf("@taskID")) + 1;
			int taskId = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(taskId, 37);
		} else if (name.equals("REINIT")) {
			command = new ScriptCommand(2);
		} else if (name.equals("MAPHINT")) {
			int i = s.indexOf("=", s.indexOf("@map")) + 1;
			int map = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			// MAPHINT's @a is optional and defaults to 0, while @map is required.
			int value = 0;
			if (s.indexOf("@a") != -1) {
				i = s.indexOf("=", s.indexOf("@a")) + 1;
				value = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
			}
			command = new ScriptCommand(map, value, 60);
		} else if (name.equals("SPEAK")) {
			int i = s.indexOf("=", s.indexOf("@man")) + 1;
			int man = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@str")) + 1;
			String text = s.substring(j, s.indexOf("|", j));
			boolean hasReturn = false;
			// For @return only its presence is checked; no value is read.
			if (s.indexOf("@return") != -1)
				hasReturn = true;
			command = new ScriptCommand(hasReturn, text, man, 4);
		} else if (name.equals("SMS")) {
			int i = s.indexOf("=", s.indexOf("@costid")) + 1;
			int costId = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(costId, 45);
		} else if (name.equals("SENCELAYOUT")) {
			// @src is read only when @isbg appears, and @islapin only when that source is
			// non-empty. Otherwise source stays null and lapin stays -1.
			boolean isBackground = false;
			String source = null;
			int i = -1;
			if (s.indexOf("@isbg") != -1)
				isBackground = true;
			if (isBackground) {
				i = s.indexOf("@src");
				if (i != -1) {
					i = s.indexOf("=", i) + 1;
					source = s.substring(i, s.indexOf("|", i));
				}
			}
			int lapin = -1;
			if (source != null && !source.equals("")) {
				lapin = s.indexOf("@islapin");
				if (lapin != -1) {
					lapin = s.indexOf("=", lapin) + 1;
					lapin = Integer.parseInt(s.substring(lapin, s
							.indexOf("|", lapin)));
				}
			}
			command = new ScriptCommand(isBackground, source, lapin, 5);
		} else if (name.equals("GOTOEVENT")) {
			int i = s.indexOf("=", s.indexOf("@beid")) + 1;
			int eventId = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(eventId, 6);
		} else if (name.equals("DELEVENT")) {
			int i = s.indexOf("=", s.indexOf("@beid")) + 1;
			int eventId = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			// DELEVENT's @map is optional and defaults to the current map; RECEVENT below requires
			// it.
			int map = GameWorld.currentMapId;
			int j = s.indexOf("@map");
			if (j != -1) {
				j = s.indexOf("=", j) + 1;
				map = Integer.parseInt(s.substring(j, s
						.indexOf("|", j)));
			}
			command = new ScriptCommand(eventId, map, 7);
		} else if (name.equals("RECEVENT")) {
			int i = s.indexOf("=", s.indexOf("@beid")) + 1;
			int eventId = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@map")) + 1;
			int map = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			command = new ScriptCommand(eventId, map, 25);
		} else if (name.equals("MOVESCREEN")) {
			int i = s.indexOf("=", s.indexOf("@x")) + 1;
			int x = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@y")) + 1;
			int y = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			// -1 means the screen centre, -99 the player's position
			if (x == -1)
				x = GameWorld.canvas.screenWidth / 2;
			else if (x == -99)
				x = game.player.x;
			if (y == -1)
				y = GameWorld.canvas.screenHeight / 2;
			else if (y == -99)
				y = game.player.y;
			// The variable first holds the value's start index and is then overwritten with the
			// parsed speed.
			int speed = s.indexOf("=", s.indexOf("@speed")) + 1;
			speed = Integer.parseInt(s.substring(speed, s.indexOf(
					"|", speed)));
			command = new ScriptCommand(x, y, speed, 8);
		} else if (name.equals("FOCUSSCREEN")) {
			int i = s.indexOf("=", s.indexOf("@man")) + 1;
			int man = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@speed")) + 1;
			int speed = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			command = new ScriptCommand(man, speed, 10);
		} else if (name.equals("NPCMOVE")) {
			// NPCMOVE reads repeated @man, @x, @y and @dir records. Setting pos after @dir's '='
			// makes the next "@man" search find the following record. The collected rows are
			// copied into an int[n][4]; a line with no @man gives zero rows.
			Vector moves = new Vector(3);
			int i;
			do {
				if (!GameCanvas.soundEnabled
						|| (i = s.indexOf("@man", pos)) == -1)
					break;
				i = s.indexOf("=", i) + 1;
				int man = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
				i = s.indexOf("=", s.indexOf("@x", (i))) + 1;
				int x = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
				i = s.indexOf("=", s.indexOf("@y", (i))) + 1;
				int y = Integer.parseInt(s.substring(i, s
						.indexOf("|", i)));
				pos = s.indexOf("=", s.indexOf("@dir", (i))) + 1;
				int dir = Integer.parseInt(s.substring(pos, s
						.indexOf("|", pos)));
				if (x == -1)
					x = GameWorld.canvas.screenWidth / 2;
				else if (x == -99)
					x = game.player.x;
				if (y == -1)
					y = GameWorld.canvas.screenHeight / 2;
				else if (y == -99)
					y = game.player.y;
				moves.addElement(new int[] { man, x, y, dir });
			} while (true);
			int moveList[][] = new int[moves.size()][4];
			for (int n = 0; n < moveList.length; n++)
				moveList[n] = (int[]) moves.elementAt(n);

			moves = null;
			command = new ScriptCommand(moveList, 9);
		} else if (name.equals("NPCACTION")) {
			// NPCACTION reads repeated [npc, action, loop] triples the same way, with pos moved
			// past @loop each time.
			Vector actions = new Vector(3);
			int i;
			do {
				if (!GameCanvas.soundEnabled
						|| (i = s.indexOf("@npc", pos)) == -1)
					break;
				i = s.indexOf("=", i) + 1;
				int npc = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
				i = s.indexOf("=", s.indexOf("@action", (i))) + 1;
				int action = Integer.parseInt(s.substring(i, s
						.indexOf("|", i)));
				pos = s.indexOf("=", s.indexOf("@loop", (i))) + 1;
				int loop = Integer.parseInt(s.substring(pos, s
						.indexOf("|", pos)));
				actions.addElement(new int[] { npc, action, loop });
			} while (true);
			int actionList[][] = new int[actions.size()][3];
			for (int n = 0; n < actionList.length; n++)
				actionList[n] = (int[]) actions.elementAt(n);

			actions = null;
			command = new ScriptCommand(actionList, 49);
		} else if (name.equals("GOTOSHOP")) {
			int i = s.indexOf("=", s.indexOf("@a")) + 1;
			int shop = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(shop, 11);
		} else if (name.equals("GOTOPET")) {
			command = new ScriptCommand(50);
		} else if (name.equals("GOTOEQUIP")) {
			command = new ScriptCommand(51);
		} else if (name.equals("SELEVENT")) {
			int i = s.indexOf("=", s.indexOf("@a")) + 1;
			// SELEVENT reads a count from @a, then that many @str/@beid pairs searched forward, so
			// the texts and events arrays both have exactly count entries.
			int end = s.indexOf("|", i);
			int count = Integer.parseInt(s.substring(i, end));
			String texts[] = new String[count];
			int events[] = new int[count];
			for (int n = 0; n < count; n++) {
				int j = s.indexOf("=", s.indexOf("@str", (i))) + 1;
				texts[n] = s.substring(j, s.indexOf("|", j));
				i = s.indexOf("=", s.indexOf("@beid", (j))) + 1;
				end = s.indexOf("|", i);
				events[n] = Integer
						.parseInt(s.substring(i, end));
			}

			Integer.parseInt(s.substring(i, end));
			command = new ScriptCommand(texts, events, 12);
		} else if (name.equals("ISHAVEITEM")) {
			int i = s.indexOf("=", s.indexOf("@type")) + 1;
			int type = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@id", (i))) + 1;
			int id = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			// @count is optional and defaults to 1. The two @beid values are taken in order of
			// appearance after it: the first, then the second.
			int count = 1;
			if (s.indexOf("@count", (j)) != -1) {
				j = s.indexOf("=", s.indexOf("@count", j)) + 1;
				count = Integer.parseInt(s.substring(j, s
						.indexOf("|", j)));
			}
			i = s.indexOf("=", s.indexOf("@beid", (j))) + 1;
			int firstEvent = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			i = s.indexOf("=", s.indexOf("@beid", (i))) + 1;
			int secondEvent = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(type, id, count, firstEvent, secondEvent, 13);
		} else if (name.equals("LOSTITEM")) {
			int i = s.indexOf("=", s.indexOf("@type")) + 1;
			int type = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@id", (i))) + 1;
			int id = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			int count = 1;
			if (s.indexOf("@count", (j)) != -1) {
				i = s.indexOf("=", s.indexOf("@count", j)) + 1;
				count = Integer.parseInt(s.substring(i, s
						.indexOf("|", i)));
			}
			command = new ScriptCommand(type, id, count, 15);
		} else if (name.equals("GETITEM")) {
			int i = s.indexOf("=", s.indexOf("@type")) + 1;
			int type = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@id", (i))) + 1;
			int id = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			int count = 1;
			if (s.indexOf("@count", (j)) != -1) {
				i = s.indexOf("=", s.indexOf("@count", j)) + 1;
				count = Integer.parseInt(s.substring(i, s
						.indexOf("|", i)));
			}
			command = new ScriptCommand(type, id, count, 17);
		} else if (name.equals("ISHAVESW")) {
			// ISHAVESW takes the two @beid values in order of appearance, while @sw and @camp are
			// found from the start of the line. Camp is passed first to the constructor.
			int i = s.indexOf("=", s.indexOf("@beid", pos)) + 1;
			int firstEvent = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@beid", (i))) + 1;
			int secondEvent = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			i = s.indexOf("=", s.indexOf("@sw")) + 1;
			int sw = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			j = s.indexOf("=", s.indexOf("@camp")) + 1;
			int camp = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			command = new ScriptCommand(camp, firstEvent, secondEvent, sw, 62);
		} else if (name.equals("ISHAVEMONEY")) {
			int i = s.indexOf("=", s.indexOf("@beid", pos)) + 1;
			int firstEvent = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@beid", (i))) + 1;
			int secondEvent = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			i = s.indexOf("=", s.indexOf("@money")) + 1;
			int money = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			// ISHAVEMONEY reads its two @beid values in order, then @money from the start of the
			// line.
			command = new ScriptCommand(firstEvent, secondEvent, money, 14);
		} else if (name.equals("NOKEYTIME")) {
			int i = s.indexOf("=", s.indexOf("@a", pos)) + 1;
			int time = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(time, 58);
		} else if (name.equals("ISHAVELEVEL")) {
			int i = s.indexOf("=", s.indexOf("@level")) + 1;
			int level = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("=", s.indexOf("@beid", (i))) + 1;
			int firstEvent = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@beid", (i))) + 1;
			int secondEvent = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			// ISHAVELEVEL reads @level first, then the two @beid values that follow it.
			command = new ScriptCommand(firstEvent, secondEvent, level, 56);
		} else if (name.equals("ISKILL")) {
			int i = s.indexOf("=", s.indexOf("@monster")) + 1;
			int monster = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@count")) + 1;
			int count = Integer.parseInt(s.substring(j, s
					.indexOf("|", j)));
			j = s.indexOf("=", s.indexOf("@beid", (j))) + 1;
			int firstEvent = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			j = s.indexOf("=", s.indexOf("@beid", (j))) + 1;
			int secondEvent = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			// ISKILL reads @monster and @count, then the two @beid values that follow @count.
			command = new ScriptCommand(monster, firstEvent, secondEvent, count, 48);
		} else if (name.equals("ISSMS")) {
			int i = s.indexOf("=", s.indexOf("@beid", pos)) + 1;
			int firstEvent = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@beid", (i))) + 1;
			int secondEvent = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			j = s.indexOf("=", s.indexOf("@costid")) + 1;
			int costId = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			command = new ScriptCommand(firstEvent, secondEvent, costId, 46);
		} else if (name.equals("LOSTMONEY")) {
			int i = s.indexOf("=", s.indexOf("@money")) + 1;
			int money = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(money, 16);
		} else if (name.equals("OPENBIGMAP")) {
			int i = s.indexOf("=", s.indexOf("@id")) + 1;
			int id = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(id, 70);
		} else if (name.equals("GETPET")) {
			int i = s.indexOf("=", s.indexOf("@id")) + 1;
			int id = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(id, 72);
		} else if (name.equals("GETMONEY")) {
			int i = s.indexOf("=", s.indexOf("@money")) + 1;
			int money = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(money, 18);
		} else if (name.equals("LOSTSW")) {
			int sw = s.indexOf("=", s.indexOf("@sw")) + 1;
			sw = Integer.parseInt(s.substring(sw, s.indexOf(
					"|", sw)));
			int camp = s.indexOf("=", s.indexOf("@camp")) + 1;
			camp = Integer.parseInt(s.substring(camp, s.indexOf(
					"|", camp)));
			command = new ScriptCommand(sw, camp, 64);
		} else if (name.equals("ADDSW")) {
			int i = s.indexOf("=", s.indexOf("@sw")) + 1;
			int sw = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			i = s.indexOf("=", s.indexOf("@camp")) + 1;
			int camp = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(sw, camp, 63);
		} else if (name.equals("GAMEHINT")) {
			int i = s.indexOf("=", s.indexOf("@type")) + 1;
			int type = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			i = s.indexOf("=", s.indexOf("@str")) + 1;
			String text = s.substring(i, s.indexOf("|", i));
			command = new ScriptCommand(text, type, 21);
		} else if (name.equals("FONTSHOW")) {
			int i = s.indexOf("=", s.indexOf("@type")) + 1;
			int type = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			i = s.indexOf("=", s.indexOf("@str")) + 1;
			String text = s.substring(i, s.indexOf("|", i));
			command = new ScriptCommand(text, type, 67);
		} else if (name.equals("SETMOTION")) {
			int i = s.indexOf("=", s.indexOf("@count")) + 1;
			int count = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			// SETMOTION reads a count and then that many @man/@a pairs. A count of 0 leaves
			// motions null, and null is what the command receives.
			int motions[][] = null;
			if (count > 0)
				motions = new int[count][2];
			for (int n = 0; n < count; n++) {
				int j = s.indexOf("=", s.indexOf("@man", (i))) + 1;
				int end = s.indexOf("|", j);
				motions[n][0] = Integer.parseInt(s.substring(j, end));
				i = s.indexOf("=", s.indexOf("@a", (j))) + 1;
				end = s.indexOf("|", i);
				motions[n][1] = Integer.parseInt(s.substring(i, end));
			}

			command = new ScriptCommand(motions, 22);
		} else if (name.equals("DELVECTOR")) {
			int i = s.indexOf("=", s.indexOf("@type", pos)) + 1;
			int type = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			i = s.indexOf("=", s.indexOf("@id", (i))) + 1;
			int id = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("=", s.indexOf("@map", (i))) + 1;
			int map = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			// The target is ordered [map, type, id], the same order as the removedObjects entries
			// compared in addNpc, addEvent and addRectArea.
			int target[] = { map, type, id };
			command = new ScriptCommand(null, target, 23);
		} else if (name.equals("RECVECTOR")) {
			int i = s.indexOf("=", s.indexOf("@type", pos)) + 1;
			int type = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			i = s.indexOf("=", s.indexOf("@id", (i))) + 1;
			int id = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			i = s.indexOf("=", s.indexOf("@map", (i))) + 1;
			int map = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int target[] = { map, type, id };
			command = new ScriptCommand(null, target, 24);
		} else if (name.equals("SENDMAN")) {
			Vector positions = new Vector(3);
			int i;
			do {
				if (!GameCanvas.soundEnabled
						|| (i = s.indexOf("@man", pos)) == -1)
					break;
				i = s.indexOf("=", i) + 1;
				int man = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
				i = s.indexOf("=", s.indexOf("@x", (i))) + 1;
				int x = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
				i = s.indexOf("=", s.indexOf("@y", (i))) + 1;
				int y = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
				pos = s.indexOf("=", s.indexOf("@dir", (i))) + 1;
				int dir = Integer.parseInt(s.substring(pos, s
						.indexOf("|", pos)));
				// SENDMAN maps only -1 to the screen centre; -99 passes through unchanged here,
				// unlike in NPCMOVE. SETNPCPOS below behaves the same way.
				if (x == -1)
					x = GameWorld.canvas.screenWidth / 2;
				if (y == -1)
					y = GameWorld.canvas.screenHeight / 2;
				positions.addElement(new int[] { man, x, y, dir });
			} while (true);
			int positionList[][] = new int[positions.size()][4];
			for (int n = 0; n < positionList.length; n++)
				positionList[n] = (int[]) positions.elementAt(n);

			positions = null;
			command = new ScriptCommand(positionList, 27);
		} else if (name.equals("SETNPCPOS")) {
			Vector positions = new Vector(3);
			int i;
			do {
				if (!GameCanvas.soundEnabled
						|| (i = s.indexOf("@man", pos)) == -1)
					break;
				i = s.indexOf("=", i) + 1;
				int man = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
				i = s.indexOf("=", s.indexOf("@x", (i))) + 1;
				int x = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
				i = s.indexOf("=", s.indexOf("@y", (i))) + 1;
				int y = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
				pos = s.indexOf("=", s.indexOf("@dir", (i))) + 1;
				int dir = Integer.parseInt(s.substring(pos, s
						.indexOf("|", pos)));
				if (x == -1)
					x = GameWorld.canvas.screenWidth / 2;
				if (y == -1)
					y = GameWorld.canvas.screenHeight / 2;
				positions.addElement(new int[] { man, x, y, dir });
			} while (true);
			int positionList[][] = new int[positions.size()][4];
			for (int n = 0; n < positionList.length; n++)
				positionList[n] = (int[]) positions.elementAt(n);

			positions = null;
			command = new ScriptCommand(positionList, 66);
		} else if (name.equals("RELIVE")) {
			command = new ScriptCommand(28);
		} else if (name.equals("CLEANPOINT")) {
			command = new ScriptCommand(38);
		} else if (name.equals("GAMESTART")) {
			command = new ScriptCommand(39);
		} else if (name.equals("GAMEOVER")) {
			int i = s.indexOf("=", s.indexOf("@a", pos)) + 1;
			int value = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(value, 42);
		} else if (name.equals("DELANI")) {
			int i = s.indexOf("=", s.indexOf("@id", pos)) + 1;
			int id = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(id, 44);
		} else if (name.equals("PLAYANI")) {
			// PLAYANI reads repeated eight-value records [id, type, typeid, x, y, action, loop,
			// laststop], with pos moved past @laststop each time.
			Vector animations = new Vector(3);
			int i;
			do {
				if (!GameCanvas.soundEnabled
						|| (i = s.indexOf("@id", pos)) == -1)
					break;
				i = s.indexOf("=", i) + 1;
				int id = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
				i = s.indexOf("=", s.indexOf("@type", (i))) + 1;
				int type = Integer.parseInt(s.substring(i, s
						.indexOf("|", i)));
				i = s.indexOf("=", s.indexOf("@typeid", (i))) + 1;
				int typeId = Integer.parseInt(s.substring(i, s
						.indexOf("|", i)));
				i = s.indexOf("=", s.indexOf("@x", (i))) + 1;
				int x = Integer.parseInt(s.substring(i, s
						.indexOf("|", i)));
				i = s.indexOf("=", s.indexOf("@y", (i))) + 1;
				int y = Integer.parseInt(s.substring(i, s
						.indexOf("|", i)));
				i = s.indexOf("=", s.indexOf("@action", (i))) + 1;
				int action = Integer.parseInt(s.substring(i, s
						.indexOf("|", i)));
				i = s.indexOf("=", s.indexOf("@loop", (i))) + 1;
				int loop = Integer.parseInt(s.substring(i, s
						.indexOf("|", i)));
				pos = s.indexOf("=", s.indexOf("@laststop", (i))) + 1;
				int lastStop = Integer.parseInt(s.substring(pos, s
						.indexOf("|", pos)));
				animations.addElement(new int[] { id, type, typeId, x,
						y, action, loop, lastStop });
			} while (true);
			int animationList[][] = new int[animations.size()][8];
			for (int n = 0; n < animationList.length; n++)
				animationList[n] = (int[]) animations.elementAt(n);

			animations = null;
			command = new ScriptCommand(animationList, 43);
		} else if (name.equals("GAMESAVE")) {
			int i = s.indexOf("=", s.indexOf("@a", pos)) + 1;
			int value = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(value, 40);
		} else if (name.equals("WAIT")) {
			int i = s.indexOf("=", s.indexOf("@a", pos)) + 1;
			int time = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(time, 29);
		} else if (name.equals("MONSTERITEM")) {
			// MONSTERITEM reads repeated [id, type, tid, rnd] records into an int[n][4].
			Vector items = new Vector(3);
			int i;
			do {
				if (!GameCanvas.soundEnabled
						|| (i = s.indexOf("@id", pos)) == -1)
					break;
				i = s.indexOf("=", i) + 1;
				int id = Integer.parseInt(s.substring(i, s.indexOf(
						"|", i)));
				i = s.indexOf("=", s.indexOf("@type", (i))) + 1;
				int type = Integer.parseInt(s.substring(i, s
						.indexOf("|", i)));
				i = s.indexOf("=", s.indexOf("@tid", (i))) + 1;
				int typeId = Integer.parseInt(s.substring(i, s
						.indexOf("|", i)));
				pos = s.indexOf("=", s.indexOf("@rnd", (i))) + 1;
				int chance = Integer.parseInt(s.substring(pos, s
						.indexOf("|", pos)));
				items.addElement(new int[] { id, type, typeId, chance });
			} while (true);
			int itemList[][] = new int[items.size()][4];
			for (int n = 0; n < itemList.length; n++)
				itemList[n] = (int[]) items.elementAt(n);

			items = null;
			command = new ScriptCommand(itemList, 30);
		} else if (name.equals("DELMONSTERITEM")) {
			int i = s.indexOf("=", s.indexOf("@id", pos)) + 1;
			int id = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(id, 31);
		} else if (name.equals("ADDPOINT")) {
			// ADDPOINT reads @type, then the @num that follows it.
			int i = s.indexOf("=", s.indexOf("@type", pos)) + 1;
			int type = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			int j = s.indexOf("=", s.indexOf("@num", (i))) + 1;
			int num = Integer.parseInt(s.substring(j, s.indexOf(
					"|", j)));
			command = new ScriptCommand(type, num, 32);
		} else if (name.equals("COUNTKILL")) {
			int i = s.indexOf("=", s.indexOf("@id", pos)) + 1;
			int id = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(id, 33);
		} else if (name.equals("DELCOUNTKILL")) {
			int i = s.indexOf("=", s.indexOf("@id", pos)) + 1;
			int id = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(id, 34);
		} else if (name.equals("COUNTTIME")) {
			int i = s.indexOf("=", s.indexOf("@id", pos)) + 1;
			int id = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(id, 35);
		} else if (name.equals("DELCOUNTTIME")) {
			command = new ScriptCommand(36);
		} else if (name.equals("QUAKE")) {
			int i = s.indexOf("=", s.indexOf("@a", pos)) + 1;
			int value = Integer.parseInt(s.substring(i, s.indexOf(
					"|", i)));
			command = new ScriptCommand(value, 41);
		} else if (name.equals("SETTASKMOTION")) {
			// SETTASKMOTION reads @man/@tm pairs; a count of 0 passes null.
			int i = s.indexOf("=", s.indexOf("@count")) + 1;
			int count = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			int motions[][] = null;
			if (count > 0)
				motions = new int[count][2];
			for (int n = 0; n < count; n++) {
				int j = s.indexOf("=", s.indexOf("@man", (i))) + 1;
				int end = s.indexOf("|", j);
				motions[n][0] = Integer
						.parseInt(s.substring(j, end));
				i = s.indexOf("=", s.indexOf("@tm", (j))) + 1;
				end = s.indexOf("|", i);
				motions[n][1] = Integer
						.parseInt(s.substring(i, end));
			}

			command = new ScriptCommand(motions, 57);
		} else if (name.equals("NPCDIR")) {
			// NPCDIR reads @man/@dir pairs; a count of 0 passes null.
			int i = s.indexOf("=", s.indexOf("@count")) + 1;
			int count = Integer.parseInt(s.substring(i, s
					.indexOf("|", i)));
			int directions[][] = null;
			if (count > 0)
				directions = new int[count][2];
			for (int n = 0; n < count; n++) {
				int j = s.indexOf("=", s.indexOf("@man", (i))) + 1;
				int end = s.indexOf("|", j);
				directions[n][0] = Integer
						.parseInt(s.substring(j, end));
				i = s.indexOf("=", s.indexOf("@dir", (j))) + 1;
				end = s.indexOf("|", i);
				directions[n][1] = Integer
						.parseInt(s.substring(i, end));
			}

			command = new ScriptCommand(directions, 65);
		}
		// Returns null when no branch matched the name.
		return command;
	}
}
