/*
 * MIDlet entry point: the constructor builds the shared GameCanvas, startApp shows it unless
 * PaymentCanvas.launching is set, and destroyApp asks the canvas to exit, swallowing any
 * exception.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
    static GameCanvas canvas;
    Display display = null;

    public GameMidlet() {
        display = Display.getDisplay(this);
        canvas = new GameCanvas(this);
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        try {
            canvas.exitApp();
        } catch (Exception e) {
        }
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        if (!PaymentCanvas.launching) {
            display.setCurrent(canvas);
        }
    }
}
