// Stand-in for the SMS billing service's view and sender (the service itself is not rebuilt here).
// It always answers unpaid, unless a test's own call sets answerPaid = true. No SMS is sent.
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PaymentView {

    public static boolean answerPaid = false;

    static void startSession(String id) {
        PaymentCanvas.subState = 0;
        PaymentCanvas.selectedIndex = 0;
        PaymentCanvas.exitRequested = false;
        PaymentCanvas.currentItems = null;
        PaymentCanvas.tempValue = 0;
        PaymentCanvas.state = PaymentCanvas.MODE_INTRO;
    }

    static void tickIntro() {
        if (PaymentCanvas.exitRequested) {
            PaymentCanvas.exitRequested = false;
            PaymentCanvas.running = false;
        }
    }

    static void onKeyPress() {
        PaymentCanvas.subState = 0;
        PaymentCanvas.tempValue = 0;
        PaymentCanvas.state = PaymentCanvas.MODE_LOADING;
    }

    static void tickLoading() {
        if (++PaymentCanvas.tempValue < 5) {
            return;
        }
        if (answerPaid) {
            PaymentCanvas.result = true;
            PaymentCanvas.subState = 2;
        } else {
            PaymentCanvas.subState = 1;
        }
        String s = PaymentCanvas.sendMessages[PaymentCanvas.subState];
        int i = s.indexOf("&&");
        PaymentCanvas.currentItems = new String[] { s.substring(0, i), s.substring(i + 2) };
        PaymentCanvas.state = PaymentCanvas.MODE_DIALOG;
    }

    static void onBack() {
        PaymentCanvas.subState = 0;
        PaymentCanvas.state = PaymentCanvas.MODE_INTRO;
    }

    static void paintScene(Graphics g) {
        int w = PaymentCanvas.screenWidth;
        int top = PaymentCanvas.boldFont.getHeight() + 10;
        g.setColor(PaymentCanvas.colorHeader);
        g.fillRect(0, 0, w, top);
        g.setColor(PaymentCanvas.colorWhite);
        g.setFont(PaymentCanvas.boldFont);
        g.drawString(PaymentCanvas.paymentOptions[0], w >> 1, 5, Graphics.HCENTER | Graphics.TOP);
        g.setColor(PaymentCanvas.colorShadow);
        drawLines(g, new String[] { PaymentCanvas.gameTitle, "Mức giá: " + PaymentCanvas.gameId }, 5, top + 5, w - 10,
                PaymentCanvas.screenHeight - PaymentCanvas.smallFont.getHeight() - 10, PaymentCanvas.selectedIndex);
    }

    static void paintTitle(Graphics g) {
        paintScene(g);
        int w = PaymentCanvas.screenWidth;
        int h = PaymentCanvas.screenHeight;
        int bar = PaymentCanvas.smallFont.getHeight() + 10;
        int top = PaymentCanvas.boldFont.getHeight() + 15;
        PaymentCanvas.maxIndex = Math.max(0, PaymentCanvas.pageCount - (h - bar - top) / (PaymentCanvas.smallFont.getHeight() + 2));
        g.setColor(PaymentCanvas.colorBar);
        g.fillRect(0, h - bar, w, bar);
        g.setColor(PaymentCanvas.colorWhite);
        g.setFont(PaymentCanvas.boldFont);
        g.drawString(PaymentCanvas.paymentOptions[3], 5, h - bar + 5, Graphics.LEFT | Graphics.TOP);
        g.drawString(PaymentCanvas.paymentOptions[4], w - 5, h - bar + 5, Graphics.RIGHT | Graphics.TOP);
    }

    static void paintBackground(Graphics g) {
        if (PaymentCanvas.state != PaymentCanvas.MODE_LOADING) {
            return;
        }
        String s = PaymentCanvas.sendMessages[0] + "...".substring(0, PaymentCanvas.frameCounter / 5 % 4);
        int h = PaymentCanvas.smallFont.getHeight() + 10;
        int y = (PaymentCanvas.screenHeight - h) >> 1;
        g.setColor(PaymentCanvas.colorAccent);
        g.fillRect(20, y, PaymentCanvas.screenWidth - 40, h);
        g.setColor(PaymentCanvas.colorWhite);
        g.setFont(PaymentCanvas.smallFont);
        g.drawString(s, 30, y + 5, Graphics.LEFT | Graphics.TOP);
    }

    static void paintPanel(Graphics g) {
        String[] items = PaymentCanvas.currentItems;
        if (items == null) {
            return;
        }
        int w = PaymentCanvas.screenWidth;
        int h = PaymentCanvas.screenHeight;
        g.setColor(PaymentCanvas.colorBar);
        g.fillRect(10, h / 4, w - 20, h / 2);
        g.setColor(PaymentCanvas.colorAccent);
        g.drawRect(10, h / 4, w - 21, h / 2 - 1);
        g.setColor(PaymentCanvas.colorShadow);
        drawLines(g, items, 15, h / 4 + 5, w - 30, h * 3 / 4 - 5, 0);
    }

    static void paintMenu(Graphics g) {
    }

    static void paintOverlay(Graphics g) {
    }

    static void tickMenu() {
    }

    static void onModalKey() {
    }

    static void onConfirm() {
    }

    static void resume() {
    }

    // wraps the texts to width w and draws the lines from line 'first' while they fit above 'bottom'; pageCount = all lines
    private static void drawLines(Graphics g, String[] texts, int x, int y, int w, int bottom, int first) {
        Font f = PaymentCanvas.smallFont;
        int n = 0;
        g.setFont(f);
        for (int i = 0; i < texts.length; i++) {
            String s = texts[i] == null ? "" : texts[i];
            while (s.length() > 0) {
                int end = 1;
                while (end < s.length() && f.stringWidth(s.substring(0, end + 1)) <= w) {
                    end++;
                }
                int cut = end < s.length() && s.lastIndexOf(' ', end) > 0 ? s.lastIndexOf(' ', end) : end;
                if (n >= first && y + f.getHeight() <= bottom) {
                    g.drawString(s.substring(0, cut), x, y, Graphics.LEFT | Graphics.TOP);
                    y += f.getHeight() + 2;
                }
                n++;
                s = s.substring(cut).trim();
            }
        }
        PaymentCanvas.pageCount = n;
    }
}
