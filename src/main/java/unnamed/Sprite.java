/*
 * Loads a sprite's frame table and action table from a word file, plus its image. Plays actions by
 * counting down each frame's duration. setAction loops an action. playAction plays one a given
 * number of times, holds the last frame, and lets update switch to the next action. Box and point
 * accessors read flat per-frame rows, and draw blits the frame's image region at position plus
 * offset minus the view.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{

    // data: frameCount, each frame "imgX imgY w h offX offY boxCount {type x y w h} pointCount {type x y}",
    // then actionCount, each action "frameCount {frame duration}"; offsets relative to the position
    public Sprite(String dataPath, String imagePath)
    {
        String data[] = read(dataPath);
        int p = 0;
        frames = new short[Integer.parseInt(data[p++])][];
        for(int i = 0; i < frames.length; i++)
        {
            // A frame row has 6 fixed values, then a box count with 5 per box, then a point count
            // with 3 per point. For example, 1 box and 2 points make 6 + 1 + 5 + 1 + 6 = 19
            // shorts.
            int start = p;
            p += 6;
            p += 1 + 5 * Integer.parseInt(data[p]);
            p += 1 + 3 * Integer.parseInt(data[p]);
            frames[i] = numbers(data, start, p);
        }

        actions = new short[Integer.parseInt(data[p++])][];
        for(int i = 0; i < actions.length; i++)
        {
            // The count is skipped and frame-duration pairs are kept. For example, "2 0 3 1 3"
            // gives the row {0, 3, 1, 3}, which is two frames of 3 ticks each.
            int start = p + 1;
            p = start + 2 * Integer.parseInt(data[p]);
            actions[i] = numbers(data, start, p);
        }

        try
        {
            image = Image.createImage(imagePath);
        }
        catch(IOException e)
        {
            // A missing image becomes an unchecked exception carrying the path.
            throw new RuntimeException(imagePath);
        }
        // Loads the first duration of action 0 so step has a count from the start.
        setFrameIndex(0);
    }

    // the whitespace-separated words of a resource, for sprite and skeleton data
    static final String[] read(String path)
    {
        Vector words = new Vector();
        StringBuffer word = new StringBuffer();
        try
        {
            InputStream in = Sprite.class.getResourceAsStream(path);
            // Each byte becomes one char. Any byte at or below space, including -1 at the end,
            // closes the current word, so the last word is stored before the break.
            for(int c = in.read(); ; c = in.read())
            {
                if(c > ' ')
                    word.append((char)c);
                else
                if(word.length() > 0)
                {
                    words.addElement(word.toString());
                    word.setLength(0);
                }
                if(c == -1)
                    break;
            }

            in.close();
        }
        catch(IOException e)
        {
            throw new RuntimeException(path);
        }
        String result[] = new String[words.size()];
        words.copyInto(result);
        return result;
    }

    private static short[] numbers(String data[], int start, int end)
    {
        short result[] = new short[end - start];
        for(int i = 0; i < result.length; i++)
            result[i] = Short.parseShort(data[start + i]);

        return result;
    }

    public final short getFrame()
    {
        // The row holds frame numbers at even indices, so this is an index into frames, not the
        // frame position.
        return actions[action][frameIndex * 2];
    }

    public final void setPosition(int i, int j)
    {
        x = i;
        y = j;
    }

    public final void moveBy(int i, int j)
    {
        x += i;
        y += j;
    }

    // starts an action from its first frame; the same action again keeps playing
    public final void setAction(int i)
    {
        // played is cleared even for the same action, so calling setAction cancels a playAction in
        // progress. The same action is not restarted.
        played = false;
        if(i == action)
            return;
        action = (short)i;
        setFrameIndex(0);
    }

    public final void setFrameIndex(int i)
    {
        frameIndex = (short)i;
        ticks = actions[action][i * 2 + 1];
    }

    /**
     * Unlike setAction, this always restarts from frame 0, even for the current action.
     */
    public final void playAction(int i, int loops, int next)
    {
        action = (short)i;
        setFrameIndex(0);
        this.loops = loops;
        nextAction = next;
        played = true;
    }

    public final boolean isFinished()
    {
        return !played;
    }

    /**
     * At the last frame a looping action returns to frame 0. A played action repeats until loops
     * is used up, then holds its last frame with loops 0 for update to see. For example, loops 3
     * plays the action three times.
     */
    public final void step()
    {
        if(--ticks > 0)
            return;
        if(frameIndex + 1 < actionFrameCount(action))
            setFrameIndex(frameIndex + 1);
        else
        if(!played || --loops > 0)
            setFrameIndex(0);
        else
            loops = 0;
    }

    public final void update()
    {
        // The switch goes through setAction, which clears played, so isFinished is true
        // afterwards.
        if(played && loops == 0)
            setAction(nextAction);
    }

    public final int actionFrameCount(int i)
    {
        return actions[i].length / 2;
    }

    /**
     * Total ticks of one pass of the action.
     */
    public final int actionLength(int i)
    {
        int length = 0;
        for(int j = 1; j < actions[i].length; j += 2)
            length += actions[i][j];

        return length;
    }

    // field 0 the frame shown, 1 its duration
    public final void setFrameValue(int i, int j, int field, short value)
    {
        // Index 0 of the pair is the frame shown and index 1 its duration.
        actions[i][j * 2 + field] = value;
    }

    /**
     * Row layout: [0..1] image x and y, [2..3] width and height, [4..5] offset from the position.
     */
    public final short boundsX(int i)
    {
        return frames[i][4];
    }

    public final short boundsY(int i)
    {
        return frames[i][5];
    }

    public final short boundsWidth(int i)
    {
        return frames[i][2];
    }

    public final short boundsHeight(int i)
    {
        return frames[i][3];
    }

    public final short boxCount(int i)
    {
        return frames[i][6];
    }

    public final short boxType(int i, int j)
    {
        return frames[i][7 + j * 5];
    }

    public final short boxX(int i, int j)
    {
        return frames[i][8 + j * 5];
    }

    public final short boxY(int i, int j)
    {
        return frames[i][9 + j * 5];
    }

    public final short boxWidth(int i, int j)
    {
        return frames[i][10 + j * 5];
    }

    public final short boxHeight(int i, int j)
    {
        return frames[i][11 + j * 5];
    }

    public final short pointCount(int i)
    {
        // Points follow the boxes, so their indices shift by 5 per box.
        return frames[i][7 + boxCount(i) * 5];
    }

    public final short pointType(int i, int j)
    {
        return frames[i][8 + boxCount(i) * 5 + j * 3];
    }

    public final short pointX(int i, int j)
    {
        return frames[i][9 + boxCount(i) * 5 + j * 3];
    }

    public final short pointY(int i, int j)
    {
        return frames[i][10 + boxCount(i) * 5 + j * 3];
    }

    public final void draw(Graphics g, int viewX, int viewY)
    {
        short frame[] = frames[getFrame()];
        // The image region is drawn at the position plus the frame offset, minus the view.
        g.drawRegion(image, frame[0], frame[1], frame[2], frame[3], javax.microedition.lcdui.game.Sprite.TRANS_NONE, (x + frame[4]) - viewX, (y + frame[5]) - viewY, Graphics.TOP | Graphics.LEFT);
    }

    public final void release()
    {
        image = null;
    }

    public int x;
    public int y;
    public short action;
    public short frameIndex;
    public short frames[][];
    short actions[][];
    private Image image;
    private int ticks;
    private int loops;
    private boolean played;
    private int nextAction;
}
