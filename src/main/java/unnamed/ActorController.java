/*
 * Runs one tick of one actor's behaviour, chosen by a mode number. On the actor's first tick it
 * records the spawn point. Whenever the action or frame has changed, it checks a hit against every
 * actor of another team and passes each result to Game.damage. Only while the actor is idle does
 * it look for the nearest foe within detectRadius and pick a move, an attack or a skill for the
 * mode. State that must last between ticks lives on the Actor: attackTimer, waitTicks and aiState.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

// each tick of an actor, by its mode: 0 manual, 1-4 fight, 5 still, 6 auto, 7 serial
public final class ActorController
{

    public ActorController(Game game)
    {
        this.game = game;
    }

    public final void run(int mode, Actor actor, Vector actors, byte keys[])
    {
        // The post-increment makes only the very first run record the spawn point, which mode 7
        // later patrols from.
        if(actor.tickCount++ == 0)
        {
            actor.spawnX = actor.getOffsetX();
            actor.spawnY = actor.getOffsetY();
        }
        actor.clearLastHit();
        int action = actor.getAction();
        // While a non-idle action from 12 to 15 plays, the actor neither hits nor decides. The
        // tests show a struck actor taking action 15.
        if(action >= 12 && action <= 15 && !actor.isIdle())
            return;
        // The hit check runs only when the action or frame differs from lastAction and lastFrame.
        if(actor.lastAction != action || actor.lastFrame != actor.getFrame())
        {
            // The loop walks backwards because damage may remove a beaten target from actors, and
            // counting down keeps the indices still to visit valid.
            for(int i = actors.size() - 1; i >= 0; i--)
            {
                Actor target = (Actor)actors.elementAt(i);
                // The attack result is -1 for nothing, 0 for a miss, or an amount with bit 28 for
                // a critical hit. Game.damage ignores any value of 0 or less.
                if(target.teamId != actor.teamId)
                    game.damage(actor, target, actor.attack(target, formula, game.walkers));
            }

        }
        // Movement and attack choices are made only when idle, so a playing attack or cast runs to
        // its end first.
        if(!actor.isIdle())
            return;
        actor.counterAttacked = false;
        // Walking sets state 4 + facing, so the remainder recovers the facing. For example,
        // walking right gives state 5, and 5 % 4 = 1 keeps the actor facing right when it stops.
        int facing = action % 4;
        Actor foe = null;
        // The start value is one more than the radius, so only foes at distance detectRadius or
        // less are chosen. On equal distances the earlier one in actors is kept.
        int distance = actor.detectRadius + 1;
        for(int i = 0; i < actors.size(); i++)
        {
            Actor other = (Actor)actors.elementAt(i);
            int dx = other.getOffsetX() - actor.getOffsetX();
            int dy = other.getOffsetY() - actor.getOffsetY();
            int d = MathUtil.sqrt(dx * dx + dy * dy);
            if(other.teamId != actor.teamId && d < distance)
            {
                foe = other;
                distance = d;
            }
        }

        int dx = foe == null ? 0 : foe.getOffsetX() - actor.getOffsetX();
        int dy = foe == null ? 0 : foe.getOffsetY() - actor.getOffsetY();
        // This is 1 (right) when the foe is to the right, else 3 (left), including when the foe is
        // straight above or below.
        int toward = dx > 0 ? 1 : 3;
        // The timer drops by one per idle tick. shoot and the mode 3 cast wait for it to reach 0.
        if(actor.attackTimer > 0)
            actor.attackTimer--;
        switch(mode)
        {
        // Manual mode takes one action per tick, in the order FIRE, GAME_A, RIGHT, LEFT, UP, DOWN.
        // With no key held, the actor stands facing its last way.
        case 0:
            if(keys[Canvas.FIRE] != 0)
            {
                actor.playAnimation(Config.hitActions[0] + facing, facing);
            } else
            if(keys[Canvas.GAME_A] != 0)
            {
                // With rawSkillIds false, slot 0 is an index into skillSlots.
                actor.pendingSlot = 0;
                actor.castSkill(game.projectiles);
            } else
            if(keys[Canvas.RIGHT] != 0)
                walk(actor, actors, 1);
            else
            if(keys[Canvas.LEFT] != 0)
                walk(actor, actors, 3);
            else
            if(keys[Canvas.UP] != 0)
                walk(actor, actors, 2);
            else
            if(keys[Canvas.DOWN] != 0)
                walk(actor, actors, 0);
            else
                actor.setState(facing);
            // A count of 0 with add leaves the stock unchanged and only answers whether one is
            // held, so a potion is used only when there is one.
            if(keys[Canvas.GAME_B] != 0 && GameData.updateItemCount(potion, 0, true))
                actor.useItem(potion);
            // GAME_C toggles the sword. If slot 0 is filled it is emptied; otherwise one sword is
            // taken from stock and equipped.
            if(keys[Canvas.GAME_C] != 0)
                if(actor.equipIds[0] != -1)
                {
                    actor.unequip(0);
                } else
                if(GameData.updateItemCount(sword, 0, true))
                {
                    GameData.updateItemCount(sword, -1, true);
                    actor.equip(sword);
                }
            // GAME_B and GAME_C are cleared so each press acts once. Direction keys stay set and
            // repeat every tick until keyReleased.
            keys[Canvas.GAME_B] = keys[Canvas.GAME_C] = 0;
            break;

        // Fighters first line up vertically until |dy| < moveStep, then close in horizontally to
        // within reach, then attack. In the tests, a melee actor at x 100 with the player at x 40
        // on the same row has dy 0 and |dx| 60 > 14, so it steps left to 99.
        case 1:
        case 3:
        case 4:
            if(foe == null)
            {
                actor.setState(facing);
            } else
            if(mode == 3 && actor.attackTimer == 0 && CollisionChecker.random(0, 3) == 0)
            {
                actor.setState(toward);
                actor.pendingSlot = 0;
                actor.castSkill(game.projectiles);
                actor.attackTimer = 30;
            } else
            if(Math.abs(dy) >= actor.moveStep)
                walk(actor, actors, dy > 0 ? 0 : 2);
            else
            if(Math.abs(dx) > reach)
                walk(actor, actors, toward);
            else
                shoot(actor, toward);
            break;

        // Mode 2 keeps its distance: closer than three tiles it walks 4 - toward, which is away
        // from the foe (4 - 3 = 1, right, for a foe on the left); otherwise it shoots. In the
        // tests, an archer at x 60 with the player at 42 steps to 61.
        case 2:
            if(foe == null)
                actor.setState(facing);
            else
            if(Math.abs(dx) < Config.tileSize * 3)
                walk(actor, actors, 4 - toward);
            else
                shoot(actor, toward);
            break;

        // When waitTicks runs out, the actor draws a new aiState, where 0 means stand and 1 to 4
        // mean walk facing aiState - 1, and a new wait of 10 to 30 ticks.
        case 6:
            if(actor.waitTicks-- <= 0)
            {
                actor.aiState = CollisionChecker.random(0, 4);
                actor.waitTicks = CollisionChecker.random(10, 30);
            }
            if(actor.aiState == 0)
                actor.setState(facing);
            else
                walk(actor, actors, actor.aiState - 1);
            break;

        // The actor patrols between spawnX and spawnX + maxSteps * moveStep: right (1) until the
        // right end, then left (3) back to the spawn. In the tests, one starting at 80 reaches 90
        // after ten runs and turns back to 89.
        case 7:
            if(actor.getOffsetX() >= actor.spawnX + actor.maxSteps * actor.moveStep)
                actor.aiState = 3;
            else
            if(actor.getOffsetX() <= actor.spawnX)
                actor.aiState = 1;
            walk(actor, actors, actor.aiState);
            break;

        // Mode 5 (still) and any unknown mode just stand facing.
        default:
            actor.setState(facing);
            break;
        }
    }

    // attacks toward the given facing when the attack timer allows, else faces it
    private void shoot(Actor actor, int facing)
    {
        // While the timer runs, the actor only turns toward the target.
        if(actor.attackTimer > 0)
        {
            actor.setState(facing);
            return;
        }
        actor.playAnimation(Config.hitActions[0] + facing, facing);
        actor.attackTimer = 20;
    }

    // one step toward a facing; a move into another actor's body is taken back
    private void walk(Actor actor, Vector actors, int facing)
    {
        // Facings map to steps as 0 down (+y), 1 right, 2 up (-y) and 3 left.
        int dx = facing == 1 ? actor.moveStep : facing == 3 ? -actor.moveStep : 0;
        int dy = facing == 0 ? actor.moveStep : facing == 2 ? -actor.moveStep : 0;
        actor.moveType = 4 + facing;
        actor.setState(actor.moveType);
        actor.moveBy(dx, dy);
        // The body rectangle is taken after the move and tested against every other actor. The
        // first overlap takes the whole step back, so a blocked actor stays put but keeps the
        // walking state.
        int body[] = actor.findPartRect(0);
        for(int i = 0; i < actors.size(); i++)
        {
            Actor other = (Actor)actors.elementAt(i);
            if(other != actor && !other.isFreeAt(body[0], body[1], body[2], body[3]))
            {
                actor.moveBy(-dx, -dy);
                return;
            }
        }

    }

    // false: pendingSlot indexes skillSlots; true: it is a skill id
    public static boolean rawSkillIds = false;
    /**
     * This is the damage formula handed to attack for hits from actions. In the tests it gives 14
     * for the player against the melee actor.
     */
    private static final String formula = "$1*2-$4";
    /**
     * The horizontal distance within which fighters stop walking and attack.
     */
    private static final int reach = 14;
    /**
     * Item ids are 1-based into GameData's item table; the potion is 1 and the sword is 3.
     */
    private static final int potion = 1;
    private static final int sword = 3;
    private Game game;
}
