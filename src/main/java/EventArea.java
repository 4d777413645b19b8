/**
 * Plain holder for an area's position, size, direction and id.
 */
public class EventArea
{
    int x;
    int y;
    int direction;
    int height;
    int id;
    int width;
}
