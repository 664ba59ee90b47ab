/*
 * Builds a character from parts, each with its own sprite, read from a word file through one
 * cursor. The root part's actions drive everything: setAction starts an action on the root and on
 * each part linked to it, and step advances the root and those linked parts. activeSprite returns
 * the part that plays the current action, moved to the root's position. Bounds and position are
 * read from the root sprite.
 */
package unnamed;

import java.util.Vector;

public final class Skeleton
{

    // data: partCount, each part "id name" (the first the root), then for each action of the root
    // "actionPart linkCount {partId partAction}" and, for each of its frames, the part ids in drawing order
    public Skeleton(String path)
    {
        String data[] = Sprite.read(path);
        int p = 0;
        int count = Integer.parseInt(data[p++]);
        parts = new Vector();
        for(int i = 0; i < count; i++)
        {
            SkeletonPart part = new SkeletonPart();
            part.id = Integer.parseInt(data[p++]);
            part.name = data[p++];
            // Each part's data comes from "/animation/<name>.sp3" and its image from
            // "/animation/<name>.png".
            part.sprite = new Sprite(new StringBuffer().append("/animation/").append(part.name).append(".sp3").toString(), new StringBuffer().append("/animation/").append(Game.imageFileName(part.name)).toString());
            parts.addElement(part);
        }

        root = (SkeletonPart)parts.elementAt(0);
        rootId = root.id;
        // A skeleton counts as composite when it has more than one part.
        composite = count > 1;
        // There is one block per root action, so the file must hold exactly as many action blocks
        // as the root sprite has actions.
        actionParts = new int[root.sprite.actions.length];
        drawOrder = new int[actionParts.length][][];
        for(int a = 0; a < actionParts.length; a++)
        {
            actionParts[a] = Integer.parseInt(data[p++]);
            PartLink links[] = new PartLink[Integer.parseInt(data[p++])];
            for(int k = 0; k < links.length; k++)
            {
                links[k] = new PartLink();
                links[k].partId = Integer.parseInt(data[p++]);
                links[k].action = Integer.parseInt(data[p++]);
            }

            root.actionLinks.addElement(links);
            // The draw order table has one row per frame of the action, each listing all count
            // parts.
            drawOrder[a] = new int[actionFrameCount(a)][count];
            for(int f = 0; f < drawOrder[a].length; f++)
            {
                for(int k = 0; k < count; k++)
                    drawOrder[a][f][k] = Integer.parseInt(data[p++]);

            }

        }

    }

    public final SkeletonPart findPart(int id)
    {
        // The search is linear and gives null when no part matches. setAction and step use the
        // result unchecked, so every linked id must exist.
        for(int i = 0; i < parts.size(); i++)
            if(((SkeletonPart)parts.elementAt(i)).id == id)
                return (SkeletonPart)parts.elementAt(i);

        return null;
    }

    // puts the part where the root is
    public final void syncPart(SkeletonPart part)
    {
        part.sprite.setPosition(root.sprite.x, root.sprite.y);
    }

    public final void setAction(int a)
    {
        root.sprite.setAction(a);
        PartLink links[] = (PartLink[])root.actionLinks.elementAt(a);
        for(int k = 0; k < links.length; k++)
            findPart(links[k].partId).sprite.setAction(links[k].action);

    }

    public final short getAction()
    {
        return root.sprite.action;
    }

    public final int actionFrameCount(int a)
    {
        return root.sprite.actionFrameCount(a);
    }

    public final void setFrameValue(int a, int frame, short value)
    {
        root.sprite.setFrameValue(a, frame, 1, value);
    }

    public final short boundsX()
    {
        // Field coordinates are the current frame's offset plus the root position.
        return (short)(root.sprite.boundsX(root.sprite.getFrame()) + root.sprite.x);
    }

    public final short boundsY()
    {
        return (short)(root.sprite.boundsY(root.sprite.getFrame()) + root.sprite.y);
    }

    public final short getX()
    {
        return (short)root.sprite.x;
    }

    public final short getY()
    {
        return (short)root.sprite.y;
    }

    public final void moveBy(int i, int j)
    {
        root.sprite.moveBy(i, j);
    }

    public final void step()
    {
        root.sprite.step();
        // Only parts linked to the current action advance with the root.
        PartLink links[] = (PartLink[])root.actionLinks.elementAt(getAction());
        for(int k = 0; k < links.length; k++)
            findPart(links[k].partId).sprite.step();

    }

    // the sprite of the part that plays the current action, put where the root is
    public final Sprite activeSprite()
    {
        SkeletonPart part = findPart(actionParts[getAction()]);
        syncPart(part);
        return part.sprite;
    }

    public final void release()
    {
        for(int i = 0; i < parts.size(); i++)
            ((SkeletonPart)parts.elementAt(i)).sprite.release();

    }

    public SkeletonPart root;
    public int rootId;
    public Vector parts;
    public boolean composite;
    public int actionParts[];
    public int drawOrder[][][];
    public int timer;
    public int nextAction;
}
