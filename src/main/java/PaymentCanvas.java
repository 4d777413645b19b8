/*
 * Runs a blocking, full-screen MIDP screen for the payment flow. launch() stores its arguments in
 * static fields, builds the canvas and then waits until running is cleared. Meanwhile the canvas
 * thread repaints, dispatches the latest key and ticks the current mode every frameDelay
 * milliseconds. Key and pointer input is turned into internal codes 100–106 held in pendingKey,
 * which dispatchKey routes by state and then clears. Drawing and most mode changes are delegated
 * to PaymentView static methods, and all shared state lives in public static fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Paints the screen for the current state and, as its own Runnable, drives the frame loop on a
 * separate thread started by the constructor.
 */
public class PaymentCanvas extends Canvas implements Runnable {

    /**
     * Captured by the constructor; launch uses it to give the screen back to the caller's
     * Displayable when it finishes.
     */
    private static Display display;

    // 线程
    private Thread thread;
    /**
     * Clearing this ends both the run loop and launch's wait loop; the cancel handlers clear it
     * and the constructor sets it again.
     */
    public static boolean running = true;
 
    // 屏幕宽度
    public static int screenWidth;

    // 屏幕高度
    public static int screenHeight;
    
    /**
     * Stays -1 only until the constructor picks a mode; paint draws -1 the same way as
     * MODE_OPTIONS.
     */
    public static int state = -1;

    /**
     * Frame period in milliseconds; run reads it once, so changes after the thread starts have no
     * effect.
     */
    public static int frameDelay = 30;

    /**
     * -99 means no key is waiting; it matches no handler case, so a frame with no input does
     * nothing.
     */
    private int pendingKey = -99;
 
    public static Font smallFont;
    public static Font boldFont;


    /**
     * Internal codes stored in pendingKey; keyPressed can produce KEY_UP and KEY_FIRE, but none of
     * the handlers here acts on them.
     */
    private static final int KEY_PREV    = 100;
    private static final int KEY_NEXT    = 101;
    private static final int KEY_UP      = 102;
    private static final int KEY_FIRE    = 103;
    private static final int KEY_CONFIRM = 104;
    private static final int KEY_BACK    = 105;
    private static final int KEY_CANCEL  = 106;


    /**
     * Values of state; MODE_PAUSE has no case in paint, updateState or dispatchKey, so it shows
     * only the white clear.
     */
    public static final int MODE_INTRO    = 0;
    public static final int MODE_MENU     = 1;
    public static final int MODE_GAME     = 2;
    public static final int MODE_SHOP     = 3;
    public static final int MODE_RESULT   = 4;
    public static final int MODE_LOADING  = 5;
    public static final int MODE_DIALOG   = 6;
    public static final int MODE_PAUSE    = 7;
    public static final int MODE_OPTIONS  = 8;
    public static final int MODE_END      = 9;


    public static int colorHeader    = 0x289AD7;
    public static int colorAccent    = 0x5FC5F5;
    public static int colorBar       = 0x66C0ED;
    public static int colorShadow    = 0x000000;
    public static int colorWhite     = 0xFFFFFF;
    public static int colorHighlight = 0xEB5C17;
    public static int colorClear     = 0x000000;


    /**
     * Value returned by launch; it is reset after the session starts and set false again by either
     * cancel handler.
     */
    public static boolean result = false;

    /**
     * Counts launch's 50 ms polls from 0 to 1000 and then wraps: at 1000 the next poll sets it to
     * 0.
     */
    public static int frameCounter = 0;

    /**
     * launch stores its logo argument here; its own mainUrl parameter goes to
     * PaymentView.startSession instead.
     */
    public static String mainUrl;


    // 支付选项
    public static String[] paymentOptions = {
        "Tin tức chi trả", "Phương thức chi trả",
        "Chi trả bằng tin nhắn", "Đồng ý",
        "Trở về", "Theo yêu cầu"
    };


    // 商城发送状态信息
    public static String[] sendMessages = {
        "Đang gửi",
        "Gửi thất bại,có thử lại không？&&Ấn “ENTER”để tiếp tục。",
        "Cảm ơn sự ủng hộ của bạn với trò chơi này,Xin chú ý lưu hồ sơ kịp thời。&&Ấn “ENTER”để trở về trò chơi。"
    };

    // 重置游戏状态描述
    public static String resetStatus = "Đang trở về trạng thái ban đầu";


    public static String gameTitle;

    public static int gameId;


    public static String[] menuItems;
    public static String[] listItems;


    // 当前页面信息条目
    public static String[] currentItems;


