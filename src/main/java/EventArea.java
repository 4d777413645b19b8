public class EventArea
{
    int x;
    int y;
    int width;
    int height;
    int pivotX;
    int pivotY;
}
