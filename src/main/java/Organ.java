/**
 * Builds a sprite from one row of world.organUpdater.organData selected by organType: column 1
 * goes to the Sprite constructor, columns 0 and 2–6 fill the fields, types 3 and 5 are non-solid,
 * and positions are rounded toward zero to multiples of 4 (13 becomes 12).
 */
public class Organ extends Sprite {
	public Organ(GameWorld world, int id, int organType, int x, int y) {
		super(world, (byte) world.organUpdater.organData[organType][1], id, x/4*4, y/4*4, 3, -1);
		type = world.organUpdater.organData[organType][0];
		stopFrame = world.organUpdater.organData[organType][2];
		deadMode = world.organUpdater.organData[organType][3];
		magicId = world.organUpdater.organData[organType][4];
		interval = world.organUpdater.organData[organType][5];
		hurt = world.organUpdater.organData[organType][6];
		if (type == 3 || type == 5) solid = false;
		started = true;
		startX = x-x%4; startY = y-y%4;
	}

	int[] condition = null;
	int type = 0, stopFrame = 0, deadMode = 0, magicId = -1, interval = 0, hurt = 0;
	boolean started = false, solid = true;
}
