import java.util.function.Function;

public class MenuSteps extends Play implements Function<String, Object> {
	GameWorld game;

	public Object apply(String step) {
		game = newGame();
		Hero hero = game.player;
		if (step.equals("equip")) {
			hero.levelUpBy(5);
			hero.addItem(ItemTable.createItem(0, 1), 1);
			int attack = hero.attack;
			// character menu, bag tab, from the worn slots down to the equipment list, its first item, "equip"
			key(SOFT_LEFT);
			key(DOWN);
			key(FIRE);
			key(DOWN);
			key(DOWN);
			key(FIRE);
			key(FIRE);
			// equipped[0] is the slot the bought sword goes to in buyTwo as well.
			boolean equipped = hero.equipped[0] != null;
			closePanel();
			return (equipped ? "weapon equipped" : "not equipped") + (hero.attack > attack ? ", attack raised" : ", attack unchanged");
		}
		if (step.equals("shop")) {
			// coins is static on GameWorld and outlives a new game, so each step sets it itself.
			GameWorld.coins = 5000;
			int bag = hero.bag.size();
			talkToMerchant(0);
			key(FIRE); // the first tab
			key(FIRE); // its first item
			key(FIRE); // quantity 1
			ShopPanel shop = (ShopPanel) game.panel;
			// The confirm cursor must read 1, the "yes" button, before FIRE; at most 3 LEFT
			// presses.
			for (int i = 0; i < 3 && intField(shop, "cursor") != 1; i++)
				key(LEFT);
			key(FIRE); // yes
			// Measured against the 5000 set above.
			int paid = 5000 - GameWorld.coins;
			boolean added = hero.bag.size() > bag;
			closePanel();
			int coins = GameWorld.coins;
			// The item just bought is taken as the last one in the bag.
			Item item = (Item) hero.bag.elementAt(hero.bag.size() - 1);
			talkToMerchant(1);
			shop = (ShopPanel) game.panel;
			// The sell tab index equals the item kind; at most 4 DOWN presses to reach it.
			for (int i = 0; i < 4 && intField(shop, "cursor") != ItemTable.itemTypes[item.typeIndex].kind; i++)
				key(DOWN); // the item's tab
			key(FIRE); // the item
			key(FIRE); // "sell"
			key(FIRE); // quantity
			key(LEFT); // yes
			key(FIRE);
			boolean gone = hero.bag.size() == bag;
			closePanel();
			return "bought: " + (paid > 0 ? "money down" : "money kept") + (added ? ", item in bag" : ", no item") + "; sold: "
					+ (GameWorld.coins > coins ? "money up" : "money kept") + (gone ? ", item gone" : ", item kept");
		}
		if (step.equals("poor")) {
			GameWorld.coins = 0;
			int bag = hero.bag.size();
			talkToMerchant(0);
			key(FIRE);
			key(FIRE);
			key(FIRE);
			ShopPanel shop = (ShopPanel) game.panel;
			for (int i = 0; i < 3 && intField(shop, "cursor") != 1; i++)
				key(LEFT);
			key(FIRE);
			String[] box = game.dialogLines;
			// The notice must appear while the shop is still the panel, not in its place.
			boolean shown = game.panel == shop && box != null && String.join(" ", box).contains("đồng vàng không đủ");
			key(FIRE);
			// FIRE must close only the message and leave the shop open.
			boolean closed = game.dialogLines == null && game.panel == shop;
			closePanel();
			return (shop == null ? "no shop" : GameWorld.coins == 0 && hero.bag.size() == bag ? "nothing bought" : "bought")
					+ (shown ? ", told over the shop" : ", not told") + (closed ? ", FIRE closes it" : ", not closed");
		}
		if (step.equals("buyTwo")) {
			GameWorld.coins = 5000;
			hero.levelUpBy(5);
			talkToMerchant(0);
			key(FIRE); // the first tab
			key(FIRE); // its first item, the wooden sword
			// UP raises the quantity from 1 to 2.
			key(UP); // quantity 2
			key(FIRE);
			ShopPanel shop = (ShopPanel) game.panel;
			for (int i = 0; i < 3 && intField(shop, "cursor") != 1; i++)
				key(LEFT);
			key(FIRE); // yes
			closePanel();
			// Wearing one of two swords bought together must leave a different sword object in the
			// bag.
			Item sword = (Item) hero.bag.lastElement();
			hero.equipItem(sword);
			Item other = (Item) hero.bag.lastElement();
			return (hero.equipped[0] == sword ? "one worn" : "none worn") + (other.typeIndex == 0 && other != sword ? ", another in the bag" : ", the worn one in the bag");
		}
		if (step.equals("learnAboveLevel")) {
			// level 0, the first skill asks level 1: choosing it offers only "Mua"
			key(SOFT_LEFT);
			key(DOWN);
			key(DOWN);
			key(FIRE);
			key(FIRE);
			// menuOptions is private, so it is read by reflection.
			String[] options = (String[]) field(game.panel, "menuOptions");
			closePanel();
			return String.join(",", options);
		}
		if (step.equals("learn")) {
			hero.levelUp();
			int points = hero.skillPoints;
			// character menu, skills tab, the first skill, "Ok"
			key(SOFT_LEFT);
			key(DOWN);
			key(DOWN);
			key(FIRE);
			key(FIRE);
			key(FIRE);
			closePanel();
			return "skill 0 " + (hero.skills[0] != null ? "learnt" : "not learnt") + ", skill points " + (hero.skillPoints - points);
		}
		if (step.equals("save")) {
			exitTo(game, 1);
			hero.setPosition(160, 96);
			hero.levelUpBy(2);
			GameWorld.coins = 1234;
			hero.addItem(ItemTable.createItem(1, 0), 1);
			// options, the save page, slot 1
			key(SOFT_RIGHT);
			for (int i = 0; i < 4; i++)
				key(DOWN);
			key(FIRE);
			key(DOWN);
			key(FIRE);
			closePanel();
			// the program starts again: a new world, the slot labels read from the record store
			GameWorld.instance = null;
			GameMidlet.canvas.timeTexts = new String[] { "Trống", "Trống", "Trống" };
			new GameStateStore(null, GameMidlet.canvas).loadGame();
			MenuScreen menu = choose(1);
			// Moves the continue selection to slot 1, where the game was saved.
			for (int i = 0; i < 3 && intField(menu, "selected") != 1; i++)
				key(DOWN);
			key(FIRE);
			waitFor(GameWorld.class, 400);
			frames(3);
			game = GameWorld.instance;
			hero = game.player;
			return "map " + GameWorld.currentMapId + " at " + hero.x + "," + hero.y + ", level " + hero.level + ", coins " + GameWorld.coins + ", bag " + hero.bag.size();
		}
		if (step.equals("worldMapFirstFire")) {
			// the signpost's world map opens on the town's point, which FIRE travels to at once
			game.player.setPosition(112, 352);
			key(FIRE);
			key(FIRE);
			key(FIRE);
			frames(5);
			return (game.panel == null ? "travelled" : "still on the map") + " to " + hero.x + "," + hero.y;
		}
		// the town's signpost opens the world map; the cursor walks to the open field point and travels there
		game.mapPointStates[1] = 1;
		game.player.setPosition(112, 352);
		key(FIRE);
		key(FIRE);
		BigMapScreen map = (BigMapScreen) game.panel;
		MapPoint field = BigMapScreen.points[1];
		for (int i = 0; i < 80 && map.selectedPoint != field; i++)
			key(map.cursorX < field.mapX - 4 ? RIGHT : map.cursorX > field.mapX + 4 ? LEFT : map.cursorY > field.mapY + 8 ? UP : DOWN);
		key(FIRE);
		frames(5);
		return "map " + GameWorld.currentMapId;
	}

	void talkToMerchant(int option) {
		new ScriptSteps().talk(game, 2, 216, 132, 0, option);
	}

	void closePanel() {
		// At most 10 presses, so a panel that will not close cannot hang the step.
		for (int i = 0; i < 10 && game.panel != null; i++)
			key(game.dialogLines != null ? FIRE : SOFT_RIGHT); // a message box first closes with FIRE
		frames(2);
	}
}
