package unnamed;

// the camera: the field position shown at the screen's top left
public final class Viewport
{

    public int viewX;
    public int viewY;
}