    public static String inputText = "";

    public static int pageCount;


    public static int cursor = 0;

    public static int columns = 2;


    public static int tempValue;


    public static int selectedItem;

    /**
     * Upper bound for selectedIndex; with maxIndex 3, pressing KEY_NEXT at index 3 leaves it at 3.
     */
    public static int maxIndex;

    public static int selectedIndex;

    /**
     * In MODE_DIALOG, a value of 2 makes any confirm, back or cancel key request exit and switch
     * to MODE_OPTIONS instead of calling onBack.
     */
    public static int subState = 0;


    // 下软键模式
    public static byte softKeyMode;

    public static boolean ready;

    public static boolean busy = false;


    public static boolean loading = false;


    public static boolean exitRequested = false;

    public static boolean fullScreenMode = true;


    public static String serverHost = "";


    public static String serverPath = "";
    

    public static String sessionId = "";
    

    public static String lastError = "";


    public static String cachedText = "";


    public static boolean loaded = false;


    public static String lastUrl = "";


    public static boolean paused = false;


    public static long startTime;


    public static long lastTickTime;
 
 
    /**
     * Set by launch for the lifetime of one launch call and cleared to null before it returns.
     */
    public static PaymentCanvas instance = null;


    public static boolean inputEnabled;
    

    /**
     * True only while launch is running.
     */
    static boolean launching = false;

    /**
     * Sets full-screen mode before reading the size so that getWidth and getHeight report the
     * full-screen area, and starts the thread last so the first frame sees fonts, size and state
     * already set.
     */
    private PaymentCanvas(MIDlet midlet) {
        smallFont = Font.getFont(0, 0, 8);
        boldFont = Font.getFont(0, 1, 8);
        running = true;

        display = Display.getDisplay(midlet); 
        display.setCurrent(this);
        setFullScreenMode(true);
       
        // 屏幕高宽
        screenWidth = getWidth();
        screenHeight = getHeight();


        // When neither host nor path is the empty literal, PaymentView.resume chooses the starting
        // mode; otherwise the canvas starts in MODE_OPTIONS.
        if (serverHost != "" && serverPath != "") {
            PaymentView.resume();
        } else {
            state = MODE_OPTIONS;
        }
        
        thread = new Thread(this);
        thread.start();
    }
    
    /**
     * Reads the size again on every paint because it can change, clears to white, then layers
     * PaymentView drawings by state; a state without a case shows only the white fill.
     */
    protected void paint(Graphics g) {
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        switch (state) {
        case -1:            
        case MODE_OPTIONS:
            PaymentView.paintBackground(g);
            return;

        case MODE_INTRO:
            PaymentView.paintTitle(g);
            return;

        case MODE_MENU:
            PaymentView.paintMenu(g);
            return;

        case MODE_GAME:
            PaymentView.paintMenu(g);
            PaymentView.paintOverlay(g);
            return;

        case MODE_SHOP:
            PaymentView.paintMenu(g);
            PaymentView.paintPanel(g);
            return;

        case MODE_RESULT:
            PaymentView.paintMenu(g);
            PaymentView.paintPanel(g);
            return;

        case MODE_LOADING:
            PaymentView.paintScene(g);
            
            int barHeight;
            g.setColor(colorBar);
            // The bar is the small font's height plus 10: with a 16 px font it is 26 px tall, and
            // the text is drawn 5 px below its top.
            g.fillRect(0, screenHeight - (barHeight = smallFont.getHeight()+10) , screenWidth, barHeight);
            g.setColor(colorWhite);
            g.setFont(boldFont);            
            // Centred using smallFont's width even though boldFont is the font drawn, so the
            // centring follows the small font's metrics.
            g.drawString("Xin vui lòng đợi", (screenWidth - smallFont.stringWidth("Xin vui lòng đợi")) >> 1, screenHeight - barHeight + 5,Graphics.LEFT|Graphics.TOP);
            // Painted after the bar, so this background is drawn over the loading bar and its
            // text.
            PaymentView.paintBackground(g);
            return;

        case MODE_DIALOG:
            PaymentView.paintScene(g);
            PaymentView.paintPanel(g);
            return;
            
        case MODE_END:
            PaymentView.paintScene(g);
            return;
        }
        return;
    }
    
