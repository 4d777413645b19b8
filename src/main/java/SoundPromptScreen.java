/*
 * Startup screen that shows up to two logos on white and then asks whether to play music. The
 * stage runs 0, 1, 2: load picks the first one from the logo count and update raises it by frame
 * count or by keys; at the prompt, key 32 starts track 0 at volume 20, key 64 stops music, and
 * both set GameCanvas.nextScreen to 1. getInstance keeps one instance, and load must run before
 * update or paint because it fills the images and font metrics.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SoundPromptScreen implements Screen {
    static SoundPromptScreen instance = null;
    private GameCanvas canvas = null;
    private Image[] logos = null;
    private Image musicIcon = null;
    /**
     * -1 before load; three or more logos also start here, and the first update moves to 0.
     */
    private byte stage = -1;
    private final byte STAGE_LOGO1 = 0;
    private final byte STAGE_LOGO2 = 1;
    private final byte STAGE_MUSIC_PROMPT = 2;
    private int textHeight;
    private int cjkWidth;
    private String promptText;
    private int promptWidth;
    /**
     * Static, so it keeps counting across uses of the screen.
     */
    static int frameCounter = 0;

    public SoundPromptScreen() {
    }

    public void load() {
        canvas.screenHeight = canvas.getHeight();
        canvas.screenWidth = canvas.getWidth();
        if (GameCanvas.logoNames == null || GameCanvas.logoNames.length == 0) {
            stage = STAGE_MUSIC_PROMPT;
        } else {
            logos = new Image[GameCanvas.logoNames.length];
            for (int i = 0; i < GameCanvas.logoNames.length; i++) {
                logos[i] = ImageUtil.loadImage(logos[i], "/".concat(GameCanvas.logoNames[i]));
            }
            // Two logos start at stage 0 and one at stage 1, with frameCounter set to 50 so the
            // single logo still gets about 50 frames before the prompt; no logos go straight to
            // the prompt.
            stage = (byte) (2 - logos.length);
            if (logos.length == 1) {
                frameCounter = 50;
            }
        }
        musicIcon = ImageUtil.loadImage(musicIcon, "/music.png");
        promptText = "Music\uff1f";
        promptWidth = GameCanvas.font.stringWidth(promptText);
        textHeight = GameCanvas.font.getHeight();
        cjkWidth = GameCanvas.font.stringWidth("\u4e00");
    }

    public static SoundPromptScreen getInstance(GameCanvas canvas) {
        if (instance == null) {
            instance = new SoundPromptScreen(canvas);
        }
        return instance;
    }

    public SoundPromptScreen(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void unload() {
        for (int i = 0; logos != null && i < logos.length; i++) {
            logos[i] = null;
        }
        musicIcon = null;
    }

    public void update() {
        frameCounter++;
        // Frame thresholds only ever raise the stage: 0 from frame 1, 1 after 50, the prompt after
        // 100.
        if (frameCounter >= 1 && stage < STAGE_LOGO1) {
            stage = STAGE_LOGO1;
        } else if (frameCounter > 50 && stage < STAGE_LOGO2) {
            stage = STAGE_LOGO2;
        } else if (frameCounter > 100 && stage < STAGE_MUSIC_PROMPT) {
            stage = STAGE_MUSIC_PROMPT;
        }
        if (GameCanvas.pressedKeys != 0) {
            if (stage != STAGE_MUSIC_PROMPT) {
                // During logos, keys 16, 32 and 4096 skip one stage.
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
            // Consuming the input makes each press act only once.
            canvas.clearInput();
        }
    }

    public void paint(Graphics g) {
        switch (stage) {
            case STAGE_LOGO1:
            case STAGE_LOGO2:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                // With a single logo, index 0 is drawn in stage 1, because the array has only one
                // element.
                g.drawImage(logos[logos.length == 1 ? 0 : stage], (canvas.screenWidth - logos[logos.length == 1 ? 0 : stage].getWidth()) / 2, (canvas.screenHeight - logos[logos.length == 1 ? 0 : stage].getHeight()) / 2, 0);
                return;
            case STAGE_MUSIC_PROMPT:
                // 16777215 is 0xFFFFFF, white.
                g.setColor(16777215);
                g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                g.drawImage(musicIcon, (canvas.screenWidth / 2) - 15, (canvas.screenHeight / 2) - 30, 0);
                g.setColor(0);
                g.drawString(promptText, (canvas.screenWidth - promptWidth) / 2, canvas.screenHeight / 2, 0);
                g.drawString("Yes", 0, canvas.screenHeight - textHeight, 0);
                // "No" is placed one wide-character width from the right edge, measured in load.
                g.drawString("No", canvas.screenWidth - cjkWidth, canvas.screenHeight - textHeight, 0);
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
