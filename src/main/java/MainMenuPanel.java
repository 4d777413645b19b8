/*
 * Draws and drives a five-tab in-game menu panel that sits over the running game scene: character
 * stats, equipment and bag, skills, pet party and tasks. Each tab has a load/unload pair for its
 * images, a paint method and a key handler. handleKey routes each key press either to the tab
 * strip (while openTab is -1) or to the open tab's handler, then calls switchTab so the loaded
 * images always match activeTab. paint always draws the tab under activeTab, so a tab is shown as
 * a preview while the strip is browsed. Fields such as cursor, mode, optionIndex and numberImage
 * are shared by several tabs and mean different things in each, so switching tabs resets or
 * reloads them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuPanel
{
    // === Constants ===
    private final int tabStats;
    private final int tabEquip;
    private final int tabSkills;
    private final int tabTasks;
    private final int tabPet;


    // === Fields ===
    private GameWorld game;
    /**
     * Tab whose keys are being handled, or -1 while the player is moving along the tab strip;
     * highlights and cursors in the paint methods are drawn only when it is not -1.
     */
    int openTab;
    /**
     * Sub-state of the open tab. In the item tab, 0 is browsing, 1 is the action menu and 3 is
     * shortcut binding. In the skill tab, 0 is browsing and 1 is the option menu. The value is
     * shifted with relative arithmetic (mode--, mode -= 2, then mode++), so a change in one step
     * affects where the others land.
     */
    private int mode;
    /**
     * Shared selection index whose meaning depends on the tab: the stat cell (0 to 3), the item
     * menu row, the socket in the Kham view, the skill slot (0 to 7), the pet slot, or the side
     * task.
     */
    private int cursor;
    private Image bgImage;
    private Image uiBgImage;
    private Image uiBkImage;
    private Image optionImage;
    /**
     * Index of the first bag item shown in the 3×5 grid. It is kept as a multiple of 5 so that
     * each grid row starts on a row of the list.
     */
    private int listScroll;
    /**
     * Top-left corner of the 160×208 panel. Every drawing call adds its own offset to this corner.
     */
    int originX;
    int originY;
    private Image stateIconImage;
    private Image stateXImage;
    private Image stateZImage;
    private Image numberImage;
    private Image charImage;
    private Image statBarImage;
    private String[] attrNames;
    private int[][] attrIndexPairs;
    private Image itemKImage;
    private Image itemLImage;
    private Image scrollbarImage;
    private Image itemAImage;
    private Image slotImage;
    private String[] tabNumbers;
    private Animation cursorAnimation;
    /**
     * Coins needed to raise a skill from level n to n+1, indexed by the current level. For
     * example, a level-2 skill costs 500 to raise, and a skill at level 5 cannot be raised
     * further.
     */
    private int[] levelCosts;
    /**
     * Bag category from 0 to 3 that fills itemList through getItemsOfType. It wraps at both ends
     * when the category row is focused.
     */
    private int categoryIndex;
    private Vector itemList;
    /**
     * Equipment slot index. Slots 1, 2 and 3 form a vertical column and slots 0, 2 and 4 form a
     * horizontal row, with slot 2 shared at the centre.
     */
    private int equipIndex;
    private int listIndex;
    /**
     * Which part of the item tab has focus: 0 is the category row, 1 is the equipment slots and 2
     * is the bag grid.
     */
    private int bagFocus;
    private Item selectedItem;
    private String[] menuOptions;
    private Image skillTitleImage;
    private Image skillTabImage;
    private Image skillSlotImage;
    private Image skillBarImage;
    private MagicInfo selectedMagic;
    /**
     * In the skill tab this is the highlighted row of the option menu. In the task tab it is the
     * index of the first of the three visible side-task rows.
     */
    private int optionIndex;
    private String[] descriptionLines;
    /**
     * Pixel offset of the scrolling description text. paintSkills and paintPet advance it once per
     * paint, and it is reset whenever a new description is wrapped.
     */
    private int descriptionScroll;
    /**
     * True while the main-task line is selected, and false while a side task in the list is
     * selected.
     */
    private boolean mainTaskFocused;
    private Image extraImage;
    private Image altImage;
    private Image hoverImage;
    /**
     * Tab highlighted on the strip (0 to 4), chosen with the arrow keys while openTab is -1.
     */
    int activeTab;
    int subTab;
    /**
     * While true, handleKey sends every key to handleKeyKham and paint draws the socket overlay on
     * top of the item tab.
     */
    private boolean khamActive;
    private Vector khamList;
    private int khamScroll;
    private int khamIndex;
    private int khamCount;
    private int khamChoice;
    /**
     * Kham step: 1 chooses a socket of selectedItem, 0 chooses an item from khamList, 2 shows the
     * yes/no confirmation.
     */
    private int khamState;
    private Image sideImage;
    private Image sideImage2;
    private String[] taskNames;
    private int[] taskIds;
    private String[] tabLabels;
    private boolean sideFlag;
    private int savedVolume;
    private Bot selectedPet;
    /**
     * Template of the bag item under the cursor, refreshed on every paintEquip. It is compared
     * with equippedTemplate to show stat differences.
     */
    ItemTemplate selectedTemplate;
    ItemTemplate equippedTemplate;
    /**
     * Set by the skill command "Tat", so that the next confirm writes the chosen skill into a
     * quick slot instead of running a menu command.
     */
    boolean bindingShortcut;
    /**
     * Tab whose images are currently loaded. switchTab compares it with the requested tab to
     * decide whether to unload and reload anything.
     */
    int loadedTab;


    // === Methods ===

    public MainMenuPanel(GameWorld game)
    {
        tabStats = 1;
        tabEquip = 0;
        tabSkills = 2;
        tabTasks = 3;
        tabPet = 4;
        openTab = -1;
        mode = 0;
        cursor = 0;
        bgImage = null;
        uiBgImage = null;
        uiBkImage = null;
        optionImage = null;
        listScroll = 0;
        originX = 0;
        originY = 0;
        stateIconImage = null;
        stateXImage = null;
        stateZImage = null;
        numberImage = null;
        charImage = null;
        statBarImage = null;
        // Eight attribute labels. The equipment comparison uses all eight, indexed by template
        // value; the stats and pet tabs use entries 2 to 7 as labels for the six derived-stat
        // cells.
        attrNames = new String[] { "HP", "MP", "VC", "VP", "MC", "MP", "BK", "NT" };
        // For each stat cursor, the derived-stat cells (0 to 5) that are brightened. For example,
        // cursor 2 gives {3, -1}, which lights only cell 3, because -1 never matches a cell index.
        attrIndexPairs = new int[][] { { 0, 1 }, { 2, 3 }, { 3, -1 }, { 4, 5 } };
        itemKImage = null;
        itemLImage = null;
        scrollbarImage = null;
        itemAImage = null;
        slotImage = null;
        tabNumbers = new String[] { "1", "2", "3", "4" };
        cursorAnimation = null;
        levelCosts = new int[] { 0, 100, 500, 1000, 5000 };
        categoryIndex = 0;
        itemList = null;
        equipIndex = 0;
        listIndex = 0;
        bagFocus = 0;
        selectedItem = null;
        menuOptions = null;
        skillTitleImage = null;
        skillTabImage = null;
        skillSlotImage = null;
        skillBarImage = null;
        selectedMagic = null;
        optionIndex = 0;
        descriptionLines = null;
        descriptionScroll = 0;
        mainTaskFocused = true;
        extraImage = null;
        altImage = null;
        hoverImage = null;
        activeTab = 0;
        subTab = 0;
        khamActive = false;
        khamList = null;
        khamScroll = 0;
        khamIndex = 0;
        khamCount = 0;
        khamChoice = 0;
        khamState = 0;
        sideImage = null;
        sideImage2 = null;
        taskNames = null;
        taskIds = null;
        tabLabels = new String[] { "Thu\u1ed9c t\u00ednh", "T\u00fai ba l\u00f4", "N.luc", "3", "H.thong" };
        sideFlag = false;
        savedVolume = 0;
        selectedPet = null;
        selectedTemplate = null;
        equippedTemplate = null;
        bindingShortcut = false;
        loadedTab = 0;
        this.game = game;
    }

    /**
     * Prepares the panel for display: it loads the frame images and the stats tab images, centres
     * the panel and resets all tab and selection state to the stats tab. loadedTab is set to 0 to
     * match the images loaded here, so the first switchTab call does not reload them.
     */
    public void onEnter()
    {
        optionImage = ImageUtil.loadImage(optionImage, "/ui/option.png");
        bgImage = ImageUtil.loadImage(bgImage, "/ui/bg.png");
        uiBgImage = ImageUtil.loadImage(uiBgImage, "/ui/uibg.png");
        uiBkImage = ImageUtil.loadImage(uiBkImage, "/ui/uibk.png");
        loadStateImages();
        GameCanvas.useBitmapFont = true;
        openTab = -1;
        if(game.player.activeSpirit != null) {
            game.player.activeSpirit.appearing = false;
            game.player.activeSpirit.vanishing = false;
        }
        // Centres the 160×208 panel on the screen. For example, a 240×320 screen gives originX 40
        // and originY 56.
        originX = (GameWorld.canvas.screenWidth - 160) / 2;
        originY = (GameWorld.canvas.screenHeight - 208) / 2;
        optionIndex = 0;
        cursor = 0;
        activeTab = 0;
        loadedTab = 0;
        mode = 0;
        sideFlag = GameWorld.isIndoor;
        savedVolume = MusicPlayer.volume;
    }

    /**
     * Loads the images used by the stats tab. The same state number strip is also loaded by the
     * item and pet tabs.
     */
    public void loadStateImages()
    {
        stateIconImage = ImageUtil.loadImage(stateIconImage, "/ui/stateIcon.png");
        stateXImage = ImageUtil.loadImage(stateXImage, "/ui/stateX.png");
        stateZImage = ImageUtil.loadImage(stateZImage, "/ui/stateZ.png");
        numberImage = ImageUtil.loadImage(numberImage, "/ui/stateNum.png");
        charImage = ImageUtil.loadImage(charImage, "/ui/cao.png");
        statBarImage = ImageUtil.loadImage(statBarImage, "/ui/statebm.png");
        mode = 0;
    }

    /**
     * Drops the stats tab images when another tab is chosen. Because numberImage and
     * stateIconImage are shared, each tab's loader reloads them afterwards.
     */
    public void unloadStateImages()
    {
        charImage = null;
        stateXImage = null;
        stateZImage = null;
        numberImage = null;
        stateIconImage = null;
        statBarImage = null;
        cursor = 0;
    }

    /**
     * Draws the stats tab: the player sprite, the HP and MP bars with their values, level and
     * coins, the four base stats with "+" markers, six derived stats, the experience bar and stat
     * points. Values are brightened (dim 0) to show which numbers the stat under the cursor
     * affects.
     */
    public void paintStats(Graphics graphics)
    {
        graphics.drawImage(charImage, originX + 43, originY + 25, 0);
        ImageUtil.drawRegion(graphics, charImage, 0, 0, 19, 33, 2, originX + 43, originY + 25, Graphics.TOP | Graphics.RIGHT);
        Animation.drawFrame(game.animations.getAnimation(game.player.animId, game.player.animKind), graphics, originX + 43, originY + 43, 1, 0, false);
        // Bar widths are scaled to 56 pixels. For example, hp 30 of maxHp 120 gives 56*30/120 = 14
        // pixels of filled bar.
        int hpBar = 56 * game.player.hp / game.player.maxHp;
        int mpBar = 56 * game.player.mp / game.player.maxMp;
        int expBar = 56 * game.player.exp / game.player.expToNext;
        String hpText = String.valueOf(new StringBuffer(String.valueOf(game.player.hp)).append("/").append(game.player.maxHp)) + "";
        String mpText = String.valueOf(new StringBuffer(String.valueOf(game.player.mp)).append("/").append(game.player.maxMp)) + "";
        String expText = String.valueOf(new StringBuffer(String.valueOf(game.player.exp)).append("/").append(game.player.expToNext)) + "";
        for(int row = 0; row < 2; row++) {
            // Row 0 draws HP from the top strip of statBarImage and continues, so only row 1
            // reaches the MP code below it, which uses the strip 7 pixels lower.
            ImageUtil.drawFrame(graphics, stateXImage, originX + 66, originY + 5 + 25 * row, 31, 23, row);
            ImageUtil.drawFrame(graphics, statBarImage, originX + 97, originY + 21 + 25 * row, 56, 7, 3);
            if(row == 0) {
                ImageUtil.drawClipped(graphics, statBarImage, originX + 97, originY + 21 + 25 * row, 0, 0, hpBar, 7);
                int dim = 1;
                if(openTab != -1 && cursor == 2) {
                    dim = 0;
                }
                // Right-aligns the text on x = 153 using 6-pixel glyphs. For example, "30/120" has
                // 6 glyphs, so it starts 36 pixels left of that edge.
                paintNumberString(graphics, numberImage, originX + 153 - hpText.length() * 6, originY + 15, hpText, dim);
                continue;
            }
            int dim = 1;
            if(openTab != -1 && cursor == 1) {
                dim = 0;
            }
            ImageUtil.drawClipped(graphics, statBarImage, originX + 97, originY + 21 + 25 * row, 0, 7, mpBar, 7);
            paintNumberString(graphics, numberImage, originX + 153 - mpText.length() * 6, originY + 40, mpText, dim);
        }

        graphics.setColor(5186854);
        BitmapFont.drawTextColored(graphics, "LV", originX + 25, originY + 60, graphics.getColor());
        paintNumberString(graphics, numberImage, originX + 54, originY + 63, String.valueOf(game.player.level) + "", 1);
        BitmapFont.drawTextColored(graphics, "Vg", originX + 77, originY + 60, graphics.getColor());
        paintNumberString(graphics, numberImage, originX + 106, originY + 63, String.valueOf(GameWorld.coins) + "", 1);
        // Draws the 2×2 grid of base stats. The label frame and the "+" cursor use row*2+col, but
        // the value uses col*2+row. So the top-right cell (cursor 1) shows label frame 1 next to
        // value index 2.
        for(int row = 0; row < 2; row++) {
            for(int col = 0; col < 2; col++) {
                ImageUtil.drawFrame(graphics, stateZImage, originX + 34 + col * 61, originY + 73 + row * 16, 27, 14, row * 2 + col);
                paintStatValue(graphics, numberImage, col * 2 + row, originX + 67 + col * 61, originY + 77 + row * 16, 1);
                if(openTab != -1 && cursor == row * 2 + col) {
                    paintNumberString(graphics, numberImage, originX + 84 + col * 61, originY + 77 + row * 16, "+", 0);
                }
            }

        }

        // Draws the 3×2 grid of derived stats. Cell k = row*2+col shows paintStatValue index 5+k
        // and label attrNames[2+k].
        for(int row = 0; row < 3; row++) {
            for(int col = 0; col < 2; col++) {
                ImageUtil.drawFrame(graphics, stateIconImage, originX + 17 + col * 71, originY + 105 + row * 22, 16, 16, row * 2 + col);
                BitmapFont.drawTextColored(graphics, attrNames[2 + row * 2 + col], originX + 36 + col * 71, originY + 107 + row * 22, graphics.getColor());
                int dim = 1;
                // A cell is brightened when it appears in the attrIndexPairs row for the current
                // cursor. This check runs only while the tab is open, because cursor also serves
                // other tabs.
                if(openTab != -1 && (attrIndexPairs[cursor][0] == row * 2 + col || attrIndexPairs[cursor][1] == row * 2 + col)) {
                    dim = 0;
                }
                paintStatValue(graphics, numberImage, 5 + col + row * 2, originX + 64 + col * 71, originY + 110 + row * 22, dim);
            }

        }

        BitmapFont.drawTextColored(graphics, "KN", originX + 25, originY + 170, graphics.getColor());
        ImageUtil.drawFrame(graphics, statBarImage, originX + 58, originY + 174, 56, 7, 3);
        ImageUtil.drawClipped(graphics, statBarImage, originX + 58, originY + 174, 0, 14, expBar, 7);
        paintNumberString(graphics, numberImage, originX + 114 - expText.length() * 6, originY + 168, expText, 1);
        BitmapFont.drawTextColored(graphics, "D:", originX + 25, originY + 188, graphics.getColor());
        paintStatValue(graphics, numberImage, 4, originX + 89, originY + 191, 1);
        BitmapFont.drawTextColored(graphics, "Ve", GameWorld.canvas.screenWidth - 28, GameWorld.canvas.screenHeight - 14, 0xff0000);
    }

    /**
     * Maps a stat index to a player field and draws it as digits. Indexes 0 to 3 are base stats, 4
     * is unspent stat points, 5 to 10 are derived stats and 11 is skill points. Any other index
     * draws nothing.
     */
    public void paintStatValue(Graphics graphics, Image numberImage, int index, int x, int y, int dim)
    {
        switch(index) {
            case 0:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(game.player.strength) + "", dim);
                break;

            case 1:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(game.player.intellect) + "", dim);
                break;

            case 2:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(game.player.agility) + "", dim);
                break;

            case 3:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(game.player.luck) + "", dim);
                break;

            case 4:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(game.player.statPoints) + "", dim);
                break;

            case 5:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(game.player.attack) + "", dim);
                break;

            case 6:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(game.player.defense) + "", dim);
                break;

            case 7:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(game.player.magicAttack) + "", dim);
                break;

            case 8:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(game.player.magicDefense) + "", dim);
                break;

            case 9:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(game.player.critRate) + "", dim);
                break;

            case 10:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(game.player.dodgeRate) + "", dim);
                break;

            case 11:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(game.player.skillPoints) + "", dim);
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as paintStatValue, but for the six derived stats of selectedPet. selectedPet
     * must have been chosen by selectPet before this is painted.
     */
    public void paintPetStat(Graphics graphics, Image numberImage, int index, int x, int y, int dim)
    {
        switch(index) {
            case 0:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(selectedPet.attack) + "", dim);
                break;

            case 1:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(selectedPet.defense) + "", dim);
                break;

            case 2:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(selectedPet.magicAttack) + "", dim);
                break;

            case 3:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(selectedPet.magicDefense) + "", dim);
                break;

            case 4:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(selectedPet.critRate) + "", dim);
                break;

            case 5:
                paintNumberString(graphics, numberImage, x, y, String.valueOf(selectedPet.dodgeRate) + "", dim);
                break;
            default:
                break;
        }
    }

    /**
     * Draws text from a sprite strip of 6×5 glyphs, one glyph per character, advancing 6 pixels
     * each time. Only digits, "/" and "+" are accepted. Any other character makes Integer.parseInt
     * throw, which is why paintEquip passes the absolute value of a negative difference.
     */
    public void paintNumberString(Graphics graphics, Image numberImage, int x, int y, String text, int dim)
    {
        int length = text.length();
        for(int i = 0; i < length; i++) {
            // frame 21 is '/', frame 10 is '+', each colour row holds 11 digit frames
            int frame;
            if(text.substring(i, i + 1).equals("/")) {
                frame = 21;
            } else if(text.substring(i, i + 1).equals("+")) {
                frame = 10;
            } else {
                // dim selects the colour row. For example, the digit 7 with dim 1 uses frame 7 +
                // 11 = 18.
                frame = Integer.parseInt(text.substring(i, i + 1)) + dim * 11;
            }
            ImageUtil.drawFrame(graphics, numberImage, x + i * 6, y, 6, 5, frame);
        }

    }

    /**
     * Moves the stat cursor around the 2×2 grid, where cursor = row*2+col. Up and down change it
     * by 2 and undo the step if it leaves 0 to 3. Left is allowed only from the right column and
     * right only from the left column. Confirm spends a point on the stat under the cursor, and
     * back returns to the tab strip.
     */
    public void handleStatsKey()
    {
        switch(GameCanvas.pressedKeys) {
            case 1:
            case 512:
                cursor -= 2;
                if(cursor < 0) {
                    cursor += 2;
                }
                break;

            case 2:
            case 32768:
                cursor += 2;
                if(cursor > 3) {
                    cursor -= 2;
                }
                break;

            case 4:
            case 2048:
                if(cursor == 1 || cursor == 3) {
                    cursor--;
                }
                break;

            case 8:
            case 8192:
                if(cursor == 0 || cursor == 2) {
                    cursor++;
                }
                break;

            case 16:
            case 4096:
                game.player.allocatePoint(cursor);
                break;

            case 64:
                openTab = -1;
                break;
        }
    }

    /**
     * Loads the item tab images and resets it to category 0 with focus on the equipment slots.
     * listIndex is not reset here.
     */
    public void loadItemImages()
    {
        itemLImage = ImageUtil.loadImage(itemLImage, "/ui/itemL.png");
        itemKImage = ImageUtil.loadImage(itemKImage, "/ui/itemK.png");
        scrollbarImage = ImageUtil.loadImage(scrollbarImage, "/ui/itemR.png");
        itemAImage = ImageUtil.loadImage(itemAImage, "/ui/itemA.png");
        slotImage = ImageUtil.loadImage(slotImage, "/ui/itemI.png");
        numberImage = ImageUtil.loadImage(numberImage, "/ui/stateNum.png");
        cursorAnimation = new Animation("/xuanze.ani");
        categoryIndex = 0;
        listScroll = 0;
        mode = 0;
        bagFocus = 1;
        // Builds the bag list for the starting category. handleItemKey and the item commands
        // rebuild it after every change to the bag.
        itemList = game.player.getItemsOfType(categoryIndex);
    }

    /**
     * Drops the item tab images. Fields such as itemList and selectedItem are left as they are.
     */
    public void unloadItemImages()
    {
        numberImage = null;
        itemKImage = null;
        itemLImage = null;
        scrollbarImage = null;
        itemAImage = null;
        slotImage = null;
        cursorAnimation = null;
    }

    /**
     * Draws the item tab: five equipment slots in a cross, the stat comparison for the highlighted
     * item, the category row, the 3×5 bag grid with its scrollbar, the coin total and, when mode
     * is 1 or 3, the option box. cursorX and cursorY are computed along the way, because the
     * cursor animation and the option box are both placed relative to them.
     */
    public void paintEquip(Graphics graphics)
    {
        int cursorX = 0;
        int cursorY = 0;
        graphics.drawImage(slotImage, originX + 23, originY + 33, 0);
        if(game.player.equipped[0] != null) {
            ItemTable.drawItem(game.player.equipped[0], graphics, originX + 24, originY + 34, true);
        }
        graphics.drawImage(slotImage, originX + 45, originY + 11, 0);
        if(game.player.equipped[1] != null) {
            ItemTable.drawItem(game.player.equipped[1], graphics, originX + 46, originY + 12, true);
        }
        graphics.drawImage(slotImage, originX + 45, originY + 33, 0);
        if(game.player.equipped[2] != null) {
            ItemTable.drawItem(game.player.equipped[2], graphics, originX + 46, originY + 34, true);
        }
        graphics.drawImage(slotImage, originX + 45, originY + 55, 0);
        if(game.player.equipped[3] != null) {
            ItemTable.drawItem(game.player.equipped[3], graphics, originX + 46, originY + 56, true);
        }
        graphics.drawImage(slotImage, originX + 67, originY + 33, 0);
        if(game.player.equipped[4] != null) {
            ItemTable.drawItem(game.player.equipped[4], graphics, originX + 68, originY + 34, true);
        }
        // Places the cursor for the focused equipment slot. The +9, +17 offset puts it below the
        // slot, the same way the bag grid adds +8, +16.
        if(bagFocus == 1) {
            switch(equipIndex) {
                case 0:
                    cursorX = originX + 23;
                    cursorY = originY + 33;
                    break;

                case 1:
                    cursorX = originX + 45;
                    cursorY = originY + 11;
                    break;

                case 2:
                    cursorX = originX + 45;
                    cursorY = originY + 33;
                    break;

                case 3:
                    cursorX = originX + 45;
                    cursorY = originY + 55;
                    break;

                case 4:
                    cursorX = originX + 67;
                    cursorY = originY + 33;
                    break;
                default:
                    break;
            }
            cursorX += 9;
            cursorY += 17;
        }
        graphics.drawImage(itemLImage, originX + 67, originY + 11, 0);
        ImageUtil.drawRegion(graphics, itemLImage, 0, 0, 19, 15, 2, originX + 23, originY + 12, 0);
        ImageUtil.drawRegion(graphics, itemLImage, 0, 0, 19, 15, 5, originX + 69, originY + 53, 0);
        ImageUtil.drawRegion(graphics, itemLImage, 0, 0, 19, 15, 3, originX + 23, originY + 57, 0);
        selectedTemplate = null;
        equippedTemplate = null;
        // Only item types below 5 are compared, because typeIndex is also used as the index of the
        // matching equipped slot.
        if(selectedItem != null && selectedItem.typeIndex < 5) {
            selectedTemplate = ItemTable.templateOf(selectedItem);
            if(game.player.equipped[selectedItem.typeIndex] != null) {
                equippedTemplate = ItemTable.templateOf(game.player.equipped[selectedItem.typeIndex]);
            }
        }
        graphics.setColor(8207418);
        for(int row = 0; row < 4; row++) {
            for(int col = 0; col < 2; col++) {
                // difference against the currently equipped item of the same type
                int delta = 0;
                if(selectedTemplate != null) {
                    if(equippedTemplate == null) {
                        delta = selectedTemplate.values[row * 2 + col];
                    } else if(selectedTemplate.values[row * 2 + col] - equippedTemplate.values[row * 2 + col] != 0) {
                        delta = selectedTemplate.values[row * 2 + col] - equippedTemplate.values[row * 2 + col];
                    }
                    // A gain uses arrow frame 0 and a loss frame 1. For example, a selected value
                    // of 12 against an equipped 9 gives delta 3 with arrow 0; 5 against 8 gives
                    // delta -3 with arrow 1, and "3" is drawn in the second colour row.
                    if(delta != 0) {
                        ImageUtil.drawFrame(graphics, itemAImage, originX + 88 + 62 * col, originY + 15 + 16 * row, 8, 7, delta > 0 ? 0 : 1);
                    }
                }
                if(delta != 0) {
                    paintNumberString(graphics, numberImage, originX + 95 + 27 * col + (24 - ("" + String.valueOf(delta)).length() * 6) / 2, originY + 15 + 16 * row, "" + String.valueOf(delta < 0 ? delta * -1 : delta), delta > 0 ? 0 : 1);
                    continue;
                }
                // When a value does not change, its label is drawn in that cell instead of a
                // number.
                BitmapFont.drawTextColored(graphics, attrNames[row * 2 + col], originX + 95 + 27 * col, originY + 11 + 16 * row, graphics.getColor());
            }

        }

        for(int row = 0; row < 4; row++) {
            ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 2, originX + 22 + row * 32, originY + 80, 0);
            ImageUtil.drawClipped(graphics, itemKImage, originX + 22 + 16 + row * 32, originY + 80, 0, 0, 16, 16);
            if(bagFocus == 0 && row == categoryIndex) {
                BitmapFont.drawTextColored(graphics, tabNumbers[row], originX + 26 + row * 32, originY + 84, 0);
            } else {
                BitmapFont.drawText(graphics, tabNumbers[row], originX + 26 + row * 32, originY + 84);
            }
        }

        graphics.setColor(15589023);
        graphics.fillRoundRect(originX + 22, originY + 96, 128, 74, 20, 20);
        graphics.setColor(10839379);
        graphics.drawRoundRect(originX + 22, originY + 96, 127, 73, 20, 20);
        graphics.setColor(15439741);
        graphics.drawRoundRect(originX + 24, originY + 98, 123, 69, 20, 20);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 3, originX + 22, originY + 154, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 5, originX + 134, originY + 154, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 16, 0, 16, 16, 0, originX + 22, originY + 96, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 16, 0, 16, 16, 2, originX + 134, originY + 96, 0);
        // Grid cell (row, col) shows list entry row*5+col+listScroll. Cells past the end of the
        // list show an empty slot frame.
        int size = itemList.size();
        for(int row = 0; row < 3; row++) {
            for(int col = 0; col < 5; col++) {
                ImageUtil.drawClipped(graphics, slotImage, originX + 27 + col * 21, originY + 101 + row * 21, 0, 0, 18, 18);
                if(row * 5 + col + listScroll < size) {
                    ItemTable.drawItem((Item)itemList.elementAt(row * 5 + col + listScroll), graphics, originX + 28 + col * 21, originY + 102 + row * 21, true);
                }
                if(bagFocus == 2 && row * 5 + col + listScroll == listIndex) {
                    cursorX = originX + 28 + col * 21 + 8;
                    cursorY = originY + 102 + row * 21 + 16;
                }
            }

        }

        ImageUtil.drawClipped(graphics, scrollbarImage, originX + 135, originY + 103, 0, 0, 9, 29);
        ImageUtil.drawRegion(graphics, scrollbarImage, 0, 0, 9, 29, 3, originX + 135, originY + 132, 0);
        // Thumb offset, from 0 to 38 pixels, scales with the scrolled row. For example, with 23
        // items and listScroll 10 it is 38*2/(23/5+1) = 76/5 = 15. The +1 keeps the divisor
        // non-zero for an empty bag.
        int thumbOffset = 38 * (listScroll / 5) / (itemList.size() / 5 + 1);
        ImageUtil.drawClipped(graphics, scrollbarImage, originX + 135, originY + 113 + thumbOffset, 0, 29, 9, 9);
        BitmapFont.drawTextColored(graphics, "Vg", originX + 52, originY + 183, 8207418);
        paintNumberString(graphics, numberImage, originX + 82, originY + 188, "" + String.valueOf(GameWorld.coins), 1);
        BitmapFont.drawTextColored(graphics, "Ve", GameWorld.canvas.screenWidth - 28, GameWorld.canvas.screenHeight - 14, 0xff0000);
        if(openTab != -1) {
            Animation.drawFrame(cursorAnimation, graphics, cursorX, cursorY, 0, GameWorld.tick % 2, false);
        }
        // The option box opens 10 pixels up and to the left of the cursor. Its height grows by one
        // font line per option, and the arrow marks the row at index cursor.
        if(mode == 1 || mode == 3) {
            int boxW = 66;
            int boxH = menuOptions.length * BitmapFont.height + 10;
            int boxX = cursorX - 10;
            int boxY = cursorY - 10;
            ImageUtil.drawPanel(graphics, boxX, boxY, boxW, boxH, true, 3);
            graphics.setColor(0);
            for(int i = 0; i < menuOptions.length; i++) {
                BitmapFont.drawTextColored(graphics, menuOptions[i], boxX + 5, boxY + 5 + i * BitmapFont.height, 8207418);
                if(i == cursor) {
                    Animation.drawFrame(GameWorld.arrowSprite, graphics, boxX + boxW + 6, boxY + 5 + i * BitmapFont.height + 10, 0, GameWorld.tick % 4, false);
                }
            }

        }
    }

    /**
     * Handles keys in the item tab in two passes. First the switch moves focus, scrolls the bag or
     * runs menu actions, depending on mode and bagFocus. Then the code after the switch syncs
     * selectedItem and the banner with whatever is now focused. The confirm branch for bag items
     * relies on the previous key press having set selectedItem through that second pass.
     */
    public void handleItemKey()
    {
        switch(GameCanvas.pressedKeys) {
            case 1:
            case 512:
                if(mode == 0) {
                    if(bagFocus == 0) {
                        bagFocus = 1;
                    } else if(bagFocus == 1) {
                        // Inside the equipment cross, up moves 3 to 2 and 2 to 1. From the other
                        // slots up does nothing.
                        if(equipIndex == 2 || equipIndex == 3) {
                            equipIndex--;
                        }
                    } else if(bagFocus == 2) {
                        listIndex -= 5;
                        if(listIndex < 0) {
                            listIndex = 0;
                            bagFocus = 0;
                        }
                        if(listIndex - listScroll < 0) {
                            listScroll = listIndex / 5 * 5;
                        }
                    }
                } else if(mode == 1 || mode == 3) {
                    cursor--;
                    if(cursor < 0) {
                        cursor = menuOptions.length - 1;
                    }
                }
                break;

            case 2:
            case 32768:
                if(mode == 0) {
                    // Down from the category row enters the bag grid only when the category has
                    // items.
                    if(bagFocus == 0 && itemList.size() != 0) {
                        bagFocus = 2;
                    } else if(bagFocus == 1) {
                        if(equipIndex == 1 || equipIndex == 2) {
                            equipIndex++;
                        } else {
                            bagFocus = 0;
                        }
                    } else if(bagFocus == 2) {
                        listIndex += 5;
                        if(listIndex >= itemList.size()) {
                            listIndex = itemList.size() - 1;
                        }
                        // Scrolls so that the cursor row becomes the bottom visible row. For
                        // example, listIndex 15 with listScroll 0 gives ((15-14)/5+1)*5 = 5,
                        // showing items 5 to 19 with the cursor in the third row.
                        if(listIndex - listScroll > 14) {
                            listScroll = ((listIndex - 14) / 5 + 1) * 5;
                        }
                    }
                } else if(mode == 1 || mode == 3) {
                    cursor++;
                    if(cursor >= menuOptions.length) {
                        cursor = 0;
                    }
                }
                break;

            case 4:
            case 2048:
                if(mode == 0) {
                    if(bagFocus == 0) {
                        categoryIndex--;
                        // Changing category rebuilds itemList and sets listIndex to 0, so the grid
                        // cursor never points past the new list.
                        if(categoryIndex < 0) {
                            categoryIndex = 3;
                        }
                        listIndex = 0;
                        itemList = game.player.getItemsOfType(categoryIndex);
                    } else if(bagFocus == 1) {
                        if(equipIndex == 4 || equipIndex == 2) {
                            equipIndex -= 2;
                        }
                    } else if(bagFocus == 2) {
                        listIndex--;
                        if(listIndex < 0) {
                            listIndex = 0;
                            bagFocus = 0;
                        }
                        if(listIndex - listScroll < 0) {
                            listScroll = listIndex / 5 * 5;
                        }
                    }
                }
                break;

            case 8:
            case 8192:
                if(mode == 0) {
                    if(bagFocus == 0) {
                        categoryIndex++;
                        if(categoryIndex > 3) {
                            categoryIndex = 0;
                        }
                        listIndex = 0;
                        itemList = game.player.getItemsOfType(categoryIndex);
                    } else if(bagFocus == 1) {
                        if(equipIndex == 0 || equipIndex == 2) {
                            equipIndex += 2;
                        }
                    } else if(bagFocus == 2) {
                        listIndex++;
                        if(listIndex >= itemList.size()) {
                            listIndex = itemList.size() - 1;
                        }
                        if(listIndex - listScroll > 14) {
                            listScroll = ((listIndex - 14) / 5 + 1) * 5;
                        }
                    }
                }
                break;

            case 16:
            case 32:
            case 4096:
                if(mode == 0) {
                    // Clears the game's own menuOptions, which is a separate field of the game
                    // object and not this panel's list.
                    game.menuOptions = null;
                    if(bagFocus == 0) {
                        GameWorld.canvas.clearInput();
                        return;
                    }
                    if(bagFocus == 1) {
                        selectedItem = null;
                        selectedItem = game.player.equipped[equipIndex];
                        if(selectedItem != null) {
                            if(selectedItem.sockets != null) {
                                menuOptions = new String[2];
                                menuOptions[0] = "Thao";
                                menuOptions[1] = "Kham";
                            } else {
                                menuOptions = new String[1];
                                menuOptions[0] = "Thao";
                            }
                        } else {
                            // An empty equipment slot opens no menu: this decrement cancels the
                            // mode++ below, leaving mode at 0.
                            mode--;
                        }
                    } else if(bagFocus == 2) {
                        // The bag menu depends on the item type's kind: 0 offers "1" (equip) and,
                        // if it has sockets, "Kham"; 1 offers "Dung" (use) and "Tat" (bind to a
                        // quick slot); any other kind only offers sorting and viewing.
                        if(ItemTable.itemTypes[selectedItem.typeIndex].kind == 0) {
                            if(selectedItem.sockets != null) {
                                menuOptions = new String[4];
                                menuOptions[0] = "1";
                                menuOptions[1] = "Kham";
                                menuOptions[2] = "S.xep";
                                menuOptions[3] = "Xem";
                            } else {
                                menuOptions = new String[3];
                                menuOptions[0] = "1";
                                menuOptions[1] = "S.xep";
                                menuOptions[2] = "Xem";
                            }
                        } else if(ItemTable.itemTypes[selectedItem.typeIndex].kind == 1) {
                            menuOptions = new String[4];
                            menuOptions[0] = "Dung";
                            menuOptions[1] = "Tat";
                            menuOptions[2] = "S.xep";
                            menuOptions[3] = "Xem";
                        } else {
                            menuOptions = new String[2];
                            menuOptions[0] = "S.xep";
                            menuOptions[1] = "Xem";
                        }
                    }
                    mode++;
                    cursor = 0;
                } else if(mode == 1) {
                    game.menuOptions = null;
                    runItemCommand(menuOptions[cursor]);
                } else if(mode == 3) {
                    // The quick slots are two pages of four. On the second page, option 2 writes
                    // slot 6. The third field 1 marks an item entry; the skill tab writes 0 there.
                    int offset = 0;
                    if(!game.player.firstQuickPage) {
                        offset = 4;
                    }
                    game.player.quickSlots[cursor + offset][0] = selectedItem.typeIndex;
                    game.player.quickSlots[cursor + offset][1] = selectedItem.levelIndex;
                    game.player.quickSlots[cursor + offset][2] = 1;
                    mode = 0;
                }
                break;

            case 64:
                if(mode == 0) {
                    selectedItem = null;
                    openTab = -1;
                } else {
                    mode = 0;
                }
                cursor = 0;
                break;
        }
        // Keeps selectedItem and the description banner in step with the focused element. If the
        // bag has become empty after using or equipping, focus falls back to the category row.
        if(bagFocus == 2) {
            if(itemList.size() == 0) {
                listIndex = 0;
                bagFocus = 0;
            } else {
                selectedItem = (Item)itemList.elementAt(listIndex);
                if(!khamActive) {
                    game.showBanner(ItemTable.describe(selectedItem, false), true);
                }
            }
        } else if(bagFocus == 1) {
            selectedItem = game.player.equipped[equipIndex];
            if(selectedItem != null) {
                game.showBanner(ItemTable.describe(selectedItem, false), true);
            }
        } else {
            game.bannerText = null;
        }
        // Clears the banner once nothing is selected or the tab has been closed, so the banner
        // does not stay on the tab strip.
        if(selectedItem == null || openTab == -1) {
            game.bannerText = null;
        }
    }

    /**
     * Starts the Kham view for selectedItem. It lists the player's type-3 items and begins in
     * state 1, where a socket is chosen. The caller runItemCommand resets cursor afterwards, so
     * the socket cursor starts on socket 0.
     */
    public void startKham()
    {
        khamList = null;
        khamActive = true;
        khamList = game.player.getItemsOfType(3);
        khamCount = khamList.size();
        khamScroll = 0;
        khamIndex = 0;
        khamState = 1;
        // With nothing to insert, the view closes at once and a dialog is shown, and no banner is
        // built from the empty list.
        if(khamCount == 0) {
            endKham();
            game.addDialog("Ko co");
        } else {
            game.showBanner(ItemTable.describe((Item)khamList.elementAt(khamIndex), false), true);
        }
    }

    /**
     * Leaves the Kham view. Clearing khamList also stops handleKhamKey from showing the list
     * banner after the back key.
     */
    public void endKham()
    {
        khamActive = false;
        khamList = null;
        khamState = 0;
    }

    /**
     * Draws the Kham overlay over the lower part of the item tab: a row of selectedItem's sockets,
     * 21 pixels apart, above a 3×5 grid of candidate items that scrolls the same way as the bag.
     * The cursor is placed on a socket in state 1 and on the grid in state 0. State 2 draws a
     * confirmation box with an arrow on the highlighted choice.
     */
    public void paintKhamList(Graphics graphics)
    {
        int cursorX = 0;
        int cursorY = 0;
        graphics.setColor(15522977);
        graphics.fillRoundRect(originX + 22, originY + 96 - 21, 128, 95, 20, 20);
        graphics.setColor(10839379);
        graphics.drawRoundRect(originX + 22, originY + 96 - 21, 127, 94, 20, 20);
        graphics.drawLine(originX + 24, originY + 96, originX + 147, originY + 96);
        graphics.setColor(15439741);
        graphics.drawRoundRect(originX + 24, originY + 98 - 21, 123, 90, 20, 20);
        graphics.drawLine(originX + 24, originY + 98, originX + 147, originY + 98);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 2, originX + 22, originY + 96 - 21, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 0, originX + 134, originY + 96 - 21, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 3, originX + 22, originY + 154, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 5, originX + 134, originY + 154, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 16, 0, 16, 16, 0, originX + 22, originY + 96, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 16, 0, 16, 16, 2, originX + 134, originY + 96, 0);
        // A socket whose first field is 0 is drawn empty; otherwise an item is built from its type
        // and level fields and drawn.
        for(int i = 0; i < selectedItem.sockets.length; i++) {
            graphics.drawImage(slotImage, originX + 40 + 21 * i, originY + 96 - 18, 0);
            if(selectedItem.sockets[i][0] != 0) {
                ItemTable.drawItem(ItemTable.createItem(selectedItem.sockets[i][0], selectedItem.sockets[i][1]), graphics, originX + 41 + 21 * i, originY + 96 - 17, true);
            }
            if(khamState == 1 && cursor == i) {
                cursorX = originX + 40 + 21 * i + 8 + 1;
                cursorY = originY + 96 - 18 + 16 + 1;
            }
        }

        for(int row = 0; row < 3; row++) {
            for(int col = 0; col < 5; col++) {
                ImageUtil.drawClipped(graphics, slotImage, originX + 27 + col * 21, originY + 101 + row * 21, 0, 0, 18, 18);
                if(row * 5 + col + khamScroll < khamCount) {
                    ItemTable.drawItem((Item)khamList.elementAt(row * 5 + col + khamScroll), graphics, originX + 28 + col * 21, originY + 102 + row * 21, true);
                }
                if(row * 5 + col + khamScroll == khamIndex && khamState == 0) {
                    cursorX = originX + 28 + col * 21 + 8;
                    cursorY = originY + 102 + row * 21 + 16;
                }
            }

        }

        ImageUtil.drawClipped(graphics, scrollbarImage, originX + 135, originY + 103, 0, 0, 9, 29);
        ImageUtil.drawRegion(graphics, scrollbarImage, 0, 0, 9, 29, 3, originX + 135, originY + 132, 0);
        int thumbOffset = 38 * (khamScroll / 5) / (khamList.size() / 5 + 1);
        ImageUtil.drawClipped(graphics, scrollbarImage, originX + 135, originY + 113 + thumbOffset, 0, 29, 9, 9);
        if(khamState == 2) {
            int pos[] = ImageUtil.drawConfirm(game, "Kham nam?", graphics, khamChoice);
            Animation.drawFrame(GameWorld.arrowSprite, graphics, pos[0] + 6, pos[1] + 4, 0, GameWorld.tick % 4, false);
        } else {
            Animation.drawFrame(cursorAnimation, graphics, cursorX, cursorY, 0, GameWorld.tick % 2, false);
        }
    }

    /**
     * Handles keys in the Kham view by khamState. In state 0 the arrows move through the candidate
     * grid with the same scrolling rules as the bag. In state 1 left and right cycle through
     * sockets. In state 2 they toggle the yes/no choice. Confirm moves 1 → 0 → 2, and state 2
     * either inserts the item or returns to 0. Back ends the view from any state.
     */
    public void handleKhamKey()
    {
        switch(GameCanvas.pressedKeys) {
            case 1:
            case 512:
                if(khamState == 0) {
                    khamIndex -= 5;
                    if(khamIndex < 0) {
                        khamIndex = 0;
                    }
                    if(khamIndex - khamScroll < 0) {
                        khamScroll = khamIndex / 5 * 5;
                    }
                } else if(khamState == 1) {
                }
                break;

            case 2:
            case 32768:
                if(khamState == 0) {
                    khamIndex += 5;
                    if(khamIndex >= khamList.size()) {
                        khamIndex = khamList.size() - 1;
                    }
                    if(khamIndex - khamScroll > 14) {
                        khamScroll = ((khamIndex - 14) / 5 + 1) * 5;
                    }
                } else if(khamState == 1) {
                }
                break;

            case 4:
            case 2048:
                if(khamState == 0) {
                    khamIndex--;
                    if(khamIndex < 0) {
                        khamIndex = 0;
                    }
                    if(khamIndex - khamScroll < 0) {
                        khamScroll = khamIndex / 5 * 5;
                    }
                } else if(khamState == 1) {
                    cursor--;
                    if(cursor < 0) {
                        cursor = selectedItem.sockets.length - 1;
                    }
                } else {
                    khamChoice--;
                    if(khamChoice < 0) {
                        khamChoice = 1;
                    }
                }
                break;

            case 8:
            case 8192:
                if(khamState == 0) {
                    khamIndex++;
                    if(khamIndex >= khamList.size()) {
                        khamIndex = khamList.size() - 1;
                    }
                    if(khamIndex - khamScroll > 14) {
                        khamScroll = ((khamIndex - 14) / 5 + 1) * 5;
                    }
                } else if(khamState == 1) {
                    cursor++;
                    if(cursor > selectedItem.sockets.length - 1) {
                        cursor = 0;
                    }
                } else {
                    khamChoice++;
                    if(khamChoice > 1) {
                        khamChoice = 0;
                    }
                }
                break;

            case 16:
            case 32:
            case 4096:
                // Confirming a socket moves to choosing an item only if there is one. Otherwise
                // the view stays in state 1 and a dialog is shown.
                if(khamState == 1) {
                    if(khamList.size() == 0) {
                        game.addDialog("Ko co");
                        break;
                    }
                    khamState = 0;
                    break;
                }
                if(khamState == 0) {
                    khamState = 2;
                    break;
                }
                if(khamState == 2) {
                    if(khamChoice == 1) {
                        // Choice 1 writes the picked item's type and level into the chosen socket,
                        // with 1 in the third field. The picked item is then consumed and the list
                        // is reloaded before the view returns to socket selection with the cursors
                        // reset.
                        Item picked = (Item)khamList.elementAt(khamIndex);
                        selectedItem.sockets[cursor][0] = picked.typeIndex;
                        selectedItem.sockets[cursor][1] = picked.levelIndex;
                        selectedItem.sockets[cursor][2] = 1;
                        // The bonus is applied at once only if selectedItem is the same object
                        // currently worn in its slot. An unequipped item just keeps the socket
                        // data.
                        if(game.player.equipped[selectedItem.typeIndex] == selectedItem) game.player.applyGemBonus(picked.typeIndex, picked.levelIndex);
                        game.addDialog(String.valueOf(new StringBuffer("#").append(ItemTable.templateOf(selectedItem).name).append("/Kham*").append(ItemTable.templateOf(picked).name).append("/Th\u00e0nh c\u00f4ng")));
                        game.player.consumeItem(picked);
                        khamList = game.player.getItemsOfType(3);
                        khamCount--;
                        khamState = 1;
                        cursor = 0;
                        khamIndex = 0;
                        khamScroll = 0;
                    } else {
                        khamState = 0;
                    }
                    khamChoice = 0;
                }
                break;

            case 64:
                endKham();
                break;
        }
        // Shows the highlighted candidate while choosing from the list. khamList is null after
        // endKham, so no banner appears once the view is closed.
        if(khamState == 0 && khamList != null) {
            game.showBanner(ItemTable.describe((Item)khamList.elementAt(khamIndex), false), true);
        }
    }

    /**
     * Loads the skill tab images and selects skill slot 0 with its wrapped description.
     * numberImage is loaded here from a different file than in the other tabs, so the next tab's
     * loader replaces it.
     */
    public void loadSkillImages()
    {
        numberImage = ImageUtil.loadImage(numberImage, "/snum.png");
        skillTitleImage = ImageUtil.loadImage(skillTitleImage, "/ui/skillzt.png");
        skillTabImage = ImageUtil.loadImage(skillTabImage, "/ui/skillt.png");
        skillSlotImage = ImageUtil.loadImage(skillSlotImage, "/ui/skillzs.png");
        itemKImage = ImageUtil.loadImage(itemKImage, "/ui/itemK.png");
        skillBarImage = ImageUtil.loadImage(skillBarImage, "/ui/skilljn.png");
        cursorAnimation = new Animation("/xuanze.ani");
        cursor = 0;
        mode = 0;
        selectedMagic = MagicTable.getMagic(cursor);
        // Wraps the description to 108 pixels, the width used for both the skill and pet
        // description areas.
        descriptionLines = ImageUtil.wrapText(MagicTable.describeMagic(game.player, selectedMagic), 108, GameWorld.canvas);
    }

    public void unloadSkillImages()
    {
        cursorAnimation = null;
        itemKImage = null;
        numberImage = null;
        skillTitleImage = null;
        skillTabImage = null;
        skillSlotImage = null;
        selectedMagic = null;
        descriptionLines = null;
        skillBarImage = null;
    }

    /**
     * Draws the skill tab: an 8-slot grid with the cursor at cursor = tab*4+row, skill levels, a
     * box with a scrolling description, skill points, and the option box while mode is 1. Slots in
     * the second column are drawn with icon 8 until the player's skillRowUnlocked entry for that
     * row is 1.
     */
    public void paintSkills(Graphics graphics)
    {
        ImageUtil.drawFrame(graphics, skillTabImage, originX + 46, originY + 10, 27, 13, 0);
        ImageUtil.drawFrame(graphics, skillTabImage, originX + 90, originY + 10, 27, 13, 1);
        int cursorX = 0;
        int cursorY = 0;
        for(int tab = 0; tab < 2; tab++) {
            for(int row = 0; row < 4; row++) {
                if(tab == 1) {
                    if(game.player.skillRowUnlocked[row] == 1) {
                        MagicTable.drawIcon(row * 2 + tab, graphics, originX + 64 + tab * 19, originY + 29 + row * 19);
                    } else {
                        MagicTable.drawIcon(8, graphics, originX + 64 + tab * 19, originY + 29 + row * 19);
                    }
                } else {
                    MagicTable.drawIcon(row * 2 + tab, graphics, originX + 64 + tab * 19, originY + 29 + row * 19);
                }
                // Records where the cursor animation and the option box will be drawn. Both are
                // drawn after the loop, once the slot under the cursor has been found.
                if(tab * 4 + row == cursor) {
                    cursorX = originX + 72 + tab * 19;
                    cursorY = originY + 45 + row * 19;
                }
                if(game.player.skills[row + tab * 4] != null && game.player.skills[row + tab * 4].level != 0) {
                    ImageUtil.drawNumber(graphics, numberImage, originX + 78 + tab * 19, originY + 40 + row * 19, String.valueOf(game.player.skills[row + tab * 4].level) + "", 0, 6, 7);
                }
                ImageUtil.drawFrame(graphics, skillTitleImage, originX + 24 + tab * 78, originY + 30 + row * 19, 37, 13, row * 2 + tab);
            }

        }

        if(openTab != -1 && mode == 0) {
            Animation.drawFrame(cursorAnimation, graphics, cursorX, cursorY, 0, GameWorld.tick % 2, false);
        }
        graphics.setColor(15522977);
        graphics.fillRoundRect(originX + 22, originY + 128, 120, 58, 20, 20);
        graphics.setColor(10839379);
        graphics.drawRoundRect(originX + 22, originY + 128, 119, 57, 20, 20);
        graphics.setColor(15439741);
        graphics.drawRoundRect(originX + 24, originY + 130, 115, 53, 20, 20);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 2, originX + 22, originY + 128, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 0, originX + 126, originY + 129, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 3, originX + 22, originY + 170, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 5, originX + 126, originY + 170, 0);
        graphics.drawImage(skillBarImage, originX + 48, originY + 188, 0);
        ImageUtil.drawNumber(graphics, numberImage, originX + 98, originY + 190, String.valueOf(game.player.skillPoints) + "", 0, 6, 7);
        graphics.drawImage(skillSlotImage, originX + 32, originY + 110, 0);
        ImageUtil.drawRegion(graphics, skillSlotImage, 0, 0, 50, 16, 2, originX + 82, originY + 110, 0);
        // Clips to the description box so that lines scrolled above or below it are hidden. Each
        // line starts 41 pixels below the box top, so the text enters from the bottom.
        graphics.setClip(originX + 31, originY + 133, 112, 48);
        graphics.setColor(0);
        for(int i = 0; i < descriptionLines.length; i++) {
            ImageUtil.drawString(GameWorld.canvas, graphics, descriptionLines[i], originX + 31, (originY + 133 + i * (BitmapFont.height + 2)) - descriptionScroll + 41, 0);
        }

        // the description scrolls upwards and wraps around
        descriptionScroll++;
        // Wraps once the text has scrolled past its full height plus a 60-pixel gap. For example,
        // with a font height of 12 and 3 lines, it resets after passing 96.
        if(descriptionScroll > BitmapFont.height * descriptionLines.length + 60) {
            descriptionScroll = 0;
        }
        // Restores the full-screen clip. Without it, the soft-key labels and the option box would
        // be cut off at the description box.
        graphics.setClip(0, 0, GameWorld.canvas.screenWidth, GameWorld.canvas.screenHeight);
        BitmapFont.drawTextColored(graphics, "Ok", 0, GameWorld.canvas.screenHeight - 14, 0xff0000);
        BitmapFont.drawTextColored(graphics, "Ve", GameWorld.canvas.screenWidth - 28, GameWorld.canvas.screenHeight - 14, 0xff0000);
        if(openTab != -1 && mode == 1) {
            int boxW = 66;
            int boxH = menuOptions.length * BitmapFont.height + 10;
            int boxX = cursorX - 10;
            int boxY = cursorY - 10;
            ImageUtil.drawPanel(graphics, boxX, boxY, boxW, boxH, true, 3);
            graphics.setColor(0);
            for(int i = 0; i < menuOptions.length; i++) {
                BitmapFont.drawTextColored(graphics, menuOptions[i], boxX + 5, boxY + 5 + i * BitmapFont.height, 8207418);
                if(i == optionIndex) {
                    Animation.drawFrame(GameWorld.arrowSprite, graphics, boxX + boxW + 6, boxY + 5 + i * BitmapFont.height + 10, 0, GameWorld.tick % 4, false);
                }
            }

        }
    }

    /**
     * Handles keys in the skill tab. In mode 0, up and down stay inside a column (0 to 3 or 4 to
     * 7) and left and right jump by 4 between the columns. In mode 1, up and down cycle
     * optionIndex. Confirm builds the menu (mode 0 → 1) or runs it, and back either closes the tab
     * or returns to mode 0.
     */
    public void handleSkillKey()
    {
        switch(GameCanvas.pressedKeys) {
            case 1:
            case 512:
                if(mode == 0) {
                    if(cursor > 0 && cursor != 4) {
                        cursor--;
                    }
                } else if(mode == 1 || mode == 2) {
                    optionIndex--;
                    if(optionIndex < 0) {
                        optionIndex = menuOptions.length - 1;
                    }
                }
                break;

            case 2:
            case 32768:
                if(mode == 0) {
                    if(cursor < 7 && cursor != 3) {
                        cursor++;
                    }
                } else if(mode == 1 || mode == 2) {
                    optionIndex++;
                    if(optionIndex >= menuOptions.length) {
                        optionIndex = 0;
                    }
                }
                break;

            case 4:
            case 2048:
                if(mode == 0 && cursor > 3) {
                    cursor -= 4;
                }
                break;

            case 8:
            case 8192:
                if(mode == 0 && cursor < 4) {
                    cursor += 4;
                }
                break;

            case 16:
            case 32:
            case 4096:
                // Builds the menu for the selected slot without changing mode here: the shared
                // mode++ at the end of this case turns 0 into 1. A locked second-column slot
                // returns early, so mode stays 0.
                if(mode == 0) {
                    menuOptions = null;
                    optionIndex = 0;
                    if(cursor >= 4 && game.player.skillRowUnlocked[cursor - 4] == 0) {
                        game.addDialog("Chua mo");
                        return;
                    }
                    if(!MagicTable.canTrain(game.player, cursor)) {
                        menuOptions = new String[1];
                        menuOptions[0] = "Mua";
                    } else {
                        if(game.player.skills[cursor] == null) {
                            menuOptions = new String[2];
                            menuOptions[0] = "Ok";
                        } else if(MagicTable.getMagic(game.player.skills[cursor].id).type == -1) {
                            menuOptions = new String[2];
                            menuOptions[0] = "Cong";
                        } else {
                            menuOptions = new String[3];
                            menuOptions[0] = "Cong";
                            menuOptions[1] = "Tat";
                        }
                        // The last entry is always "Mua". For example, an unlearned trainable
                        // skill gets {"Ok", "Mua"}, and a learned skill whose magic type is not -1
                        // gets {"Cong", "Tat", "Mua"}.
                        menuOptions[menuOptions.length - 1] = "Mua";
                    }
                    if(menuOptions == null) {
                        mode--;
                    }
                }
                // This is reached only when mode was already 1 on entry. Both branches subtract 2
                // so that the trailing mode++ lands on 0. The exception is "Tat", which first adds
                // 1 so the menu reopens in mode 1 as the shortcut list.
                if(mode == 1) {
                    if(!bindingShortcut) {
                        runSkillCommand(menuOptions[optionIndex]);
                    } else {
                        int offset = 0;
                        if(!game.player.firstQuickPage) {
                            offset = 4;
                        }
                        // Binds the selected skill slot to a quick slot on the current page
                        // (offset 4 for the second page). The third field 0 marks a skill entry.
                        game.player.quickSlots[optionIndex + offset][0] = cursor;
                        game.player.quickSlots[optionIndex + offset][2] = 0;
                        mode -= 2;
                        bindingShortcut = false;
                    }
                }
                mode++;
                break;

            case 64:
                if(mode == 0) {
                    openTab = -1;
                    cursor = 0;
                    game.menuOptions = null;
                } else {
                    mode = 0;
                    bindingShortcut = false;
                }
                break;
        }
        // While browsing, the description follows the cursor and restarts its scroll from the top.
        if(mode == 0) {
            selectedMagic = MagicTable.getMagic(cursor);
            descriptionLines = ImageUtil.wrapText(MagicTable.describeMagic(game.player, selectedMagic), 108, GameWorld.canvas);
            descriptionScroll = 0;
        }
    }

    /**
     * Prepares the task tab with the main task selected and rebuilds the list of side tasks.
     */
    public void openTasks()
    {
        optionIndex = 0;
        mainTaskFocused = true;
        itemKImage = ImageUtil.loadImage(itemKImage, "/ui/itemK.png");
        buildTaskList();
    }

    /**
     * Resets the task list position. It is also used by switchTab when the task tab is left.
     */
    public void resetSelection()
    {
        optionIndex = 0;
        cursor = 0;
    }

    /**
     * Draws the task tab: a main-task box with the current task title, or the no-task text when
     * currentTask is -1, and a side-task box showing three titles starting at optionIndex, 23
     * pixels apart. Titles are centred within the 128-pixel box using their measured width, and
     * the selected one is drawn in the highlight colour.
     */
    public void paintTasks(Graphics graphics)
    {
        graphics.setColor(15589023);
        graphics.fillRoundRect(originX + 22, originY + 15, 128, 50, 10, 10);
        graphics.fillRoundRect(originX + 22, originY + 85, 128, 95, 10, 10);
        graphics.setColor(10839379);
        graphics.drawRoundRect(originX + 22, originY + 15, 127, 49, 10, 10);
        graphics.drawLine(originX + 24, originY + 35, originX + 147, originY + 35);
        graphics.drawRoundRect(originX + 22, originY + 85, 127, 94, 10, 10);
        graphics.drawLine(originX + 24, originY + 105, originX + 147, originY + 105);
        graphics.setColor(15439741);
        graphics.drawRoundRect(originX + 24, originY + 17, 123, 45, 10, 10);
        graphics.drawLine(originX + 24, originY + 37, originX + 147, originY + 37);
        graphics.drawRoundRect(originX + 24, originY + 87, 123, 90, 10, 10);
        graphics.drawLine(originX + 24, originY + 107, originX + 147, originY + 107);
        ImageUtil.drawRegion(graphics, itemKImage, 16, 0, 16, 16, 0, originX + 22, originY + 35, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 16, 0, 16, 16, 2, originX + 134, originY + 35, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 16, 0, 16, 16, 0, originX + 22, originY + 105, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 16, 0, 16, 16, 2, originX + 134, originY + 105, 0);
        BitmapFont.drawText(graphics, "Chinh", originX + 62, originY + 21);
        BitmapFont.drawText(graphics, "Phu", originX + 62, originY + 91);
        String title = "Kh\u00f4ng c\u00f3";
        graphics.setColor(0);
        if(game.player.currentTask != -1) {
            title = TaskLoader.tasks[game.player.currentTask].title;
        }
        if(openTab != -1 && mainTaskFocused) {
            BitmapFont.drawTextColored(graphics, title, originX + 22 + (128 - BitmapFont.measureText(title)) / 2, originY + 44, 0);
        } else {
            BitmapFont.drawText(graphics, title, originX + 22 + (128 - BitmapFont.measureText(title)) / 2, originY + 44);
        }
        if(taskNames != null) {
            for(int i = 0; i < 3; i++) {
                if(i + optionIndex < taskNames.length) {
                    if(cursor == i + optionIndex && !mainTaskFocused && openTab != -1) {
                        BitmapFont.drawTextColored(graphics, taskNames[i + optionIndex], originX + 22 + (128 - BitmapFont.measureText(taskNames[i + optionIndex])) / 2, originY + 115 + i * 23, 0);
                    } else {
                        BitmapFont.drawText(graphics, taskNames[i + optionIndex], originX + 22 + (128 - BitmapFont.measureText(taskNames[i + optionIndex])) / 2, originY + 115 + i * 23);
                    }
                }
            }

        }
    }

    /**
     * Handles keys in the task tab. Down moves from the main task into the side list and then down
     * the list, and up moves back. Confirm shows the intro text of the selected task, and back
     * closes the tab.
     */
    public void handleTaskKey()
    {
        switch(GameCanvas.pressedKeys) {
            case 1:
            case 512:
                if(!mainTaskFocused) {
                    if(cursor == 0) {
                        mainTaskFocused = true;
                    } else {
                        cursor--;
                    }
                }
                // Scrolling up keeps the selected row visible by making it the top row whenever it
                // would go above the window.
                if(optionIndex >= cursor) {
                    optionIndex = cursor;
                }
                break;

            case 2:
            case 32768:
                // Down does nothing when there are no side tasks. From cursor 3 upward it scrolls
                // so that the cursor is the last of the three rows. For example, cursor 4 gives
                // optionIndex 2, showing tasks 2, 3 and 4.
                if(taskIds != null && taskIds.length > 0) {
                    if(mainTaskFocused) {
                        mainTaskFocused = false;
                    } else if(cursor < taskIds.length - 1) {
                        cursor++;
                    }
                    // keep the selected side task inside the three visible rows
                    if(cursor - 3 >= 0) {
                        optionIndex = cursor - 3 + 1;
                    }
                }
                break;

            case 16:
            case 32:
            case 4096:
                {
                    int taskId = -1;
                    if(mainTaskFocused) {
                        if(game.player.currentTask != -1) {
                            taskId = game.player.currentTask;
                        }
                    } else {
                        // taskIds[cursor] is safe here because cursor only moves into the side
                        // list when taskIds has entries.
                        taskId = taskIds[cursor];
                    }
                    if(taskId != -1) {
                        StringBuffer buffer = new StringBuffer("/option/taskintro/");
                        buffer.append(taskId);
                        buffer.append(".txt");
                        String text = GameWorld.canvas.readResourceText(buffer.toString());
                        // The intro file's first character is dropped before it is used as dialog
                        // text.
                        String intro = text.substring(1, text.length());
                        // Tasks with a kill target get the player's current kill count appended,
                        // taken from the killCounts row whose first field matches the target. If
                        // no row matches, the text has no number.
                        if(TaskLoader.tasks[taskId].killTarget != null) {
                            String withTarget = String.valueOf(intro).concat("Giet#");
                            for(int i = 0; i < game.killCounts.length; i++) {
                                if(game.killCounts[i][0] == TaskLoader.tasks[taskId].killTarget[0]) {
                                    withTarget = String.valueOf(withTarget).concat(String.valueOf(game.killCounts[i][1]));
                                    break;
                                }
                            }
                            intro = String.valueOf(withTarget).concat("/con");
                        }
                        game.addDialog(intro);
                        break;
                    }
                    game.addDialog("Chua nhan nv");
                    break;
                }

            case 64:
                openTab = -1;
                resetSelection();
                break;
        }
    }

    /**
     * Draws the game scene and HUD first, then the panel over them. The content drawn is that of
     * activeTab even while the tab strip has focus, so the selected tab is previewed using the
     * images switchTab has loaded.
     */
    public void paint(Graphics graphics)
    {
        game.paintScene(graphics);
        game.paintHud(graphics);
        // Builds the 160×208 frame from one 80×104 quarter image, drawn at the four corners with
        // different transform arguments.
        ImageUtil.drawRegion(graphics, uiBgImage, 0, 0, 80, 104, 3, originX, originY, 0);
        ImageUtil.drawRegion(graphics, uiBgImage, 0, 0, 80, 104, 2, originX, originY + 104, 0);
        ImageUtil.drawRegion(graphics, uiBgImage, 0, 0, 80, 104, 1, originX + 80, originY, 0);
        graphics.drawImage(uiBgImage, originX + 80, originY + 104, 0);
        ImageUtil.drawClipped(graphics, uiBkImage, originX + 160, originY + 116, 0, 0, 24, 27);
        // Draws the five tab handles on the left edge, 36 pixels apart. The active one uses the
        // source row at y 0 instead of 11 and gets an extra marker.
        for(int i = 0; i < 5; i++) {
            ImageUtil.drawClipped(graphics, uiBkImage, originX + 5 - 17, originY + 24 + i * 36, 24, i == activeTab ? 0 : 11, 17, 11);
            ImageUtil.drawRegion(graphics, uiBkImage, 24, i == activeTab ? 0 : 11, 17, 11, 1, originX + 5 - 17, originY + 24 + 11 + i * 36, 0);
            if(i == activeTab) {
                ImageUtil.drawRegion(graphics, uiBkImage, 0, 0, 24, 27, 2, originX - 35, originY + 12 + 36 * i, 0);
            }
            if(i < 4) {
                ImageUtil.drawClipped(graphics, uiBkImage, originX, originY + 46 + i * 36, 41, 0, 5, 15);
            } else {
                ImageUtil.drawClipped(graphics, uiBkImage, originX, originY + 46 + i * 36, 46, 0, 5, 13);
            }
            ImageUtil.drawFrame(graphics, optionImage, (originX + 5) - 17 + 5, (originY + 24 + 11 + i * 36) - 7, 25, 13, i);
        }

        switch(activeTab) {
            case 0:
                paintStats(graphics);
                break;

            case 1:
                paintEquip(graphics);
                break;

            case 2:
                paintSkills(graphics);
                break;

            case 3:
                paintPet(graphics);
                break;
            case 4:
            	paintTasks(graphics);
            	break;
            default:
                break;
        }
        // The Kham overlay is drawn last so it covers the bag area of the item tab.
        if(khamActive) {
            paintKhamList(graphics);
            return;
        }
    }

    /**
     * Loads the pet tab images and selects the first occupied party slot. Nothing is loaded while
     * pets are locked, which matches paintPet and handleKey refusing the tab in that case.
     */
    public void loadPetImages()
    {
        if(!GameCanvas.petUnlocked) {
            return;
        }
        selectPet(-1, 1);
        statBarImage = ImageUtil.loadImage(statBarImage, "/ui/statebm.png");
        itemKImage = ImageUtil.loadImage(itemKImage, "/ui/itemK.png");
        numberImage = ImageUtil.loadImage(numberImage, "/ui/stateNum.png");
        stateIconImage = ImageUtil.loadImage(stateIconImage, "/ui/stateIcon.png");
        cursorAnimation = new Animation("/xuanze.ani");
    }

    public void unloadPetImages()
    {
        cursorAnimation = null;
        itemKImage = null;
        numberImage = null;
        stateIconImage = null;
        statBarImage = null;
    }

    /**
     * Draws the pet tab: up to three party slots with names and icons, a marker on the active
     * spirit, the animation of the pet at cursor, its scrolling description, six stats, its level
     * and its experience bar. It uses descriptionLines and selectedPet, both set by selectPet.
     */
    public void paintPet(Graphics graphics)
    {
        if(!GameCanvas.petUnlocked) {
            BitmapFont.drawTextColored(graphics, "Chua mo", originX + 50, originY + 98, 0xff0000);
            return;
        }
        graphics.setColor(15522977);
        graphics.fillRoundRect(originX + 22, originY + 11, 120, 63, 20, 20);
        graphics.fillRoundRect(originX + 22, originY + 130, 120, 58, 20, 20);
        graphics.setColor(10839379);
        graphics.drawRoundRect(originX + 22, originY + 11, 119, 62, 20, 20);
        graphics.drawRoundRect(originX + 22, originY + 130, 119, 57, 20, 20);
        graphics.setColor(15439741);
        graphics.drawRoundRect(originX + 24, originY + 13, 115, 58, 20, 20);
        graphics.drawRoundRect(originX + 24, originY + 132, 115, 53, 20, 20);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 2, originX + 22, originY + 11, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 0, originX + 126, originY + 11, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 3, originX + 22, originY + 58, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 5, originX + 126, originY + 58, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 2, originX + 22, originY + 130, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 0, originX + 126, originY + 130, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 3, originX + 22, originY + 172, 0);
        ImageUtil.drawRegion(graphics, itemKImage, 0, 0, 16, 16, 5, originX + 126, originY + 172, 0);
        graphics.setColor(12810355);
        graphics.drawRoundRect(originX + 31, originY + 17, 59, 50, 20, 20);
        graphics.fillRect(originX + 31, originY + 33, 57, 3);
        graphics.fillRect(originX + 31, originY + 49, 57, 3);
        for(int i = 0; i < 3; i++) {
            if(game.player.spirits[i] != null) {
                PetConfig.drawPetIcon(i, graphics, originX + 34, originY + 18 + 16 * i);
                if(openTab != -1 && cursor == i) {
                    BitmapFont.drawTextColored(graphics, PetConfig.pets[i].name, originX + 53, originY + 20 + 16 * i, 0);
                } else {
                    BitmapFont.drawText(graphics, PetConfig.pets[i].name, originX + 53, originY + 20 + 16 * i);
                }
            } else {
                PetConfig.drawPetIcon(-1, graphics, originX + 34, originY + 18 + 16 * i);
            }
        }

        if(game.player.activeSpirit != null) {
            Animation.drawFrame(cursorAnimation, graphics, originX + 42, originY + 35 + 16 * game.player.activeSpirit.id, 0, (GameWorld.tick / 2) % 2, false);
        }
        // Loops the pet's animation at one frame every 3 ticks. The frame index is taken modulo
        // the length of sequence 0 so it always stays in range.
        Animation.drawFrame(game.animations.getAnimation(PetConfig.pets[cursor].animId, 4), graphics, originX + 119, originY + 48, 1, (GameWorld.tick / 3) % Animation.getSequenceLength(game.animations.getAnimation(PetConfig.pets[cursor].animId, 4), 0), false);
        graphics.setClip(originX + 31, originY + 135, 117, 48);
        graphics.setColor(0);
        for(int i = 0; i < descriptionLines.length; i++) {
            ImageUtil.drawString(GameWorld.canvas, graphics, descriptionLines[i], originX + 31, (originY + 135 + i * (BitmapFont.height + 2)) - descriptionScroll + 48, 0);
        }

        descriptionScroll++;
        if(descriptionScroll > BitmapFont.height * descriptionLines.length + 60) {
            descriptionScroll = 0;
        }
        graphics.setClip(0, 0, GameWorld.canvas.screenWidth, GameWorld.canvas.screenHeight);
        for(int i = 0; i < 3; i++) {
            for(int j = 0; j < 2; j++) {
                ImageUtil.drawFrame(graphics, stateIconImage, originX + 23 + j * 65, originY + 75 + i * 18, 16, 16, i * 2 + j);
                BitmapFont.drawTextColored(graphics, attrNames[2 + i * 2 + j], originX + 43 + j * 65, originY + 77 + i * 18, graphics.getColor());
                paintPetStat(graphics, numberImage, j + i * 2, originX + 70 + j * 65, originY + 80 + i * 18, 1);
            }

        }

        BitmapFont.drawTextColored(graphics, "LV", originX + 98, originY + 52, 5318431);
        paintNumberString(graphics, numberImage, originX + 124, originY + 55, String.valueOf(selectedPet.level) + "", 0);
        BitmapFont.drawTextColored(graphics, "Ok", 0, GameWorld.canvas.screenHeight - 14, 0xff0000);
        BitmapFont.drawTextColored(graphics, "Ve", GameWorld.canvas.screenWidth - 28, GameWorld.canvas.screenHeight - 14, 0xff0000);
        BitmapFont.drawTextColored(graphics, "KN", originX + 40, originY + 190, 5318431);
        // The pet's experience bar uses the same 56-pixel scaling and the same statBarImage strip
        // at y 14 as the player's.
        int expBar = 56 * selectedPet.exp / selectedPet.expToNext;
        String expText = String.valueOf(new StringBuffer(String.valueOf(selectedPet.exp)).append("/").append(selectedPet.expToNext));
        ImageUtil.drawFrame(graphics, statBarImage, originX + 67, originY + 192, 56, 7, 3);
        ImageUtil.drawClipped(graphics, statBarImage, originX + 67, originY + 192, 0, 14, expBar, 7);
        paintNumberString(graphics, numberImage, originX + 114 - expText.length() * 6, originY + 193, expText, 0);
    }

    /**
     * Up and down step to the previous or next occupied party slot. Confirm makes the selected pet
     * the active spirit and shows a dialog, and back returns to the tab strip.
     */
    public void handlePetKey()
    {
        switch(GameCanvas.pressedKeys) {
            case 1:
            case 512:
                selectPet(cursor, -1);
                break;

            case 2:
            case 32768:
                selectPet(cursor, 1);
                break;

            case 16:
            case 32:
            case 4096:
                game.player.activeSpirit = selectedPet;
                game.addDialog(String.valueOf(new StringBuffer("@Ma linh/").append(PetConfig.pets[selectedPet.id].name).append("@T.cog/")));
                break;

            case 64:
                openTab = -1;
                break;
        }
    }

    /**
     * Steps from index in the given direction until it finds a non-null party slot, wrapping at
     * both ends. The loop ends only on an occupied slot, so the party must hold at least one
     * spirit. For example, slots {A, null, C} with index 2 and direction 1 step to 3, wrap to 0
     * and select A.
     */
    public void selectPet(int index, int direction)
    {
        // step in the given direction, wrapping around, until an occupied party slot is found
        do {
            if(direction == 1) {
                index++;
            } else if(direction == -1) {
                index--;
            }
            // With direction 0 the index never moves, so the loop ends only if the starting slot
            // is already occupied.
            if(index < 0 || index >= game.player.spirits.length) {
                if(direction == 1) {
                    index = 0;
                } else if(direction == -1) {
                    index = game.player.spirits.length - 1;
                }
            }
        } while(game.player.spirits[index] == null);
        selectedPet = game.player.spirits[index];
        selectedPet.appearing = false;
        selectedPet.vanishing = false;
        cursor = selectedPet.id;
        descriptionLines = ImageUtil.wrapText(PetConfig.pets[selectedPet.id].description, 108, GameWorld.canvas);
        descriptionScroll = 0;
    }

    public void onLeave()
    {
    }

    /**
     * Runs an item menu command and then subtracts one from mode. From the action menu (mode 1)
     * this returns to browsing. "Tat" sets mode to 4 first, so it ends in mode 3, the quick-slot
     * choice. The bag list is rebuilt after any command that changes the bag.
     */
    void runItemCommand(String command)
    {
        if(command.equals("S.xep")) {
            game.player.compactBag();
            listIndex = 0;
            listScroll = 0;
            itemList = game.player.getItemsOfType(categoryIndex);
        } else if(command.equals("1")) {
            game.player.equipItem(selectedItem);
            if(listIndex > 0) {
                listIndex--;
            }
            if(listScroll > listIndex) {
                listScroll -= 5;
            }
            itemList = game.player.getItemsOfType(categoryIndex);
        } else if(command.equals("Xem")) {
            game.addDialog(ItemTable.describe(selectedItem, false));
        } else if(command.equals("Tat")) {
            menuOptions = null;
            menuOptions = new String[4];
            menuOptions[0] = "P1";
            menuOptions[1] = "P3";
            menuOptions[2] = "P7";
            menuOptions[3] = "P9";
            mode = 4;
        } else if(command.equals("Dung")) {
            // If the last unit of a stack is about to be used, the cursor moves back one place
            // first so it does not point past the shortened list. The scroll goes up one row if
            // the cursor moves above the window.
            if(selectedItem.count == 1) {
                if(listIndex > 0) {
                    listIndex--;
                }
                if(listScroll > listIndex) {
                    listScroll -= 5;
                }
            }
            game.player.useItem(selectedItem, false);
            itemList = game.player.getItemsOfType(categoryIndex);
        } else if(command.equals("Thao")) {
            game.player.unequipItem(selectedItem);
            itemList = game.player.getItemsOfType(categoryIndex);
        } else if(command.equals("Kham")) {
            startKham();
        }
        // Runs after every command, including "Kham". Setting cursor to 0 therefore also puts the
        // Kham socket cursor on socket 0.
        mode--;
        cursor = 0;
    }

    /**
     * Runs a skill menu command for the slot at cursor and then subtracts 2 from mode.
     * handleSkillKey's trailing mode++ brings that back to 0. "Tat" first adds 1 and switches to
     * the shortcut list, so handleSkillKey leaves mode at 1.
     */
    void runSkillCommand(String command)
    {
        MagicInfo entry = MagicTable.getMagic(cursor);
        if(command.equals("Tat")) {
            menuOptions = null;
            menuOptions = new String[4];
            menuOptions[0] = "P1";
            menuOptions[1] = "P3";
            menuOptions[2] = "P7";
            menuOptions[3] = "P9";
            optionIndex = 0;
            bindingShortcut = true;
            mode++;
        } else if(command.equals("G.thieu")) {
            game.showBanner(MagicTable.describeMagic(game.player, entry), true);
        } else if(command.equals("Mua")) {
            game.handleCode(6);
        } else if(command.equals("Ok")) {
            // Learning needs a free skill point and a player level of at least the skill's
            // levelLimit. The new skill starts at level 1 and is then scaled by the game's
            // effects.
            if(game.player.skillPoints == 0) {
                game.addDialog("K co");
            } else if(game.player.level >= entry.levelLimit) {
                game.player.skills[cursor] = new Spell(game, entry.animId, entry.id, 1);
                game.effects.scaleByLevel(game.player.skills[cursor]);
                game.player.skillPoints--;
                StringBuffer buffer = new StringBuffer("\u300a");
                buffer.append(entry.name);
                buffer.append("\u300bT.cong");
                game.addDialog(buffer.toString());
            } else {
                game.addDialog("Chua du");
            }
        } else if(command.equals("Cong")) {
            if(game.player.skillPoints == 0) {
                game.addDialog("K co");
            } else if(game.player.skills[cursor].level < 5) {
                // The cost is read before the level rises, and the same entry is charged after it
                // rises through level - 1. For example, raising from level 2 charges levelCosts[2]
                // = 500 and uses one skill point.
                if(GameWorld.coins < levelCosts[game.player.skills[cursor].level]) {
                    game.addDialog(String.valueOf(new StringBuffer("Ko du").append(levelCosts[game.player.skills[cursor].level]).append("Vg")));
                } else {
                    StringBuffer buffer = new StringBuffer("\u300a");
                    buffer.append(entry.name);
                    game.player.skills[cursor].level++;
                    game.effects.scaleByLevel(game.player.skills[cursor]);
                    descriptionLines = ImageUtil.wrapText(MagicTable.describeMagic(game.player, entry), 108, GameWorld.canvas);
                    game.player.skillPoints--;
                    buffer.append("\u300bTh\u0103ng c\u1ea5p th\u00e0nh c\u00f4ng");
                    game.addDialog(buffer.toString());
                    GameWorld.coins -= levelCosts[game.player.skills[cursor].level - 1];
                    game.addDialog(String.valueOf(new StringBuffer("Ti\u00eau ph\u00ed").append(levelCosts[game.player.skills[cursor].level - 1]).append("Vg")));
                }
            } else {
                game.addDialog("N.luc cao nhat");
            }
        }
        mode -= 2;
    }

    /**
     * Entry point for each key press while the panel is shown. It sends the key to the Kham view,
     * the tab strip or the open tab's handler, then calls switchTab to load images for activeTab
     * and clears the input so a held key is not handled twice.
     */
    public void handleKey()
    {
        if(khamActive) {
            handleKhamKey();
            GameWorld.canvas.clearInput();
            return;
        }
        switch(openTab) {
            case -1:
                switch(GameCanvas.pressedKeys) {
                    case 1:
                    case 4:
                    case 512:
                    case 2048:
                        activeTab--;
                        if(activeTab == -1) {
                            activeTab = 4;
                        }
                        break;

                    case 2:
                    case 8:
                    case 8192:
                    case 32768:
                        activeTab++;
                        if(activeTab > 4) {
                            activeTab = 0;
                        }
                        break;

                    case 16:
                    case 32:
                    case 4096:
                        // the pet tab cannot be opened while pets are unavailable
                        if(!GameCanvas.petUnlocked && activeTab == 3) {
                            break;
                        }
                        openTab = activeTab;
                        cursor = 0;
                        break;

                    case 64:
                        exit();
                        break;
                    default:
                        break;
                }
                break;

            case 0:
                handleStatsKey();
                break;

            case 1:
                handleItemKey();
                break;

            case 2:
                handleSkillKey();
                break;

            case 3:
                handlePetKey();
                break;

            case 4:
                handleTaskKey();
                break;
            default:
                break;
        }
        // Runs after every key, so moving along the tab strip loads the highlighted tab's images
        // before the next paint previews it.
        switchTab(activeTab);
        GameWorld.canvas.clearInput();
    }

    /**
     * Frees the images of the loaded tab before loading the new tab's images. The order matters
     * because some images, such as numberImage, itemKImage and stateIconImage, are shared:
     * unloading after loading would null images the new tab needs.
     */
    public void switchTab(int tab)
    {
        // release the resources of the previous tab and load those of the new one
        if(loadedTab != tab) {
            switch(loadedTab) {
                case 0:
                    unloadStateImages();
                    break;

                case 1:
                    unloadItemImages();
                    break;

                case 2:
                    unloadSkillImages();
                    break;

                case 3:
                    unloadPetImages();
                    break;

                case 4:
                    resetSelection();
                    break;
                default:
                    break;
            }
            switch(tab) {
                case 0:
                    loadStateImages();
                    break;

                case 1:
                    loadItemImages();
                    break;

                case 2:
                    loadSkillImages();
                    break;

                case 3:
                    loadPetImages();
                    break;

                case 4:
                    openTasks();
                    break;
                default:
                    break;
            }
            // Recorded only after a real change, so calling this again with the same tab does
            // nothing.
            loadedTab = tab;
        }
    }

    /**
     * Collects side tasks whose state is 1. Their task ids are offset by the number of main tasks.
     * For example, mainTaskCount 10 and states {0, 1, 1} give ids {11, 12}. With none, taskIds and
     * taskNames stay null, and the painter and key handler check for that.
     */
    public void buildTaskList()
    {
        Vector names = new Vector();
        for(int i = 0; i < game.player.sideTaskStates.length; i++) {
            if(game.player.sideTaskStates[i] == 1) {
                names.addElement(String.valueOf(new StringBuffer(String.valueOf(i + TaskLoader.mainTaskCount)).append("")));
            }
        }
        int size = names.size();
        taskNames = null;
        taskIds = null;
        if(size != 0) {
            taskIds = new int[size];
            taskNames = new String[size];
            for(int i = 0; i < size; i++) {
                taskIds[i] = Integer.parseInt(names.elementAt(i).toString());
                taskNames[i] = TaskLoader.tasks[taskIds[i]].title;
            }
        }
    }

    /**
     * Closes the panel: it turns off the bitmap font, drops the frame images loaded by onEnter and
     * hands control back to the game.
     */
    public void exit()
    {
        GameCanvas.useBitmapFont = false;
        bgImage = null;
        uiBkImage = null;
        uiBgImage = null;
        game.closePanel();
    }
}
