/*
 * Shows an options panel drawn over the game scene and handles its key presses as a two-level
 * state machine: state 0 is a seven-row main list picked by menuIndex, and state 1 is the page for
 * that row. handleInput moves the selection and calls openPage on confirm. openPage prepares the
 * page's data (map grid, save labels, wrapped help text or a reset cursor) and then advances
 * state. draw reads the same fields each frame to render whichever page is active. load must run
 * before draw so the images and node animation exist, and unload releases them and calls
 * game.closePanel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionMenu {
	/**
	 * Holds the sub-menu entry (0 or 1) confirmed on the bonus page, stored just before
	 * game.handleCode(3) is called.
	 */
	static int savedChoice;
	private Animation visitedAnim;
	/**
	 * Rows of the bonus page; their count also sets that page's row spacing and the wrap range of
	 * subSelection.
	 */
	String[] menuItems = new String[] {
			"Gap 2",
			"Gold",
			"Level up",
			"Trang bi",
			"Tay diem"
	};
	String[] menuHints = new String[] {
			"#Kinh nghi\u1ec7m r\u01a1i qu\u00e1i v\u1eadt\uff0c\u0111\u1ed3ng v\u00e0ng v\u00e0 v\u1eadt ph\u1ea9m c\u00f3 c\u01a1 h\u1ed9i t\u0103ng g\u1ea5p \u0111\u00f4i",
			"#C\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c 5000 \u0111\u1ed3ng v\u00e0ng",
			"#Th\u0103ng c\u1ea5p l\u00ean c\u1ea5p 3",
			"#Mua b\u1ed9 \u0111\u1ed3 Hi\u00ean Vi\u00ean",
			"#H\u1ee7y b\u1ecf \u0111i\u1ec3m thu\u1ed9c t\u00ednh v\u00e0 \u0111i\u1ec3m n\u0103ng l\u1ef1c \u0111\u00e3 c\u1ed9ng" };
	GameWorld game = null;
	/**
	 * Only shown when subMenuActive is 1; subSelection then ranges over these two entries instead
	 * of menuItems.
	 */
	String[] subItems = new String[] { "Thuong bo", "Ha bo" }; // sub Menu Item
	private Image panelImage;
	private Image sideFrame;
	private Image backgroundTile;
	private Image rowImage;
	private Image menuLabels;
	private Image heroMarker;
	/**
	 * Shared by the bonus list (0..4) and its sub-menu (0..1); opening the sub-menu resets it to
	 * 0.
	 */
	int subSelection = 0; // subSelection
	int subMenuActive = 0; // isSubMenuShown
	/**
	 * Row of the main list, wrapped to 0..6 by handleInput; in state 1 it chooses which page draw
	 * and handleInput serve.
	 */
	int menuIndex = 0; // Menu page
	/**
	 * 0 shows the main list and 1 shows the page for menuIndex; openPage increments it, and back
	 * or confirm actions on a page decrement it.
	 */
	int state = 0;
	/**
	 * Copied once when the menu is constructed; the sound page edits this copy and only pushes it
	 * to GameWorld.music on confirm.
	 */
	int volume = MusicPlayer.volume; // soundPercent
	/**
	 * Reused by the sound, save, help and end pages as toggle row, save slot, help page index or
	 * confirm option; openPage resets it for each of these pages.
	 */
	int cursor = 0;
	/**
	 * Highest help page index, computed in openPage from the wrapped line count.
	 */
	int maxPage = 0;
	/**
	 * Holds the three save slot labels on the save page, or the wrapped help lines on the help
	 * page.
	 */
	String[] lines = null;
	boolean musicOn = GameWorld.musicOn;
	int[][] mapData = null; // mapData
	/**
	 * Grid column and row of the node centred in the map view; loadMap sets them to the current
	 * map and the arrow keys move them.
	 */
	int coordinateX = 0;
	int coordinateY = 0;

	public OptionMenu(GameWorld gm) {
		game = gm;
	}

	/**
	 * Turns on the bitmap font, which unload turns off again, and loads every image and the
	 * animation that draw uses.
	 */
	public void load() {
		GameCanvas.useBitmapFont = true;
		subSelection = 0;
		backgroundTile = ImageUtil.loadImage(panelImage, "/ui/bg.png");
		panelImage = ImageUtil.loadImage(panelImage, "/ui/uibg.png");
		sideFrame = ImageUtil.loadImage(sideFrame, "/ui/uibk.png");
		rowImage = ImageUtil.loadImage(rowImage, "/ui/neik.png");
		menuLabels = ImageUtil.loadImage(menuLabels, "/ui/mijio.png");
		heroMarker = ImageUtil.loadImage(heroMarker, "/fightUI/tx.png");
		visitedAnim = new Animation("/Tmotion.ani");
	}

	public void draw(Graphics g) {

		// Paints the game scene and HUD first, then covers the whole screen with the tiled
		// background before drawing the panel.
		game.paintScene(g);
		game.paintHud(g);

		// Centres the 160 by 208 panel; on a 240 by 320 screen it sits at (40, 56).
		int panelX = (GameWorld.canvas.screenWidth - 160) / 2;
		int panelY = (GameWorld.canvas.screenHeight - 208) / 2;
		// Background
		int tilesX = GameWorld.canvas.screenWidth / 32 + 1;
		int tilesY = GameWorld.canvas.screenHeight / 32 + 1;
		// The extra tile in each direction covers the partial tile at the right and bottom edges;
		// a 240 wide screen gives 240 / 32 + 1 = 8 columns.
		for (int n = 0; n < tilesX; n++) {
			for (int m = 0; m < tilesY; m++) {
				g.drawImage(backgroundTile, n * 32, m * 32, 0);
			}
		}

		// The panel is one 80 by 104 region drawn into its four quadrants, with the argument after
		// the region size set to 3, 2 and 1 for three quadrants and the plain image for the
		// fourth.
		ImageUtil.drawRegion(g, panelImage, // P_LEFT_TOP
				0, 0, 80, 104, 3, panelX, panelY, 0x0);
		ImageUtil.drawRegion(g, panelImage, // P_LEFT_BOTTOM
				0, 0, 80, 104, 2, panelX, panelY + 104, 0x0);
		ImageUtil.drawRegion(g, panelImage, // P_RIGHT_TOP
				0, 0, 80, 104, 1, panelX + 80, panelY, 0x0);
		g.drawImage(panelImage, // P_RIGHT_BOTTOM
				panelX + 80, panelY + 104, 0x0);
		ImageUtil.drawRegion(g, sideFrame, // uibk.png
				0, 0, 24, 27, 2, panelX - 24, panelY + 30, // P_FRAME
				0x0);
		ImageUtil.drawClipped(g, sideFrame, // L_FRAME
				panelX + 160, panelY + 116, 0, 0, 24, 27);

		// The main list stays visible behind the quit confirmation of row 6.
		if (state == 0
				|| state == 1 && menuIndex == 6) {
			// Each row is four 52 by 10 pieces of rowImage forming a 104 by 20 plate, spaced 24
			// pixels apart, with frame n of menuLabels drawn on it.
			for (int n = 0; n < 7; n++) {
				g.drawImage(rowImage, panelX + 28, panelY + 16 + 24 * n, 0);
				ImageUtil.drawRegion(g, rowImage, 0, 0, 52, 10, 2, // R_TOP
						panelX + 28 + 52, panelY + 16 + 24 * n,
						0x0);
				ImageUtil.drawRegion(g, rowImage, 0, 0, 52, 10, 1,// L_BOTTOM
						panelX + 28, panelY + 16 + 10 + 24 * n, 0x0);
				ImageUtil.drawRegion(g, rowImage, 0, 0, 52, 10, 3,// R_BOTTOM
						panelX + 28 + 52, panelY + 16 + 10 + 24 * n,
						0x0);
				ImageUtil.drawFrame(g, menuLabels, panelX + 52 + 3,
						panelY + 16 + 3 + 24 * n, 51, 14, n);
			}
			// Arrow y is panelY + 30 + 24 * menuIndex, so row 2 puts it at panelY + 78; its frame
			// cycles 0..3, changing every third tick.
			if (state == 0) {
				Animation.drawFrame(GameWorld.arrowSprite, g, panelX + 115, panelY + 15
						* 2 + 24 * menuIndex, 0, GameWorld.tick / 3 % 4, false);
			}
		} else if (state == 1) {

			if (menuIndex == 1) { // bonus menu
				// Five entries give 188 / 5 = 37 pixels per row.
				final int rowHeight = 188 / menuItems.length;
				for (int row = 0; row < 5; row++) {
					g.drawImage(rowImage, panelX + 28, panelY + 16 + rowHeight * row, 0);
					ImageUtil.drawRegion(g, rowImage, 0, 0, 52, 10, 2, // R_TOP
							panelX + 28 + 52, panelY + 16 + rowHeight * row,
							0x0);
					ImageUtil.drawRegion(g, rowImage, 0, 0, 52, 10, 1,// L_BOTTOM
							panelX + 28, panelY + 16 + 10 + rowHeight * row,
							0x0);
					ImageUtil.drawRegion(g, rowImage, 0, 0, 52, 10, 3,// R_BOTTOM
							panelX + 28 + 52, panelY + 16 + 10 + rowHeight * row,
							0x0);

					BitmapFont.drawTextColored(g, menuItems[row],
							panelX + (160 - BitmapFont.measureText(menuItems[row])) / 2,
							panelY + 19 + rowHeight * row, 0x0);
				}
				// Shifts the Ok/No labels and the arrow 18 pixels down; the rows above are already
				// drawn.
				panelY += 18;

				// Ok No
				BitmapFont.drawTextColored(g, "Ok", panelX + 6, panelY + 187 - 15, 0x0);
				BitmapFont.drawTextColored(g, "No", panelX + 160 - 32, panelY + 187 - 15,
						0x0);

				if (subMenuActive == 1) {
					// Thuong bo/Ha bo
					final int boxHeight = subItems.length * BitmapFont.getFontHeight() + 10;
					ImageUtil.drawPanel(g, 0, (GameWorld.canvas.screenHeight - boxHeight) / 2,
							GameWorld.canvas.screenWidth, boxHeight, true, 2); // L_FRAME
					for (int l2 = 0; l2 < subItems.length; l2++) {
						BitmapFont.drawTextColored(g, subItems[l2],
								(GameWorld.canvas.screenWidth - BitmapFont.measureText(subItems[l2])) / 2,
								(GameWorld.canvas.screenHeight - boxHeight) / 2 + 5 + l2
										* BitmapFont.getFontHeight(), 0x0);
					}
					// Places the arrow just right of the centred text of the selected sub entry.
					Animation.drawFrame(GameWorld.arrowSprite, g,
							(GameWorld.canvas.screenWidth + BitmapFont
									.measureText(subItems[subSelection])) / 2,
							(GameWorld.canvas.screenHeight - boxHeight) / 2 + 8
									+ 5 * 1 + subSelection
									* BitmapFont.getFontHeight(), 0,
							GameWorld.tick / 3 % 4, false);
				} else {
					// Arrow y is panelY + 13 + 37 * subSelection, with panelY already shifted by
					// 18.
					Animation.drawFrame(GameWorld.arrowSprite, g, panelX + 115,
							panelY + 5 + 8 * 1 + rowHeight * subSelection, 0,
							GameWorld.tick / 3 % 4, false);
				}
			} else if (menuIndex == 2) { // /map
				g.setColor(0x0);
				g.drawRoundRect(panelX + 10, panelY + 10, 140, 188, 10, 10);
				g.setColor(0xcaffc7);
				g.fillRoundRect(panelX + 10 + 1, panelY + 10 + 1, 140 - 1, 188 - 1,
						10, 10);
				// Clips the nodes and links to the rounded box; the clip is reset to the full
				// screen after all pages are drawn.
				g.setClip(panelX + 10 + 1, panelY + 10 + 1, 140 - 1, 188 - 1);

				// Puts the node at (coordinateX, coordinateY) in the screen centre, with 75 pixels
				// per column and 50 per row; column 2 on a 240 wide screen gives leftOffset 120 -
				// 150 = -30.
				int leftOffset = GameWorld.canvas.screenWidth / 2 - coordinateX * 75;
				int topOffset = GameWorld.canvas.screenHeight / 2 - coordinateY * 50;
				for (int n = 0; n < mapData.length; n++) {
					int y = topOffset + 50 * mapData[n][1];
					int x = leftOffset + 75 * mapData[n][2];

					// draw map node
					drawNode(g, x, y, mapData[n][4]);
					// Entry [3] must be a valid index into mapData; a node linked to itself gets
					// -1 and no line.
					int direction = directionTo(mapData[n][1], mapData[n][2],
							mapData[mapData[n][3]][1],
							mapData[mapData[n][3]][2]);

					// connection to linked map
					if (direction == 0) { // up
						// Each line spans one cell pitch, skipping 14 pixels at each end
						// vertically or 25 horizontally so it stops at the 50 by 28 node boxes.
						g.drawLine(x, y - 14, x, y - 50 + 14);
					} else if (direction == 1) { // down
						g.drawLine(x, y + 14, x, y + 50 - 14);
					} else if (direction == 2) { // left
						g.drawLine(x - 25, y, x - 75 + 25, y);
					} else if (direction == 3) { // right
						g.drawLine(x + 25, y, x + 75 - 25, y);
					}
				}
				// Moves the origin inside the box border so the Ok/No labels line up with the
				// other pages.
				panelX += 10 + 1;
				panelY += 10 + 1;

				// Ok No
				BitmapFont.drawTextColored(g, "Ok", panelX + 1, panelY + 187 - 15, 0x0);
				BitmapFont.drawTextColored(g, "No", panelX + 139 - 29, panelY + 187 - 15,
						0x0);
			} else if (menuIndex == 3) { // #sound
				g.setColor(0x0);
				g.drawRoundRect(panelX + 10, panelY + 10, 140, 188, 10, 10);
				g.setColor(0xcaffc7);

				panelX += 10 + 1;
				panelY += 10 + 1;

				g.fillRoundRect(panelX, panelY, 140 - 1, 188 - 1, 10, 10);
				g.setClip(panelX, panelY, 140 - 1, 188 - 1);

				// Each music label starts 21 pixels left of these centres; the label matching
				// musicOn is drawn red, the other white.
				final int onX = 34;
				final int offX = 102;
				BitmapFont.drawTextOutlined(g, "M\u1edf nh\u1ea1c", panelX + onX - 21, panelY + 30,
						musicOn ? 0xff0000 : 0xffffff, 0x0);
				BitmapFont.drawTextOutlined(g, "T\u1eaft nh\u1ea1c", panelX + offX - 21, panelY + 30,
						musicOn ? 0xffffff : 0xff0000, 0x0);

				// One lit bar per 10 volume points; volume 70 lights bars 0..6 red.
				final int litBars = volume / 10;
				final int barWidth = 5;
				final int barHeight = 6;

				// Bar i is 5 wide at x = 20 + 10i and 6i + 10 tall, with every bottom at panelY +
				// 170, so the bars rise like steps; the outline is one pixel larger on each side.
				for (int bar = 0; bar < 10; bar++) {
					g.setColor(0x0);
					g.drawRect(panelX + 20 + barWidth * bar * 2 - 1, panelY + 160 - barHeight * bar
							- 1, barWidth + 1, barHeight * bar + 10 + 1);
					if (bar < litBars) {
						g.setColor(0xff0000);
					} else {
						g.setColor(0xffffff);
					}
					g.fillRect(panelX + 20 + barWidth * bar * 2, panelY + 160 - barHeight * bar, barWidth,
							barHeight * bar + 10);
				}

				g.setColor(0x0);

				// Ok No
				BitmapFont.drawTextColored(g, "Ok", panelX + 1, panelY + 187 - 15, 0x0);
				BitmapFont.drawTextColored(g, "No", panelX + 139 - 29, panelY + 187 - 15,
						0x0);
			} else if (menuIndex == 4) { // /Save
				g.setColor(0x0);
				g.drawRoundRect(panelX + 10, panelY + 10, 140, 188, 10, 10);
				g.setColor(0xcaffc7);
				panelX += 10 + 1;
				panelY += 10 + 1;
				g.fillRoundRect(panelX, panelY, 140 - 1, 188 - 1, 10, 10);
				g.setClip(panelX, panelY, 140 - 1, 188 - 1);

				// lines holds three labels here, so each slot gets 171 / 3 = 57 pixels.
				final int slotHeight = 171 / lines.length;
				g.setColor(0x0);
				for (int slot = 0; slot < 3; slot++) {
					// menu title
					g.drawImage(rowImage, panelX + 17, panelY + 16 + slotHeight * slot, 0);
					ImageUtil.drawRegion(g, rowImage, 0, 0, 52, 10, 2, // R_TOP
							panelX + 17 + 52, panelY + 16 + slotHeight * slot, 0x0);
					ImageUtil.drawRegion(g, rowImage, 0, 0, 52, 10, 1,// L_BOTTOM
							panelX + 17, panelY + 16 + 10 + slotHeight * slot, 0x0);
					ImageUtil.drawRegion(g, rowImage, 0, 0, 52, 10, 3,// R_BOTTOM
							panelX + 17 + 52, panelY + 16 + 10 + slotHeight * slot, 0x0);
					BitmapFont.drawTextColored(g, lines[slot],
							panelX + (139 - BitmapFont.measureText(lines[slot])) / 2,
							panelY + 19 + slotHeight * slot, 0x0);
				}

				// Arrow y is panelY + 31 + 57 * cursor.
				Animation.drawFrame(GameWorld.arrowSprite, g, panelX + 115,
						(panelY + 15) + (16 + slotHeight * cursor), 0,
						GameWorld.tick / 3 % 4, false);
				g.setColor(0x0);

				// Ok No
				BitmapFont.drawTextColored(g, "Ok", panelX + 1, panelY + 187 - 15, 0x0);
				BitmapFont.drawTextColored(g, "No", panelX + 139 - 29, panelY + 187 - 15,
						0x0);
			} else if (menuIndex == 5) { // /Help
				g.setColor(0x0);
				g.drawRoundRect(panelX + 10, panelY + 10, 140, 178, 10, 10);
				g.setColor(0xcaffc7);
				panelX += 10 + 1;
				panelY += 10 + 1;
				g.fillRoundRect(panelX, panelY, 140 - 1, 177, 10, 10);

				// Twelve 14 pixel lines per page leave (177 - 168) / 2 = 4 pixels of top margin.
				final int rows = 12;
				final int topMargin = (177 - rows * 14) / 2;
				final int leftMargin = 6;
				for (int line = 0; line < rows; line++) {
					g.setColor(0x0);

					// Page cursor starts at line cursor * 12; the last page stops early when the
					// lines run out.
					if (cursor * rows + line >= lines.length) {
						break;
					}
					ImageUtil.drawString(GameWorld.canvas, g,
							lines[cursor * rows + line], panelX + leftMargin, panelY + topMargin + line
									* 14, 0x0);
				}
				g.setColor(0x0);

				BitmapFont.drawTextColored(g, "No", panelX + 139 - 29, panelY + 179, 0x0);
				// The page counter is shown 1-based, so cursor 0 with maxPage 2 gives "1^/3".
				String pageText = String.valueOf(cursor + 1 + "^/" + (maxPage + 1));
				ImageUtil.drawString(GameWorld.canvas, g, pageText, panelX
						+ (140 - 1 - BitmapFont.measureText(pageText)) / 2, panelY
						+ 179, 0x0);
			}
		}

		// Drops any page clip so the confirmation box and later drawing can use the full screen.
		g.setClip(0, 0, GameWorld.canvas.screenWidth, GameWorld.canvas.screenHeight);

		if (state == 1 && menuIndex == 6) {
			// drawConfirm receives cursor and returns a position; the arrow is drawn 10 pixels
			// right of and below it.
			int[] position = ImageUtil.drawConfirm(game, "Menu?", g, cursor);
			Animation.drawFrame(GameWorld.arrowSprite, g, position[0] + 10,
					position[1] + 10, 0, GameWorld.tick / 3 % 4, false);
		}
	}


	/**
	 * Vertical difference wins over horizontal: a neighbour above returns 0, below 1, to the right
	 * 3, to the left 2, and the same cell -1. Each node is passed as row, then column.
	 */
	public int directionTo(int y1, int x1, int y2, int x2) {
		if (y1 > y2) {
			return 0; // up
		} else if (y1 < y2) {
			return 1; // down
		} else if (x1 < x2) {
			return 3; // right
		} else if (x1 > x2) {
			return 2; // left
		} else {
			return -1;
		}
	}

	/**
	 * Draws a 50 by 28 box centred on (x, y), filled inside a one-pixel black outline. State 2
	 * fills green, -1 adds the hero marker, 1 adds the visited animation alternating two frames
	 * every five ticks, and any other state stays plain white.
	 */
	public void drawNode(Graphics g, int x, int y, int nodeState) {
		x -= 25;
		y -= 14;
		if (nodeState == 2) {// map with an @access entry
			g.setColor(0x45e476);
			g.fillRect(x + 1, y + 1, 50 - 1, 28 - 1);
			g.setColor(0x0);
			g.drawRect(x, y, 50, 28);
		}
		else if (nodeState == 1) { // Already passed map
			g.setColor(0xffffff);
			g.fillRect(x + 1, y + 1, 50 - 1, 28 - 1);
			g.setColor(0x0);
			g.drawRect(x, y, 50, 28);
			Animation.drawFrame(visitedAnim, g, x + 25, y + 14 + 11, 0,
					GameWorld.tick / 5 % 2, false);
		} else if (nodeState == -1) {// current map
			g.setColor(0xffffff);
			g.fillRect(x + 1, y + 1, 50 - 1, 28 - 1);
			g.setColor(0x0);
			g.drawRect(x, y, 50, 28);
			g.drawImage(heroMarker, x + 25 - 12, y + 14 - 12, 0);
		} else {
			g.setColor(0xffffff);
			g.fillRect(x + 1, y + 1, 50 - 1, 28 - 1);
			g.setColor(0x0);
			g.drawRect(x, y, 50, 28);
		}
	}

	/**
	 * Calls game.closePanel, turns the bitmap font off and drops the image, animation and text
	 * references; load must run again before the next draw.
	 */
	public void unload() {
		game.closePanel();
		visitedAnim = null;
		GameCanvas.useBitmapFont = false;
		backgroundTile = null;
		panelImage = null;
		sideFrame = null;
		rowImage = null;
		menuLabels = null;
		heroMarker = null;
		lines = null;
	}

	/**
	 * Reads the pending key code, acts on it for the current state and page, then clears the input
	 * so a press is handled once.
	 */
	public void handleInput() {
		if (state == 0) {
			switch (GameCanvas.pressedKeys) {
			case 1: // up
			case 512:
				menuIndex--;
				break;
			case 2: // down
			case 32768:
				menuIndex++;
				break;
			case 16: // confirm
			case 32:
			case 4096:
				openPage();
				break;
			case 64: // back
				unload();
				game.bannerText = null;
				break;
			}
			// Wraps the main list: up from row 0 goes to row 6, and down from 6 goes to 0.
			if (menuIndex < 0) {
				menuIndex = 6;
			} else if (menuIndex > 6) {
				menuIndex = 0;
			}
		} else if (state == 1) {
			if (menuIndex == 1) { // bonus menu
				switch (GameCanvas.pressedKeys) {
				case 1: // up / left
				case 4:
				case 512:
				case 2048:
					// Wraps over the five list rows or, when the sub-menu is open, over its two
					// entries.
					if (subMenuActive == 0) {
						subSelection--;
						if (subSelection < 0) {
							subSelection = menuItems.length - 1;
						}
					} else if (subMenuActive == 1) {
						subSelection--;
						if (subSelection < 0) {
							subSelection = subItems.length - 1;
						}
					}
					break;
				case 2: // down / right
				case 8:
				case 8192:
				case 32768:
					if (subMenuActive == 0) {
						subSelection++;
						if (subSelection > menuItems.length - 1) {
							subSelection = 0;
						}
					} else if (subMenuActive == 1) {
						subSelection++;
						if (subSelection > subItems.length - 1) {
							subSelection = 0;
						}
					}
					break;
				case 16: // confirm
				case 32:
				case 4096:
					// With the sub-menu open, confirm stores the entry in savedChoice, calls
					// handleCode(3) and closes it; subSelection keeps the sub entry value.
					if (subMenuActive == 1) {
						OptionMenu.savedChoice = subSelection;
						game.handleCode(3);
						subMenuActive = 0; // isSubMenuShown = false;
					} else {
						// Row 3 opens the sub-menu instead of acting directly; other rows call
						// handleCode with their index, and only row 0 adds a dialog when that call
						// returns true.
						if (subSelection == 3) {
							if (subMenuActive == 0) {
								subSelection = 0;
								subMenuActive = 1; // isSubMenuShown = true;
							}
						} else if (subMenuActive == 0) {
							if (game.handleCode(subSelection)
									&& subSelection == 0) {
								StringBuffer buffer = new StringBuffer("Da mo");
								buffer.append(menuItems[subSelection]);
								game.addDialog(buffer.toString());
							}
						}
					}
					// Clears the banner after any confirm on this page.
					game.bannerText = null;
					break;
				case 64: { // back
					// Back closes the sub-menu first; a second back returns to the main list.
					if (subMenuActive > 0) {
						subMenuActive--;
						break;
					}
					state--;
					break;
				}
				}
			} else if (menuIndex == 2) { // /map
				switch (GameCanvas.pressedKeys) {
				case 1: // up
				case 512:
					// Moves only onto grid cells that hold a node, so the view never centres on
					// empty space.
					if (hasNodeAt(coordinateX, coordinateY - 1)) {
						coordinateY--;
					}
					break;
				case 2: // down
				case 32768:
					if (hasNodeAt(coordinateX, coordinateY + 1)) {
						coordinateY++;
					}
					break;
				case 4: // left
				case 2048:
					if (hasNodeAt(coordinateX - 1, coordinateY)) {
						coordinateX--;
					}
					break;
				case 8: // right
				case 8192:
					if (hasNodeAt(coordinateX + 1, coordinateY)) {
						coordinateX++;
					}
					break;
				case 64: { // back
					state--;
					break;
				}
				}
			} else if (menuIndex == 3) { // /sound
				switch (GameCanvas.pressedKeys) {
				case 1: // up
				case 512:
					cursor++;
					if (cursor > 1) {
						cursor = 0;
					}
					break;
				case 2: // down
				case 32768:
					cursor--;
					if (cursor < 0) {
						cursor = 1;
					}
					break;
				case 4: // left
				case 2048:
					// On cursor 0, left and right both flip musicOn; on cursor 1 they step volume
					// by 10 within 0..100.
					if (cursor == 0) {
						if (musicOn) {
							musicOn = false;
						} else {
							musicOn = true;
						}
						break;
					}
					volume -= 10;
					if (volume < 0) {
						volume = 0;
					}
					break;
				case 8: // right
				case 8192:
					if (cursor == 0) {
						if (musicOn) {
							musicOn = false;
						} else {
							musicOn = true;
						}
						break;
					}
					volume += 10;
					if (volume > 100) {
						volume = 100;
					}
					break;
				case 16: // confirm
				case 32:
				case 4096:
					// Confirm applies volume and restarts playback with a first argument chosen by
					// musicOn; back leaves music untouched, though the edited fields keep their
					// values for the next visit.
					state--;
					GameWorld.music.setVolume(volume);
					if (musicOn) {
						GameWorld.music.play((byte) -99, -1);
					} else {
						GameWorld.music.play((byte) -1, -1);
					}
					break;
				case 64: // back
					state--;
					break;
				}
			} else if (menuIndex == 4) { // /save
				switch (GameCanvas.pressedKeys) {
				case 1: // up
				case 512:
					cursor--;
					if (cursor < 0) {
						cursor = 2;
					}
					break;
				case 2: // down
				case 32768:
					cursor++;
					if (cursor > 2) {
						cursor = 0;
					}
					break;
				case 16: // confirm
				case 4096:
					// When game.noSave is set, a dialog is shown and nothing is saved.
					if (game.noSave) {
						game.addDialog("Tr\u01b0\u1edbc m\u1eaft kh\u00f4ng th\u1ec3 l\u01b0u \u0111\u01b0\u1ee3c \u0111\u1ecba \u0111\u1ed3");
						break;
					}
					// Saves to the chosen slot through Achievements.tempCounter, then refreshes
					// that slot label: slot 0 keeps its fixed text, and slots 1 and 2 take the
					// canvas time text.
					Achievements.tempCounter = cursor;
					new GameStateStore(game, GameWorld.canvas).saveToSlot(Achievements.tempCounter); // saveGame
					if (Achievements.tempCounter != 0) {
						lines[Achievements.tempCounter] = GameWorld.canvas.timeTexts[Achievements.tempCounter];
					} else {
						lines[0] = "T\u1ef1 \u0111\u1ed9ng l\u01b0u h\u1ed3 s\u01a1";
					}
					break;
				case 64: // back
					state--;
					break;
				}
			} else if (menuIndex == 5) { // /help
				switch (GameCanvas.pressedKeys) {
				case 1: // up / left
				case 4:
				case 512:
				case 2048:
					// Help pages clamp at 0 and at maxPage rather than wrapping.
					cursor--;
					if (cursor < 0) {
						cursor++;
					}
					break;
				case 2: // down / right
				case 8:
				case 8192:
				case 32768:
					cursor++;
					if (cursor > maxPage) {
						cursor--;
					}
					break;
				case 64: // back
					state--;
					break;
				}
			} else if (menuIndex == 6) { // end game
				// Left and right toggle between the two options; confirm on 0 returns to the list,
				// and on 1 unloads and quits to the title.
				switch (GameCanvas.pressedKeys) {
				case 4: // left
				case 2048:
					cursor--;
					if (cursor < 0) {
						cursor = 1;
					}
					break;
				case 8: // right
				case 8192:
					cursor++;
					if (cursor > 1) {
						cursor = 0;
					}
					break;
				case 16: // confirm
				case 4096:
					if (cursor == 0) {
						state--;
					} else if (cursor == 1) {
						unload();
						game.quitToTitle();
					}
					break;
				}
			}

		}
		GameWorld.canvas.clearInput();
	}

	/**
	 * Linear scan of mapData; returns false before loadMap has filled it.
	 */
	public boolean hasNodeAt(int col, int row) {
		if (mapData == null) {
			return false;
		}
		boolean flag = false;
		for (int k = 0; k < mapData.length; k++) {
			if (mapData[k][1] == row && mapData[k][2] == col) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public void loadMap() {
		String text = GameWorld.canvas.readResourceText(String.valueOf(new StringBuffer(
				"/option/mapCon/").append(BigMapScreen.selectedIndex).append(
				".txt")));
		int count = 0;
		int pos = 0;
		pos = text.indexOf("@count");
		pos = text.indexOf("=", pos) + 1;
		// For example, "@count=3|" allocates three rows.
		count = Integer.parseInt(text.substring(pos, text.indexOf("|", pos)));
		mapData = new int[count][5];
		for (int i = 0; i < count; i++) {
			pos = text.indexOf("@map", pos);
			pos = text.indexOf("=", pos) + 1;
			int j1 = text.indexOf("|", pos);
			mapData[i][0] = Integer.parseInt(text.substring(pos, j1));
			// The current map gets state -1 and visited maps get 1; others stay 0 until the
			// @access check.
			if (mapData[i][0] == GameWorld.currentMapId) {
				mapData[i][4] = -1;
			} else if (isVisited(mapData[i][0])) {
				mapData[i][4] = 1;
			}
			pos = j1;
			pos = text.indexOf("@r", pos);
			pos = text.indexOf("=", pos) + 1;
			j1 = text.indexOf("|", pos);
			mapData[i][1] = Integer.parseInt(text.substring(pos, j1));
			pos = j1;
			pos = text.indexOf("@c", pos);
			pos = text.indexOf("=", pos) + 1;
			j1 = text.indexOf("|", pos);
			mapData[i][2] = Integer.parseInt(text.substring(pos, j1));
			pos = j1;
			pos = text.indexOf("@con", pos);
			pos = text.indexOf("=", pos) + 1;
			j1 = text.indexOf("|", pos);
			mapData[i][3] = Integer.parseInt(text.substring(pos, j1));
			pos = j1;
			// Centres the map view on the current map.
			if (mapData[i][4] == -1) {
				coordinateY = mapData[i][1];
				coordinateX = mapData[i][2];
			}
			// A node gets state 2 only if an @access tag follows its @con before the next @map, or
			// anywhere after it for the last node; states -1 and 1 are never overwritten.
			int nextMap = text.indexOf("@map", j1);
			if (nextMap > 0) {
				if (nextMap > text.indexOf("@access", j1)
						&& text.indexOf("@access", j1) != -1) {
					if (mapData[i][4] == 0) {
						mapData[i][4] = 2; // entry has an @access tag
					}
				}
			} else if (text.indexOf("@access", j1) != -1) {
				if (mapData[i][4] == 0) {
					mapData[i][4] = 2; // entry has an @access tag
				}
			}
		}
	}

	/**
	 * True when any row of game.visitedMaps has mapId in column 0.
	 */
	public boolean isVisited(int mapId) {
		for (int j = 0; j < game.visitedMaps.length; j++) {
			if (game.visitedMaps[j][0] == mapId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prepares the selected page, then always increments state.
	 */
	public void openPage() {
		switch (menuIndex) {
		case 0: // /return to game
			unload();
			game.bannerText = null;
			break;
		case 2: // /Map
			loadMap();
			break;
		case 3: // /Sound
			cursor = 0;
			break;
		case 4: // /Save
			cursor = 0;
			lines = null;
			lines = new String[3];
			lines[0] = "T\u1ef1 \u0111\u1ed9ng l\u01b0u h\u1ed3 s\u01a1";
			lines[1] = GameWorld.canvas.timeTexts[1];
			lines[2] = GameWorld.canvas.timeTexts[2];
			break;
		case 5: {
			lines = null;
			// Drops the first character of the help text and wraps the rest to 126 pixels.
			String helpText = GameWorld.canvas.readResourceText("/help");
			lines = ImageUtil.wrapText(helpText.substring(1, helpText.length()), 140 - 14,
					GameWorld.canvas);
			cursor = 0;
			// For example, 30 lines give (30 - 1) / 12 = 2, so pages 0..2.
			maxPage = (lines.length - 1) / 12;
			break;
		}
		case 6: // /End
			cursor = 0;
			break;
		default:
			break;
		}
		state++;
	}
}
