public class Bounds
{
    int x;
    int y;
    int width;
    int height;
    int pivotX;
    int pivotY;
}
