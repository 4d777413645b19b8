import javax.microedition.lcdui.Graphics;

public interface Screen {
	public abstract void enter();

	public abstract void exit();

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void reset();

	public abstract void dispose();

	public abstract void onPointerPressed(int x, int y);

	public abstract void onPointerReleased(int x, int y);
}