    /**
     * Fixed-rate loop: if a frame takes 12 ms with a 30 ms delay, the thread sleeps 18 ms; a frame
     * of 30 ms or more runs the next one at once, and interrupts are ignored.
     */
    public void run() {
        long startTime = 0L;
        long frameEnd = 0L;
        long frameStartTime = 0L;
        int delay = PaymentCanvas.frameDelay;
        while (running) {
            startTime = System.currentTimeMillis();
            repaint();
            // serviceRepaints blocks until paint finishes, so each frame is drawn before input and
            // state are updated.
            serviceRepaints();
            dispatchKey();
            updateState();
            frameStartTime = System.currentTimeMillis() - startTime;
            if (frameStartTime < (long) delay) {
                try {
                    thread.sleep((long) delay - frameStartTime);
                } catch (InterruptedException interruptedException) {
                }
            }
        }
    }

    /**
     * Only MODE_GAME, MODE_LOADING and MODE_OPTIONS advance on their own; every other mode changes
     * only through key handlers.
     */
    private void updateState() {
        switch (PaymentCanvas.state) {
        case MODE_GAME:
            PaymentView.tickMenu();
            return;

        case MODE_LOADING:
            PaymentView.tickLoading();
            return;

        case MODE_OPTIONS:
            PaymentView.tickIntro();
            return;

        }
    }
    
    /**
     * Routes the waiting key to the handler for the current state. It then clears the key in every
     * state, including states that ignore input, so each press is acted on at most once.
     */
    private void dispatchKey() {
        switch (PaymentCanvas.state) {
        case MODE_INTRO:
            handleMenuKey(pendingKey);
            break;
        case MODE_MENU:
            handleGameKey(pendingKey);
            break;


        case MODE_SHOP:
            handleActionKey(pendingKey);
            break;
        case MODE_RESULT:
            handleModalKey(pendingKey);
            break;
        case MODE_DIALOG:
            handleConfirmKey(pendingKey);
            break;
        case MODE_END:
            handleListKey(pendingKey);
            break;
        }
        resetKey(0);
    }
    
    private void handleConfirmKey(int key) {
        
        switch (key) {
        // 104, 105 and 106 are the values of KEY_CONFIRM, KEY_BACK and KEY_CANCEL.
        case 104:
        case 105:
        case 106:
            currentItems = null;
            if (subState == 2) {
                exitRequested = true;
                PaymentCanvas.state = MODE_OPTIONS;
            } else {
                PaymentView.onBack();
            }                    

            return;
        }
    }
    
    /**
     * Handles keys in MODE_INTRO: moves the selection within 0..maxIndex, sends confirm or back to
     * PaymentView, and ends the screen with a false result on cancel.
     */
    private void handleMenuKey(int key) {
        switch (key) {
        case KEY_PREV:
            if (selectedIndex > 0) {
                selectedIndex--;
            }
            break;

        case KEY_NEXT:
            if (selectedIndex < maxIndex) {
                selectedIndex++;
            }
            break;

        case KEY_CONFIRM:
        case KEY_BACK:
            // Resets the chosen item to the first one before PaymentView handles the press.
            selectedItem = 0;
            PaymentView.onKeyPress();
            return;

        case KEY_CANCEL:
            running = false;
            result = false;
            break;
        }
    }

    /**
     * Handles keys in MODE_RESULT; confirm, back and cancel all fall through to the same
     * onKeyPress call.
     */
    private void handleModalKey(int key) {
        switch (key) {
        case KEY_CONFIRM:
        case KEY_BACK:

        case KEY_CANCEL:
            PaymentView.onKeyPress();
            return;

        }
    }

    /**
     * Handles keys in MODE_END; it works like handleMenuKey except that confirm and back call
     * onConfirm.
     */
    private void handleListKey(int key) {
        switch (key) {
        case KEY_PREV:
            if (selectedIndex > 0) {
                selectedIndex--;
            }
            break;

        case KEY_NEXT:
            if (selectedIndex < maxIndex) {
                selectedIndex++;
            }
            break;

        case KEY_CONFIRM:
        case KEY_BACK:
            PaymentView.onConfirm();
            break;

        case KEY_CANCEL:
            running = false;
            result = false;
            break;
        }
    }

    

    /**
     * Handles keys in MODE_SHOP; confirm, back and cancel all reach onModalKey.
     */
    private void handleActionKey(int key) {
        switch (key) {
        case KEY_CONFIRM:
        case KEY_BACK:

        case KEY_CANCEL:
            PaymentView.onModalKey();
            return;

        }
    }

