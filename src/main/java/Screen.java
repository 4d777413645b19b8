/*
 * Operations each screen supplies: load, unload, update, paint onto a Graphics, reset, hide, and
 * pointer press and release handling.
 */
import javax.microedition.lcdui.Graphics;

public interface Screen {
	public abstract void unload();

	public abstract void load();

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void reset();

	public abstract void onHide();

	public abstract void onPointerPressed(int x, int y);

	public abstract void onPointerReleased(int x, int y);
}
