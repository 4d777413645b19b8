/**
 * Map location data: map coordinates, name, description, scene, spawn point and direction.
 */
public class MapPoint {
	public int mapX;
	public int mapY;
	public String name;
	public String description;
	public int sceneId;
	public int spawnX;
	public int spawnY;
	public int direction;
}
