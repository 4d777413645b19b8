/*
 * Drives a full-screen item panel in two modes chosen by shopIndex: -1 shows the player's bag as a
 * 4-column grid with selling, and any other value shows that shop's tabbed list for buying. State
 * lives in menuLevel and cursor. handleKey reads GameCanvas.pressedKeys, moves cursor for the
 * current level and changes level through setMenuLevel, then normalises cursor and derived fields
 * in a second switch. paint draws from the same fields and also records selectedItem, which the
 * shop purchase and its confirm text read afterwards. Selling goes through runCommand then
 * handleOption, and buying goes through buySelectedItem.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopPanel {
	/**
	 * -1 selects bag mode; otherwise it indexes ItemTable.shopItemIds, shopShowIds and shopNames.
	 */
	private int shopIndex;

	private static final int STATE_NONE = -1;
	private static final int STATE_LIST = 0;
	private static final int STATE_DETAIL = 1;
	private static final int STATE_CONFIRM = 2;
	private static final int STATE_RESULT = 3;
	/**
	 * Units chosen for a sale or purchase; the quantity steps copy cursor into it after clamping
	 * cursor to at least 1.
	 */
	private int quantity = 0;

	/**
	 * Top-left corner that centers the 160x208 panel on screen; set in loadImages.
	 */
	private int offsetX = 0;
	private int offsetY = 0;

	private Image panelBackground = null;
	private Image background = null;
	private Image priceIcon = null;
	private Image actionIcons = null;
	private Image numberFont = null;
	private Image slotIcon = null;
	private Image propSlotIcon = null;
	private Image itemFrameIcon = null;
	private Animation cursorAnim = null;
	/**
	 * Index of the first visible entry: kept a multiple of 4 in the bag grid (one row), and moved
	 * one entry at a time in the four-row shop list.
	 */
	private int scrollOffset = 0;
	/**
	 * Holds Item objects in bag mode and ItemTemplate objects in shop mode, so the casts elsewhere
	 * depend on shopIndex.
	 */
	private Vector visibleItems = null;
	/**
	 * Shop template under the cursor; reset and refilled on every paint, and only set while the
	 * selected row is visible and menuLevel is not 0.
	 */
	private ItemTemplate selectedItem = null;
	/**
	 * Pixels the shop description has scrolled up; advanced by one per paint and reset to 0
	 * whenever the shop list handles a key.
	 */
	private int textScrollOffset = 0;
	/**
	 * Bag: 0 tabs, 1 grid, 2 options, 3 quantity, 4 confirm. Shop: 0 tabs, 1 list, 2 quantity, 3
	 * confirm. -1 closes the panel.
	 */
	private int menuLevel;
	/**
	 * Meaning depends on menuLevel: tab index, item index, option index, quantity, or the 0/1
	 * confirm answer.
	 */
	private int cursor;
	private int selectedTab;
	private int selectedIndex;
	private int savedCursor;
	private int savedMenuLevel;
	private int pendingAction = 0;
	/**
	 * Labels of the bag options popup, rebuilt whenever level 2 is entered in bag mode.
	 */
	private String[] options;
	/**
	 * Bag sell confirm text built in setMenuLevel; paint shows the confirm box only while it is
	 * non-null.
	 */
	private String description = null;
	/**
	 * Option label chosen at level 2, replayed by handleOption when the bag confirm is accepted.
	 */
	private String lastCommand = null;
	private GameWorld game;

	public ShopPanel(GameWorld game, int shopIndex) {
		this.game = game;
		this.shopIndex = shopIndex;
		menuLevel = 0;
		// A shop with a single tab skips tab selection and opens directly on its item list.
		if (this.shopIndex != -1 && ItemTable.shopItemIds[this.shopIndex].length == 1) {
			menuLevel = 1;
		}
		cursor = 0;
		selectedTab = 0;
		selectedIndex = 0;
		loadImages(this.shopIndex);
	}

	public void loadImages(int shop) {
		background = ImageUtil.loadImage(background, "/ui/bg.png");
		panelBackground = ImageUtil.loadImage(panelBackground, "/ui/uibg.png");
		// Centers a 160x208 panel; for example, a 240x320 screen gives offsetX 40 and offsetY 56.
		offsetX = (GameWorld.canvas.screenWidth - 160) / 2;
		offsetY = (GameWorld.canvas.screenHeight - 208) / 2;
		priceIcon = ImageUtil.loadImage(priceIcon, "/ui/price.png");
		propSlotIcon = ImageUtil.loadImage(propSlotIcon, "/ui/shop1.png");
		// Switched on for the panel's lifetime and switched off again in releaseImages.
		GameCanvas.useBitmapFont = true;
		itemFrameIcon = ImageUtil.loadImage(itemFrameIcon, "/ui/itemK.png");
		cursorAnim = new Animation("/xuanze.ani");
		// Bag mode lists the player's items of the current tab; shop mode lists the filtered
		// templates of the shop's first tab.
		if (shop == -1) {
			actionIcons = ImageUtil.loadImage(actionIcons, "/ui/package_op.png");
			visibleItems = game.player.getItemsOfType(selectedTab);
			slotIcon = ImageUtil.loadImage(slotIcon, "/ui/itemR.png");
		} else {
			actionIcons = ImageUtil.loadImage(actionIcons, "/ui/shopping_op.png");
			visibleItems = filterItems(ItemTable.shopItemIds[shop][0], shop);
		}
		numberFont = ImageUtil.loadImage(numberFont, "/ui/stateNum.png");
	}

	// Keeps only the variants whose level is listed for the given shop.
	public Vector filterItems(int typeId, int shopIdx) {
		Vector vector = new Vector(5, 5);
		for (int level = 0; level < ItemTable.itemTypes[typeId].templates.length; level++) {
			boolean added = false;
			// The break keeps a template from being added twice when the shop lists the same
			// showId more than once; templates keep their array order.
			for (int i = 0; i < ItemTable.shopShowIds[shopIdx].length; i++) {
				if (ItemTable.shopShowIds[shopIdx][i] == ItemTable.itemTypes[typeId].templates[level].showId) {
					added = true;
					break;
				}
			}
			if (added) {
				vector.addElement(ItemTable.itemTypes[typeId].templates[level]);
			}
		}
		return vector;
	}

	/**
	 * Drops every image and the item list, so loadImages must run again before this panel is
	 * painted.
	 */
	public void releaseImages() {
		background = null;
		panelBackground = null;
		visibleItems = null;
		priceIcon = null;
		propSlotIcon = null;
		numberFont = null;
		itemFrameIcon = null;
		actionIcons = null;
		slotIcon = null;
		cursorAnim = null;
		GameCanvas.useBitmapFont = false;
	}

	/**
	 * Draws text as 6x5 cells from numberImage, one cell per character and 6 pixels apart;
	 * digitSet picks which block of 11 digit cells is used.
	 */
	public void drawNumberString(Graphics graphics, Image numberImage, int x, int y, String text, int digitSet) {
		int stringLength = text.length();
		int stringWidth = 0;
		for (int i = 0; i < stringLength; i = i + 1) {
			int cellIndex;
			// '/' maps to cell 21 and '+' to cell 10; a digit d maps to d + digitSet*11, so '7'
			// with digitSet 1 is cell 18.
			if (text.substring(i, i + 1).equals("/")) {
				cellIndex = 21;
			} else if (text.substring(i, i + 1).equals("+")) {
				cellIndex = 10;
			} else {
				// Any character other than a digit, '/' or '+' makes Integer.parseInt throw
				// NumberFormatException.
				cellIndex = Integer.parseInt(text.substring(i, i + 1)) + digitSet * 11;
			}
			ImageUtil.drawFrame(graphics, numberImage, x + i * 6, y, 6, 5, cellIndex);
		}
	}

	/**
	 * Enters a menu level and resets the cursor, scroll and quantity that level starts from;
	 * shopMode true applies the shop rules and false the bag rules. Callers pass the already
	 * changed level, such as --menuLevel.
	 */
	public void setMenuLevel(int level, boolean shopMode) {
		menuLevel = level;
		if (shopMode) {
			if (menuLevel == 1) {
				scrollOffset = 0;
				cursor = 0;
			} else if (menuLevel == 0) {
				selectedIndex = 0;
				cursor = selectedTab;
				scrollOffset = 0;
			} else if (menuLevel == 2) {
				// The quantity prompt starts at 1; handleKey later copies cursor into quantity.
				cursor = 1;
				quantity = 1;
			}
		} else {
			options = null;
			if (menuLevel == 1) {
				// An empty tab cannot be browsed, so the level falls back to tab selection.
				if (visibleItems.size() == 0) {
					menuLevel--;
				}
				description = null;
				// Returning from the popup puts the cursor back on the item that was selected.
				cursor = selectedIndex;
			} else if (menuLevel == 0) {
				selectedIndex = 0;
				cursor = selectedTab;
				scrollOffset = 0;
				if (shopIndex >= 0 && ItemTable.shopItemIds[shopIndex].length == 1) {
					menuLevel--;
				}
			} else if (menuLevel == 2) {
				Item slot = (Item) visibleItems.elementAt(selectedIndex);
				options = null;
				// Items of kind 2 get only the details entry; every other kind gets sell first and
				// details last.
				if (ItemTable.itemTypes[slot.typeIndex].kind != 2) {
					options = new String[2];
					options[0] = "Bán ra";
				} else {
					options = new String[1];
				}
				options[options.length - 1] = "Giới thiệu chi tiết";
				cursor = 0;
				quantity = 0;
			} else if (menuLevel == 3) {
				Item slot = (Item) visibleItems.elementAt(selectedIndex);
				// Kind 0 items skip the quantity prompt and go straight to the confirm level with
				// quantity 1, because sellPrice values them by count/useCount instead.
				if (ItemTable.itemTypes[slot.typeIndex].kind == 0) {
					menuLevel++;
					quantity = 1;
					description = String
							.valueOf(String.valueOf((new StringBuffer(String.valueOf(ItemTable.templateOf(slot).name))).append(" Tổng số ")
									.append(sellPrice(selectedIndex)).append("Quyết định đồng vàng？")));
				}
			} else if (menuLevel == 4) {
				Item slot = (Item) visibleItems.elementAt(selectedIndex);
				// The unit count is left out of the text when only one unit is sold.
				if (quantity == 1) {
					description = String.valueOf((new StringBuffer(String.valueOf(ItemTable.templateOf(slot).name))).append(" Tổng số ")
							.append(sellPrice(selectedIndex)).append("Quyết định đồng vàng？"));
				} else {
					description = String.valueOf(
							String.valueOf((new StringBuffer(String.valueOf(ItemTable.templateOf(slot).name))).append(" *").append(quantity)
									.append("/个 ").append(" Tổng số ").append(sellPrice(selectedIndex)).append("Quyết định đồng vàng？")));
				}
			}
		}
		// Level -1 is reached by backing out of level 0 and tears the panel down.
		if (menuLevel == -1) {
			ItemTable.clearImages();
			releaseImages();
			game.closePanel();
		}
	}

	public void paint(Graphics graphics) {
		game.paintScene(graphics);
		// One extra tile per axis covers the remainder; a 240-pixel width gives 8 tiles spanning
		// 256 pixels.
		int cellsX = GameWorld.canvas.screenWidth / 32 + 1;
		int cellsY = GameWorld.canvas.screenHeight / 32 + 1;
		for (int bgX = 0; bgX < cellsX; bgX = bgX + 1) {
			for (int bgY = 0; bgY < cellsY; bgY = bgY + 1) {
				graphics.drawImage(background, bgX * 32, bgY * 32, 0);
			}
		}
		// The same 80x104 image fills all four quarters of the panel, three of them through
		// drawRegion with transform codes 3, 2 and 1.
		ImageUtil.drawRegion(graphics, panelBackground, 0, 0, 80, 104, 3, offsetX, offsetY, 0);
		ImageUtil.drawRegion(graphics, panelBackground, 0, 0, 80, 104, 2, offsetX, offsetY + 104, 0);
		ImageUtil.drawRegion(graphics, panelBackground, 0, 0, 80, 104, 1, offsetX + 80, offsetY, 0);
		graphics.drawImage(panelBackground, offsetX + 80, offsetY + 104, 0);
		int cursorX = 0;
		int cursorY = 0;
		// Bag mode: framed grid, scroll bar, tab icons and the overlay for the current level.
		if (shopIndex == -1) {
			graphics.setColor(15522977);
			graphics.fillRoundRect(offsetX + 21, offsetY + 48, 120, 128, 20, 20);
			graphics.setColor(10839379);
			graphics.drawRoundRect(offsetX + 21, offsetY + 48, 119, 127, 20, 20);
			graphics.setColor(15439741);
			graphics.drawRoundRect(offsetX + 23, offsetY + 50, 115, 124, 20, 20);
			ImageUtil.drawRegion(graphics, itemFrameIcon, 0, 0, 16, 16, 2, offsetX + 21, offsetY + 48, 0);
			ImageUtil.drawRegion(graphics, itemFrameIcon, 0, 0, 16, 16, 0, offsetX + 126, offsetY + 48, 0);
			ImageUtil.drawRegion(graphics, itemFrameIcon, 0, 0, 16, 16, 3, offsetX + 21, offsetY + 160, 0);
			ImageUtil.drawRegion(graphics, itemFrameIcon, 0, 0, 16, 16, 5, offsetX + 126, offsetY + 160, 0);
			graphics.setColor(16773823);
			graphics.fillRect(offsetX + 122, offsetY + 65, 6, 93);
			graphics.setColor(12875635);
			graphics.drawRect(offsetX + 122, offsetY + 65, 6, 93);
			graphics.setColor(14333801);
			graphics.drawRect(offsetX + 123, offsetY + 66, 4, 91);
			ImageUtil.drawClipped(graphics, slotIcon, offsetX + 121, offsetY + 55, 0, 0, 9, 29);
			ImageUtil.drawRegion(graphics, slotIcon, 0, 0, 9, 29, 1, offsetX + 121, offsetY + 139, 0);
			int itemCount = visibleItems.size();
			// Thumb offset within the 84-pixel track, computed from whole rows scrolled; with 30
			// items and scrollOffset 8, 84/(7+1)*2 gives 20.
			int scrollOffsetY = 84 / (visibleItems.size() / 4 + 1) * (scrollOffset / 4);
			ImageUtil.drawRegion(graphics, slotIcon, 0, 29, 9, 9, 1, offsetX + 121, offsetY + 65 + scrollOffsetY, 0);
			for (int row = 0; row < 5; row = row + 1) {
				for (int col = 0; col < 4; col = col + 1) {
					graphics.drawImage(propSlotIcon, offsetX + 27 + 24 * col, offsetY + 56 + row * 24, 0);
					// Each of the 20 cells maps to item index row*4+col+scrollOffset; cells past
					// the end stay empty.
					if (row * 4 + col + scrollOffset < itemCount) {
						ItemTable.drawItem((Item) visibleItems.elementAt(row * 4 + col + scrollOffset), graphics, offsetX + 28 + 24 * col, offsetY + 57 + row * 24,
								true);
					}
					// Remembers the selected cell's position so the cursor and the options popup
					// are drawn beside it.
					if (row * 4 + col + scrollOffset == selectedIndex) {
						cursorX = offsetX + 36 + 24 * col;
						cursorY = offsetY + 74 + row * 24;
					}
				}
			}
			for (int tabIdx = 0; tabIdx < 4; tabIdx = tabIdx + 1) {
				// Frame tabIdx+4 marks the current tab only while tabs are being chosen.
				if (tabIdx == selectedTab && menuLevel == 0) {
					ImageUtil.drawFrame(graphics, actionIcons, offsetX + 27 + 22 * tabIdx, offsetY + 24, 18, 18, tabIdx + 4);
				} else {
					ImageUtil.drawFrame(graphics, actionIcons, offsetX + 27 + 22 * tabIdx, offsetY + 24, 18, 18, tabIdx);
				}
			}
			if (menuLevel == 1) {
				Animation.drawFrame(cursorAnim, graphics, cursorX, cursorY, 0, GameWorld.tick / 3 % 2, false);
			} else if (menuLevel == 2) {
				cursorY = cursorY - 8;
				int width = 66;
				// Popup height grows by 12 pixels per option; the arrow sits on the row given by
				// cursor.
				ImageUtil.drawPanel(graphics, cursorX, cursorY, width, 12 * options.length + 10, true, 3);
				graphics.setColor(0);
				for (int i = 0; i < options.length; i = i + 1) {
					BitmapFont.drawTextColored(graphics, options[i], cursorX + 5, cursorY + 5 + i * 12, 0);
				}
				Animation.drawFrame(GameWorld.arrowSprite, graphics, cursorX + width, cursorY + 20 + cursor * 12, 0, GameWorld.tick / 3 % 4, false);
			} else if (menuLevel == 3) {
				ImageUtil.drawPanel(graphics, (GameWorld.canvas.screenWidth - 80) / 2, (GameWorld.canvas.screenHeight - 22) / 2, 80, 22, true, 2);
				ImageUtil.drawString(GameWorld.canvas, graphics, "@Số lượng/ ".concat(String.valueOf(quantity)),
						(GameWorld.canvas.screenWidth - 80) / 2 + 5, (GameWorld.canvas.screenHeight - 22) / 2 + 5, 0);
			} else if (menuLevel == 4 && description != null) {
				// drawConfirm returns the position used to place the arrow next to the chosen
				// answer.
				int[] position = ImageUtil.drawConfirm(game, description, graphics, cursor);
				Animation.drawFrame(GameWorld.arrowSprite, graphics, position[0], position[1] - 6, 0, GameWorld.tick % 4, false);
			}
			BitmapFont.drawTextColored(graphics, "D:", offsetX + 53, offsetY + 190, 0);
			String coinText = String.valueOf(GameWorld.coins);
			drawNumberString(graphics, numberFont, offsetX + 83, offsetY + 193, coinText, 0);
		} else {
			// Shop mode: two framed boxes, the tab column, a four-row item list, price, scrolling
			// description and the level overlays.
			graphics.setColor(15522977);
			graphics.fillRoundRect(offsetX + 43, offsetY + 31, 102, 88, 20, 20);
			graphics.fillRoundRect(offsetX + 22, offsetY + 141, 124, 51, 20, 20);
			graphics.setColor(10839379);
			graphics.drawRoundRect(offsetX + 43, offsetY + 31, 101, 87, 20, 20);
			graphics.drawRoundRect(offsetX + 22, offsetY + 141, 123, 50, 20, 20);
			graphics.setColor(15439741);
			graphics.drawRoundRect(offsetX + 45, offsetY + 33, 97, 83, 20, 20);
			graphics.drawRoundRect(offsetX + 24, offsetY + 143, 119, 46, 20, 20);
			ImageUtil.drawRegion(graphics, itemFrameIcon, 0, 0, 16, 16, 2, offsetX + 43, offsetY + 31, 0);
			ImageUtil.drawRegion(graphics, itemFrameIcon, 0, 0, 16, 16, 0, offsetX + 129, offsetY + 31, 0);
			ImageUtil.drawRegion(graphics, itemFrameIcon, 0, 0, 16, 16, 3, offsetX + 43, offsetY + 103, 0);
			ImageUtil.drawRegion(graphics, itemFrameIcon, 0, 0, 16, 16, 5, offsetX + 129, offsetY + 103, 0);
			ImageUtil.drawRegion(graphics, itemFrameIcon, 0, 0, 16, 16, 2, offsetX + 22, offsetY + 141, 0);
			ImageUtil.drawRegion(graphics, itemFrameIcon, 0, 0, 16, 16, 0, offsetX + 130, offsetY + 141, 0);
			ImageUtil.drawRegion(graphics, itemFrameIcon, 0, 0, 16, 16, 3, offsetX + 22, offsetY + 176, 0);
			ImageUtil.drawRegion(graphics, itemFrameIcon, 0, 0, 16, 16, 5, offsetX + 130, offsetY + 176, 0);
			BitmapFont.drawTextColored(graphics, ItemTable.shopNames[shopIndex], offsetX + 77, offsetY + 14, 0);
			// With several tabs, every icon is drawn and then frame selectedTab+6 is laid over the
			// current one; a single tab uses frame 5.
			if (ItemTable.shopItemIds[shopIndex].length != 1) {
				for (int tabIndex = 0; tabIndex < ItemTable.shopItemIds[shopIndex].length; tabIndex = tabIndex + 1) {
					ImageUtil.drawFrame(graphics, actionIcons, offsetX + 15, offsetY + 21 + 21 * tabIndex, 18, 18, tabIndex);
				}
				ImageUtil.drawFrame(graphics, actionIcons, offsetX + 15, offsetY + 21 + 21 * selectedTab, 18, 18, selectedTab + 6);
			} else {
				ImageUtil.drawFrame(graphics, actionIcons, offsetX + 15, offsetY + 21 + 21 * selectedTab, 18, 18, 5);
			}
			for (int row = 0; row < 4; row = row + 1) {
				graphics.drawImage(propSlotIcon, offsetX + 51, offsetY + 35 + row * 20, 0);
			}
			int itemCount = visibleItems.size();
			// Cleared before the rows are drawn, so it only names a template that is visible and
			// selected in this frame.
			selectedItem = null;
			for (int i = 0; i < 4 && i + scrollOffset < itemCount; i = i + 1) {
				ItemTemplate item = (ItemTemplate) visibleItems.elementAt(i + scrollOffset);
				ItemTable.drawItem(new Item(item.typeIndex, item.levelIndex), graphics, offsetX + 52, offsetY + 36 + i * 20, false);
				if (i + scrollOffset == selectedIndex && menuLevel != 0) {
					selectedItem = item;
					Animation.drawFrame(cursorAnim, graphics, offsetX + 60, offsetY + 52 + i * 20, 0, GameWorld.tick / 3 % 2, false);
				}
				int offset = 0;
				// Names containing '/' are centered over 15 extra pixels; a 43-pixel name without
				// '/' starts at offsetX + 73 + 10.
				if (item.name.indexOf("/") != -1) {
					offset = 15;
				}
				graphics.setColor(0);
				ImageUtil.drawString(GameWorld.canvas, graphics, item.name,
						offsetX + 73 + (63 + offset - BitmapFont.measureText(item.name)) / 2, offsetY + 39 + i * 20, 0);
			}
			graphics.drawImage(priceIcon, offsetX + 92, offsetY + 121, 0);
			if (selectedItem != null && menuLevel == 1) {
				// Right-aligns the price by 5 pixels per digit; a price of 120 starts at offsetX +
				// 121.
				drawNumberString(graphics, numberFont, offsetX + 111 + 25 - String.valueOf(selectedItem.price).length() * 5, offsetY + 127,
						String.valueOf(selectedItem.price), 1);
				String[] descArray = ImageUtil.wrapText(ItemTable.describe(ItemTable.createFrom(ItemTable.getTemplate(selectedItem.typeIndex, selectedItem.levelIndex)), true), 110, GameWorld.canvas);
				graphics.setClip(offsetX + 27, offsetY + 146, 114, 41);
				// Scroll the description text upward inside the clip area
				for (int lineIndex = 0; lineIndex < descArray.length; lineIndex = lineIndex + 1) {
					// Lines start 41 pixels below the clip top, which is the clip's height, so the
					// text enters from the bottom and moves up as textScrollOffset grows.
					ImageUtil.drawString(GameWorld.canvas, graphics, descArray[lineIndex], offsetX + 27,
							offsetY + 146 + lineIndex * (GameCanvas.fontHeight + 2) - textScrollOffset + 41, 0);
				}
				textScrollOffset = textScrollOffset + 1;
				// Restarts after the last line has left the clip; with fontHeight 12 and 3 lines,
				// the cycle lasts 14*3+41 = 83 paints.
				if (textScrollOffset > (GameCanvas.fontHeight + 2) * descArray.length + 41) {
					textScrollOffset = 0;
				}
				// Restores the full-screen clip so later drawing is not cut to the description
				// box.
				graphics.setClip(0, 0, GameWorld.canvas.screenWidth, GameWorld.canvas.screenHeight);
			}
			BitmapFont.drawTextColored(graphics, "D:", offsetX + 53, offsetY + 193, 0);
			String coinsText = String.valueOf(GameWorld.coins);
			drawNumberString(graphics, numberFont, offsetX + 83, offsetY + 196, coinsText, 0);
			if (menuLevel == 2) {
				ImageUtil.drawPanel(graphics, (GameWorld.canvas.screenWidth - 80) / 2, (GameWorld.canvas.screenHeight - 22) / 2, 80, 22, true, 2);
				ImageUtil.drawString(GameWorld.canvas, graphics, "@Số lượng/ ".concat(String.valueOf(quantity)),
						(GameWorld.canvas.screenWidth - 80) / 2 + 5, (GameWorld.canvas.screenHeight - 22) / 2 + 5, 0);
			} else if (menuLevel == 3) {
				// Uses selectedItem as set by the list loop above in this same paint; the total
				// shown is quantity times the unit price.
				String description = String.valueOf((new StringBuffer("Có mua không *")).append(quantity).append("/个 #").append(selectedItem.name)
						.append("/ Cần *").append(quantity * selectedItem.price).append("đồng vàng/?"));
				int[] position = ImageUtil.drawConfirm(game, description, graphics, cursor);
				Animation.drawFrame(GameWorld.arrowSprite, graphics, position[0], position[1] + 10, 0, GameWorld.tick % 4, false);
			}
		}
		GameWorld.drawSoftKeyHints(graphics, 0);
	}

	public void onResume() {
	}

	/**
	 * Buys quantity units of selectedItem: contribution is checked against game.scriptCounters[0]
	 * first, then the total price against GameWorld.coins, and each outcome reports a dialog.
	 */
	public void buySelectedItem() {
		StringBuffer name = new StringBuffer(String.valueOf(new StringBuffer("Mua *").append(quantity).append("/个#")));
		name.append(selectedItem.name);
		if (selectedItem.contribution > game.scriptCounters[0]) {
			game.addDialog(String.valueOf(new StringBuffer("Cần ").append(selectedItem.contribution).append("Cống hiến")));
			return;
		}
		// Coins are deducted only when the whole total fits; price 30 with quantity 4 needs at
		// least 120 coins.
		if (selectedItem.price * quantity <= GameWorld.coins) {
			GameWorld.coins = GameWorld.coins - selectedItem.price * quantity;
			// A fresh Item is created from the template and added with the chosen quantity.
			game.player.addItem(ItemTable.createFrom(selectedItem), quantity);
			name.append("/ Thành công");
			game.addDialog(name.toString());
		} else {
			game.addDialog("đồng vàng không đủ");
		}
	}

	/**
	 * Runs the accepted bag option: a sale credits coins and removes the goods, and the item list
	 * is reloaded afterwards.
	 */
	public void handleOption(String command) {
		if (command.equals("Bán ra")) {
			// The price is read before the item is removed, because sellPrice looks up the item at
			// selectedIndex in visibleItems.
			GameWorld.coins = GameWorld.coins + sellPrice(selectedIndex);
			game.addMessage(String.valueOf((new StringBuffer("Đạt được")).append(sellPrice(selectedIndex)).append("D:")));
			Item slot = (Item) visibleItems.elementAt(selectedIndex);
			// Kind 0 items are consumed as a whole slot; other kinds lose quantity units of their
			// type and level.
			if (ItemTable.itemTypes[slot.typeIndex].kind == 0) {
				game.player.consumeItem(slot);
				// Steps the selection back one entry so it does not point past the shortened list;
				// at index 0 it stays.
				if (selectedIndex > 0) {
					selectedIndex--;
				}
			} else {
				game.player.removeItems(slot.typeIndex, slot.levelIndex, quantity);
				if (selectedIndex > 0) {
					selectedIndex--;
				}
			}
		}
		// Reloaded because the sale changed the player's items of this tab.
		visibleItems = game.player.getItemsOfType(selectedTab);
		// For any other label the level is stepped back, and setMenuLevel receives the already
		// decremented value.
		if (!command.equals("Bán ra")) {
			setMenuLevel(--menuLevel, false);
		}
	}

	/**
	 * Handles the option chosen in the bag popup. handleKey raises the level by one right after
	 * this, so each --menuLevel here makes the popup reopen instead of moving on.
	 */
	public void runCommand(String label) {
		lastCommand = label;
		description = null;
		Item slot = (Item) visibleItems.elementAt(selectedIndex);
		if (label.equals("Giới thiệu chi tiết")) {
			game.addDialog(ItemTable.describe(slot, true));
			setMenuLevel(--menuLevel, false);
		} else if (label.equals("Bán ra")) {
			ItemTemplate template = ItemTable.templateOf(slot);
			if (ItemTable.itemTypes[slot.typeIndex].kind == 2) {
				game.addDialog("Vật phẩm nhiệm vụ không thể bán");
				setMenuLevel(--menuLevel, false);
			}
		}
	}

	// Sell value is a tenth of the template price per unit.
	int sellPrice(int index) {
		Item slot = (Item) visibleItems.elementAt(index);
		ItemTemplate template = ItemTable.templateOf(slot);
		// Units sold are quantity, except for kind 0 items, where the slot's count/useCount whole
		// units are valued.
		int count = quantity;
		if (ItemTable.itemTypes[slot.typeIndex].kind == 0) {
			count = slot.count / template.useCount;
		}
		// A tenth of the total, truncated; price 250 with 3 units gives 750/10 = 75.
		return count * template.price / 10;
	}

	/**
	 * Template price minus the price of the whole uses counted in the bag slot at index; price
	 * 100, count 5 and useCount 10 gives 100 - 0*100 = 100.
	 */
	int remainingValue(int index) {
		Item slot = (Item) game.player.bag.elementAt(index);
		ItemTemplate template = ItemTable.templateOf(slot);
		return template.price - slot.count / template.useCount * template.price;
	}

	/**
	 * Applies one pressed key: the first switch moves cursor or changes level, and the second
	 * clamps cursor for the resulting level and updates the state derived from it.
	 */
	public void handleKey() {
		if (shopIndex == -1) {
			// Key codes come in groups that act alike; 16, 32 and 4096 confirm, and 64 backs out
			// one level.
			switch (GameCanvas.pressedKeys) {
			case 1:
			case 512:
				if (menuLevel == 0) {
					cursor--;
					if (cursor < 0) {
						cursor = 3;
					}
				} else if (menuLevel == 1) {
					// Steps one row up in the 4-wide grid; from the first row it jumps to item 0.
					if (cursor >= 4) {
						cursor = cursor - 4;
					} else if (cursor > 0) {
						cursor = 0;
					}
					// Scrolls up to the row that holds the cursor, so cursor 9 gives scrollOffset
					// 8.
					if (cursor - scrollOffset < 0) {
						scrollOffset = cursor / 4 * 4;
					}
					selectedIndex = cursor;
				} else if (menuLevel == 2) {
					cursor--;
					if (cursor < 0) {
						cursor = options.length - 1;
					}
				} else if (menuLevel == 3) {
					Item slot = (Item) visibleItems.elementAt(selectedIndex);
					// The quantity can grow up to the slot's count.
					if (cursor < slot.count) {
						cursor++;
					}
				} else {
					// At the confirm level these keys only pick between the answers 0 and 1.
					cursor = 0;
				}
				break;
			case 2:
			case 32768:
				if (menuLevel == 0) {
					cursor++;
					if (cursor > 3) {
						cursor = 0;
					}
				} else if (menuLevel == 1) {
					// Steps one row down, or to the last item when a full row is not left.
					if (cursor < visibleItems.size() - 4) {
						cursor = cursor + 4;
					} else if (cursor < visibleItems.size() - 1) {
						cursor = visibleItems.size() - 1;
					}
					// Scrolls in whole rows so the cursor lands in the 20 visible cells; cursor 20
					// from offset 0 gives ((20-19)/4+1)*4 = 4.
					if (cursor - scrollOffset > 19) {
						scrollOffset = (cursor - 19) / 4 + 1;
						scrollOffset = scrollOffset * 4;
					}
					selectedIndex = cursor;
				} else if (menuLevel == 2) {
					cursor++;
					if (cursor > options.length - 1) {
						cursor = 0;
					}
				} else if (menuLevel == 3) {
					// Quantity never drops below 1.
					if (cursor > 1) {
						cursor--;
					}
				} else {
					cursor = 1;
				}
				break;
			case 4:
			case 2048:
				if (menuLevel == 0) {
					cursor--;
					if (cursor < 0) {
						cursor = 3;
					}
				} else if (menuLevel == 1) {
					if (cursor > 0) {
						cursor--;
					}
					if (cursor - scrollOffset < 0) {
						scrollOffset = cursor / 4 * 4;
					}
					selectedIndex = cursor;
				} else if (menuLevel == 2) {
					cursor--;
					if (cursor < 0) {
						cursor = options.length - 1;
					}
				} else if (menuLevel == 3) {
					Item slot = (Item) visibleItems.elementAt(selectedIndex);
					if (cursor < slot.count) {
						cursor++;
					}
				} else {
					cursor = 1;
				}
				break;
			case 8:
			case 8192:
				if (menuLevel == 0) {
					cursor++;
					if (cursor > 3) {
						cursor = 0;
					}
				} else if (menuLevel == 1) {
					if (cursor < visibleItems.size() - 1) {
						cursor = cursor + 1;
					}
					if (cursor - scrollOffset > 19) {
						scrollOffset = (cursor - 19) / 4 + 1;
						scrollOffset = scrollOffset * 4;
					}
					selectedIndex = cursor;
				} else if (menuLevel == 2) {
					cursor++;
					if (cursor > options.length - 1) {
						cursor = 0;
					}
				} else if (menuLevel == 3) {
					if (cursor > 1) {
						cursor--;
					}
				} else {
					cursor = 0;
				}
				break;
			case 16:
			case 32:
			case 4096:
				// Only answer 1 carries out the stored option. Either way the grid is reopened, or
				// the tabs are if the tab is now empty.
				if (menuLevel == 4) {
					if (cursor == 1) {
						handleOption(lastCommand);
					}
					setMenuLevel(1, false);
					if (visibleItems.size() == 0) {
						setMenuLevel(0, false);
					}
				} else {
					// The popup's chosen label runs before the level is raised, so runCommand can
					// lower it first.
					if (menuLevel == 2) {
						runCommand(options[cursor]);
					}
					setMenuLevel(++menuLevel, false);
				}
				break;
			case 64:
				// Backing out of level 0 reaches -1 and closes the panel.
				setMenuLevel(--menuLevel, false);
				break;
			default:
				break;
			}
			// Normalises state for the level reached: tab changes reload the items, the grid shows
			// the item's description as a banner, and the quantity step copies cursor into
			// quantity.
			switch (menuLevel) {
			case 0:
				selectedTab = cursor;
				visibleItems = game.player.getItemsOfType(selectedTab);
				game.bannerText = null;
				break;
			case 1:
				// Level 1 is only kept with a non-empty list, because setMenuLevel drops an empty
				// tab back to 0.
				String detailText = ItemTable.describe((Item) visibleItems.elementAt(cursor), true);
				game.showBanner(detailText, true);
				break;
			case 2:
				game.bannerText = null;
				break;
			case 3:
				if (cursor < 1) {
					cursor = 1;
				}
				quantity = cursor;
				break;
			default:
				break;
			}
		} else {
			// Shop mode moves cursor by plain steps and relies on the second switch to wrap or
			// clamp it.
			switch (GameCanvas.pressedKeys) {
			case 1:
			case 4:
			case 512:
			case 2048:
				// At the quantity step the backward keys raise the quantity and the forward keys
				// lower it.
				if (menuLevel == 2) {
					cursor = cursor + 1;
				} else {
					cursor--;
				}
				break;
			case 2:
			case 8:
			case 8192:
			case 32768:
				if (menuLevel == 2) {
					cursor--;
				} else {
					cursor++;
				}
				break;
			case 16:
			case 32:
			case 4096:
				// Answer 1 buys; either way the list is reopened with cursor and scroll reset.
				if (menuLevel == 3) {
					if (cursor == 1) {
						buySelectedItem();
					}
					setMenuLevel(1, true);
				} else {
					setMenuLevel(++menuLevel, true);
				}
				break;
			case 64:
				setMenuLevel(--menuLevel, true);
				break;
			default:
				break;
			}
			switch (menuLevel) {
			case 0:
				// The tab choice wraps around, and the list is refiltered for the shop's tab type
				// each time.
				if (cursor >= ItemTable.shopItemIds[shopIndex].length) {
					cursor = 0;
				} else if (cursor < 0) {
					cursor = ItemTable.shopItemIds[shopIndex].length - 1;
				}
				visibleItems = filterItems(ItemTable.shopItemIds[shopIndex][cursor], shopIndex);
				selectedTab = cursor;
				break;
			case 1:
				textScrollOffset = 0;
				// Keeps cursor inside the list before the four-row window follows it.
				if (cursor < 0) {
					cursor = 0;
				} else if (cursor > visibleItems.size() - 1) {
					cursor = visibleItems.size() - 1;
				}
				// The window shows 4 rows: moving past the last visible row shifts it so the
				// cursor becomes the bottom row, and moving above the first shifts it up by one.
				if (cursor > scrollOffset + 3) {
					scrollOffset = cursor - 3;
				} else if (cursor <= scrollOffset - 1) {
					scrollOffset = scrollOffset - 1;
				}
				selectedIndex = cursor;
				break;
			case 2:
				if (cursor < 1) {
					cursor = 1;
				}
				quantity = cursor;
				break;
			// The yes/no answer wraps between 0 and 1. Entering from the quantity step leaves
			// cursor at the quantity, so 1 unit starts on answer 1 and more units start on 0.
			case 3:
				if (cursor < 0) {
					cursor = 1;
				}
				if (cursor > 1) {
					cursor = 0;
				}
				break;
			default:
				break;
			}
		}
		GameWorld.canvas.clearInput();
	}
}
