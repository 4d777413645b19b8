public class Organ extends Sprite {
	public Organ(GameWorld world, int enemySpriteId, int typeargs, int x, int y) {
		super(world, (byte) world.organUpdater.organData[typeargs][1], enemySpriteId, x/4*4, y/4*4, 3, -1);
		type = world.organUpdater.organData[typeargs][0];
		frames = world.organUpdater.organData[typeargs][2];
		delay = world.organUpdater.organData[typeargs][3];
		target = world.organUpdater.organData[typeargs][4];
		power = world.organUpdater.organData[typeargs][5];
		speed4 = world.organUpdater.organData[typeargs][6];
		if (type == 3 || type == 5) movable = false;
		started = true;
		startX = x-x%4; startY = y-y%4;
	}

	int[] stats = null;
	int type = 0, frames = 0, delay = 0, target = -1, power = 0, speed4 = 0;
	boolean started = false, movable = true;
}
