/*
 * Moves a skill effect and applies its damage. The constructor captures the caster's attributes 2
 * and 3, tick advances the effect each frame, and draw shows the shared effect sprite at the
 * current animation frame. Kind 1 moves 6 pixels per tick and stops at the first team member whose
 * part-3 rectangle overlaps the sprite bounds. Other kinds strike every team member on screen on
 * the first tick, then end once the effect action has run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// a skill's bolt (kind 1) or blast (kind 3), striking actors of its team
public final class Projectile
{

    public Projectile(int team, int direction, int x, int y, Actor caster, Skill skill, Viewport camera)
    {
        this.team = team;
        this.direction = direction;
        this.x = x;
        this.y = y;
        this.caster = caster;
        this.skill = skill;
        this.camera = camera;
        // The caster's attack and defence are read once here, so later changes to the caster do
        // not alter this projectile's damage.
        attack = caster.getAttribute(2, false);
        defence = caster.getAttribute(3, false);
    }

    public final void draw(Graphics g)
    {
        Sprite effect = HudScreen.effectSprite;
        effect.setAction(skill.effect);
        effect.setFrameIndex((ticks / 3) % effect.actionFrameCount(skill.effect));
        effect.draw(g, camera.viewX - x, camera.viewY - y);
    }

    // one tick; answers whether it is done
    public final boolean tick(Game game)
    {
        Sprite effect = HudScreen.effectSprite;
        effect.setAction(skill.effect);
        int frame = effect.getFrame();
        ticks++;
        if(skill.kind == 1)
            x += direction == 1 ? 6 : -6;
        // Leaving the visible width on either side ends the projectile at once.
        if(x < camera.viewX || x > camera.viewX + Config.screenWidth)
            return true;
        for(int i = game.actors.size() - 1; i >= 0; i--)
        {
            Actor target = (Actor)game.actors.elementAt(i);
            if(target.teamId != team)
                continue;
            if(skill.kind != 1)
            {
                if(ticks == 1 && target.getOffsetX() >= camera.viewX && target.getOffsetX() <= camera.viewX + Config.screenWidth)
                    strike(game, target);
                continue;
            }
            int rect[] = target.findPartRect(3);
            if(CollisionChecker.intersects(x + effect.boundsX(frame), y + effect.boundsY(frame), effect.boundsWidth(frame), effect.boundsHeight(frame), rect[0], rect[1], rect[2], rect[3]))
            {
                strike(game, target);
                return true;
            }
        }

        // Kind 1 ends only by hitting a target or leaving the screen.
        return skill.kind != 1 && ticks >= effect.actionLength(skill.effect);
    }

    private void strike(Game game, Actor target)
    {
        // Index 0 is unused: $1 is the caster's attack, $2 the caster's defence, $3 the target's
        // attack and $4 the target's defence.
        int values[] = {
            0, attack, defence, target.getAttribute(2, false), target.getAttribute(3, false)
        };
        int damage = CollisionChecker.evaluate(skill.formula, values);
        // A zero or negative result is raised to 1, so every strike does some damage.
        game.damage(caster, target, damage <= 0 ? 1 : damage);
    }

    private int team;
    private int direction;
    private int x;
    private int y;
    private Actor caster;
    private Skill skill;
    private Viewport camera;
    private int attack;
    private int defence;
    private int ticks;
}
