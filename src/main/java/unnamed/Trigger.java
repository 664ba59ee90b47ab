/*
 * Describes a field region that has an id, a firing shape, a position, a size and a script of
 * command rows. Width and height are read through getters, while the other fields are public.
 */
package unnamed;

public final class Trigger
{

    public Trigger(int id, int shape, int x, int y, int width, int height, String script[][])
    {
        this.id = id;
        this.shape = shape;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.script = script;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public int id;
    // 1 fires on overlap, 2 on touch
    public int shape;
    public int x;
    public int y;
    // rows {command, argument}
    public String script[][];
    private int width;
    private int height;
}
