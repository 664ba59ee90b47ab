/*
 * HUD for screen "UI_1". It loads the shared hit-effect and level-up sprites and keeps the last
 * constructed instance in a static field, so the static notifiers reach the current message log.
 * draw plays the level-up sprite while levelUp is set, writes the status line, then the message
 * log.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// the screen "UI_1": the player's status line, notices, the level-up sprite
public final class HudScreen
{

    public HudScreen()
    {
        effectSprite = new Sprite("/system/11/11.sp2", "/system/11/11");
        levelUpSprite = new Sprite("/system/12/12.sp2", "/system/12/12");
        // Each new HudScreen, and so each new Game, replaces the target of notifyStat and
        // notifyItem.
        shown = this;
    }

    // kind 1 level, 2 money
    public static final void notifyStat(int kind, int value)
    {
        // Any kind other than 1 is shown as money.
        shown.messageLog.show(new StringBuffer().append(kind == 1 ? "\u7B49\u7EA7 +" : "\u91D1\u94B1 +").append(value).toString());
    }

    public static final void notifyItem(int who, int id, int count)
    {
        shown.messageLog.show(new StringBuffer().append("\u83B7\u5F97").append(GameData.getItemObject(id, 0)).append(" x").append(count).toString());
    }

    public final void draw(Graphics g, Actor player, Viewport camera)
    {
        // Each draw updates the sprite, then draws and steps it. Once it reports finished, the
        // flag is cleared and nothing more is drawn.
        if(levelUp)
        {
            levelUpSprite.update();
            if(levelUpSprite.isFinished())
            {
                levelUp = false;
            } else
            {
                levelUpSprite.draw(g, camera.viewX, camera.viewY);
                levelUpSprite.step();
            }
        }
        g.setColor(0xffffff);
        // A released player has no attributes, and then the status line is skipped.
        if(player.attributes != null)
            g.drawString(new StringBuffer().append("\u7B49\u7EA7").append(player.getAttribute(9, false)).append(" \u751F\u547D").append(player.getAttribute(0, true)).append('/').append(player.getAttribute(0, false)).append(" \u6CD5\u529B").append(player.getAttribute(1, true)).append('/').append(player.getAttribute(1, false)).toString(), 2, 2, Graphics.TOP | Graphics.LEFT);
        messageLog.draw(g, 2, 20);
    }

    // ids of the triggers that may fire; null: all
    public int enabledTriggers[];
    public boolean levelUp;
    public Sprite levelUpSprite;
    public MessageLog messageLog = new MessageLog();
    public static Sprite effectSprite;
    private static HudScreen shown;
}
