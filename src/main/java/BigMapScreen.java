/*
 * Runs a world-map screen where the player sprite acts as a cursor for choosing a destination.
 * loadPoints must run first: it parses a text resource into the static points array, and init,
 * paint and updateSelection all read that array. init loads the images and places the cursor on
 * the last confirmed point. handleKey moves the cursor 4 pixels per press. updateSelection finds
 * the point under the cursor. Confirming a selectable point enters its scene and releases the
 * screen. Point coordinates are authored for a 240x320 map and scaled to the screen size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BigMapScreen
{
    /**
     * Static, so it is shared by every instance and stays null until loadPoints fills it.
     */
    static MapPoint points[] = null;
    /**
     * Static index of the last point that updateSelection made selectable; init puts the cursor
     * back there when the screen reopens.
     */
    static int selectedIndex = 0;

    GameWorld game = null;
    /**
     * Non-null only while the cursor is over a point whose state is 1; it gates the confirm key
     * and the button prompt.
     */
    MapPoint selectedPoint = null;
    Image mapImage = null;
    Image pointImage = null;
    int cursorX = 0;
    int cursorY = 0;
    /**
     * Index of the point whose name is shown, which may be a point that cannot be selected.
     */
    int currentIndex = 0;
    boolean active = false;

    public BigMapScreen(GameWorld game)
    {
        this.game = game;
    }

    public void init()
    {
        currentIndex = selectedIndex;
        mapImage = ImageUtil.loadImage(mapImage, "/bigmap.png");
        pointImage = ImageUtil.loadImage(pointImage, "/bigMapPoint.png");
        // point coordinates are given for a 240x320 map and scaled to the screen
        cursorX = points[selectedIndex].mapX * GameWorld.canvas.screenWidth * 1000 / 240000;
        cursorY = points[selectedIndex].mapY * GameWorld.canvas.screenHeight * 1000 / 320000;
        game.player.setDirection(1, 0, -1);
    }

    public void paint(Graphics graphics)
    {
        graphics.drawImage(mapImage, 0, 0, 0);
        for(int i = 0; i < points.length; i++)
        {
            int frame = 1;
            // A state of 0 draws frame 0; any other state draws frame 1.
            if(game.mapPointStates[i] == 0)
                frame = 0;
            // Subtracting 7 before scaling centres the 14x14 marker frame on the point.
            ImageUtil.drawFrame(graphics, pointImage, (points[i].mapX - 7) * GameWorld.canvas.screenWidth * 1000 / 240000, (points[i].mapY - 7) * GameWorld.canvas.screenHeight * 1000 / 320000, 14, 14, frame);
        }

        int nameLen = GameCanvas.font.stringWidth(points[currentIndex].name);
        ImageUtil.drawPanel(graphics, GameWorld.canvas.screenWidth - nameLen - 10, 0, nameLen + 10, GameCanvas.fontHeight + 6, true, 3);
        graphics.setColor(0);
        graphics.drawString(points[currentIndex].name, GameWorld.canvas.screenWidth - nameLen - 5, 3, 0);
        Animation.drawFrame(game.animations.getAnimation(game.player.animId, game.player.animKind), graphics, cursorX, cursorY, game.player.facing, game.player.frameIndex, false);
        // Advances the sprite once per paint, so the walk animation depends on repaint frequency.
        game.player.update();
        if(selectedPoint != null)
            Animation.drawFrame(GameWorld.buttonAnim, graphics, GameWorld.canvas.screenWidth / 2, GameWorld.canvas.screenHeight, 0, GameWorld.tick / 5 % 2, false);
    }

    public void handleKey()
    {
        switch(GameCanvas.pressedKeys)
        {
        case 1:
        case 512:
            // setDirection is skipped when the player is already in group 1 with this facing, so
            // held or repeated presses keep the current state.
            if(!game.player.isInGroup(1) || game.player.getFacing() != 0)
                game.player.setDirection(0, 1, -1);
            // The guard keeps cursorY at 1 or more; the downward case only checks before adding,
            // so the cursor can pass screenHeight by up to 3.
            if(cursorY > 4)
                cursorY -= 4;
            break;

        case 2:
        case 32768:
            if(!game.player.isInGroup(1) || game.player.getFacing() != 1)
                game.player.setDirection(1, 1, -1);
            if(cursorY < GameWorld.canvas.screenHeight)
                cursorY += 4;
            break;

        case 4:
        case 2048:
            if(!game.player.isInGroup(1) || game.player.getFacing() != 2)
                game.player.setDirection(2, 1, -1);
            if(cursorX > 4)
                cursorX -= 4;
            break;

        case 8:
        case 8192:
            if(!game.player.isInGroup(1) || game.player.getFacing() != 3)
                game.player.setDirection(3, 1, -1);
            if(cursorX < GameWorld.canvas.screenWidth)
                cursorX += 4;
            break;

        case 16:
        case 4096:
            if(selectedPoint != null)
            {
                // The world is reset before entering the scene; release then closes the panel and
                // drops the map images.
                GameWorld.instance.reset();
                game.enterScene(selectedPoint.sceneId, selectedPoint.spawnX, selectedPoint.spawnY, selectedPoint.direction, true);
                release();
            }
            break;
        }
    }

    public void updateSelection()
    {
        // With no key held, the player leaves its moving state.
        if(game.player.isInGroup(1) && GameCanvas.pressedKeys == 0)
            game.player.normalizeDirection();
        selectedPoint = null;
        int i;
        for(i = 0; i < points.length; i++)
        {
            // Each point's scaled position is tested against a 16x16 area offset from the cursor
            // by 8 and 16 pixels; the first match wins.
            if(!ImageUtil.pointInRect((cursorX - 8), (cursorY - 16), 16, 16,
                points[i].mapX  * GameWorld.canvas.screenWidth * 1000 / 240000,
                points[i].mapY * GameWorld.canvas.screenHeight * 1000 / 320000))
                continue;
            // Points in any state other than 1 still show their name but cannot be confirmed.
            if(game.mapPointStates[i] == 1)
            {
                selectedIndex = i;
                selectedPoint = points[i];
            }
            currentIndex = i;
            break;
        }

        if(i == points.length)
            selectedPoint = null;
    }

    public void release()
    {
        game.closePanel();
        mapImage = null;
        pointImage = null;
    }

    public static void loadPoints()
    {
        String bigMapConfig = GameWorld.canvas.readResourceText("/option/bigMapValue.txt");
        int start = 0;
        start = bigMapConfig.indexOf("@count=", start);
        // The file must start with "@count=N|"; the count sizes the array.
        start = bigMapConfig.indexOf("=", start) + 1;
        int end = bigMapConfig.indexOf("|", start);
        int pointCount = Integer.parseInt(bigMapConfig.substring(start, end));
        points = new MapPoint[pointCount];
        // Starting after the count keeps the record search from going back over the header.
        start = end;
        for(int i = 0; i < pointCount; i++)
        {
            start = bigMapConfig.indexOf("@name", start);
            // Each record runs from "@name" to the next CRLF; a record without a trailing CRLF
            // makes substring throw.
            end = bigMapConfig.indexOf("\r\n", start);
            String pointConfig = bigMapConfig.substring(start, end);
            start = end;
            parsePoint(pointConfig, i);
        }

    }

    public static void parsePoint(String pointConfig, int index)
    {
        int start = 0;
        int end = 0;
        // Each field is "@key=value|" and is found by searching from the start of the record, so
        // field order does not matter.
        start = pointConfig.indexOf("@name");
        start = pointConfig.indexOf("=", start) + 1;
        end = pointConfig.indexOf("|", start);
        String name = pointConfig.substring(start, end);
        start = pointConfig.indexOf("@bx");
        start = pointConfig.indexOf("=", start) + 1;
        end = pointConfig.indexOf("|", start);
        int mapX = Integer.parseInt(pointConfig.substring(start, end));
        start = pointConfig.indexOf("@by");
        start = pointConfig.indexOf("=", start) + 1;
        end = pointConfig.indexOf("|", start);
        int mapY = Integer.parseInt(pointConfig.substring(start, end));
        points[index] = new MapPoint();
        points[index].name = name;
        points[index].mapX = mapX;
        points[index].mapY = mapY;
        start = pointConfig.indexOf("@intro");
        start = pointConfig.indexOf("=", start) + 1;
        end = pointConfig.indexOf("|", start);
        String intro = pointConfig.substring(start, end);
        points[index].description = intro;
        // The key must be spelled "@senceid" as written here to match the resource.
        start = pointConfig.indexOf("@senceid");
        start = pointConfig.indexOf("=", start) + 1;
        end = pointConfig.indexOf("|", start);
        int sceneId = Integer.parseInt(pointConfig.substring(start, end));
        start = pointConfig.indexOf("@x");
        start = pointConfig.indexOf("=", start) + 1;
        end = pointConfig.indexOf("|", start);
        int x = Integer.parseInt(pointConfig.substring(start, end));
        start = pointConfig.indexOf("@y");
        start = pointConfig.indexOf("=", start) + 1;
        end = pointConfig.indexOf("|", start);
        int y = Integer.parseInt(pointConfig.substring(start, end));
        start = pointConfig.indexOf("@dir");
        start = pointConfig.indexOf("=", start) + 1;
        end = pointConfig.indexOf("|", start);
        int dir = Integer.parseInt(pointConfig.substring(start, end));
        points[index].sceneId = sceneId;
        points[index].spawnX = x;
        points[index].spawnY = y;
        points[index].direction = dir;
    }
}
