/*
 * Runs the play screen. Each update() tick sends input to exactly one of five handlers: an open
 * panel, the death prompt, a message box, a running event script, or the hero's own keys. It then
 * advances the actors, checks walk-in and condition triggers, and moves the camera. Events are
 * Vectors whose elements 0 to 2 are kind, id and beid strings and whose element 3 is a flag or
 * condition; ScriptCommand objects follow from index 4. runEvent steps eventPc through them, and
 * runCommand returns false to stay on a command across ticks. Progress is kept in vectors and
 * arrays that newGameData resets before a save slot is loaded. enterScene empties the per-map
 * lists for MapScriptLoader to refill.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld implements Screen {
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	static GameWorld instance;
	static GameCanvas canvas;
	static MusicPlayer music;
	static boolean musicOn;
	/**
	 * Counts update() calls; paint uses it to step the ground objects' frames (tick / 4 % 4) and
	 * to clear damage numbers on multiples of 30.
	 */
	static int tick;
	static Animation arrowSprite;
	static Animation buttonAnim;
	static int currentMapId;
	/**
	 * 13 while enterScene is rebuilding a map, 0 once it is done.
	 */
	static int gameState;
	static boolean isIndoor;
	static boolean showBoxes;
	static Vector frameDelays;
	/**
	 * Static, so it is shared by any GameWorld; newGameData sets it to 0.
	 */
	static int coins;
	/**
	 * Makes the task, magic, item, AI, pet, NPC and map tables load once per run rather than on
	 * every load().
	 */
	static boolean tablesLoaded;

	Hero player;
	AnimationCache animations;
	SpawnController effects;
	OrganUpdater organUpdater;
	TileMap tileMap;
	MapScriptLoader scriptLoader;
	Vector monsters = new Vector();
	Vector npcs = new Vector();
	Vector organs = new Vector();
	Vector groundItems = new Vector();
	Vector crawlAreas = new Vector();
	Vector eventAreas = new Vector();
	Vector eventScripts = new Vector();
	Vector magicAbove = new Vector();
	Vector magicBelow = new Vector();
	/**
	 * int[] rows added by command 30 and removed by command 31 when their first value matches.
	 */
	Vector extraDrops;
	/**
	 * {npc id, motion} pairs; command 57 keeps at most one pair per NPC id.
	 */
	Vector npcMotions;
	/**
	 * {map, kind, id} triples; runnable refuses any event of that kind and id while that map is
	 * current.
	 */
	Vector removedObjects;
	/**
	 * {map, beid} pairs added by command 7 and dropped by command 25.
	 */
	Vector closedEvents;
	/**
	 * {map, chestIndex} pairs recorded when talk opens a chest.
	 */
	Vector openedBoxes;
	Vector openedOrgans;
	/**
	 * {map, flag} rows; enterScene appends one per newly entered map, command 60 sets a flag and
	 * command 61 clears them all.
	 */
	int[][] visitedMaps;
	/**
	 * Four counters indexed directly by script arguments; commands 62 to 64 read and change them.
	 */
	int[] scriptCounters;
	/**
	 * {species, count} rows; a species is counted only once command 33 has added its row, and
	 * kills() gives -1 for any other species.
	 */
	int[][] killCounts;
	/**
	 * One entry per BigMapScreen point; command 70 sets an entry to 1.
	 */
	int[] mapPointStates;
	long startTime;
	long playMinutes;
	boolean cutsceneRunning, noSave, soundOn, isBattle, fogEnabled;
	/**
	 * Ticks left on the HUD clock; command 35 sets seconds * 20, and paintHud divides by 20 to get
	 * seconds.
	 */
	int countdownTicks;
	String currentMapName;
	int screenEffect = -1;
	int cameraX, cameraY;
	/**
	 * comboTicks counts up to 40 each tick, and once it reaches 40 the combo drops to 0.
	 */
	int combo, comboTicks, spawnTimer, idleTimer;
	String bannerText;
	Object menuOptions;

	// the open sub-screen (MainMenuPanel, OptionMenu, ShopPanel or BigMapScreen); null while playing
	Object panel;
	// message box of addDialog and SPEAK, the choice list of SELEVENT and the short messages of addMessage
	String[] dialogLines;
	String dialogSpeaker;
	String[] choices;
	/**
	 * Index into choices while a choice list is open; on the death prompt 1 highlights the yes
	 * answer and 0 the no answer.
	 */
	int choice;
	/**
	 * Object[] {text, Integer ticks left}; addMessage starts each at 40 and keeps at most three.
	 */
	Vector messages = new Vector();
	// the running event, its next command and the state of a command that waits
	Vector event;
	int eventPc;
	int waitTicks;
	/**
	 * False on the first tick a command runs, so runCommand can set that command up once.
	 */
	boolean waiting;
	/**
	 * -1 follows the hero, -2 freezes moveCamera while command 8 pans, and 0 or more follows the
	 * NPC with that id.
	 */
	int cameraTarget = -1;
	int cameraSpeed;
	int quakeTicks;
	/**
	 * Condition events that already fired; enterScene empties this list, so they can fire again
	 * after the map is re-entered.
	 */
	Vector ranEvents = new Vector();
	/**
	 * Area id under the hero at the last check, so a walk-in area fires only on the tick the hero
	 * enters it.
	 */
	int insideArea = -1;
	Vector sceneAnims = new Vector();
	boolean dead;
	// SENCELAYOUT's picture, COLOR's flash, CONMON's hold on the monsters
	Image scenePicture;
	int flashTicks;
	boolean monstersHeld;

	/**
	 * Lazily creates the single instance; the canvas argument is not stored here.
	 */
	static GameWorld getInstance(GameCanvas canvas) {
		if (instance == null)
			instance = new GameWorld();
		return instance;
	}

	static void loadStaticImages() {
		arrowSprite = new Animation("/ui/arrow.ani");
		buttonAnim = new Animation("/ui/button.ani");
	}

	// the soft key hints of the menu's sub-screens: mode 0 confirm and back, mode 1 back only
	static void drawSoftKeyHints(Graphics g, int mode) {
		// Mode 0 adds the left-hand confirm label; the right-hand back label is drawn in both
		// modes.
		if (mode == 0)
			ImageUtil.drawLabel(g, "Chọn", 0, canvas.screenHeight, 0xffffff, 0, Graphics.BOTTOM | Graphics.LEFT);
		ImageUtil.drawLabel(g, "Trở về", canvas.screenWidth, canvas.screenHeight, 0xffffff, 0, Graphics.BOTTOM | Graphics.RIGHT);
	}

	// loads the game: a new one, or the save slot chosen on the title menu
	public void load() {
		if (!tablesLoaded) {
			TaskLoader.loadTasks();
			MagicTable.load();
			ItemTable.loadItemData();
			AiTable.loadAi();
			AiTable.loadProperties();
			PetConfig.loadPets();
			NpcLoader.loadNpcs();
			TileMap.loadMapValues(canvas);
			tablesLoaded = true;
		}
		// These helpers must exist before enterScene runs below, because enterScene calls
		// animations.releaseSprites and scriptLoader.loadMap.
		animations = new AnimationCache(this);
		animations.loadNameLists(canvas);
		effects = new SpawnController(this);
		organUpdater = new OrganUpdater(this);
		organUpdater.loadOrgans();
		scriptLoader = new MapScriptLoader(this);
		// Fresh data is built first, so a slot that loads only part of the state, or fails to
		// load, still starts from a clean game.
		newGameData();
		int slot = GameCanvas.loadSlot;
		// The requested slot is consumed here, so a later load() starts a new game unless a slot
		// is requested again.
		GameCanvas.loadSlot = -1;
		// With a negative slot the store is never created; if loading fails, the else branch
		// starts a new game instead.
		if (slot >= 0 && new GameStateStore(this, canvas).loadFromSlot(slot)) {
			player.refreshBaseStats();
			enterScene(currentMapId, player.x, player.y, player.getFacing(), false);
		} else {
			player.resetHero();
			// A new game starts on map 0 at 160, 224 facing direction 1, the same place
			// newGameData gives the Hero.
			enterScene(0, 160, 224, 1, false);
		}
		startTime = System.currentTimeMillis();
	}

	// "end game" of the options: back to the title menu
	void quitToTitle() {
		GameCanvas.nextScreen = 1;
	}

	// a new game's data
	void newGameData() {
		// Task progress lives in static TaskLoader objects, so it must be cleared here or it would
		// carry over from the last game.
		for (int i = 0; i < TaskLoader.tasks.length; i++) {
			TaskLoader.tasks[i].done = false;
			TaskLoader.tasks[i].stage = 0;
		}
		player = new Hero(this, (byte) 0, 0, 160, 224);
		coins = 0;
		extraDrops = new Vector();
		npcMotions = new Vector();
		removedObjects = new Vector();
		closedEvents = new Vector();
		openedBoxes = new Vector();
		openedOrgans = new Vector();
		// No map is known yet; enterScene adds map 0 as the first row.
		visitedMaps = new int[0][2];
		scriptCounters = new int[4];
		killCounts = new int[0][2];
		mapPointStates = new int[BigMapScreen.points.length];
		BigMapScreen.selectedIndex = 0;
		playMinutes = 0;
		GameCanvas.petUnlocked = false;
		event = null;
		panel = null;
		dialogLines = null;
		choices = null;
		dead = false;
	}

	// unloads the game
	public void unload() {
		// unload can run before load has created the cache.
		if (animations != null)
			animations.releaseSprites();
		panel = null;
		event = null;
		GameCanvas.useBitmapFont = false;
	}

	public void reset() {
		event = null;
		panel = null;
	}

	public void onHide() {
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	// loads map 'map' with the hero at x, y facing dir
	void enterScene(int map, int x, int y, int dir, boolean effect) {
		gameState = 13;
		currentMapId = map;
		// The old map is released before its replacement is loaded.
		if (tileMap != null)
			tileMap.release();
		tileMap = new TileMap("/maps/" + map + ".map");
		// All per-map lists are emptied so that scriptLoader.loadMap can refill them for the new
		// map.
		monsters.removeAllElements();
		npcs.removeAllElements();
		organs.removeAllElements();
		groundItems.removeAllElements();
		crawlAreas.removeAllElements();
		eventAreas.removeAllElements();
		eventScripts.removeAllElements();
		magicAbove.removeAllElements();
		magicBelow.removeAllElements();
		sceneAnims.removeAllElements();
		ranEvents.removeAllElements();
		animations.releaseSprites();
		player.setPosition(x, y);
		player.setDirection(dir, 0, -1);
		scriptLoader.loadMap(map);
		if (player.activeSpirit != null)
			player.activeSpirit.setPosition(x, y);
		// Appends {map, 0} only for an unseen map; with two known maps, a third one grows the
		// table to three rows.
		boolean known = false;
		for (int i = 0; i < visitedMaps.length; i++)
			known |= visitedMaps[i][0] == map;
		if (!known) {
			int[][] flags = new int[visitedMaps.length + 1][];
			System.arraycopy(visitedMaps, 0, flags, 0, visitedMaps.length);
			flags[visitedMaps.length] = new int[] { map, 0 };
			visitedMaps = flags;
		}
		// Starting from the area the hero stands in keeps checkTriggers from firing that area on
		// arrival.
		insideArea = areaAt(player.x, player.y);
		cameraTarget = -1;
		// A step limit of 1000 pixels makes the camera jump straight to the hero rather than pan
		// there.
		moveCamera(1000);
		gameState = 0;
		canvas.clearInput();
	}

	void showProgress(int step, boolean b) {
	}

	public void update() {
		tick++;
		int keys = GameCanvas.pressedKeys;
		if (panel != null) {
			// a message raised by the panel closes with FIRE before the panel takes keys again
			if (dialogLines == null)
				updatePanel();
			else if (confirmed(keys))
				dialogLines = null;
			return;
		}
		// Messages are aged back to front so that removing one does not skip the next; each lasts
		// 40 ticks.
		for (int i = messages.size() - 1; i >= 0; i--) {
			Object[] m = (Object[]) messages.elementAt(i);
			int t = ((Integer) m[1]).intValue() - 1;
			if (t <= 0)
				messages.removeElementAt(i);
			else
				m[1] = new Integer(t);
		}
		// While dead, messages still expire but the world is frozen.
		if (dead) {
			updateDeath(keys);
			return;
		}
		// A message box with no event freezes the world until it is confirmed.
		if (dialogLines != null && event == null) {
			if (confirmed(keys))
				dialogLines = null;
			return;
		}
		if (event != null)
			runEvent(keys);
		else
			handleKeys(keys);
		// Actors keep moving while an event runs, so scripted walks and fights continue during
		// cutscenes.
		updateActors();
		// Triggers are checked only when nothing is running, and at most one event starts per
		// tick.
		if (event == null && panel == null)
			checkTriggers();
		if (quakeTicks > 0)
			quakeTicks--;
		if (flashTicks > 0)
			flashTicks--;
		if (countdownTicks > 0)
			countdownTicks--;
		moveCamera(8);
	}

	/**
	 * The keys must equal one of the three values exactly, not merely include one; input is then
	 * cleared so the same press is not read again.
	 */
	static boolean confirmed(int keys) {
		if (keys == 16 || keys == 32 || keys == 4096) {
			canvas.clearInput();
			return true;
		}
		return false;
	}

	/**
	 * Tests bits, not equality, with two key bits per direction; when several are held, the lower
	 * direction number wins. talk shows that 0 moves toward -y, 1 toward +y, 2 toward -x and 3
	 * toward +x.
	 */
	static int directionOf(int keys) {
		if ((keys & (1 | 512)) != 0)
			return 0;
		if ((keys & (2 | 32768)) != 0)
			return 1;
		if ((keys & (4 | 2048)) != 0)
			return 2;
		if ((keys & (8 | 8192)) != 0)
			return 3;
		return -1;
	}

	// the player's keys while no event runs
	void handleKeys(int keys) {
		int dir = directionOf(keys);
		// Turning and moving are allowed only when the hero is not casting and is in group 0 or 1;
		// group 9 moves without turning.
		boolean free = !player.casting && (player.isInGroup(0) || player.isInGroup(1));
		// Each branch tests for one exact key value; walking is reached only when no such key
		// matched.
		if (keys == 32) {
			canvas.clearInput();
			MainMenuPanel menu = new MainMenuPanel(this);
			menu.onEnter();
			openPanel(menu);
		} else if (keys == 64) {
			canvas.clearInput();
			OptionMenu options = new OptionMenu(this);
			options.load();
			openPanel(options);
		} else if (keys == 16 || keys == 4096) {
			canvas.clearInput();
			// FIRE first tries to talk, open a chest or run an area event, and attacks only if
			// none of those happened.
			if (!talk())
				player.autoAttack();
		} else if (keys == 256 || keys == 1024 || keys == 16384 || keys == 65536) {
			canvas.clearInput();
			player.handleKey(keys);
		} else if (keys == 128) {
			canvas.clearInput();
			player.summonSpirit();
		} else if (dir >= 0 && (free || player.isInGroup(9))) {
			if (!player.isInGroup(9))
				player.setDirection(dir, 1, -1);
			player.tryMove(player.speed, true);
		} else if (dir < 0 && player.isInGroup(1)) {
			player.normalizeDirection();
		}
	}

	// FIRE next to an NPC runs its event, next to a chest opens it
	boolean talk() {
		// The probe point is 20 pixels ahead of the hero; facing 3 at (100, 50) gives (120, 50).
		int fx = player.x, fy = player.y;
		int d = player.getFacing();
		fx += d == 2 ? -20 : d == 3 ? 20 : 0;
		fy += d == 0 ? -20 : d == 1 ? 20 : 0;
		for (int i = 0; i < npcs.size(); i++) {
			Sprite npc = (Sprite) npcs.elementAt(i);
			// An NPC whose event cannot start does not stop the search, so another nearby NPC may
			// still answer.
			if (ImageUtil.withinRange(fx, fy, npc.x, npc.y, 20) && startEvent(0, npc.id, true))
				return true;
		}
		for (int i = 0; i < groundItems.size(); i++) {
			GroundItem box = (GroundItem) groundItems.elementAt(i);
			// Kind 2 ground items are chests: opening one removes it, records it in openedBoxes
			// and gives its items.
			if (box.kind == 2 && ImageUtil.withinRange(fx, fy, box.x, box.y, 24)) {
				groundItems.removeElementAt(i);
				openedBoxes.addElement(new int[] { currentMapId, box.chestIndex });
				player.addItem(ItemTable.createItem(box.typeIndex, box.levelIndex), box.count);
				addMessage("Nhận được " + ItemTable.getTemplate(box.typeIndex, box.levelIndex).name + " x" + box.count);
				return true;
			}
		}
		int area = areaAt(player.x, player.y);
		// With no NPC or chest in reach, an area event under the hero may run, even one that would
		// not fire on walking in.
		return area >= 0 && startEvent(1, area, true);
	}

	// the id of the rect area at x, y, or -1
	int areaAt(int x, int y) {
		// When areas overlap, the one listed first wins.
		for (int i = 0; i < eventAreas.size(); i++) {
			EventArea b = (EventArea) eventAreas.elementAt(i);
			if (ImageUtil.pointInRect(b.x, b.y, b.width, b.height, x, y))
				return b.id;
		}
		return -1;
	}

	// starts the first event of that kind and id that may run; byKey: the player asked for it
	boolean startEvent(int kind, int id, boolean byKey) {
		// Searching from the end lets a later-listed event of the same kind and id take precedence
		// over an earlier one.
		for (int i = eventScripts.size() - 1; i >= 0; i--) {
			Vector e = (Vector) eventScripts.elementAt(i);
			// Kind and id are stored as strings, so they are compared as strings.
			if (!e.elementAt(0).equals(String.valueOf(kind)) || !e.elementAt(1).equals(String.valueOf(id)))
				continue;
			if (!runnable(e))
				continue;
			// An area event fires on walking in only when element 3 is "0"; any other value needs
			// a key press.
			if (kind == 1 && !byKey && !"0".equals(e.elementAt(3)))
				continue;
			runScript(e);
			return true;
		}
		return false;
	}

	boolean runnable(Vector e) {
		// An event is blocked when its beid was closed on this map, or when its own kind and id
		// were removed on this map.
		int beid = Integer.parseInt((String) e.elementAt(2));
		if (ImageUtil.isEventClosed(currentMapId, beid, closedEvents))
			return false;
		int kind = Integer.parseInt((String) e.elementAt(0));
		int id = Integer.parseInt((String) e.elementAt(1));
		for (int i = 0; i < removedObjects.size(); i++) {
			int[] l = (int[]) removedObjects.elementAt(i);
			if (l[0] == currentMapId && l[1] == kind && l[2] == id)
				return false;
		}
		return true;
	}

	void runScript(Vector e) {
		event = e;
		// Index 4 is the first command; clearing waiting gives that command its first-tick setup.
		eventPc = 4;
		waiting = false;
		if (player.isInGroup(1))
			player.normalizeDirection();
		canvas.clearInput();
	}

	// rect areas the hero walks into and condition events whose condition holds
	void checkTriggers() {
		int area = areaAt(player.x, player.y);
		if (area != insideArea) {
			insideArea = area;
			if (area >= 0 && startEvent(1, area, false))
				return;
		}
		for (int i = 0; i < eventScripts.size(); i++) {
			Vector e = (Vector) eventScripts.elementAt(i);
			// Only kind "2" events that have not yet fired on this map visit are considered.
			if (!e.elementAt(0).equals("2") || ranEvents.contains(e) || !runnable(e))
				continue;
			Object c = e.elementAt(3);
			// An element 3 that is not an int[] means the event has no condition and fires at
			// once.
			if (c instanceof int[] && !conditionHolds((int[]) c))
				continue;
			ranEvents.addElement(e);
			runScript(e);
			return;
		}
	}

	// condition {type, id, count}: 0 kills of monster id, 1 hero level, 2 money
	boolean conditionHolds(int[] c) {
		if (c[0] == 0)
			return kills(c[1]) >= c[2];
		if (c[0] == 1)
			return player.level >= c[2];
		return coins >= c[2];
	}

	int kills(int species) {
		for (int i = 0; i < killCounts.length; i++)
			if (killCounts[i][0] == species)
				return killCounts[i][1];
		return -1;
	}

	// runs the event's commands until one waits
	void runEvent(int keys) {
		// Commands that finish at once run back to back in the same tick; a command that returns
		// false holds the event until the next tick.
		while (event != null) {
			// Past the last command, the event ends, the camera goes back to the hero and input is
			// cleared.
			if (eventPc >= event.size()) {
				event = null;
				cameraTarget = -1;
				canvas.clearInput();
				return;
			}
			ScriptCommand c = (ScriptCommand) event.elementAt(eventPc);
			// A null command is skipped.
			if (c != null && !runCommand(c, keys))
				return;
			waiting = false;
			// Keys are cleared after the first finished command, so one press cannot answer two
			// commands.
			keys = 0;
			eventPc++;
		}
	}

	// jumps to the event with beid
	void gotoEvent(int beid) {
		for (int i = 0; i < eventScripts.size(); i++) {
			Vector e = (Vector) eventScripts.elementAt(i);
			if (e.elementAt(2).equals(String.valueOf(beid))) {
				event = e;
				// The index is set to 3 because runEvent adds one after the command that jumped,
				// which lands on the first command at 4; when no event has that beid, the event
				// ends.
				eventPc = 3;
				return;
			}
		}
		event = null;
	}

	void branch(boolean test, ScriptCommand c) {
		// targetX holds the beid used when the test passes and targetY the one used when it fails.
		gotoEvent(test ? c.targetX : c.targetY);
	}

	// the NPC of a script's @man, -1 being the hero
	Sprite actor(int id) {
		return id == -1 ? player : npc(id);
	}

	Sprite npc(int id) {
		for (int i = 0; i < npcs.size(); i++) {
			Sprite s = (Sprite) npcs.elementAt(i);
			if (s.id == id)
				return s;
		}
		return null;
	}

	// runs one command; false while it waits
	boolean runCommand(ScriptCommand c, int keys) {
		// first is read before waiting is set, so it is true only on a command's first tick;
		// runEvent resets waiting once the command finishes.
		boolean first = !waiting;
		waiting = true;
		switch (c.opcode) {
		case 0:
			// A map change ends the running event, because enterScene has just replaced the event
			// lists.
			enterScene(c.arg1, c.targetX, c.targetY, c.extra, true);
			event = null;
			return false;
		case 1:
			// Ids below mainTaskCount are main tasks; if mainTaskCount were 10, id 12 would set
			// sideTaskStates[2].
			if (c.arg1 < TaskLoader.mainTaskCount)
				player.currentTask = c.arg1;
			else
				player.sideTaskStates[c.arg1 - TaskLoader.mainTaskCount] = 1;
			addMessage("Nhận nhiệm vụ: " + TaskLoader.tasks[c.arg1].title);
			break;
		case 2:
			// Reloads the current map around the hero, which rebuilds every per-map list and ends
			// the event.
			enterScene(currentMapId, player.x, player.y, player.getFacing(), false);
			event = null;
			return false;
		case 3:
			TaskLoader.tasks[c.arg1].stage = c.arg3;
			break;
		case 4:
		case 21:
		case 67:
			if (first) {
				// Opcode 4 names a speaker ("Ta" when extra is negative) and shows secondaryText;
				// opcodes 21 and 67 show text with no speaker.
				String who = c.opcode == 4 ? (c.extra < 0 ? "Ta" : NpcLoader.npcs[c.extra].name) : null;
				showDialog(who, c.opcode == 4 ? c.secondaryText : c.text);
			}
			if (!confirmed(keys))
				return false;
			dialogLines = null;
			break;
		case 6:
			gotoEvent(c.arg1);
			break;
		case 7:
			closedEvents.addElement(new int[] { c.arg3, c.arg1 });
			break;
		case 8:
			// -2 stops moveCamera from pulling the camera back while it pans; the command repeats
			// each tick until panCamera reports that it has arrived.
			cameraTarget = -2;
			cameraSpeed = Math.max(1, c.arg2);
			return panCamera(c.targetX - canvas.screenWidth / 2, c.targetY - canvas.screenHeight / 2, cameraSpeed);
		case 9: {
			boolean arrived = true;
			for (int i = 0; i < c.intGrid.length; i++) {
				int[] m = c.intGrid[i];
				Sprite s = actor(m[0]);
				// An actor that cannot be found counts as arrived; actors that have arrived turn
				// to m[3], and the others take another update step.
				if (s == null || s.walkToward(m[1], m[2], false)) {
					if (s != null)
						s.setDirection(m[3], 0, -1);
					continue;
				}
				arrived = false;
				s.update();
			}
			return arrived;
		}
		case 10:
			cameraTarget = c.arg1;
			cameraSpeed = Math.max(1, c.arg2);
			break;
		case 11:
			// Waits until the shop panel has closed.
			if (first)
				openPanel(new ShopPanel(this, c.arg1));
			return panel == null;
		case 12:
			if (first) {
				choices = c.textArgs;
				choice = 0;
			}
			// The selection wraps: with three choices, moving up from 0 goes to 2.
			if (keys == 1 || keys == 512)
				choice = (choice + choices.length - 1) % choices.length;
			else if (keys == 2 || keys == 32768)
				choice = (choice + 1) % choices.length;
			else if (!confirmed(keys))
				return false;
			// Only a confirm key gets past the first test without returning, and it jumps to the
			// event paired with the highlighted choice.
			if (keys == 16 || keys == 32 || keys == 4096) {
				int target = c.intArgs[choice];
				choices = null;
				gotoEvent(target);
				break;
			}
			canvas.clearInput();
			return false;
		case 13:
			branch(player.hasItems(c.arg5, c.arg1, c.arg4), c);
			break;
		case 14:
			branch(coins >= c.arg1, c);
			break;
		case 15:
			player.removeItems(c.targetX, c.targetY, c.arg4);
			break;
		case 16:
			// Money never drops below zero.
			coins = Math.max(0, coins - c.arg1);
			break;
		case 17:
			player.addItem(ItemTable.createItem(c.targetX, c.targetY), c.arg4);
			addMessage("Nhận được " + ItemTable.getTemplate(c.targetX, c.targetY).name + " x" + c.arg4);
			break;
		case 18:
			coins += c.arg1;
			addMessage("Nhận được " + c.arg1 + " vàng");
			break;
		case 19:
			screenEffect = c.arg1;
			// Holds the effect for 10 ticks: the counter starts at 10 and the command finishes
			// when it reaches 0.
			if (first)
				waitTicks = 10;
			if (--waitTicks > 0)
				return false;
			screenEffect = -1;
			break;
		case 20:
			TaskLoader.tasks[c.arg1].done = true;
			if (c.arg1 < TaskLoader.mainTaskCount)
				player.currentTask = -1;
			else
				player.sideTaskStates[c.arg1 - TaskLoader.mainTaskCount] = 0;
			addMessage("Hoàn thành nhiệm vụ: " + TaskLoader.tasks[c.arg1].title);
			break;
		case 22:
		case 49:
			// intGrid may be null; opcode 49 also passes each row's third value to setDirection.
			for (int i = 0; c.intGrid != null && i < c.intGrid.length; i++) {
				Sprite s = npc(c.intGrid[i][0]);
				if (s != null)
					s.setDirection(s.getFacing(), c.intGrid[i][1], c.opcode == 49 ? c.intGrid[i][2] : -1);
			}
			break;
		case 23:
			removedObjects.addElement(new int[] { c.intArgs[0], c.intArgs[1], c.intArgs[2] });
			// The record is kept in any case; only an NPC (kind 0) or an area (kind 1) on the
			// current map is removed at once.
			if (c.intArgs[0] == currentMapId && c.intArgs[1] == 0)
				npcs.removeElement(npc(c.intArgs[2]));
			for (int i = eventAreas.size() - 1; c.intArgs[0] == currentMapId && c.intArgs[1] == 1 && i >= 0; i--)
				if (((EventArea) eventAreas.elementAt(i)).id == c.intArgs[2])
					eventAreas.removeElementAt(i);
			break;
		case 24:
			// Only the removal record is dropped; nothing is added back to the current map's lists
			// here.
			for (int i = removedObjects.size() - 1; i >= 0; i--) {
				int[] l = (int[]) removedObjects.elementAt(i);
				if (l[0] == c.intArgs[0] && l[1] == c.intArgs[1] && l[2] == c.intArgs[2])
					removedObjects.removeElementAt(i);
			}
			break;
		case 25:
			for (int i = closedEvents.size() - 1; i >= 0; i--) {
				int[] b = (int[]) closedEvents.elementAt(i);
				if (b[0] == c.arg3 && b[1] == c.arg1)
					closedEvents.removeElementAt(i);
			}
			break;
		case 26:
			// A negative row index is raised to 0.
			player.skillRowUnlocked[Math.max(0, c.arg1)] = 1;
			break;
		case 27:
		case 66:
			for (int i = 0; i < c.intGrid.length; i++) {
				int[] m = c.intGrid[i];
				Sprite s = actor(m[0]);
				if (s != null) {
					// -1 in either coordinate places the actor at the hero's coordinate.
					s.setPosition(m[1] == -1 ? player.x : m[1], m[2] == -1 ? player.y : m[2]);
					s.setDirection(m[3], 0, -1);
				}
			}
			break;
		case 28:
			player.restoreFull();
			break;
		case 29:
		case 58:
			// Waits arg1 ticks and drops any keys pressed in the meantime; an arg1 of 1 or less
			// finishes on the first tick.
			if (first)
				waitTicks = c.arg1;
			canvas.clearInput();
			return --waitTicks <= 0;
		case 30:
			for (int i = 0; i < c.intGrid.length; i++)
				extraDrops.addElement(c.intGrid[i]);
			break;
		case 31:
			for (int i = extraDrops.size() - 1; i >= 0; i--)
				if (((int[]) extraDrops.elementAt(i))[0] == c.arg1)
					extraDrops.removeElementAt(i);
			break;
		case 32:
			// bought or given points are kept where Hero.resetState rebuilds them from
			if (c.arg1 == 0) {
				player.statPoints += c.arg3;
				player.bonusStatPoints += c.arg3;
			} else {
				player.skillPoints += c.arg3;
				player.bonusSkills += c.arg3;
			}
			break;
		case 33:
			// Starts counting at 0 only if the species is not already tracked; kills made earlier
			// are not counted.
			if (kills(c.arg1) < 0) {
				int[][] table = new int[killCounts.length + 1][];
				System.arraycopy(killCounts, 0, table, 0, killCounts.length);
				table[killCounts.length] = new int[] { c.arg1, 0 };
				killCounts = table;
			}
			break;
		case 34: {
			Vector kept = new Vector();
			for (int i = 0; i < killCounts.length; i++)
				if (killCounts[i][0] != c.arg1)
					kept.addElement(killCounts[i]);
			killCounts = new int[kept.size()][];
			kept.copyInto(killCounts);
			break;
		}
		case 35:
			countdownTicks = c.arg1 * 20;
			break;
		case 36:
			countdownTicks = 0;
			break;
		case 37:
			if (c.arg1 < TaskLoader.mainTaskCount)
				player.currentTask = -1;
			else
				player.sideTaskStates[c.arg1 - TaskLoader.mainTaskCount] = 0;
			break;
		case 38:
			player.resetState();
			break;
		case 39:
			cutsceneRunning = false;
			break;
		case 40:
			new GameStateStore(this, canvas).saveToSlot(c.arg1);
			break;
		case 41:
			quakeTicks = Math.max(1, c.arg1);
			break;
		case 42:
			event = null;
			GameCanvas.nextScreen = 1;
			return false;
		case 43:
			for (int i = 0; i < c.intGrid.length; i++) {
				int[] a = c.intGrid[i];
				AnimatedSprite s = new AnimatedSprite(this, (byte) a[2], a[0], a[3], a[4], 0, 0, (byte) 4, a[1], 0);
				s.setDirection(0, a[5], a[6]);
				s.holdLastFrame = a[7] == 1;
				sceneAnims.addElement(s);
			}
			break;
		case 44:
			for (int i = sceneAnims.size() - 1; i >= 0; i--)
				if (((AnimatedSprite) sceneAnims.elementAt(i)).id == c.arg1)
					sceneAnims.removeElementAt(i);
			break;
		case 45:
			// The event continues whether or not the payment went through.
			handleCode(c.arg1);
			break;
		case 46:
			branch(Achievements.isUnlocked(c.arg1), c);
			break;
		case 48:
			branch(kills(c.arg1) >= c.arg4, c);
			break;
		case 50:
		case 51:
			if (first) {
				MainMenuPanel p = new MainMenuPanel(this);
				p.onEnter();
				openPanel(p);
				// Opcode 51 always opens tab 1; opcode 50 opens tab 3 only once a pet is unlocked
				// and otherwise leaves the menu's default tab.
				if (c.opcode == 51 || GameCanvas.petUnlocked) {
					p.activeTab = p.openTab = c.opcode == 50 ? 3 : 1;
					p.switchTab(p.activeTab);
				}
			}
			return panel == null;
		case 52:
			// Waits for a tick whose keys include any bit of the arg1 mask.
			if ((keys & c.arg1) == 0)
				return false;
			break;
		case 53:
			// Waits for a tick with no key pressed.
			if (keys != 0)
				return false;
			break;
		case 54:
			player.gainExp(c.arg1);
			break;
		case 56:
			branch(player.level >= c.arg1, c);
			break;
		case 57:
			for (int i = 0; i < c.intGrid.length; i++) {
				// Any earlier motion of the same NPC is removed first, so each NPC keeps one
				// entry.
				for (int j = npcMotions.size() - 1; j >= 0; j--)
					if (((int[]) npcMotions.elementAt(j))[0] == c.intGrid[i][0])
						npcMotions.removeElementAt(j);
				npcMotions.addElement(new int[] { c.intGrid[i][0], c.intGrid[i][1] });
			}
			break;
		case 60:
			for (int i = 0; i < visitedMaps.length; i++)
				if (visitedMaps[i][0] == c.arg1)
					visitedMaps[i][1] = c.arg3;
			break;
		case 61:
			for (int i = 0; i < visitedMaps.length; i++)
				visitedMaps[i][1] = 0;
			break;
		case 62:
			branch(scriptCounters[c.arg1] >= c.extra, c);
			break;
		case 63:
			scriptCounters[c.arg3] += c.arg1;
			break;
		case 64:
			scriptCounters[c.arg3] -= c.arg1;
			break;
		case 65:
			for (int i = 0; i < c.intGrid.length; i++) {
				Sprite s = actor(c.intGrid[i][0]);
				if (s != null)
					s.setDirection(c.intGrid[i][1], 0, -1);
			}
			break;
		case 69:
			if (first) {
				BigMapScreen map = new BigMapScreen(this);
				// The panel is opened before init runs.
				openPanel(map);
				map.init();
			}
			return panel == null;
		case 70:
			mapPointStates[c.arg1] = 1;
			break;
		case 5:
			scenePicture = c.enabled ? ImageUtil.loadImage(null, c.secondaryText) : null;
			break;
		case 55:
			flashTicks = 4;
			break;
		case 59:
			monstersHeld = c.arg1 == 0;
			break;
		case 71:
			if (first)
				showDialog(null, c.text);
			// Waits for the key bit 128 << arg1; with arg1 0 this is 128, the bit handleKeys uses
			// for summonSpirit.
			if ((keys & 128 << c.arg1) == 0)
				return false;
			dialogLines = null;
			break;
		case 72:
			// The new spirit is stored in its slot and also made the active one.
			player.activeSpirit = player.spirits[c.arg1] = new Bot(this, c.arg1);
			GameCanvas.petUnlocked = true;
			addMessage("Nhận được ma linh");
			break;
		case 73:
			player.levelUpBy(c.arg1);
			break;
		default:
			break;
		}
		return true;
	}

	void showDialog(String speaker, String text) {
		dialogSpeaker = speaker;
		// Wraps the text to 20 pixels less than the screen width.
		dialogLines = ImageUtil.wrapText(text, canvas.screenWidth - 20, canvas);
	}

	// pans the camera toward x, y; true when it is there
	boolean panCamera(int x, int y, int speed) {
		// The target is clamped to the map's edges, and a map smaller than the screen clamps to 0.
		x = Math.max(0, Math.min(x, tileMap.pixelWidth - canvas.screenWidth));
		y = Math.max(0, Math.min(y, tileMap.pixelHeight - canvas.screenHeight));
		// Each axis moves at most speed pixels per call: from 0 toward 30 at speed 8, the camera
		// goes 8, 16, 24, then 30.
		cameraX += Math.max(-speed, Math.min(speed, x - cameraX));
		cameraY += Math.max(-speed, Math.min(speed, y - cameraY));
		return cameraX == x && cameraY == y;
	}

	// the camera follows the hero, or the NPC of FOCUSSCREEN, and stops at the map's edges
	void moveCamera(int speed) {
		if (cameraTarget == -2)
			return;
		// If the followed NPC is gone, the camera falls back to the hero.
		Sprite s = cameraTarget >= 0 ? npc(cameraTarget) : null;
		if (s == null)
			s = player;
		panCamera(s.x - canvas.screenWidth / 2, s.y - canvas.screenHeight / 2, cameraTarget >= 0 ? cameraSpeed : speed);
	}

	// the actors' tick
	void updateActors() {
		if (!player.killed)
			player.update();
		if (idleTimer > 0 && --idleTimer == 0)
			player.autoRecover();
		for (int i = 0; i < player.skills.length; i++)
			if (player.skills[i] != null && player.skills[i].cooldown > 0)
				player.skills[i].cooldown--;
		// The level-up animation advances one frame every two ticks and is cleared after its first
		// sequence ends.
		if (player.levelUpAnim != null && ++player.levelUpFrame / 2 >= Animation.getSequenceLength(player.levelUpAnim, 0)) {
			player.levelUpAnim = null;
			player.targetDirection = -1;
		}
		if (comboTicks < 40)
			comboTicks++;
		else
			combo = 0;
		if (spawnTimer > 0)
			spawnTimer--;
		meleeHits();
		for (int i = 0; i < npcs.size(); i++)
			((Sprite) npcs.elementAt(i)).think();
		for (int i = 0; i < monsters.size(); i++) {
			Creature c = (Creature) monsters.elementAt(i);
			// AI also runs for a monster whose hp is 0; monstersHeld stops every monster's AI.
			if ((c.initialized || c.hp == 0) && !monstersHeld)
				c.updateAi();
			// initialized is cleared at once, so loot and the kill count happen only once per
			// death.
			if (c.initialized && c.hp == 0) {
				c.initialized = false;
				c.dropLoot();
				for (int k = 0; k < killCounts.length; k++)
					if (killCounts[k][0] == c.speciesIndex)
						killCounts[k][1]++;
			}
		}
		if (player.activeSpirit != null)
			player.activeSpirit.updateAi();
		for (int i = 0; i < sceneAnims.size(); i++)
			((AnimatedSprite) sceneAnims.elementAt(i)).update();
		effects.updateObjects();
		organUpdater.updateOrgans();
		for (int i = groundItems.size() - 1; i >= 0; i--) {
			GroundItem f = (GroundItem) groundItems.elementAt(i);
			// Chests are skipped here because they open through talk; other items are picked up
			// within 14 pixels of their centre, 8 pixels in from their position.
			if (f.kind == 2 || !ImageUtil.withinRange(player.x, player.y, f.x + 8, f.y + 8, 14))
				continue;
			groundItems.removeElementAt(i);
			if (f.kind == 0) {
				player.addItem(ItemTable.createItem(f.typeIndex, f.levelIndex), 1);
				addMessage("Nhặt được " + ItemTable.getTemplate(f.typeIndex, f.levelIndex).name);
			} else {
				// For money the typeIndex field holds the amount.
				coins += f.typeIndex;
				addMessage("Nhặt được " + f.typeIndex + " vàng");
			}
		}
		if (player.hp <= 0 || player.killed) {
			dead = true;
			// The death prompt starts on the yes answer; any event and message box are dropped.
			choice = 1;
			event = null;
			dialogLines = null;
		}
	}

	// the box of s's current frame (hit box or body box) at its place, or null
	Rect box(AnimatedSprite s, boolean hit) {
		Animation ani = animations.getAnimation(s.animId, s.animKind);
		Rect r = hit ? Animation.getHitBox(ani, s.facing, s.frameIndex) : Animation.getBodyBox(ani, s.facing, s.frameIndex);
		if (r != null) {
			// Moves the frame-relative box to world coordinates.
			r.x += s.x;
			r.y += s.y;
		}
		return r;
	}

	// melee: the attack frames of the hero and the pet hit the monsters, a monster's attack frames hit the
	// hero; each frame hits once, on its last tick
	void meleeHits() {
		Sprite[] fighters = { player, player.activeSpirit != null && player.activeSpirit.summoned ? player.activeSpirit : null };
		for (int f = 0; f < fighters.length; f++) {
			Sprite s = fighters[f];
			// A frame hits on its last tick (ticksLeft 1); the hero's attack groups are 2 to 6 and
			// the pet's are 2 to 4.
			if (s == null || s.ticksLeft != 1 || s.getGroup() < 2 || s.getGroup() > (s == player ? 6 : 4))
				continue;
			// a melee skill (hero groups 5 and 6 for magic types 0 and 1) adds its own damage
			int bonus = 0;
			// When several skills match, the last one found sets the bonus.
			for (int k = 0; s.getGroup() > 4 && k < player.skills.length; k++)
				if (player.skills[k] != null && MagicTable.getMagic(player.skills[k].id).type == s.getGroup() - 5)
					bonus = player.skills[k].power;
			Rect hit = box(s, true);
			for (int i = 0; hit != null && i < monsters.size(); i++) {
				Creature c = (Creature) monsters.elementAt(i);
				if (!c.initialized || c.hp == 0 || !ImageUtil.intersects(hit, box(c, false)))
					continue;
				int damage = c.takeDamage(s.attack + bonus + SpawnController.attackBonus, true, 0);
				// Critical hits are stored as negative numbers so paintScene can draw them in
				// another colour.
				c.pushDamage(c.critical ? -damage : damage);
				// Only a survivor whose AI kind is 10 or less is knocked back, by 12 pixels.
				if (c.hp > 0 && c.ai.kind <= 10)
					c.knockBack(s.getFacing(), 12);
			}
		}
		Rect body = box(player, false);
		for (int i = 0; i < monsters.size(); i++) {
			Creature c = (Creature) monsters.elementAt(i);
			// A monster hits the hero only from group 2, on the last tick of an attack frame,
			// where its hit box meets the hero's body box.
			if (c.initialized && c.hp > 0 && c.isInGroup(2) && c.ticksLeft == 1 && ImageUtil.intersects(box(c, true), body))
			{
				int damage = player.takeDamage(c.attack, true);
				player.pushDamage(player.critical ? -damage : damage);
			}
		}
	}

	// dead: the paid revive, or back to the title menu
	void updateDeath(int keys) {
		if (keys == 4 || keys == 8 || keys == 2048 || keys == 8192) {
			// Either left or right key flips between the two answers.
			choice = 1 - choice;
			canvas.clearInput();
		} else if (confirmed(keys)) {
			// The yes answer revives only if the paid extra 5 goes through; otherwise the game
			// returns to the title.
			if (choice == 1 && handleCode(5)) {
				dead = false;
				player.killed = false;
				player.holdLastFrame = false;
			} else {
				GameCanvas.nextScreen = 1;
			}
		}
	}

	// runs the paid extra 'index' through the SMS payment; its effect only once it is paid
	boolean handleCode(int index) {
		Achievements.getDescription(index);
		// Nothing is granted unless the payment call returns true.
		if (!Achievements.launchSmsPayment(index))
			return false;
		switch (index) {
		case 1:
			coins += 5000;
			break;
		case 2:
			player.levelUpBy(3);
			coins += 2000;
			break;
		case 3: {
			// The item set depends on OptionMenu.savedChoice; each item uses the highest-level
			// template of its type.
			int[] set = OptionMenu.savedChoice == 0 ? new int[] { 0, 1 } : new int[] { 1, 3, 4 };
			for (int i = 0; i < set.length; i++) {
				Item item = ItemTable.createItem(set[i], ItemTable.itemTypes[set[i]].templates.length - 1);
				if (ItemTable.templateOf(item).levelLimit > player.level)
					player.addItem(item, 1); // not wearable yet: kept in the bag
				else
					player.equipItem(item);
			}
			break;
		}
		case 4:
			player.resetState();
			break;
		case 5:
			player.restoreFull();
			coins += 2000;
			break;
		case 6:
			player.statPoints += 5;
			player.bonusStatPoints += 5;
			coins += 2000;
			break;
		default:
			// Any other index only marks that achievement as unlocked.
			Achievements.markUnlocked(index);
			break;
		}
		// Stats are recalculated after every paid extra, whichever one it was.
		player.recalcStats();
		canvas.clearInput();
		return true;
	}

	void openPanel(Object p) {
		panel = p;
		if (player.isInGroup(1))
			player.normalizeDirection();
	}

	void closePanel() {
		// Closing also turns off the bitmap font and clears input, so the key that closed the
		// panel does not act on the game.
		panel = null;
		GameCanvas.useBitmapFont = false;
		canvas.clearInput();
	}

	void updatePanel() {
		if (panel instanceof MainMenuPanel)
			((MainMenuPanel) panel).handleKey();
		else if (panel instanceof OptionMenu)
			((OptionMenu) panel).handleInput();
		else if (panel instanceof ShopPanel)
			((ShopPanel) panel).handleKey();
		else if (panel instanceof BigMapScreen) {
			BigMapScreen map = (BigMapScreen) panel;
			map.updateSelection();
			// Key 64 closes the big map through release; any other key is passed to the map.
			if (GameCanvas.pressedKeys == 64)
				map.release();
			else
				map.handleKey();
		}
	}

	// a message box; one raised while another is open is added below it
	void addDialog(String s) {
		String[] open = dialogLines;
		// A box already open keeps its speaker; with two open lines and three new ones, the box
		// shows five lines.
		showDialog(open != null ? dialogSpeaker : null, s);
		if (open != null) {
			String[] lines = new String[open.length + dialogLines.length];
			System.arraycopy(open, 0, lines, 0, open.length);
			System.arraycopy(dialogLines, 0, lines, open.length, dialogLines.length);
			dialogLines = lines;
		}
	}

	void addMessage(String s) {
		messages.addElement(new Object[] { s, new Integer(40) });
		// A fourth message pushes out the oldest.
		if (messages.size() > 3)
			messages.removeElementAt(0);
	}

	void showBanner(String s, boolean b) {
		bannerText = s;
	}

	// the map cell test of OrganUpdater.canMove: 0 free
	int isBlocked(int col, int row) {
		// Cells outside the map count as blocked.
		if (col < 0 || row < 0 || col >= tileMap.columns || row >= tileMap.rows)
			return 1;
		// The last layer is left out of the test; on layer 0, tile 0 also blocks.
		for (int layer = 0; layer < tileMap.layerTiles.length - 1; layer++) {
			short tile = tileMap.layerTiles[layer][col][row];
			if (layer == 0 && tile == 0 || tileMap.collisionOf(tile) != 0)
				return 1;
		}
		return 0;
	}

	int[][] coveredCells(int x, int y, int w, int h) {
		int tw = TileMap.tileWidth, th = TileMap.tileHeight;
		// A negative coordinate maps to cell -1, which isBlocked treats as blocked; integer
		// division alone would give 0 for -5. With 16-pixel tiles, x 10 and w 12 cover columns 0
		// and 1.
		int c0 = x < 0 ? -1 : x / tw, c1 = Math.max(c0, (x + w - 1) / tw);
		int r0 = y < 0 ? -1 : y / th, r1 = Math.max(r0, (y + h - 1) / th);
		int[][] cells = new int[(c1 - c0 + 1) * (r1 - r0 + 1)][];
		int n = 0;
		for (int c = c0; c <= c1; c++)
			for (int r = r0; r <= r1; r++)
				cells[n++] = new int[] { c, r };
		return cells;
	}

	// 0 when s may take a step in direction dir (8: stay where it is); 1 when a tile or a closed organ is in the way
	int tryMove(AnimatedSprite s, int dir) {
		Rect b = Animation.getBodyBox(animations.getAnimation(s.animId, s.animKind), s.facing, s.frameIndex);
		// A sprite with no body box is never blocked.
		if (b == null)
			return 0;
		// The body box is moved one step of the sprite's speed; for direction 8 it stays in place.
		int nx = s.x + b.x + (dir == 2 ? -s.speed : dir == 3 ? s.speed : 0);
		int ny = s.y + b.y + (dir == 0 ? -s.speed : dir == 1 ? s.speed : 0);
		int[][] cells = coveredCells(nx, ny, b.width, b.height);
		for (int i = 0; i < cells.length; i++)
			if (isBlocked(cells[i][0], cells[i][1]) != 0)
				return 1;
		for (int i = 0; i < organs.size(); i++) {
			Organ o = (Organ) organs.elementAt(i);
			// An organ blocks only if it is solid and either started or of type 2; the moving
			// sprite never blocks itself.
			if (o == s || !o.solid || !(o.started || o.type == 2))
				continue;
			Rect r = Animation.getBodyBox(animations.getAnimation(o.animId, o.animKind), o.facing, o.frameIndex);
			if (r != null && ImageUtil.intersects(nx, ny, b.width, b.height, o.x + r.x, o.y + r.y, r.width, r.height))
				return 1;
		}
		return 0;
	}

	void addDrop(GroundItem f) {
		groundItems.addElement(f);
	}

	Vector concatSprites(Vector a, Vector b) {
		Vector v = new Vector();
		for (int i = 0; i < a.size(); i++)
			v.addElement(a.elementAt(i));
		for (int i = 0; i < b.size(); i++)
			v.addElement(b.elementAt(i));
		return v;
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		// An open panel is drawn in place of the scene; the message box is drawn over both.
		if (panel == null) {
			paintScene(g);
			paintHud(g);
		} else if (panel instanceof MainMenuPanel)
			((MainMenuPanel) panel).paint(g);
		else if (panel instanceof OptionMenu)
			((OptionMenu) panel).draw(g);
		else if (panel instanceof ShopPanel)
			((ShopPanel) panel).paint(g);
		else if (panel instanceof BigMapScreen)
			((BigMapScreen) panel).paint(g);
		paintDialog(g);
	}

	void drawActor(Graphics g, AnimatedSprite s, int camX, int camY) {
		Animation.drawFrame(animations.getAnimation(s.animId, s.animKind), g, s.x - camX, s.y - camY, s.facing, s.frameIndex, false);
	}

	// the map's lower layers, the actors by their y, the top layer
	void paintScene(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
		// During a quake only the x offset shakes.
		int camX = cameraX + (quakeTicks > 0 ? ImageUtil.randomInt(7) - 3 : 0);
		int camY = cameraY;
		int tw = TileMap.tileWidth, th = TileMap.tileHeight;
		int c0 = Math.max(0, camX / tw), r0 = Math.max(0, camY / th);
		// The loop bounds include partly visible tiles at the right and bottom edges.
		for (int c = c0; c <= (camX + canvas.screenWidth) / tw; c++)
			for (int r = r0; r <= (camY + canvas.screenHeight) / th; r++)
				tileMap.paintLayers(g, c * tw - camX, r * th - camY, c, r);
		// ground objects with the map animations: 0 chest, 1 money, 2 item
		for (int i = 0; i < groundItems.size(); i++) {
			GroundItem f = (GroundItem) groundItems.elementAt(i);
			Animation.drawFrame(animations.getAnimation(2 - f.kind, 5), g, f.x - camX + (f.kind == 2 ? 0 : 8), f.y - camY + (f.kind == 2 ? 0 : 12), 0, tick / 4 % 4, false);
		}
		for (int i = 0; i < magicBelow.size(); i++)
			drawActor(g, (AnimatedSprite) magicBelow.elementAt(i), camX, camY);
		Vector actors = new Vector();
		for (int i = 0; i < organs.size(); i++)
			actors.addElement(organs.elementAt(i));
		for (int i = 0; i < npcs.size(); i++)
			actors.addElement(npcs.elementAt(i));
		for (int i = 0; i < monsters.size(); i++)
			if (((Creature) monsters.elementAt(i)).initialized)
				actors.addElement(monsters.elementAt(i));
		if (!player.hidden)
			actors.addElement(player);
		if (player.activeSpirit != null && player.activeSpirit.summoned)
			actors.addElement(player.activeSpirit);
		for (int i = 0; i < sceneAnims.size(); i++)
			actors.addElement(sceneAnims.elementAt(i));
		// This insertion sort by y is stable, so actors with the same y keep list order: organs,
		// NPCs, monsters, hero, pet, scene animations.
		for (int i = 1; i < actors.size(); i++)
			for (int j = i; j > 0 && ((AnimatedSprite) actors.elementAt(j - 1)).y > ((AnimatedSprite) actors.elementAt(j)).y; j--) {
				Object o = actors.elementAt(j);
				actors.setElementAt(actors.elementAt(j - 1), j);
				actors.setElementAt(o, j - 1);
			}
		for (int i = 0; i < actors.size(); i++)
			drawActor(g, (AnimatedSprite) actors.elementAt(i), camX, camY);
		for (int i = 0; i < magicAbove.size(); i++)
			drawActor(g, (AnimatedSprite) magicAbove.elementAt(i), camX, camY);
		if (player.levelUpAnim != null)
			Animation.drawFrame(player.levelUpAnim, g, player.x - camX, player.y - camY, 0, player.levelUpFrame / 2, false);
		// The top layer is painted after the actors, so it covers them.
		for (int c = c0; c <= (camX + canvas.screenWidth) / tw; c++)
			for (int r = r0; r <= (camY + canvas.screenHeight) / th; r++)
				tileMap.paintTopLayer(g, c * tw - camX, r * th - camY, c, r);
		for (int i = 0; i < actors.size(); i++) {
			if (!(actors.elementAt(i) instanceof Sprite))
				continue;
			Sprite s = (Sprite) actors.elementAt(i);
			// Damage numbers show until the next tick that is a multiple of 30, which resets them
			// to -1; hero damage and critical hits use style 2.
			if (s.recentDamage != null && s.recentDamage[0] != -1 && tick % 30 != 0)
				ImageUtil.drawText(g, s.x - camX, s.y - camY - 50, String.valueOf(Math.abs(s.recentDamage[0])), s == player ? 2 : s.recentDamage[0] < 0 ? 2 : 0, true);
			else if (s.recentDamage != null)
				s.recentDamage[0] = -1;
		}
	}

	// HP, MP, EXP, level, money, the quick slots, the messages, the message box
	void paintHud(Graphics g) {
		int w = canvas.screenWidth, h = canvas.screenHeight;
		if (scenePicture != null)
			g.drawImage(scenePicture, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
		// COLOR's flash; the full-screen effect of EFFECTSCREEN and of the meteor (2)
		if (flashTicks > 0 || screenEffect >= 0) {
			g.setColor(flashTicks > 0 || screenEffect == 2 ? 0xffffff : 0);
			g.fillRect(0, 0, w, h);
		}
		if (countdownTicks > 0)
			ImageUtil.drawLabel(g, countdownTicks / 1200 + ":" + countdownTicks / 20 % 60 / 10 + countdownTicks / 20 % 10, w - 4, 1, 0xffffff, 0, Graphics.TOP | Graphics.RIGHT);
		g.setFont(GameCanvas.font);
		bar(g, 2, 2, player.hp, player.maxHp, 0xe02020);
		bar(g, 2, 9, player.mp, player.maxMp, 0x2040e0);
		bar(g, 2, 16, player.exp, player.expToNext, 0xe0c020);
		ImageUtil.drawLabel(g, "Lv" + player.level + "  " + coins + " vàng", 66, 1, 0xffffff, 0, 0);
		if (combo > 1)
			ImageUtil.drawLabel(g, combo + " liên kích", w - 4, 20, 0xffa000, 0, Graphics.TOP | Graphics.RIGHT);
		String[] keys = { "P1", "P3", "P7", "P9" };
		// Eight quick slots form two pages of four; each slot's third value picks a magic icon (0)
		// or an item (1).
		int base = player.firstQuickPage ? 0 : 4;
		for (int i = 0; i < 4; i++) {
			int x = w / 2 - 58 + i * 30, y = h - 22;
			g.setColor(0x303030);
			g.fillRect(x, y, 26, 20);
			int[] slot = player.quickSlots[base + i];
			if (slot[2] == 0)
				MagicTable.drawIcon(slot[0], g, x + 5, y + 2);
			else if (slot[2] == 1)
				ItemTable.drawItem(ItemTable.createItem(slot[0], slot[1]), g, x + 5, y + 2, false);
			ImageUtil.drawLabel(g, keys[i], x, y - 12, 0xffffff, 0, 0);
		}
		for (int i = 0; i < messages.size(); i++) {
			String m = (String) ((Object[]) messages.elementAt(i))[0];
			ImageUtil.drawLabel(g, m, w / 2, 40 + i * 18, 0xffff80, 0, Graphics.TOP | Graphics.HCENTER);
		}
		if (bannerText != null) {
			String[] lines = ImageUtil.wrapText(bannerText, w - 20, canvas);
			for (int i = 0; i < lines.length; i++)
				ImageUtil.drawLabel(g, ImageUtil.strip(lines[i]), w / 2, 24 + i * (GameCanvas.fontHeight + 2), 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
		}
		if (choices != null) {
			int lineH = GameCanvas.fontHeight + 4;
			ImageUtil.drawPanel(g, w / 2 - 80, 60, 160, choices.length * lineH + 10, true, 2);
			for (int i = 0; i < choices.length; i++)
				ImageUtil.drawLabel(g, choices[i], w / 2, 65 + i * lineH, i == choice ? 0xffff00 : 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
		}
		if (dead) {
			ImageUtil.drawPanel(g, w / 2 - 90, h / 2 - 30, 180, 60, true, 2);
			ImageUtil.drawLabel(g, "Hồi sinh tại chỗ?", w / 2, h / 2 - 24, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
			ImageUtil.drawLabel(g, "Có", w / 2 - 40, h / 2 + 4, choice == 1 ? 0xffff00 : 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
			ImageUtil.drawLabel(g, "Không", w / 2 + 40, h / 2 + 4, choice == 0 ? 0xffff00 : 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
		}
	}

	// the message box, over the play or over the open panel
	void paintDialog(Graphics g) {
		int w = canvas.screenWidth, h = canvas.screenHeight;
		if (dialogLines != null) {
			g.setClip(0, 0, w, h);
			int lineH = GameCanvas.fontHeight + 2;
			// The box has one row per line, one more for the speaker, and 10 pixels of padding;
			// three lines with a speaker and a 12-pixel font give 66.
			int bh = (dialogLines.length + (dialogSpeaker != null ? 1 : 0)) * lineH + 10;
			ImageUtil.drawPanel(g, 4, h - bh - 4, w - 8, bh, true, 2);
			int y = h - bh + 1;
			if (dialogSpeaker != null) {
				ImageUtil.drawLabel(g, dialogSpeaker + ":", 12, y, 0xffff00, 0, 0);
				y += lineH;
			}
			for (int i = 0; i < dialogLines.length; i++)
				ImageUtil.drawLabel(g, ImageUtil.strip(dialogLines[i]), 12, y + i * lineH, 0xffffff, 0, 0);
		}
	}

	static void bar(Graphics g, int x, int y, int value, int max, int color) {
		g.setColor(0x202020);
		g.fillRect(x, y, 60, 5);
		g.setColor(color);
		// The value is clamped to between 0 and max, and a max of 0 or less draws an empty bar; 30
		// of 120 fills 15 of the 60 pixels.
		g.fillRect(x, y, max <= 0 ? 0 : 60 * Math.max(0, Math.min(value, max)) / max, 5);
	}
}
