/*
 * Drives the game as a full-screen canvas with its own thread. The constructor parses text
 * resources, loads the font, saved game and images, then starts the loop on the sound prompt
 * screen. Each frame the loop paints, latches input, then updates the current screen or switches
 * to one asked for through nextScreen, and sleeps to hold frameMillis per frame. Key and pointer
 * events come in on the UI thread and build up in pending masks under the object's lock;
 * latchInput copies them once per frame into the static newKeys, releasedKeys and pressedKeys.
 * hideNotify shows a back prompt that halts updates until a tap or the left soft key dismisses it.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable
{
    static boolean useBitmapFont = false;
    int screenHeight = 320;
    int screenWidth = 240;
    /**
     * Set to 0 for the game world or 1 for the menu; updateState makes the switch on the next
     * frame and then resets it to -1.
     */
    public static int nextScreen = -1;
    public static int loadSlot = -1;
    public static byte exitCode = -1;
    public static boolean petUnlocked = false;
    public String aboutText = "";
    GameMidlet midlet = null;
    public static int version = 1;
    Screen currentScreen;

    // Cac hang so ve font chu
    public static Font font;
    static int fontHeight, lineHeight;

    static boolean soundEnabled = true;

    static int frameMillis = 50;	// thoi gian moi khung hinh (ms)
    private boolean running;
    private Thread gameThread;

    public String[] timeTexts;

    static String gameName = "", url = "";
    static String[] logoNames = null;
    /**
     * While true, run() skips painting and updating, and paint() draws only the back prompt.
     */
    boolean backPrompt;
    static boolean hasUrl;
    boolean inCity = true;

    static String logoText;
    static boolean hasExitItems = true;
    /**
     * Counts frames and wraps to 0 once it passes 1000.
     */
    int tick = 0;

    public static int newKeys = 0; //keys pressed since the last frame
    public static int releasedKeys = 0; //keys released since the last frame
    public static int pressedKeys = 0; //keys currently down
    private int pendingKeys = 0; //presses collected until the next frame
    /**
     * Releases collected until the next frame.
     */
    private int pendingReleases = 0;
    /**
     * pressedKeys as saved by hideNotify and put back when the back prompt is dismissed.
     */
    int savedKeys = 0;
    /**
     * While true, key and pointer events are ignored, apart from dismissing the back prompt.
     */
    boolean inputLocked = false;
    /**
     * Set by hideNotify when music was playing, so that dismissing the prompt restarts it.
     */
    boolean resumeMusic = false;

    public GameCanvas(GameMidlet midlet)
    {
        running = true;
        // One entry per slot, each holding the empty label until setTimeText fills it.
        timeTexts = new String[]
        {
            "Trống", "Trống", "Trống"
        };
        backPrompt = false;

        parseHeader();
        BitmapFont.loadFont();
        new GameStateStore(null, this);

        //Sets up the screen dimensions and the reference to the application class
        screenHeight = getHeight();
        screenWidth = getWidth();
        this.midlet = midlet;
        //Sets up the font settings
        font = Font.getFont(0, 0, 8);
        fontHeight = 16; //16
        lineHeight = 16; //16

        //Creates the main thread
        gameThread = new Thread(this);

        //Sets up the music player and loads the saved game
        GameWorld.music = MusicPlayer.getInstance(this);
        GameWorld.canvas = this;
        new GameStateStore(null, this).loadGame();
        BigMapScreen.loadPoints();

        //Loads static images
        GameWorld.loadStaticImages();
        // The first screen is loaded before the thread starts, because updateState calls
        // currentScreen.update() on every frame.
        currentScreen = SoundPromptScreen.getInstance(this);
        currentScreen.load();
        gameThread.start();
    }

    // formats the given seconds as mm:ss into timeTexts[index]
    public void setTimeText(int index, long seconds)
    {
        // Example: 125 seconds gives minutes 2 and secs 5, which gives "02:05"; 100 minutes or
        // more print all their digits.
        int minutes = (int) (seconds / 60);
        int secs = (int) (seconds % 60);
        StringBuffer buffer = new StringBuffer();
        if (minutes >= 10) {
            buffer.append(minutes);
        } else {
            buffer.append(0);
            buffer.append(minutes);
        }
        buffer.append(":");
        if (secs >= 10) {
            buffer.append(secs);
        } else {
            buffer.append(0);
            buffer.append(secs);
        }
        timeTexts[index] = buffer.toString();
    }

    
    // doc ten game, danh sach logo, url va gioi thieu tu tep "tt"
    void parseHeader(){
    	// Each value starts after the '=' that follows its key and ends at the next CRLF, so every
    	// value line must end with "\r\n".
    	String gameText = readResourceText("tt");

		int nameIndex = gameText.indexOf("@gamename=");
		int startIndex = gameText.indexOf("=", nameIndex);
		int endIndex = gameText.indexOf("\r" + "\n", startIndex);		
		gameName = gameText.substring(startIndex + 1, endIndex);
		
		
		// Bat dau lay thong tin logo top
		nameIndex = gameText.indexOf("@logo=");
		startIndex = gameText.indexOf("=", nameIndex);
		endIndex = gameText.indexOf("\r" + "\n", startIndex);
		String logoName = gameText.substring(startIndex + 1, endIndex);
		// Ket thuc lay logo top
		
	
		// Bat dau lay thong tin url
		nameIndex = gameText.indexOf("@url=");
		startIndex = gameText.indexOf("=", nameIndex);
		endIndex = gameText.indexOf("\r" + "\n", startIndex);
		// An empty url clears the flag.
		hasUrl = true;
		url = gameText.substring(startIndex + 1, endIndex);
		if (url == null || url.equals("")) {
			hasUrl = false;
		}
		// Ket thuc lay url
		
		Vector images = new Vector();
		if (logoName != null && !logoName.equals("")) {
			int indexStart = 0;
			int subindex = 0;

			// Splits on "&&": "a.png&&b.png" gives "a.png" and "b.png". The piece after the last
			// separator is always added.
			while ((indexStart = logoName.indexOf("&&", subindex)) != -1) {
				String subLine = logoName.substring(subindex, indexStart);
				subindex = indexStart + 2;
				images.addElement(subLine);
			}
			String subLine = logoName.substring(subindex, logoName.length());
			images.addElement(subLine);
		}
		//read game about
		logoNames = new String[images.size()];
		images.copyInto(logoNames);
		images.removeAllElements();
		images = null;
		// The search starts from the url's '=', so the @about line must come after @url.
		nameIndex = gameText.indexOf("@about", startIndex);
		startIndex = gameText.indexOf("=", nameIndex);
		endIndex = gameText.indexOf("\r" + "\n", startIndex);
		aboutText = gameText.substring(startIndex + 1, endIndex);
		
		parseExitList();
	}
    
    // ham lay danh sach link exiturl.txt
    void parseExitList(){
    	String gameText = readResourceText("/exiturl.txt"); 
    	int startIndex=0, endIndex=0, index = 0,count = 0;
    	
		{
    		index = startIndex;
    		// @count comes first, then each entry's @img, @url and @intro, each searched from
    		// where the one before ended, so entries must keep that order. A count of 0 gives
    		// empty arrays and clears hasExitItems.
    		startIndex = gameText.indexOf("@count=", index);
    		startIndex = gameText.indexOf("=", startIndex);
    		endIndex = gameText.indexOf("\r" + "\n", startIndex);
    		String strCount = gameText.substring(startIndex + 1, endIndex);
    		count = Integer.parseInt(strCount);
    		hasExitItems = false;
    		if (count>0){
    			hasExitItems = true;
    		}
    		//  url link thoat
    		MenuScreen.pageImages = new String[count];
			MenuScreen.pageUrls = new String[count];
			// mo ta trang
			
			MenuScreen.pageTexts = new String[count];
    	for (int i = 0; i < count ; i++){
    		startIndex = gameText.indexOf("@img=", startIndex);
			startIndex = gameText.indexOf("=", startIndex);
			endIndex = gameText.indexOf("\r" + "\n", startIndex);

			String img = gameText.substring(startIndex + 1, endIndex);
			MenuScreen.pageImages[i] = img;
			
			// lay ten URL
			startIndex = gameText.indexOf("@url=", startIndex);
			startIndex = gameText.indexOf("=", startIndex);
			endIndex = gameText.indexOf("\r" + "\n", startIndex);

			String url = gameText.substring(startIndex + 1, endIndex);		
			MenuScreen.pageUrls[i] = url;
			// ket thuc lay url
			
			// lay mo ta
			startIndex = gameText.indexOf("@intro=", startIndex);
			startIndex = gameText.indexOf("=", startIndex);
			endIndex = gameText.indexOf("\r" + "\n", startIndex);
			
			String intro = gameText.substring(startIndex + 1, endIndex);
			MenuScreen.pageTexts[i] = intro;	
			
    	}
    	}
    }
    

    /**
     * Đọc văn bản từ một tệp trong tài nguyên dưới dạng UTF-8.
     */
    public String readResourceText(String resourceName) {
        // Reads the stream in 1024-byte chunks into one byte array and decodes it as UTF-8 in a
        // single step, so a multibyte character is never split across chunks. A resource that
        // isn't found leaves the result empty; on an exception the message is printed and the
        // result keeps whatever was assigned before it.
        String result = "";
        InputStream inputStream = null;
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(arrayOutputStream);
        byte[] buffer = new byte[1024];
        int bytesRead;
        try {
            inputStream = this.getClass().getResourceAsStream(resourceName);
            if (inputStream != null) {
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    dataOutputStream.write(buffer, 0, bytesRead);
                }
                byte[] byteArray = arrayOutputStream.toByteArray();
                result = new String(byteArray, "UTF-8");
                inputStream.close();
            }
            dataOutputStream.close();
            arrayOutputStream.close();
            inputStream = null;
            arrayOutputStream = null;
            buffer = null;
        } catch (Exception e) {
            System.out.println("getTextByUTF Error:" + String.valueOf(e.toString()));
            inputStream = null;
            arrayOutputStream = null;
            buffer = null;
        } finally {
            inputStream = null;
            arrayOutputStream = null;
            buffer = null;
        }
        return result;
    }

    protected void paint(Graphics g)
    {
        g.setFont(font);
        int left, top;
        if (!this.backPrompt)
        {
        	if (currentScreen != null) {
                //Draws the next screen
                currentScreen.paint(g);
            }
            return;
        }
        // draw background
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // draw text
        g.setColor(0xffffff);
        String backText;
        backText = "Ấn bên trái để trở về"; 
        // Example: on a 240x320 screen a text 100 pixels wide starts at x 70, and top is (320 -
        // 16) / 2 = 152.
        left = (screenWidth - font.stringWidth(backText)) / 2;
        top = (screenHeight - fontHeight) / 2;
        g.drawString(backText, left, top, 0);
        // draw left soft key
        g.drawString("Trở về", 0, screenHeight,
                Graphics.LEFT | Graphics.BOTTOM);
        return;
    }

    public void run()
    {
    	// Read once, so changing frameMillis later doesn't change the rate of a running loop.
    	int sleepMillis = frameMillis;
        long endMillis = 0, startMillis = 0, elapsed = 0;
        while (running)
        {
        	// While paused the thread only sleeps, so the screen's state stays frozen.
        	if (this.backPrompt == true)
            {
                try { Thread.sleep(sleepMillis); } catch (InterruptedException ex) { }
                continue;
            }
        	startMillis = System.currentTimeMillis();
            //Draws the canvas
            repaint();
            // Waiting for the paint to finish before latching input and updating means each frame
            // shows the state left by the previous update.
            serviceRepaints();
			latchInput();
            updateState();
            
            //Cals how much time was really spent for freezing the thread
            endMillis = System.currentTimeMillis();
            elapsed = endMillis - startMillis;

            //Tries to make a correction to get every frame in frameMillis
            if (elapsed < sleepMillis)
            {
                try
                {
                    Thread.sleep(sleepMillis - elapsed);
                }
                catch (InterruptedException ex)
                {
                }

                continue;
            }
        }
        // Reached only after stopLoop clears running.
        exitApp();
    }

    // switches to a requested screen and updates the current one
    void updateState()
    {
    	tick++;
		if (tick > 1000) {
			tick = 0;
		}
        if (nextScreen != -1)
        {
            // The old screen is unloaded and released before the new one is fetched and loaded.
            if (currentScreen != null)
            {
                currentScreen.unload();
                currentScreen = null;
            }

            // Only the values 0 and 1 select a screen.
            switch (nextScreen)
            {
                case 0:
                	currentScreen = GameWorld.getInstance(this);
                    break;
                case 1:
                	currentScreen = MenuScreen.getInstance(this);
                    break;
                    
            }

            currentScreen.load();
            nextScreen = -1;
        }
        currentScreen.update();
    }

    protected void pointerPressed(int x, int y)
    {
        // Any tap dismisses the prompt, puts back the saved keys and restarts music with the same
        // call that keyPressed uses.
        if (this.backPrompt)
        {
            backPrompt = false;

            if (savedKeys != 0)
            {
                pressedKeys = savedKeys;
                savedKeys = 0;
            }
            if (resumeMusic)
            {
                GameWorld.music.play((byte) - 99, -1);
            }

            return;
        }

        if (!inputLocked)
        {
        	// Taps in 30x30 corner squares at the bottom left and bottom right act as the soft
        	// keys 32 and 64 and are not passed to the screen.
        	if (x > 0 && x < 30 && y < super.getHeight() && y > super.getHeight() - 30) { // phim soft trai
        		addPendingInput(32);
        		return;
        	} else if (x > super.getWidth() - 30 && x < super.getWidth() && y < super.getHeight() && y > super.getHeight() - 30) { // phim soft phai
        		addPendingInput(64);
        		return;
        	}
        	Screen screen = currentScreen;
        	if (screen != null)
        		screen.onPointerPressed(x, y);
        }
    }

    protected void pointerReleased(int x, int y)
    {
        if (!inputLocked)
        {
            // Any release clears every held key, including ones held on the keypad.
            clearInput();
        }
    }
    /**
     * Has the same effect as addInput.
     */
    public synchronized void addPendingInput(int action) {
		pendingKeys |= action;
	}

	/**
	 * Runs once per frame on the game thread; the lock keeps UI-thread events from landing halfway
	 * through. Example: pressedKeys 5, a new press 16 and a release 4 give 5 | 16 = 21, then 21 &
	 * ~4 = 17. A key pressed and released within one frame still shows in newKeys.
	 */
	private synchronized void latchInput()
	{
		newKeys = pendingKeys;
		releasedKeys = pendingReleases;

		pressedKeys |= pendingKeys;
		pressedKeys &= ~pendingReleases;

		pendingKeys = 0;
		pendingReleases = 0;
	}

	/**
	 * newKeys and releasedKeys keep their values until the next latch.
	 */
	public synchronized void clearInput()
	{
		pressedKeys = 0;
		pendingKeys = 0;
		pendingReleases = 0;
	}

    protected synchronized void keyPressed(int keyCode)
    {
    	if (backPrompt) {
            // Only the left soft key mask 32 dismisses the prompt; other keys are dropped.
            if (this.keyToAction(keyCode) == 32) {
                if (savedKeys != 0) {
                    pressedKeys = savedKeys;
                    savedKeys = 0;
                }
                backPrompt = false;
                if (resumeMusic) {
                    GameWorld.music.play((byte) - 99, -1);
                }
                this.clearInput();
            } else {
                //do nothing
            }
            return;
        }
        if (!inputLocked) {
            pendingKeys |= keyToAction(keyCode);
        }
    }

    protected synchronized void keyReleased(int keyCode)
    {
        if (!inputLocked)
        {
            pendingReleases |= keyToAction(keyCode);
        }
    }

    public int keyToAction(int keyCode)
    {
    	// -999 marks that no mapping has been found yet. Game actions are tried first (up 1, down
    	// 2, left 4, right 8, fire 16), then raw soft-key codes, then ImageUtil.
    	int mask = -999;

        switch (getGameAction(keyCode))
        {
            case FIRE:
                mask = 16;
                break;
            case LEFT:
                mask = 4;
                break;
            case RIGHT:
                mask = 8;
                break;
            case UP:
                mask = 1;
                break;
            case DOWN:
                mask = 2;
                break;
        }

        if (mask == -999)
        {
            // These codes map to the same masks as the left and right soft-key touch zones.
            switch (keyCode)
            {
                case -21:
                case -6:
                case 21:
                    mask = 32;
                    break;
                case -22:
                case -7:
                case 22:
                    mask = 64;
                    break;
            }
        }
        if (mask == -999) {
        	mask = ImageUtil.mapKeyCode(keyCode); 
        }

        return mask;
    }


    public synchronized void addInput(int action)
    {
        pendingKeys |= action;
    }

    public void exitApp()
    {
        try
        {
            // Any exception from notifyDestroyed is swallowed.
            midlet.notifyDestroyed();
        }
        catch (Exception ex)
        {
        }
    }

    public void showNotify() {
	}

    public void hideNotify() {
        // Pauses only when not paused already and when Achievements.selectedTab is -1. It saves
        // and clears input, stops music if it is on, and repaints at once so the prompt is
        // visible.
        if (!backPrompt && (Achievements.selectedTab == -1))
        {
            savedKeys = pressedKeys;
            clearInput();
            backPrompt = true;
            resumeMusic = false;
            if (GameWorld.musicOn)
            {
                resumeMusic = true;
                GameWorld.music.play((byte) - 1, 0);
            }
            repaint();
            serviceRepaints();
        }

        // Called on every hide, whether or not the prompt was shown.
        currentScreen.onHide();
    }


    public void resumeLoop()
    {
        // Only sets the flag; once run() has left its loop, this does not start it again.
        running = true;
    }

    public void stopLoop()
    {
        running = false;
    }
}
