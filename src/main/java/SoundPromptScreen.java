import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SoundPromptScreen implements Screen {
    static SoundPromptScreen instance = null;
    private GameCanvas game = null;
    private Image[] images = null;
    private Image musicIcon = null;
    private byte stage = -1;
    private final byte STAGE_FIRST = 0;
    private final byte STAGE_SECOND = 1;
    private final byte STAGE_CONFIRM = 2;
    private int textHeight;
    private int cjkWidth;
    private String promptText;
    private int promptWidth;
    static int frameCounter = 0;

    public SoundPromptScreen() {
    }

    public void load() {
        game.screenHeight = game.getHeight();
        game.screenWidth = game.getWidth();
        if (GameCanvas.logoNames == null || GameCanvas.logoNames.length == 0) {
            stage = STAGE_CONFIRM;
        } else {
            images = new Image[GameCanvas.logoNames.length];
            for (int i = 0; i < GameCanvas.logoNames.length; i++) {
                images[i] = ImageUtil.loadImage(images[i], "/".concat(String.valueOf(String.valueOf(GameCanvas.logoNames[i]))));
            }
            stage = (byte) (2 - images.length);
            if (images.length == 1) {
                frameCounter = 50;
            }
        }
        musicIcon = ImageUtil.loadImage(musicIcon, "/music.png");
        promptText = "Music\uff1f";
        promptWidth = GameCanvas.font.stringWidth(promptText);
        textHeight = GameCanvas.font.getHeight();
        cjkWidth = GameCanvas.font.stringWidth("\u4e00");
    }

    public static SoundPromptScreen getInstance(GameCanvas game) {
        if (instance == null) {
            instance = new SoundPromptScreen(game);
        }
        return instance;
    }

    public SoundPromptScreen(GameCanvas game) {
        this.game = game;
    }

    public void unload() {
        for (int i = 0; images != null && i < images.length; i++) {
            images[i] = null;
        }
        musicIcon = null;
    }

    public void update() {
        frameCounter++;
        if (frameCounter >= 1 && stage < STAGE_FIRST) {
            stage = STAGE_FIRST;
        } else if (frameCounter > 50 && stage < STAGE_SECOND) {
            stage = STAGE_SECOND;
        } else if (frameCounter > 100 && stage < STAGE_CONFIRM) {
            stage = STAGE_CONFIRM;
        }
        if (GameCanvas.pressedKeys != 0) {
            if (stage != STAGE_CONFIRM) {
                switch (GameCanvas.pressedKeys) {
                    case 16:
                    case 32:
                    case 4096:
                        stage++;
                        break;
                }
            } else {
                switch (GameCanvas.pressedKeys) {
                    case 32:
                        GameWorld.music.setVolume(20);
                        GameWorld.music.play((byte) 0, -1);
                        GameCanvas.nextScreen = 1;
                        GameWorld.musicOn = true;
                        break;
                    case 64:
                        GameWorld.music.play((byte) -1, 0);
                        GameCanvas.nextScreen = 1;
                        GameWorld.musicOn = false;
                        break;
                }
            }
            game.clearInput();
        }
    }

    public void paint(Graphics g) {
        switch (stage) {
            case STAGE_FIRST:
            case STAGE_SECOND:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.drawImage(images[images.length == 1 ? (byte) 0 : stage], (game.screenWidth - images[images.length == 1 ? (byte) 0 : stage].getWidth()) / 2, (game.screenHeight - images[images.length == 1 ? (byte) 0 : stage].getHeight()) / 2, 0);
                return;
            case STAGE_CONFIRM:
                g.setColor(16777215);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.drawImage(musicIcon, (game.screenWidth / 2) - 15, (game.screenHeight / 2) - 30, 0);
                g.setColor(0);
                g.drawString(promptText, (game.screenWidth - promptWidth) / 2, game.screenHeight / 2, 0);
                g.drawString("Yes", 0, game.screenHeight - textHeight, 0);
                g.drawString("No", game.screenWidth - cjkWidth, game.screenHeight - textHeight, 0);
                return;
            default:
                return;
        }
    }

    public void reset() {
    }

    public void onHide() {
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }
}
