package unnamed;

import java.util.Vector;

public final class SkeletonPart
{

    /**
     * Matched by Skeleton.findPart against the ids in actionParts and in the links.
     */
    public int id;
    public String name;
    public Sprite sprite;
    // for the root: the PartLink[] of each of its actions
    public Vector actionLinks = new Vector();
    public boolean dirty;
}
