import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements Screen {
	static MenuScreen instance = null;

	public static MenuScreen getInstance(GameCanvas g) {
		if (instance == null) {
			instance = new MenuScreen(g);
		}
		return instance;
	}

	private GameCanvas game = null;

	public MenuScreen(GameCanvas g) {
		game = g;
	}

	public void unload() {
		selected = 0;
		subMenu = 0;
		state = -1;
		subTexts = null;
		cornerImage = null;
		menuText = null;
		selector = null;
		inSub = false;
		background = null;
		title = null;
		title = null;
		pageAnim = null;
		fireAnim = null;
		items = null;
	}

	public void load() {
		showingPage = false;
		state = STATE_INIT;
		subMenu = 0;
		pageAnim = new Animation("/menu/page.ani");
		fireAnim = new Animation("/menu/fire.ani");
		items = new int[3][3];
		for (int i = 0; i < 3; i++) {
			items[i][0] = game.screenWidth + ImageUtil.randomInt(game.screenWidth);
			items[i][1] = 60 - ImageUtil.randomInt(30);
			items[i][2] = ImageUtil.randomInt(6);
		}
		title = ImageUtil.loadImage(title, "/menu/title.png");
		title2 = ImageUtil.loadImage(title2, "/menu/title2.png");
		selector = new Animation("/menu/selkuang.ani");
		if (GameCanvas.hasUrl) {
			maxSubMenu = itemCount;
		} else {
			maxSubMenu = itemCount - 1;
		}
		maxSubMenu--;
		menuText = ImageUtil.loadImage(menuText, "/menu/menutext.png");
		itemHeight = menuText.getHeight() / itemCount;
		itemWidth = menuText.getWidth();
		if (GameCanvas.hasExitItems) {
			cornerImage = ImageUtil.loadImage(cornerImage, "/tg.png");
		}

		background = ImageUtil.loadImage(background, "/menu/menubg.png");
		game.screenWidth = game.getWidth();
		game.screenHeight = game.getHeight();
		animTick = 25;
	}

	public void update() {
		frameCount++;
		if (GameCanvas.pressedKeys != 0) {
			handleKey();
		}
		if (showingPage) {
			scrollIntro();
			return;
		}
		if (inIntro) {
			advanceIntro();
			return;
		}
		switch (state) {
		case STATE_INIT:
			if (game.tick % 4 == 0) {
				animTick--;
			}
			if (animTick == 0) {
				state = STATE_LOAD;
			}
			break;
		case STATE_LOAD:
			animTick++;
			if (animTick == 3) {
				state = STATE_OPEN;
				animTick = game.screenWidth;
				speed = 2;
			}
			break;
		case STATE_OPEN:
			animTick -= speed;
			if (animTick <= 3) {
				animTick = 0;
				state = STATE_PLAY;
			} else {
				speed *= 2;
			}
			break;
		case STATE_PLAY:
			animTick += 2;
			if (animTick >= 17) {
				animTick = 17;
				state = STATE_FADE;
			}
			break;
		case STATE_FADE:
			animTick++;
			if (animTick > 20) {
				animTick = 0;
				state = STATE_EXIT;
			}
			break;
		}

		if (state == STATE_EXIT || state == STATE_FADE || state == STATE_PLAY || state == STATE_OPEN) {
			for (int i = 0; i < 3; i++) {
				items[i][0] = items[i][0] - (1 + ImageUtil.randomInt(4));
				items[i][1] = items[i][1] + ImageUtil.randomInt(5);
				if (items[i][0] < 0 || items[i][1] > game.screenHeight) {
					items[i][0] = game.screenWidth + (i - 1) * 20;
					items[i][1] = 60 - ImageUtil.randomInt(30);
				}
				if (game.tick % 3 == 1) {
					items[i][2]++;
				}
				if (items[i][2] == 6)
					items[i][2] = 0;
			}

		}
		if (inSub && subMenu == 2) {
			if (selected < 0)
				selected = 1;
			else if (selected > 1)
				selected = 0;
			if (volume < 0)
				volume = 0;
			else if (volume > 100)
				volume = 100;
		}
	}

	public void paint(Graphics g) {
		if (showingPage) {
			paintPage(g);
			return;
		}
		if (inIntro) {
			paintIntro(g);
			return;
		}
		if (!inSub) {
			switch (state) {
			case STATE_INIT: {
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				int color = 0x00000000;
				int alpha = 0;
				alpha = alpha + animTick * 10;
				color = alpha << 24 | color;
				ImageUtil.fillTranslucent(g, 0, 0, game.screenWidth, game.screenHeight, color);
				break;
			}
			case STATE_LOAD:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				Animation.drawFrame(fireAnim, g, 0, game.screenHeight, 0, (game.tick / 2) % 4, false);
				for (int i = 0; i < 3; i++) {
					Animation.drawFrame(pageAnim, g, items[i][0], items[i][1], 0, items[i][2], false);
				}
				break;
			case STATE_OPEN:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				Animation.drawFrame(fireAnim, g, 0, game.screenHeight, 0, (game.tick / 2) % 4, false);
				g.drawImage(title, animTick < 3 ? 3 : animTick, game.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
				for (int i = 0; i < 3; i++) {
					Animation.drawFrame(pageAnim, g, items[i][0], items[i][1], 0, items[i][2], false);
				}
				break;
			case STATE_PLAY:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				Animation.drawFrame(fireAnim, g, 0, game.screenHeight, 0, (game.tick / 2) % 4, false);
				g.drawImage(title, 3, game.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(title2, 5, game.screenHeight - animTick, Graphics.BOTTOM | Graphics.LEFT);
				for (int i = 0; i < 3; i++) {
					Animation.drawFrame(pageAnim, g, items[i][0], items[i][1], 0, items[i][2], false);
				}
				break;
			case STATE_FADE:
				g.setColor(0x00ffffff);
				g.fillRect(0, 0, game.screenWidth, game.screenHeight);
				break;
			case STATE_EXIT:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				Animation.drawFrame(fireAnim, g, 0, game.screenHeight, 0, (game.tick / 2) % 4, false);
				g.drawImage(title, 3, game.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(title2, 5, game.screenHeight - 17, Graphics.BOTTOM | Graphics.LEFT);
				Animation.drawFrame(selector, g, game.screenWidth / 4 * 3 - 5, game.screenHeight - 8, 0, game.tick / 3 % 2, false);
				ImageUtil.drawFrame(g, menuText, game.screenWidth / 4 * 3 - 37, game.screenHeight - 14 - itemHeight, itemWidth, itemHeight, subMenu);
				if (GameCanvas.hasExitItems) {
					g.drawImage(cornerImage, game.screenWidth - cornerImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
				}
				for (int i = 0; i < 3; i++) {
					Animation.drawFrame(pageAnim, g, items[i][0], items[i][1], 0, items[i][2], false);
				}
				break;
			}
		} else {
			if (subMenu != SA_SHOW_EXIT)
				ImageUtil.drawPanel(g, 0, 0, game.screenWidth, game.screenHeight, false, 0x00000002);

			switch (subMenu) {
			case SA_NEW_GAME:
				ImageUtil.drawSelectList(game, subTexts, g, selected, 10, 10, game.screenWidth - 20, game.screenHeight - 20, true);
				GameWorld.drawSoftKeyHints(g, 0);
				if (confirmOn) {
					ImageUtil.drawPanel(g, 0, (game.screenHeight - (GameCanvas.fontHeight + 10)) / 2, game.screenWidth, GameCanvas.fontHeight + 10, true, 0x00000003);
					g.setColor(0x00000000);
					g.drawString("Không lưu trữ", (game.screenWidth - GameCanvas.font.stringWidth("Không lưu trữ")) / 2, (game.screenHeight - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
				}
				break;
			case SA_SOUND_CONFIG:
				g.setColor(0xffffff);
				if (selected == 0) {
					g.fillRect((game.screenWidth / 2 - GameCanvas.lineHeight * 5) / 2 + (soundOn ? 0 : game.screenWidth / 2), (game.screenHeight / 2 - GameCanvas.fontHeight) / 2 - 2, GameCanvas.lineHeight * 5, GameCanvas.fontHeight + 4);
				} else if (selected == 1) {
					g.fillRect((game.screenWidth / 2 - GameCanvas.lineHeight * 4) / 2, game.screenHeight / 2 - GameCanvas.fontHeight / 2 - 2, GameCanvas.lineHeight * 4, GameCanvas.fontHeight + 4);
				}
				g.setColor(0);
				g.drawString("Mở", (game.screenWidth / 2 - GameCanvas.lineHeight * 3) / 2, (game.screenHeight / 2 - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
				g.drawString("Tắt", (game.screenWidth / 2 - GameCanvas.lineHeight * 3) / 2 + game.screenWidth / 2, (game.screenHeight / 2 - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
				g.drawString("Âm lượng", (game.screenWidth / 2 - GameCanvas.lineHeight * 2) / 2, (game.screenHeight / 2) - GameCanvas.fontHeight / 2, Graphics.TOP | Graphics.LEFT);

				g.setColor(0x00ffffff);
				int bars = (volume / 10);
				int barw = (game.screenWidth - 20) / 20;
				int barh = (game.screenHeight - 20) / 22;
				for (int i = 0; i < 10; i++) {
					if (i < bars) {
						g.fillRect((barw / 2) + 10 + (barw * i * 2), game.screenHeight - 20 - (barh * i), barw, (10 + barh * i));
					} else if (i == bars) {
						g.setColor(0xff0000);
						g.fillRect((barw / 2) + 10 + (barw * i * 2), game.screenHeight - 20 - (barh * i), barw, (10 + barh * i));
						g.setColor(0x00ffffff);
					} else {
						g.drawRect((barw / 2) + 10 + (barw * i * 2), game.screenHeight - 20 - (barh * i), barw, (10 + barh * i));
					}
				}
				GameWorld.drawSoftKeyHints(g, 0);
				break;
			case SA_HELP:
			case SA_ABOUT:
				g.setColor(0x00000000);
				selected = ImageUtil.drawScrollText(game, g, subTexts, selected, 10, 10, game.screenWidth - 20, game.screenHeight - 20, false);
				GameWorld.drawSoftKeyHints(g, 1);
				break;
			case SA_SHOW_EXIT:
				String s = "Thoát khỏi trò chơi？";
				ImageUtil.drawPanel(g, game.screenWidth - GameCanvas.font.stringWidth(s) - 20 >> 1, game.screenHeight - 30 >> 1, GameCanvas.font.stringWidth(s) + 20, 30, true, 0x00000002);
				ImageUtil.drawLabel(g, s, game.screenWidth - GameCanvas.font.stringWidth(s) >> 1, game.screenHeight - GameCanvas.fontHeight >> 1, 0x00000000, 0x00ffffff, 0);
				ImageUtil.drawLabel(g, "Ok", 0, game.screenHeight, 0x00ff0000, 0, Graphics.BOTTOM | Graphics.LEFT);
				ImageUtil.drawLabel(g, "Có mua không *", game.screenWidth, game.screenHeight, 0x00ff0000, 0, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			}
		}
	}

	void showPage() {
		int select = ImageUtil.randomInt(pageTitles.length);
		scrollY = game.getHeight();
		String title = "";
		popupImage = ImageUtil.loadImage(popupImage, pageTitles[select]);
		currentUrl = pageUrls[select];
		scrollLines = ImageUtil.wrapText(pageTexts[select], game.getWidth() - 20, GameWorld.canvas);
		showingPage = true;
	}

	void showIntro() {
		scrollY = game.getHeight();
		String text = game.readResourceText("/intro");
		scrollLines = ImageUtil.wrapText(text.substring(1, text.length()), game.getWidth() - 10, GameWorld.canvas);
		inIntro = true;
	}

	int speed, tick, frame, animTick = 2;
	int scrollY;
	Image popupImage;

	void paintIntro(Graphics g) {
		int c = g.getColor();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, game.getWidth(), game.getHeight());
		g.setColor(255, 255, 255);
		int fontHeight = GameCanvas.font.getHeight();
		for (int i = 0; i < scrollLines.length; i++) {
			g.drawString(scrollLines[i], 5, scrollY + i * (fontHeight + 3), Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0, 0, 0);
		g.fillRect(0, game.screenHeight - fontHeight, game.getWidth(), fontHeight);
		g.setColor(255, 255, 255);
		g.drawString("Bỏ qua", game.screenWidth - GameCanvas.font.stringWidth("Bỏ qua"), game.screenHeight - fontHeight, Graphics.TOP | Graphics.LEFT);
		g.setColor(c);
	}

	void paintPage(Graphics g) {
		int c = g.getColor();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, game.getWidth(), game.getHeight());
		g.setColor(255, 255, 255);
		int fontHeight = GameCanvas.font.getHeight();
		for (int i = 0; i < scrollLines.length; i++) {
			g.drawString(scrollLines[i], 5, scrollY + i * (fontHeight + 3), Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, game.screenWidth, 60);
		if (popupImage != null) {
			g.drawImage(popupImage, (game.screenWidth - popupImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
		}
		g.fillRect(0, game.screenHeight - fontHeight, game.getWidth(), fontHeight);
		g.setColor(255, 255, 255);
		g.drawString("Để xem", 0, game.screenHeight - fontHeight, Graphics.TOP | Graphics.LEFT);
		String X = "Có mua không *";
		if (showExit) {
			X = "Thoát";
		}
		g.drawString(X, game.screenWidth - GameCanvas.font.stringWidth(X), game.screenHeight - fontHeight, Graphics.TOP | Graphics.LEFT);
		g.setColor(c);
	}

	void advanceIntro() {
		scrollIntro();
		if (finished != 1) {
			animTick++;
			if (animTick > 100) {
				finished = 1;
			}
		}
	}

	private int finished = 0;

	void scrollIntro() {
		scrollY--;
		int fontHeight = GameCanvas.font.getHeight();
		if (scrollY < 60 - scrollLines.length * (fontHeight + 3)) {
			scrollY = game.getHeight();
		}
	}

	void handleIntroKey() {
		switch (GameCanvas.pressedKeys) {
		case 64:
			GameCanvas.nextScreen = 0;
			inIntro = false;
			unload();
			break;
		}
	}

	void handleAlertKey() {
		switch (GameCanvas.pressedKeys) {
		case 64:
			if (showExit) {
				game.exitApp();
			} else {
				popupImage = null;
				inSub = false;
				showingPage = false;
				showExit = true;
				game.clearInput();
			}
			break;
		case 16:
		case 32:
		case 4096:
			try {
				game.stopLoop();
			} catch (Exception e) {
			}

			try {
				game.midlet.platformRequest(currentUrl);
			} catch (ConnectionNotFoundException ex) {

			}

		}
	}

	public void onSelect() {
		switch (subMenu) {
		case SA_INTRO:
			showIntro();
			break;
		case SA_NEW_GAME:
			subTexts = null;
			subTexts = new String[3];
			subTexts[0] = "Tự động lưu trữ";
			subTexts[1] = game.timeTexts[1];
			subTexts[2] = game.timeTexts[2];
			break;
		case SA_SOUND_CONFIG:
			soundOn = GameWorld.musicOn;
			break;
		case SA_HELP: {
			String text = game.readResourceText("/help");
			subTexts = ImageUtil.wrapText(text.substring(1, text.length()), game.screenWidth - 40, game);
			break;
		}
		case SA_ABOUT:
			subTexts = ImageUtil.wrapText(game.aboutText, game.screenWidth - 40, game);
			break;
		case SA_EXIT:
			try {
				game.stopLoop();
			} catch (Exception e) {
			}
			try {
				game.midlet.platformRequest(GameCanvas.url);
			} catch (ConnectionNotFoundException ex) {

			}
			break;
		}
	}

	public void handleKey() {
		if (showingPage) {
			handleAlertKey();
			return;
		}
		if (inIntro) {
			handleIntroKey();
			return;
		}
		if (!inSub) {
			if (state != STATE_EXIT) {
				switch (GameCanvas.pressedKeys) {
				case 16:
				case 32:
				case 4096:
					state = STATE_EXIT;
					animTick = 0;
					break;
				}
			} else {
				switch (GameCanvas.pressedKeys) {
				case 1:
				case 4:
				case 512:
				case 2048:
					subMenu--;
					if (subMenu < 0)
						subMenu = maxSubMenu;
					break;
				case 2:
				case 8:
				case 8192:
				case 32768:
					subMenu++;
					if (subMenu > maxSubMenu)
						subMenu = 0;
					break;
				case 16:
				case 32:
				case 4096:
					onSelect();
					inSub = true;
					break;

				case 64:
					if (GameCanvas.hasExitItems) {
						showPage();
						showExit = false;
					}
					break;
				}
			}
		}
		else {
			if (subMenu == SA_SHOW_EXIT) {
				switch (GameCanvas.pressedKeys) {
				case 32:
				case 4096:
					if (!GameCanvas.hasExitItems)
						game.exitApp();
					else
						showPage();
					inSub = false;
					break;
				case 64:
					inSub = false;
					break;
				}
			} else if (subMenu == SA_SOUND_CONFIG) {
				switch (GameCanvas.pressedKeys) {
				case 1:
				case 512:
					selected--;
					break;
				case 2:
				case 32768:
					selected++;
					break;
				case 4:
				case 2048:
					if (selected == 0) {
						if (soundOn) {
							soundOn = false;
						} else {
							soundOn = true;
						}
					} else {
						volume -= 10;
					}
					break;
				case 8:
				case 8192:
					if (selected == 0) {
						if (soundOn) {
							soundOn = false;
						} else {
							soundOn = true;
						}
					} else {
						volume += 10;
					}
					break;
				case 16:
				case 32:
				case 4096:
					GameWorld.music.setVolume(volume);
					if (soundOn)
						GameWorld.music.play((byte) 0, -1);
					else
						GameWorld.music.play((byte) -1, -1);
					inSub = false;
					subTexts = null;
					break;
				case 64:
					inSub = false;
					subTexts = null;
					break;
				}
			} else if (subMenu == SA_NEW_GAME || subMenu == SA_HELP || subMenu == SA_ABOUT) {
				switch (GameCanvas.pressedKeys) {
				case 1:
				case 4:
				case 512:
				case 2048:
					if (confirmOn)
						return;
					selected--;
					if (subMenu == SA_NEW_GAME && selected < 0)
						selected = 2;
					break;
				case 2:
				case 8:
				case 8192:
				case 32768:
					if (confirmOn)
						return;
					selected++;
					if (subMenu == SA_NEW_GAME && selected > 2)
						selected = 0;
					break;
				case 16:
				case 32:
				case 4096:
					if (subMenu == SA_NEW_GAME) {
						if (game.timeTexts[selected].endsWith("Trống")) {
							confirmOn = !confirmOn;
						} else {
							GameCanvas.nextScreen = 0;
							GameCanvas.loadSlot = selected;
						}
					}
					break;
				case 64:
					if (!confirmOn) {
						inSub = false;
						subTexts = null;
						selected = 0;
					} else {
						return;
					}
					break;
				}
			}
		}
		game.clearInput();
	}

	public void reset() {
	}

	public void onHide() {
	}

	private static int frameCount = 0;

	static String[] pageUrls;
	static String[] pageTexts;
	static String[] pageTitles;
	String[] scrollLines;
	boolean showingPage = false;
	private String currentUrl = "";
	private boolean inIntro = false;

	/* MENU STATES */
	private final byte STATE_INIT = 0;
	private final byte STATE_LOAD = 1;
	private final byte STATE_OPEN = 2;
	private final byte STATE_PLAY = 3;
	private final byte STATE_FADE = 4;
	private final byte STATE_DONE = 5;
	private final byte STATE_EXIT = 99;
	private byte state = -1;
	/* MENU VARS */
	private int subMenu, selected, itemCount = 7;
	private Image menuText = null;
	private Animation selector = null;
	private Animation fireAnim = null;
	private Image background = null, title = null, title2 = null;
	private Animation pageAnim = null;
	private int[][] items = null;
	private Image cornerImage = null;
	private int itemHeight;
	private int itemWidth;
	private boolean inSub = false;
	private String[] subTexts = null;
	boolean paused = false;

	public void onPointerPressed(int x, int y) {

	}

	public void onPointerReleased(int x, int y) {

	}

	boolean confirmOn = false, showExit = true;

	private final int SA_INTRO = 0;
	private final int SA_NEW_GAME = 1;
	private final int SA_SOUND_CONFIG = 2;
	private final int SA_HELP = 3;
	private final int SA_ABOUT = 4;
	private final int SA_EXIT = 6;
	private final int SA_SHOW_EXIT = 5;
	private boolean soundOn;
	private int maxSubMenu;
	private int volume = 20;

	public MenuScreen() {
	}

}
