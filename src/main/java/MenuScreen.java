/*
 * Runs the game's title menu as one Screen: load() fetches images and animations and seeds three
 * drifting page sprites, update() steps an intro animation (fade in, pages, title slide, subtitle
 * rise, white flash, then the menu) and paint() draws whichever state or sub-panel is active.
 * Whenever GameCanvas.pressedKeys is nonzero, update() first calls handleKey(), which routes input
 * to the scrolling page view, the intro text, the main item list, or the sub-panel prepared by
 * onSelect(). These paths share instance fields such as state, menuIndex, selected, inSub,
 * showingPage and inIntro. unload() nulls the loaded images, so load() must run again before the
 * menu is painted.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements Screen {
	static MenuScreen instance = null;

	/**
	 * Only the first call creates the instance, so the canvas passed to any later call is ignored.
	 */
	public static MenuScreen getInstance(GameCanvas g) {
		if (instance == null) {
			instance = new MenuScreen(g);
		}
		return instance;
	}

	private GameCanvas canvas = null;

	public MenuScreen(GameCanvas g) {
		canvas = g;
	}

	/**
	 * Sets state to -1, which matches no case in update() or paint(), so nothing in the main-menu
	 * branch moves or draws until load() runs again.
	 */
	public void unload() {
		selected = 0;
		menuIndex = 0;
		state = -1;
		subTexts = null;
		cornerImage = null;
		menuText = null;
		selector = null;
		inSub = false;
		background = null;
		title = null;
		pageAnim = null;
		fireAnim = null;
		pages = null;
	}

	public void load() {
		showingPage = false;
		state = STATE_FADE_IN;
		menuIndex = 0;
		pageAnim = new Animation("/menu/page.ani");
		fireAnim = new Animation("/menu/fire.ani");
		// Each of the three rows is {x, y, animation frame}; x starts past the right edge and y at
		// most 60, and the frame is drawn from the same six-frame range that update() wraps.
		pages = new int[3][3];
		for (int i = 0; i < 3; i++) {
			pages[i][0] = canvas.screenWidth + ImageUtil.randomInt(canvas.screenWidth);
			pages[i][1] = 60 - ImageUtil.randomInt(30);
			pages[i][2] = ImageUtil.randomInt(6);
		}
		title = ImageUtil.loadImage(title, "/menu/title.png");
		title2 = ImageUtil.loadImage(title2, "/menu/title2.png");
		selector = new Animation("/menu/selkuang.ani");
		// With itemCount 7, hasUrl gives 7 and then 6 after the decrement, so the website item (6)
		// is reachable; otherwise the result is 5, and quit (5) is the last item.
		if (GameCanvas.hasUrl) {
			lastMenuIndex = itemCount;
		} else {
			lastMenuIndex = itemCount - 1;
		}
		lastMenuIndex--;
		menuText = ImageUtil.loadImage(menuText, "/menu/menutext.png");
		// menuText is a vertical strip holding one label per item; for example, a 140-pixel-tall
		// strip with 7 items gives 20-pixel rows.
		itemHeight = menuText.getHeight() / itemCount;
		itemWidth = menuText.getWidth();
		if (GameCanvas.hasExitItems) {
			cornerImage = ImageUtil.loadImage(cornerImage, "/tg.png");
		}

		background = ImageUtil.loadImage(background, "/menu/menubg.png");
		canvas.screenWidth = canvas.getWidth();
		canvas.screenHeight = canvas.getHeight();
		// Counter for the fade. It drops once every fourth canvas tick, so the fade lasts about
		// 100 ticks, and paint() turns it into the alpha of a black overlay.
		animTick = 25;
	}

	public void update() {
		frameCount++;
		// Runs before the animation step, so a key that skips to STATE_MENU takes effect within
		// the same update.
		if (GameCanvas.pressedKeys != 0) {
			handleKey();
		}
		if (showingPage) {
			scrollText();
			return;
		}
		if (inIntro) {
			advanceIntro();
			return;
		}
		switch (state) {
		case STATE_FADE_IN:
			if (canvas.tick % 4 == 0) {
				animTick--;
			}
			if (animTick == 0) {
				state = STATE_PAGES;
			}
			break;
		// animTick is 0 after the fade, so this state lasts three updates; animTick is then reused
		// as the title's x position, starting at the right edge.
		case STATE_PAGES:
			animTick++;
			if (animTick == 3) {
				state = STATE_TITLE_IN;
				animTick = canvas.screenWidth;
				speed = 2;
			}
			break;
		// The step doubles on each update. For a screen 240 wide: 238, 234, 226, 210, 178, 114,
		// then -14, which is ≤ 3, so the title lands after seven updates.
		case STATE_TITLE_IN:
			animTick -= speed;
			if (animTick <= 3) {
				animTick = 0;
				state = STATE_SUBTITLE_IN;
			} else {
				speed *= 2;
			}
			break;
		case STATE_SUBTITLE_IN:
			// Raises the subtitle 2 pixels per update from 0 and caps it at 17, the same bottom
			// offset STATE_MENU uses for title2.
			animTick += 2;
			if (animTick >= 17) {
				animTick = 17;
				state = STATE_FLASH;
			}
			break;
		case STATE_FLASH:
			// Counts from 17 to 21, giving four updates of the white fill before the menu appears
			// with animTick 0.
			animTick++;
			if (animTick > 20) {
				animTick = 0;
				state = STATE_MENU;
			}
			break;
		}

		// The pages drift only in these states; during STATE_PAGES they are drawn but do not move.
		if (state == STATE_MENU || state == STATE_FLASH || state == STATE_SUBTITLE_IN || state == STATE_TITLE_IN) {
			for (int i = 0; i < 3; i++) {
				// Each page moves left by 1 plus randomInt(4) and down by randomInt(5). Once it is
				// off the left edge or below the screen, it respawns at the right edge, staggered
				// by (i-1)*20, which gives -20, 0 and +20.
				pages[i][0] = pages[i][0] - (1 + ImageUtil.randomInt(4));
				pages[i][1] = pages[i][1] + ImageUtil.randomInt(5);
				if (pages[i][0] < 0 || pages[i][1] > canvas.screenHeight) {
					pages[i][0] = canvas.screenWidth + (i - 1) * 20;
					pages[i][1] = 60 - ImageUtil.randomInt(30);
				}
				// The frame advances once every third canvas tick and wraps after six frames.
				if (canvas.tick % 3 == 1) {
					pages[i][2]++;
				}
				if (pages[i][2] == 6)
					pages[i][2] = 0;
			}

		}
		// handleKey() has already moved selected or volume by then, so the sound panel's two rows
		// wrap here (0 and 1) and volume is clamped before painting; for example, 100 plus 10
		// gives 110, which becomes 100.
		if (inSub && menuIndex == 2) {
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
			case STATE_FADE_IN: {
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				// Black overlay whose alpha is animTick*10: 250 at the start of the fade, falling
				// by 10 per step.
				ImageUtil.fillTranslucent(g, 0, 0, canvas.screenWidth, canvas.screenHeight, animTick * 10 << 24);
				break;
			}
			case STATE_PAGES:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				// (tick / 2) % 4 cycles the fire through four frames, each held for two ticks.
				Animation.drawFrame(fireAnim, g, 0, canvas.screenHeight, 0, (canvas.tick / 2) % 4, false);
				for (int i = 0; i < 3; i++) {
					Animation.drawFrame(pageAnim, g, pages[i][0], pages[i][1], 0, pages[i][2], false);
				}
				break;
			case STATE_TITLE_IN:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				Animation.drawFrame(fireAnim, g, 0, canvas.screenHeight, 0, (canvas.tick / 2) % 4, false);
				// Keeps the title from drawing left of x = 3, the resting position used by the
				// later states.
				g.drawImage(title, animTick < 3 ? 3 : animTick, canvas.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
				for (int i = 0; i < 3; i++) {
					Animation.drawFrame(pageAnim, g, pages[i][0], pages[i][1], 0, pages[i][2], false);
				}
				break;
			case STATE_SUBTITLE_IN:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				Animation.drawFrame(fireAnim, g, 0, canvas.screenHeight, 0, (canvas.tick / 2) % 4, false);
				g.drawImage(title, 3, canvas.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(title2, 5, canvas.screenHeight - animTick, Graphics.BOTTOM | Graphics.LEFT);
				for (int i = 0; i < 3; i++) {
					Animation.drawFrame(pageAnim, g, pages[i][0], pages[i][1], 0, pages[i][2], false);
				}
				break;
			case STATE_FLASH:
				g.setColor(0x00ffffff);
				g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
				break;
			case STATE_MENU:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				Animation.drawFrame(fireAnim, g, 0, canvas.screenHeight, 0, (canvas.tick / 2) % 4, false);
				g.drawImage(title, 3, canvas.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(title2, 5, canvas.screenHeight - 17, Graphics.BOTTOM | Graphics.LEFT);
				// The selector toggles between two frames every three ticks.
				Animation.drawFrame(selector, g, canvas.screenWidth / 4 * 3 - 5, canvas.screenHeight - 8, 0, canvas.tick / 3 % 2, false);
				// Uses menuIndex as the strip row, so only the current item's label is shown.
				ImageUtil.drawFrame(g, menuText, canvas.screenWidth / 4 * 3 - 37, canvas.screenHeight - 14 - itemHeight, itemWidth, itemHeight, menuIndex);
				if (GameCanvas.hasExitItems) {
					g.drawImage(cornerImage, canvas.screenWidth - cornerImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
				}
				for (int i = 0; i < 3; i++) {
					Animation.drawFrame(pageAnim, g, pages[i][0], pages[i][1], 0, pages[i][2], false);
				}
				break;
			}
		} else {
			// The quit dialog draws its own small panel, so it alone skips the full-screen
			// backdrop.
			if (menuIndex != SA_QUIT)
				ImageUtil.drawPanel(g, 0, 0, canvas.screenWidth, canvas.screenHeight, false, 0x00000002);

			switch (menuIndex) {
			case SA_NEW_GAME:
				ImageUtil.drawSelectList(canvas, subTexts, g, selected, 10, 10, canvas.screenWidth - 20, canvas.screenHeight - 20, true);
				GameWorld.drawSoftKeyHints(g, 0);
				// This overlay is shown when the confirmed slot is empty; it is centred vertically
				// over the slot list.
				if (emptySlotNotice) {
					ImageUtil.drawPanel(g, 0, (canvas.screenHeight - (GameCanvas.fontHeight + 10)) / 2, canvas.screenWidth, GameCanvas.fontHeight + 10, true, 0x00000003);
					g.setColor(0x00000000);
					g.drawString("Không lưu trữ", (canvas.screenWidth - GameCanvas.font.stringWidth("Không lưu trữ")) / 2, (canvas.screenHeight - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
				}
				break;
			case SA_SOUND_CONFIG:
				g.setColor(0xffffff);
				// On row 0 the highlight sits behind "Mở" when soundOn is true and is shifted half
				// a screen right, behind "Tắt", when it is false; on row 1 it sits behind the
				// volume label.
				if (selected == 0) {
					g.fillRect((canvas.screenWidth / 2 - GameCanvas.lineHeight * 5) / 2 + (soundOn ? 0 : canvas.screenWidth / 2), (canvas.screenHeight / 2 - GameCanvas.fontHeight) / 2 - 2, GameCanvas.lineHeight * 5, GameCanvas.fontHeight + 4);
				} else if (selected == 1) {
					g.fillRect((canvas.screenWidth / 2 - GameCanvas.lineHeight * 4) / 2, canvas.screenHeight / 2 - GameCanvas.fontHeight / 2 - 2, GameCanvas.lineHeight * 4, GameCanvas.fontHeight + 4);
				}
				g.setColor(0);
				g.drawString("Mở", (canvas.screenWidth / 2 - GameCanvas.lineHeight * 3) / 2, (canvas.screenHeight / 2 - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
				g.drawString("Tắt", (canvas.screenWidth / 2 - GameCanvas.lineHeight * 3) / 2 + canvas.screenWidth / 2, (canvas.screenHeight / 2 - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
				g.drawString("Âm lượng", (canvas.screenWidth / 2 - GameCanvas.lineHeight * 2) / 2, (canvas.screenHeight / 2) - GameCanvas.fontHeight / 2, Graphics.TOP | Graphics.LEFT);

				g.setColor(0x00ffffff);
				// Ten bars, each 10 volume units. For volume 20, bars 0 and 1 are filled, bar 2 is
				// filled red as the current marker, and the rest are outlined; at 100 all ten are
				// filled and none is red. Each bar's bottom edge is at screenHeight - 10, and the
				// bars grow taller to the right.
				int bars = (volume / 10);
				int barw = (canvas.screenWidth - 20) / 20;
				int barh = (canvas.screenHeight - 20) / 22;
				for (int i = 0; i < 10; i++) {
					if (i < bars) {
						g.fillRect((barw / 2) + 10 + (barw * i * 2), canvas.screenHeight - 20 - (barh * i), barw, (10 + barh * i));
					} else if (i == bars) {
						g.setColor(0xff0000);
						g.fillRect((barw / 2) + 10 + (barw * i * 2), canvas.screenHeight - 20 - (barh * i), barw, (10 + barh * i));
						g.setColor(0x00ffffff);
					} else {
						g.drawRect((barw / 2) + 10 + (barw * i * 2), canvas.screenHeight - 20 - (barh * i), barw, (10 + barh * i));
					}
				}
				GameWorld.drawSoftKeyHints(g, 0);
				break;
			case SA_HELP:
			case SA_ABOUT:
				g.setColor(0x00000000);
				// drawScrollText returns the updated scroll position, which is stored back in
				// selected so it persists between frames.
				selected = ImageUtil.drawScrollText(canvas, g, subTexts, selected, 10, 10, canvas.screenWidth - 20, canvas.screenHeight - 20, false);
				GameWorld.drawSoftKeyHints(g, 1);
				break;
			case SA_QUIT:
				String s = "Thoát khỏi trò chơi？";
				ImageUtil.drawPanel(g, canvas.screenWidth - GameCanvas.font.stringWidth(s) - 20 >> 1, canvas.screenHeight - 30 >> 1, GameCanvas.font.stringWidth(s) + 20, 30, true, 0x00000002);
				ImageUtil.drawLabel(g, s, canvas.screenWidth - GameCanvas.font.stringWidth(s) >> 1, canvas.screenHeight - GameCanvas.fontHeight >> 1, 0x00000000, 0x00ffffff, 0);
				ImageUtil.drawLabel(g, "Ok", 0, canvas.screenHeight, 0x00ff0000, 0, Graphics.BOTTOM | Graphics.LEFT);
				ImageUtil.drawLabel(g, "Có mua không *", canvas.screenWidth, canvas.screenHeight, 0x00ff0000, 0, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			}
		}
	}

	/**
	 * pageImages, pageUrls and pageTexts are parallel arrays indexed by the same random pick, so
	 * they must be non-null and of equal length. scrollY starts at the screen height so the text
	 * enters from the bottom.
	 */
	void showPage() {
		int pageIndex = ImageUtil.randomInt(pageImages.length);
		scrollY = canvas.getHeight();
		popupImage = ImageUtil.loadImage(popupImage, pageImages[pageIndex]);
		currentUrl = pageUrls[pageIndex];
		scrollLines = ImageUtil.wrapText(pageTexts[pageIndex], canvas.getWidth() - 20, GameWorld.canvas);
		showingPage = true;
	}

	void showIntro() {
		scrollY = canvas.getHeight();
		String text = canvas.readResourceText("/intro");
		// substring(1) drops the first character of the resource text before wrapping.
		scrollLines = ImageUtil.wrapText(text.substring(1, text.length()), canvas.getWidth() - 10, GameWorld.canvas);
		inIntro = true;
	}

	/**
	 * animTick is shared: it serves as the fade counter, the title x position, the subtitle
	 * offset, the flash counter and the intro counter.
	 */
	int speed, tick, frame, animTick = 2;
	int scrollY;
	Image popupImage;

	void paintIntro(Graphics g) {
		int c = g.getColor();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.setColor(255, 255, 255);
		int fontHeight = GameCanvas.font.getHeight();
		for (int i = 0; i < scrollLines.length; i++) {
			g.drawString(scrollLines[i], 5, scrollY + i * (fontHeight + 3), Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0, 0, 0);
		// The bottom strip is blacked out after the text so the "Bỏ qua" label stays readable over
		// the scrolling lines.
		g.fillRect(0, canvas.screenHeight - fontHeight, canvas.getWidth(), fontHeight);
		g.setColor(255, 255, 255);
		g.drawString("Bỏ qua", canvas.screenWidth - GameCanvas.font.stringWidth("Bỏ qua"), canvas.screenHeight - fontHeight, Graphics.TOP | Graphics.LEFT);
		g.setColor(c);
	}

	void paintPage(Graphics g) {
		int c = g.getColor();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.setColor(255, 255, 255);
		int fontHeight = GameCanvas.font.getHeight();
		for (int i = 0; i < scrollLines.length; i++) {
			g.drawString(scrollLines[i], 5, scrollY + i * (fontHeight + 3), Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0, 0, 0);
		// Blacks out a 60-pixel top band for the image; scrollText wraps once the last text line
		// passes above this band.
		g.fillRect(0, 0, canvas.screenWidth, 60);
		if (popupImage != null) {
			g.drawImage(popupImage, (canvas.screenWidth - popupImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
		}
		g.fillRect(0, canvas.screenHeight - fontHeight, canvas.getWidth(), fontHeight);
		g.setColor(255, 255, 255);
		g.drawString("Để xem", 0, canvas.screenHeight - fontHeight, Graphics.TOP | Graphics.LEFT);
		String X = "Có mua không *";
		// The right-hand label follows exitAfterPage, matching what key 64 does in handlePageKey.
		if (exitAfterPage) {
			X = "Thoát";
		}
		g.drawString(X, canvas.screenWidth - GameCanvas.font.stringWidth(X), canvas.screenHeight - fontHeight, Graphics.TOP | Graphics.LEFT);
		g.setColor(c);
	}

	void advanceIntro() {
		scrollText();
		if (finished != 1) {
			animTick++;
			if (animTick > 100) {
				finished = 1;
			}
		}
	}

	private int finished = 0;

	void scrollText() {
		scrollY--;
		int fontHeight = GameCanvas.font.getHeight();
		// Lines are fontHeight + 3 apart. For example, 10 lines with fontHeight 12 take 150
		// pixels, so the text restarts at the bottom once scrollY is below 60 - 150 = -90, which
		// is when the text's bottom edge rises past y = 60.
		if (scrollY < 60 - scrollLines.length * (fontHeight + 3)) {
			scrollY = canvas.getHeight();
		}
	}

	void handleIntroKey() {
		switch (GameCanvas.pressedKeys) {
		case 64:
			// Only key code 64 leaves the intro; it sets the next screen to 0 and releases this
			// screen's resources.
			GameCanvas.nextScreen = 0;
			inIntro = false;
			unload();
			break;
		}
	}

	void handlePageKey() {
		switch (GameCanvas.pressedKeys) {
		case 64:
			// A page opened from the main menu has exitAfterPage false, so 64 closes the page and
			// restores the flag; a page opened from the quit dialog keeps it true, so 64 exits.
			if (exitAfterPage) {
				canvas.exitApp();
			} else {
				popupImage = null;
				inSub = false;
				showingPage = false;
				exitAfterPage = true;
				canvas.clearInput();
			}
			break;
		case 16:
		case 32:
		// Any exception from stopLoop() and a ConnectionNotFoundException from platformRequest are
		// both ignored, and the page stays open.
		case 4096:
			try {
				canvas.stopLoop();
			} catch (Exception e) {
			}

			try {
				canvas.midlet.platformRequest(currentUrl);
			} catch (ConnectionNotFoundException ex) {

			}

		}
	}

	/**
	 * Prepares the data for the chosen item before handleKey() sets inSub, which makes paint()
	 * show the matching sub-panel.
	 */
	public void onSelect() {
		switch (menuIndex) {
		case SA_INTRO:
			showIntro();
			break;
		case SA_NEW_GAME:
			subTexts = null;
			// Row 0 is a fixed label and rows 1 and 2 come from timeTexts. Confirming still checks
			// timeTexts[selected] for all three rows.
			subTexts = new String[3];
			subTexts[0] = "Tự động lưu trữ";
			subTexts[1] = canvas.timeTexts[1];
			subTexts[2] = canvas.timeTexts[2];
			break;
		case SA_SOUND_CONFIG:
			// Copies the current music flag, so toggles in the panel take effect only when
			// confirmed.
			soundOn = GameWorld.musicOn;
			break;
		case SA_HELP: {
			String text = canvas.readResourceText("/help");
			subTexts = ImageUtil.wrapText(text.substring(1, text.length()), canvas.screenWidth - 40, canvas);
			break;
		}
		case SA_ABOUT:
			subTexts = ImageUtil.wrapText(canvas.aboutText, canvas.screenWidth - 40, canvas);
			break;
		case SA_WEBSITE:
			try {
				canvas.stopLoop();
			} catch (Exception e) {
			}
			try {
				canvas.midlet.platformRequest(GameCanvas.url);
			} catch (ConnectionNotFoundException ex) {

			}
			break;
		}
	}

	public void handleKey() {
		if (showingPage) {
			handlePageKey();
			return;
		}
		if (inIntro) {
			handleIntroKey();
			return;
		}
		if (!inSub) {
			if (state != STATE_MENU) {
				switch (GameCanvas.pressedKeys) {
				case 16:
				case 32:
				case 4096:
					// Key codes 16, 32 or 4096 skip the rest of the intro animation and go
					// straight to the menu.
					state = STATE_MENU;
					animTick = 0;
					break;
				}
			} else {
				switch (GameCanvas.pressedKeys) {
				case 1:
				case 4:
				case 512:
				case 2048:
					// Wraps both ways; for example, with lastMenuIndex 5, moving up from 0 gives 5
					// and moving down from 5 gives 0.
					menuIndex--;
					if (menuIndex < 0)
						menuIndex = lastMenuIndex;
					break;
				case 2:
				case 8:
				case 8192:
				case 32768:
					menuIndex++;
					if (menuIndex > lastMenuIndex)
						menuIndex = 0;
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
						// Cleared after showPage() so that key 64 on the page returns to the menu
						// instead of exiting.
						exitAfterPage = false;
					}
					break;
				}
			}
		}
		else {
			if (menuIndex == SA_QUIT) {
				switch (GameCanvas.pressedKeys) {
				case 32:
				case 4096:
					// Without the exit page the app exits directly; otherwise the page opens with
					// exitAfterPage as it stands, which is true unless it was just cleared.
					if (!GameCanvas.hasExitItems)
						canvas.exitApp();
					else
						showPage();
					inSub = false;
					break;
				case 64:
					inSub = false;
					break;
				}
			} else if (menuIndex == SA_SOUND_CONFIG) {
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
						// Left and right toggle sound on row 0 and change volume by 10 on row 1;
						// the range is enforced by the clamp in update().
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
					// Applies the volume, then calls play with 0 when sound is on and with -1 when
					// it is off.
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
			} else if (menuIndex == SA_NEW_GAME || menuIndex == SA_HELP || menuIndex == SA_ABOUT) {
				switch (GameCanvas.pressedKeys) {
				case 1:
				case 4:
				case 512:
				case 2048:
					// While the empty-slot notice is shown, navigation and back return early and
					// skip clearInput below.
					if (emptySlotNotice)
						return;
					selected--;
					// Only the slot list wraps (0 to 2); help and about leave selected unbounded
					// here and pass it through drawScrollText.
					if (menuIndex == SA_NEW_GAME && selected < 0)
						selected = 2;
					break;
				case 2:
				case 8:
				case 8192:
				case 32768:
					if (emptySlotNotice)
						return;
					selected++;
					if (menuIndex == SA_NEW_GAME && selected > 2)
						selected = 0;
					break;
				case 16:
				case 32:
				case 4096:
					if (menuIndex == SA_NEW_GAME) {
						// A slot whose time text ends with "Trống" toggles the notice, so a second
						// confirm dismisses it; any other slot requests screen 0 and records the
						// slot to load.
						if (canvas.timeTexts[selected].endsWith("Trống")) {
							emptySlotNotice = !emptySlotNotice;
						} else {
							GameCanvas.nextScreen = 0;
							GameCanvas.loadSlot = selected;
						}
					}
					break;
				case 64:
					if (!emptySlotNotice) {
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
		// Consumes the key so it is handled only once.
		canvas.clearInput();
	}

	public void reset() {
	}

	public void onHide() {
	}

	/**
	 * Static, so the count continues across instances and across load/unload cycles.
	 */
	private static int frameCount = 0;

	/**
	 * Parallel arrays read by showPage(); they are assigned outside the code shown here.
	 */
	static String[] pageUrls;
	static String[] pageTexts;
	static String[] pageImages;
	String[] scrollLines;
	boolean showingPage = false;
	private String currentUrl = "";
	private boolean inIntro = false;

	/* MENU STATES */
	private final byte STATE_FADE_IN = 0;
	private final byte STATE_PAGES = 1;
	private final byte STATE_TITLE_IN = 2;
	private final byte STATE_SUBTITLE_IN = 3;
	private final byte STATE_FLASH = 4;
	private final byte STATE_DONE = 5;
	/**
	 * update() has no case for this value, so once the menu is reached only the page drift and the
	 * sound clamp run.
	 */
	private final byte STATE_MENU = 99;
	private byte state = -1;
	/* MENU VARS */
	private int menuIndex, selected, itemCount = 7;
	private Image menuText = null;
	private Animation selector = null;
	private Animation fireAnim = null;
	private Image background = null, title = null, title2 = null;
	private Animation pageAnim = null;
	/**
	 * Three rows of {x, y, frame}, created in load() and moved in update().
	 */
	private int[][] pages = null;
	private Image cornerImage = null;
	private int itemHeight;
	private int itemWidth;
	private boolean inSub = false;
	/**
	 * Reused by whichever sub-panel is open: slot labels, or the wrapped help or about lines.
	 */
	private String[] subTexts = null;
	boolean paused = false;

	public void onPointerPressed(int x, int y) {

	}

	public void onPointerReleased(int x, int y) {

	}

	/**
	 * exitAfterPage starts true, so a page opened from the quit dialog exits on key 64.
	 */
	boolean emptySlotNotice = false, exitAfterPage = true;

	private final int SA_INTRO = 0;
	private final int SA_NEW_GAME = 1;
	private final int SA_SOUND_CONFIG = 2;
	private final int SA_HELP = 3;
	private final int SA_ABOUT = 4;
	/**
	 * The item values double as rows of the menuText strip, so they must match its order.
	 */
	private final int SA_WEBSITE = 6;
	private final int SA_QUIT = 5;
	private boolean soundOn;
	private int lastMenuIndex;
	/**
	 * Changed in steps of 10 and clamped to 0–100 by update().
	 */
	private int volume = 20;

	public MenuScreen() {
	}

}