    /**
     * Handles keys in MODE_MENU: cancel returns to PaymentView.resume, while back switches to
     * MODE_GAME, where tickMenu runs each frame and the overlay is drawn.
     */
    private void handleGameKey(int key) {
        switch (key) {
        case KEY_PREV:
            if (selectedIndex > 0) {
                selectedIndex--;
            }
            break;

        case KEY_NEXT:
            if (selectedIndex < maxIndex) {
                selectedIndex++;
            }
            break;

        case KEY_CANCEL:
            PaymentView.resume();
            break;
        case KEY_BACK:
            PaymentCanvas.state = MODE_GAME;
            break;
        }
        
    }

    /**
     * When softKeyMode is 1, raw key codes are mapped; otherwise the code is mapped through
     * getGameAction. Any code left unmatched falls through to the soft-key checks below.
     */
    protected void keyPressed(int keyCode) {

        if (PaymentCanvas.softKeyMode == 1) {

            // 按原始键码映射
            switch (keyCode) {
            case -1:
                pendingKey = KEY_PREV;
                return;

            case -2:
                pendingKey = KEY_NEXT;
                return;

            case -3:
                pendingKey = KEY_UP;
                return;

            case -4:
                pendingKey = KEY_CONFIRM;
                return;

            case 5:
                pendingKey = KEY_FIRE;
                return;

            }
        } else {

            // 按游戏动作映射
            pendingKey = getGameAction(keyCode);
            // An unmatched game action leaves its small value in pendingKey; no handler case
            // matches it unless the soft-key checks below overwrite it.
            switch (pendingKey) {
            case Canvas.UP:
                pendingKey = KEY_PREV;
                return;

            case Canvas.LEFT:
                pendingKey = KEY_UP;
                return;

            case Canvas.RIGHT:
                pendingKey = KEY_FIRE;
                return;

            case Canvas.DOWN:
                pendingKey = KEY_NEXT;
                return;

            case Canvas.FIRE:
                pendingKey = KEY_CONFIRM;
                return;

            }
        }

        // These codes map to back and cancel in both mapping modes.
        if ((keyCode == 21 || keyCode == -21 || keyCode == -6)) {
            pendingKey = KEY_BACK;
        } else if (keyCode == 22 || keyCode == -22 || keyCode == -7) {
            pendingKey = KEY_CANCEL;
        }
    }
    
    /**
     * Taps in the bottom 30 px map to back (left 40 px) or cancel (right 40 px). Other taps map to
     * previous in the upper half and next in the lower half; points exactly on the midline or the
     * edges map to nothing.
     */
    protected void pointerPressed(int x, int y) {
        if (x > 0 && x < 40 && y < this.getHeight() && y > this.getHeight() - 30) {
            pendingKey = KEY_BACK;
            return;
        }else if(x > this.getWidth() - 40 && x < this.getWidth() && y < this.getHeight() && y > this.getHeight() - 30){
            pendingKey = KEY_CANCEL;
            return;
        }else if(x > 0 && x < this.getWidth() && y < this.getHeight()/2 && y >0){
            pendingKey = KEY_PREV;
            return;
        }else if(x > 0 && x < this.getWidth() && y > this.getHeight()/2 && y <this.getHeight()){ 
            pendingKey = KEY_NEXT;
            return;
        }
    }

    /**
     * Lifting the pointer clears any key that is still waiting.
     */
    protected void pointerReleased(int x, int y) {
        resetKey(0);
    }
    
    
    
    /**
     * The argument is ignored; this always restores the no-key value.
     */
    protected void resetKey(int key) {
        pendingKey = -99;
    }
    

    /**
     * Blocks the caller until the payment screen ends, storing its settings in static fields
     * before building the canvas, whose constructor starts the frame thread.
     */
    public static boolean launch(MIDlet midlet, Displayable displayable, String gameTitle, int gameId, int softKeyMode, boolean fullScreen, String mainUrl, String logo) {
        launching = true;
        fullScreenMode = fullScreen;
        PaymentCanvas.mainUrl = logo;
        PaymentCanvas.softKeyMode = (byte) softKeyMode;
        PaymentCanvas.gameTitle = gameTitle;
        PaymentCanvas.gameId = gameId;
        instance = new PaymentCanvas(midlet);
        PaymentView.startSession(mainUrl);
        // Reset after startSession, so only later input handling can change the value launch
        // returns.
        result = false;
        while (running) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException interruptedException) {
            }
            // Keeps frameCounter within 0..1000 while the wait loop runs.
            if (frameCounter < 1000) {
                frameCounter++;
            } else {
                frameCounter = 0;
            }
            
            instance.repaint();
            instance.serviceRepaints();
        }

     
        // Drops the instance and gives the display back to the caller's screen before returning
        // the result.
        instance = null;
        display.setCurrent(displayable);
        launching = false;
        return result;
    }
   
}
