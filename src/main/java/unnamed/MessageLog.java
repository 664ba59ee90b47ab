/*
 * Keeps up to three recent lines and draws them stacked. Each show restarts a 60-call timer, and
 * draw counts it down, dropping the oldest line when it runs out and restarting it while lines
 * remain.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageLog
{

    // shows a line for a while
    public final void show(String text)
    {
        lines.addElement(text);
        if(lines.size() > 3)
            lines.removeElementAt(0);
        timer = 60;
    }

    public final void draw(Graphics g, int x, int y)
    {
        if(timer > 0 && --timer == 0)
        {
            lines.removeElementAt(0);
            if(lines.size() > 0)
                timer = 60;
        }
        for(int i = 0; i < lines.size(); i++)
            g.drawString((String)lines.elementAt(i), x, y + i * g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);

    }

    public Vector lines = new Vector();
    private int timer;
}
