/*
 * Canvas and loop for the whole scene. The constructor builds the HUD, the player, two enemies,
 * one trigger and starting items. run calls tick, then repaints and waits, about 20 times a
 * second. tick advances actors, then walkers, then projectiles, then player triggers and the
 * camera. damage applies a hit, shows the hit effect, and removes a beaten actor while paying the
 * attacker. Key events write the keys array, which the controller reads in manual mode.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// the game canvas: builds the scene, runs the loop, takes the keys, applies damage
public final class Game extends Canvas
    implements Runnable
{

    public Game()
    {
        setFullScreenMode(true);
        // The HUD is registered under "UI_1", which tick and paint look up. Its constructor also
        // loads HudScreen.effectSprite, which damage reads.
        screens.add("UI_1", new HudScreen());
        // The player runs in mode "manual", and all actors share one controller.
        player = new Actor(this, 0, "\u52C7\u8005", 40, 160, (short)1, (short)2, (short)0, "manual", controller, null, null, true, 1000, 0);
        actors.addElement(player);
        actors.addElement(new Actor(this, 1, "", 220, 160, (short)3, (short)1, (short)1, "fight_1", controller, null, null, false, 1000, 5));
        actors.addElement(new Actor(this, 1, "", 300, 130, (short)3, (short)1, (short)2, "fight_2", controller, null, null, false, 1000, 5));
        triggers.addElement(new Trigger(1, 1, 110, 110, 16, 100, new String[][] {
            {"say", "\u524D\u65B9\u6709\u5C71\u8D3C\uFF0C\u5C0F\u5FC3\uFF01"}
        }));
        // The player starts holding items 1, 2 and 3.
        player.addItem(1, 3, true);
        player.addItem(2, 1, true);
        player.addItem(3, 1, true);
    }

    public static final String imageFileName(String name)
    {
        return new StringBuffer().append(name).append(".png").toString();
    }

    public final void run()
    {
        // The loop ends after the current tick once running is cleared, as destroyApp and the
        // tests do.
        while(running)
        {
            tick();
            repaint();
            // serviceRepaints waits for paint to finish, so drawing never overlaps the next tick.
            serviceRepaints();
            try
            {
                Thread.sleep(50);
            }
            catch(InterruptedException e)
            {
            }
        }
    }

    public final void tick()
    {
        // An actor's turn may remove others through damage. Iterating a copy and skipping actors
        // no longer in the scene avoids shifted indices and ticking the dead.
        Actor list[] = new Actor[actors.size()];
        actors.copyInto(list);
        for(int i = 0; i < list.length; i++)
        {
            if(!actors.contains(list[i]))
                continue;
            list[i].dispatchEvent(actors, keys);
            list[i].update();
            list[i].stepAnimation();
            // The hit effect is dropped at effectFrame effectFrames * 3 - 1; for example, 4 effect
            // frames end it at 11.
            if(list[i].effectId >= 0 && list[i].effectFrame == list[i].effectFrames * 3 - 1)
                list[i].effectId = -1;
        }

        // Walkers are removed when their target is gone or they leave the screen. When
        // moveTowardTarget reports arrival, the walker deals its damage with no attacker, so
        // nobody is paid.
        for(int i = walkers.size() - 1; i >= 0; i--)
        {
            Walker walker = (Walker)walkers.elementAt(i);
            if(!actors.contains(walker.target) || walker.sprite.x < camera.viewX || walker.sprite.x > camera.viewX + Config.screenWidth || walker.sprite.y < camera.viewY || walker.sprite.y > camera.viewY + Config.screenHeight)
            {
                walkers.removeElementAt(i);
            } else
            if(walker.moveTowardTarget())
            {
                walkers.removeElementAt(i);
                damage(null, walker.target, walker.damage);
            }
        }

        for(int i = projectiles.size() - 1; i >= 0; i--)
            if(((Projectile)projectiles.elementAt(i)).tick(this))
                projectiles.removeElementAt(i);

        // Once the player is beaten, triggers and the camera stop updating.
        if(!actors.contains(player))
            return;
        String script[][] = player.findTriggerScript(triggers);
        for(int i = 0; script != null && i < script.length; i++)
            if(script[i][0].equals("say"))
                ((HudScreen)screens.find("UI_1")).messageLog.show(script[i][1]);

        // The camera centres the player horizontally, clamped to the range 0 to fieldWidth -
        // screenWidth. viewY is never changed here.
        camera.viewX = Math.max(0, Math.min(fieldWidth - Config.screenWidth, player.getOffsetX() - Config.screenWidth / 2));
    }

    // -1 nothing, 0 a miss, bit 28 a critical hit
    public final void damage(Actor attacker, Actor target, int value)
    {
        // Values of 0 or less, meaning a miss or nothing, do nothing. Only the low 28 bits are the
        // amount, so 0x10000000 | 3 takes 3 HP.
        if(value <= 0 || !actors.contains(target))
            return;
        target.modifyAttribute(true, true, 0, -(value & 0xfffffff));
        // Every hit restarts the effect animation from its first frame.
        target.effectId = 0;
        target.effectFrame = 0;
        target.effectFrames = HudScreen.effectSprite.actionFrameCount(0);
        target.effectStart = true;
        if(target.getAttribute(0, true) > 0)
            return;
        // Experience and money are read before release, because the tests show release leaving
        // attributes null.
        actors.removeElement(target);
        int experience = target.getAttribute(7, false);
        int money = target.getAttribute(8, false);
        target.release();
        // Only an attacker still in the scene is paid. A null attacker from a walker is never
        // contained.
        if(actors.contains(attacker))
        {
            attacker.modifyAttribute(false, true, 7, experience);
            attacker.modifyAttribute(false, true, 8, money);
        }
    }

    protected final void paint(Graphics g)
    {
        // The picture is a sky, a ground band from y 110 down, and ground lines every 32 pixels
        // that scroll with the camera. The start value -viewX % 32 lies between -31 and 0.
        g.setColor(0x6080c0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x607040);
        g.fillRect(0, 110, getWidth(), getHeight() - 110);
        g.setColor(0x405020);
        for(int x = -camera.viewX % 32; x < getWidth(); x += 32)
            g.drawLine(x, 110, x, getHeight());

        // Draw order puts actors first, then walkers, then projectiles, with the HUD on top.
        for(int i = 0; i < actors.size(); i++)
            ((Actor)actors.elementAt(i)).draw(g, camera.viewX, camera.viewY);

        for(int i = 0; i < walkers.size(); i++)
            ((Walker)walkers.elementAt(i)).draw(g);

        for(int i = 0; i < projectiles.size(); i++)
            ((Projectile)projectiles.elementAt(i)).draw(g);

        ((HudScreen)screens.find("UI_1")).draw(g, player, camera);
    }

    protected final void keyPressed(int code)
    {
        // The MIDP game action codes run up to GAME_D = 12, which is why the array has 13 slots.
        // Keys with no game action map to 0.
        keys[getGameAction(code)] = 1;
    }

    protected final void keyReleased(int code)
    {
        keys[getGameAction(code)] = 0;
    }

    public ScreenManager screens = new ScreenManager();
    public Viewport camera = new Viewport();
    public Vector actors = new Vector();
    public Vector walkers = new Vector();
    public Vector projectiles = new Vector();
    public Vector triggers = new Vector();
    public Actor player;
    // key states by game action
    public byte keys[] = new byte[13];
    public boolean running = true;
    private ActorController controller = new ActorController(this);
    /**
     * Field width used to clamp the camera.
     */
    private static final int fieldWidth = 400;
}
