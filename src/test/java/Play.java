// Runs inside the MIDlet's class loader: presses keys on the game's canvas and waits for its frames.
public class Play {
	/**
	 * Negative codes for the arrow, fire and soft keys as the game's canvas takes them; digit keys
	 * are passed as their characters.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static GameCanvas canvas() {
		return GameMidlet.canvas;
	}

	// lets n frames of the game loop pass
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// A frame is one change of canvas.tick; each wait gives up after 2 s, so a stopped
			// loop cannot hang a test.
			int tick = canvas().tick;
			long end = System.currentTimeMillis() + 2000;
			while (canvas().tick == tick && System.currentTimeMillis() < end)
				sleep(5);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	// presses a key, holds it for 'hold' frames, releases it and lets two more frames pass
	static void key(int code, int hold) {
		canvas().keyPressed(code);
		frames(hold);
		canvas().keyReleased(code);
		frames(2);
	}

	static void key(int code) {
		key(code, 1);
	}

	// waits (at most 'frames' frames) for the screen 'cls' to be the canvas's current screen
	static boolean waitFor(Class cls, int frames) {
		for (int i = 0; i < frames; i++) {
			// nextScreen must also be -1, so a pending switch to another screen does not count.
			if (cls.isInstance(canvas().currentScreen) && GameCanvas.nextScreen == -1)
				return true;
			frames(1);
		}
		return false;
	}

	// a field of the game, private ones too
	static Object field(Object o, String name) {
		try {
			// A Class argument reads a static field; only fields declared on that exact class are
			// found.
			java.lang.reflect.Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o instanceof Class ? null : o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int intField(Object o, String name) {
		return ((Number) field(o, name)).intValue();
	}

	// from wherever the game is, the title menu as the player reaches it after the start
	static MenuScreen toTitle() {
		// A sound prompt may come first: SOFT_RIGHT, then FIRE if the menu has not appeared after
		// 3 frames.
		for (int i = 0; i < 10 && canvas().currentScreen instanceof SoundPromptScreen; i++) {
			key(SOFT_RIGHT);
			if (!waitFor(MenuScreen.class, 3))
				key(FIRE);
		}
		if (!waitFor(MenuScreen.class, 1)) {
			// Screen 1 leads to the title menu; this forces the switch when play is elsewhere.
			GameCanvas.nextScreen = 1;
			waitFor(MenuScreen.class, 200);
		}
		MenuScreen menu = MenuScreen.instance;
		// FIRE until state reads 99, the value the start test expects of the title.
		for (int i = 0; i < 50 && intField(menu, "state") != 99; i++)
			key(FIRE);
		for (int i = 0; i < 10 && ((Boolean) field(menu, "inSub")).booleanValue(); i++)
			key(SOFT_RIGHT);
		return menu;
	}

	// moves the title menu's selection to entry 'row' and chooses it
	static MenuScreen choose(int row) {
		MenuScreen menu = toTitle();
		for (int i = 0; i < 10 && intField(menu, "menuIndex") != row; i++)
			key(DOWN);
		key(FIRE);
		return menu;
	}

	// "new game" on the title menu: the intro scrolls, right soft skips it and the world loads
	static GameWorld newGame() {
		choose(0);
		key(SOFT_RIGHT);
		waitFor(GameWorld.class, 400);
		frames(3);
		return GameWorld.instance;
	}

	// walks the hero through the town's south exit into the field (map 1), or through the field's north exit
	// back to the town (map 0)
	static void exitTo(GameWorld game, int map) {
		// Starts near the exit edge and holds the direction for 20 frames, then waits up to 40
		// frames for the map to change.
		game.player.setPosition(160, map == 1 ? 340 : 40);
		key(map == 1 ? DOWN : UP, 20);
		for (int i = 0; i < 40 && GameWorld.currentMapId != map; i++)
			frames(1);
		frames(3);
	}
}
