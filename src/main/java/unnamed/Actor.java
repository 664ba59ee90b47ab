/*
 * Models one character on the map. It wraps either a multi-part Skeleton or a single Sprite,
 * chosen by the skeletal flag, and sends drawing, animation, bounds and hit-box queries to
 * whichever one is in use. Stats live in rows of attributes, and leveling, items, equipment and
 * attack all read and change those rows. attack, castSkill and findTriggerScript turn the boxes
 * and points of the current animation frame into hits, projectiles, walkers and trigger scripts.
 * save and load write and read the same fields in the same order, so a change to one needs the
 * matching change to the other.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Actor
{

    /**
     * Builds the stats from the actor data for type, loads the animation resources for
     * animationId, places the actor and maps mode to aiMode. Part 1 of the actor data must hold at
     * least eleven values, because the end of the constructor reads row 10. A mode string that
     * matches no case leaves aiMode at 0, the same as "manual". animated must be set before the
     * resources load, and the sprite or skeleton must exist before setOrigin and setState, because
     * both forward to it.
     */
    public Actor(Game game, int team, String name, int x, int y, short state, short step, short type, String mode, ActorController controller, String strings[][], String extras[][], boolean skeletal, int cap, int animationId)
    {
        owner = null;
        itemIds = new Vector();
        combatStats = new int[10];
        equipIds = new int[5];
        sprite = null;
        skeleton = null;
        stringTable = null;
        extraTable = null;
        attributes = null;
        bonuses = null;
        eventSink = null;
        teamId = 0;
        typeId = 0;
        moveType = 0;
        displayName = null;
        moveStep = 0;
        animated = false;
        lastState = 0;
        lastTriggerId = -1;
        // There is one hit flag per entry of Config.hitActions. attack and castSkill loop over
        // this length to index Config.rightActions and Config.leftActions, so those tables need at
        // least as many entries.
        hitFlags = new byte[Config.hitActions.length];
        pointBuffer = new int[2];
        rectBuffer = new int[4];
        maxSteps = 10;
        aiMode = 0;
        selectedIndex = -1;
        pauseTicks = 0;
        cooldown = 0;
        weaponSet = -1;
        multiplier = 1;
        visible = true;
        locked = false;
        flipped = false;
        hasMoved = false;
        frozen = false;
        hidden = false;
        needsRedraw = false;
        counterAttacked = false;
        tickCount = 0;
        spawnX = 0;
        spawnY = 0;
        stunTimer = 0;
        poisonTimer = 0;
        burnTimer = 0;
        shield = 0;
        combo = 0;
        posX = 0;
        posY = 0;
        bonusPoints = 0;
        levelCap = 1000;
        reserve = 0;
        skillLevels = new byte[5];
        cooldowns = new short[5];
        pendingSlot = -1;
        skillSlots = new byte[20];
        notices = new Vector();
        // The detection radius starts at five tiles.
        detectRadius = Config.tileSize * 5;
        attackTimer = 0;
        tileSize = Config.tileSize;
        cursorIndex = 0;
        targetQueue = null;
        actionCount = 0;
        turnIndex = 0;
        frameDelay = 0;
        aiState = 0;
        waitTicks = 0;
        healCount = 0;
        effectId = -1;
        effectFrame = 0;
        effectFrames = 0;
        effectLoop = false;
        effectStart = false;
        extraState = 0;
        owner = game;
        String dataName = GameData.getActorName(type);
        int count = GameData.getActorData(type, 1).length;
        // Each value in part 1 of the actor data gets its own row. Column 0 holds the base value,
        // column 1 the sum that equipment adds, and column 2 the current value, which rows 0 and 1
        // use.
        attributes = new int[count][4];
        // When part 2 exists, its first entry multiplies the base of row 0 and the remaining
        // entries become bonuses. Example: a part 2 of {3, 5, 0, 2, 1} gives bonuses {5, 0, 2, 1},
        // and a row 0 base of 40 becomes 120.
        if(GameData.getActorData(type, 2) != null)
        {
            bonuses = new int[GameData.getActorData(type, 2).length - 1];
            for(int j = 0; j < bonuses.length; j++)
                bonuses[j] = GameData.getActorData(type, 2)[j + 1];

        }
        for(int i = 0; i < attributes.length; i++)
        {
            attributes[i][0] = GameData.getActorData(type, 1)[i];
            // Rows 0 and 1 start with their current value equal to the base, so a new actor starts
            // full.
            if(i == 0)
            {
                if(GameData.getActorData(type, 2) != null)
                    attributes[i][0] *= GameData.getActorData(type, 2)[0];
                attributes[i][2] = attributes[i][0];
            }
            if(i == 1)
                attributes[i][2] = attributes[i][0];
        }

        // The name passed in is used only when the actor data gives no name.
        if(dataName == "" || dataName.length() == 0 || dataName == null)
            displayName = name;
        else
            displayName = dataName;
        teamId = team;
        moveStep = step;
        animated = skeletal;
        typeId = type;
        // A skeletal actor loads a ".aas" skeleton. Any other actor loads a ".sp3" sprite plus an
        // image whose file name Game.imageFileName derives from the same id.
        if(animated)
            skeleton = new Skeleton(new StringBuffer().append("/animation/").append(animationId).append(".aas").toString());
        else
            sprite = new Sprite(new StringBuffer().append("/animation/").append(animationId).append(".sp3").toString(), new StringBuffer().append("/animation/").append(Game.imageFileName(String.valueOf(animationId))).toString());
        posX = x;
        posY = y;
        setOrigin(x, y);
        setState(state);
        // "still" maps to 5 and "auto" maps to 6, so the numbers do not follow the order of the
        // tests.
        if(mode.equals("manual"))
            aiMode = 0;
        else
        if(mode.equals("fight_1"))
            aiMode = 1;
        else
        if(mode.equals("fight_2"))
            aiMode = 2;
        else
        if(mode.equals("fight_3"))
        {
            aiMode = 3;
            // Only fight_3 actors get a target queue. It has 50 slots, and -1 marks an empty slot.
            targetQueue = new int[50];
            for(int l = 0; l < targetQueue.length; l++)
                targetQueue[l] = -1;

        } else
        if(mode.equals("fight_4"))
            aiMode = 4;
        else
        if(mode.equals("auto"))
            aiMode = 6;
        else
        if(mode.equals("still"))
            aiMode = 5;
        else
        if(mode.equals("serial"))
            aiMode = 7;
        // Without a controller, eventSink stays null, so dispatchEvent needs an actor that was
        // given one.
        if(controller != null)
            eventSink = controller;
        stringTable = strings;
        extraTable = extras;
        levelCap = cap;
        // -1 in an equipment slot means the slot is empty. equip, unequip and attack all test for
        // it.
        for(int i = 0; i < equipIds.length; i++)
            equipIds[i] = -1;

        // The base value of row 10 is copied into every frame of actions 12 to 15. attack plays
        // actions 13 and 15 on a struck target only when that value is nonzero. The sprite path
        // passes an extra argument 1 to setFrameValue.
        if(animated)
        {
            for(int j = 0; j < skeleton.actionFrameCount(12); j++)
                skeleton.setFrameValue(12, j, (short)attributes[10][0]);

            for(int j = 0; j < skeleton.actionFrameCount(13); j++)
                skeleton.setFrameValue(13, j, (short)attributes[10][0]);

            for(int j = 0; j < skeleton.actionFrameCount(14); j++)
                skeleton.setFrameValue(14, j, (short)attributes[10][0]);

            for(int j = 0; j < skeleton.actionFrameCount(15); j++)
                skeleton.setFrameValue(15, j, (short)attributes[10][0]);

        } else
        {
            for(int j = 0; j < sprite.actionFrameCount(12); j++)
                sprite.setFrameValue(12, j, 1, (short)attributes[10][0]);

            for(int j = 0; j < sprite.actionFrameCount(13); j++)
                sprite.setFrameValue(13, j, 1, (short)attributes[10][0]);

            for(int j = 0; j < sprite.actionFrameCount(14); j++)
                sprite.setFrameValue(14, j, 1, (short)attributes[10][0]);

            for(int j = 0; j < sprite.actionFrameCount(15); j++)
                sprite.setFrameValue(15, j, 1, (short)attributes[10][0]);

        }
    }

    /**
     * Draws the body, then a health bar for actors on a team other than 0 in modes 1 to 4, then
     * any running effect. Positions are turned into screen coordinates by subtracting i and j, the
     * same offsets given to the sprite draw calls.
     */
    public final void draw(Graphics graphics, int i, int j)
    {
        if(animated)
        {
            Skeleton anim = skeleton;
            // A composite skeleton draws part by part only when the root's current action has an
            // entry in actionLinks. Otherwise only the root sprite is drawn.
            if(anim.composite && anim.root.sprite.action < anim.root.actionLinks.size())
            {
                // The dirty flag selects which parts appear in this frame. The root and each part
                // linked to the current action are synced to the root and flagged. The loop below
                // draws only flagged parts and clears their flags, so parts not linked to the
                // action are skipped.
                anim.root.dirty = true;
                SkeletonPart root = anim.root;
                PartLink links[];
                if(root.actionLinks.size() != 0 && (links = (PartLink[])root.actionLinks.elementAt(root.sprite.action)) != null)
                {
                    for(int k = 0; k < links.length; k++)
                    {
                        SkeletonPart part = anim.findPart(links[k].partId);
                        anim.syncPart(part);
                        part.dirty = true;
                    }

                }
                // parts are drawn in the order given for the current action and frame
                for(int k = 0; k < anim.parts.size(); k++)
                {
                    SkeletonPart part = anim.findPart(anim.drawOrder[anim.root.sprite.action][anim.root.sprite.frameIndex][k]);
                    if(part.dirty)
                    {
                        part.dirty = false;
                        part.sprite.draw(graphics, i, j);
                    }
                }

            } else
            {
                anim.root.sprite.draw(graphics, i, j);
            }
        } else
        {
            sprite.draw(graphics, i, j);
        }
        // For a sprite, the bar is anchored to box 0 of the last frame. For a skeleton, it sits 10
        // pixels above the skeleton bounds.
        int frameCount = getFrameTotal();
        int barX;
        int barY;
        if(animated)
        {
            barX = skeleton.boundsX() - i;
            barY = skeleton.boundsY() - j - 10;
        } else
        {
            barX = (sprite.x + sprite.boxX(frameCount - 1, 0)) - i;
            barY = (sprite.y + sprite.boxY(frameCount - 1, 0)) - j;
        }
        if(teamId != 0 && (aiMode == 1 || aiMode == 2 || aiMode == 3 || aiMode == 4))
        {
            int width = (animated ? skeleton.root.sprite : sprite).boxWidth(frameCount - 1, 0);
            int height = (animated ? skeleton.root.sprite : sprite).boxHeight(frameCount - 1, 0);
            // The fill is the current value of row 0 as a percentage of its maximum, scaled to the
            // box width. Example: a current value of 30 out of 120 gives 25, so a 40 pixel wide
            // box fills 10 pixels.
            int fill = (getAttribute(0, true) * 100) / getAttribute(0, false);
            fill = width * fill / 100;
            // The bar is a red fill, then a black frame, then a grey frame one pixel outside it.
            graphics.setColor(0xff0000);
            graphics.fillRect(barX, barY, fill, height);
            graphics.setColor(0);
            graphics.drawRect(barX, barY, width, height);
            graphics.setColor(0xcecece);
            graphics.drawRect(barX - 1, barY - 1, width + 2, height + 2);
        }
        if(effectId >= 0)
        {
            // The anchor of the effect is taken once, on the first draw after effectStart is set.
            // The effect then stays where the bar was at that moment.
            if(effectStart)
            {
                effectStart = false;
                effectOriginX = barX + i;
                effectOriginY = barY + j;
            }
            HudScreen.effectSprite.setAction(effectId);
            // Each effect frame is shown for three draws. Example: with effectFrames 4, the
            // counter runs from 0 to 11. At 12 it wraps to 0 if effectLoop is set; otherwise it
            // stays at 11, which holds frame 3.
            HudScreen.effectSprite.setFrameIndex(effectFrame / 3);
            HudScreen.effectSprite.draw(graphics, i - effectOriginX, j - effectOriginY);
            effectFrame++;
            effectFrame = effectFrame < effectFrames * 3 ? effectFrame : effectLoop ? 0 : effectFrames * 3 - 1;
        }
    }

    /**
     * For a skeleton, counts down by one per call the timer that playAnimation set, and switches
     * to nextAction when it reaches zero. A timer at zero or below is left alone. A sprite runs
     * its own update.
     */
    public final void update()
    {
        if(animated)
        {
            Skeleton anim = skeleton;
            if(anim.timer != 0 && anim.timer > 0)
            {
                anim.timer--;
                if(anim.timer == 0)
                    anim.setAction(anim.nextAction);
            }
        } else
        {
            sprite.update();
        }
    }

    public final void stepAnimation()
    {
        if(animated)
            skeleton.step();
        else
            sprite.step();
    }

    /**
     * Hands the event data to the controller, together with aiMode and this actor.
     */
    public final void dispatchEvent(Vector vector, byte bytes[])
    {
        eventSink.run(aiMode, this, vector, bytes);
    }

    /**
     * Returns the first box of type i in the current frame, in world coordinates (box offset plus
     * sprite position). If no box has that type, it returns four -1 values. The result is the
     * shared rectBuffer, which getPartRect also overwrites, so a caller must copy the values
     * before the next call on this actor.
     */
    public final int[] findPartRect(int i)
    {
        if(animated)
        {
            for(int j = 0; j < skeleton.root.sprite.boxCount(skeleton.root.sprite.getFrame()); j++)
                if(skeleton.root.sprite.boxType(skeleton.root.sprite.getFrame(), j) == i)
                {
                    rectBuffer[0] = skeleton.root.sprite.boxX(skeleton.root.sprite.getFrame(), j) + skeleton.root.sprite.x;
                    rectBuffer[1] = skeleton.root.sprite.boxY(skeleton.root.sprite.getFrame(), j) + skeleton.root.sprite.y;
                    rectBuffer[2] = skeleton.root.sprite.boxWidth(skeleton.root.sprite.getFrame(), j);
                    rectBuffer[3] = skeleton.root.sprite.boxHeight(skeleton.root.sprite.getFrame(), j);
                    return rectBuffer;
                }

        } else
        {
            for(int k = 0; k < sprite.boxCount(sprite.getFrame()); k++)
                if(sprite.boxType(sprite.getFrame(), k) == i)
                {
                    rectBuffer[0] = sprite.boxX(sprite.getFrame(), k) + sprite.x;
                    rectBuffer[1] = sprite.boxY(sprite.getFrame(), k) + sprite.y;
                    rectBuffer[2] = sprite.boxWidth(sprite.getFrame(), k);
                    rectBuffer[3] = sprite.boxHeight(sprite.getFrame(), k);
                    return rectBuffer;
                }

        }
        rectBuffer[0] = rectBuffer[1] = rectBuffer[2] = rectBuffer[3] = -1;
        return rectBuffer;
    }

    public final short getBoundsX()
    {
        if(animated)
            return skeleton.boundsX();
        else
            return (short)(sprite.boundsX(sprite.getFrame()) + sprite.x);
    }

    /**
     * With flag set, a sprite actor measures frame 1 instead of the current frame. A skeleton
     * ignores the flag.
     */
    public final short getBoundsY(boolean flag)
    {
        if(animated)
            return skeleton.boundsY();
        else
            return (short)(sprite.boundsY(flag ? 1 : sprite.getFrame()) + sprite.y);
    }

    public final short getBoundsWidth()
    {
        if(animated)
            return skeleton.root.sprite.boundsWidth(skeleton.root.sprite.getFrame());
        else
            return sprite.boundsWidth(sprite.getFrame());
    }

    /**
     * As in getBoundsY, flag makes a sprite actor measure frame 1; a skeleton uses the root's
     * current frame.
     */
    public final short getBoundsHeight(boolean flag)
    {
        if(animated)
            return skeleton.root.sprite.boundsHeight(skeleton.root.sprite.getFrame());
        else
            return sprite.boundsHeight(flag ? 1 : sprite.getFrame());
    }

    public final short getOffsetX()
    {
        if(animated)
            return skeleton.getX();
        else
            return (short)sprite.x;
    }

    public final short getOffsetY()
    {
        if(animated)
            return skeleton.getY();
        else
            return (short)sprite.y;
    }

    public final short getActionLength(int i)
    {
        if(animated)
            return (short)skeleton.root.sprite.actionLength(i);
        else
            return (short)sprite.actionLength(i);
    }

    public final short getAction()
    {
        if(animated)
            return skeleton.getAction();
        else
            return sprite.action;
    }

    public final short getFrame()
    {
        if(animated)
            return skeleton.root.sprite.getFrame();
        else
            return sprite.getFrame();
    }

    public final short getFrameIndex()
    {
        if(animated)
            return skeleton.root.sprite.frameIndex;
        else
            return sprite.frameIndex;
    }

    /**
     * A skeleton is idle once its action timer has reached zero. A sprite reports this through
     * isFinished.
     */
    public final boolean isIdle()
    {
        if(animated)
        {
            if(skeleton.timer == 0)
                return true;
            return false;
        } else
        {
            return sprite.isFinished();
        }
    }

    /**
     * Plays action i, then action j when it ends. For a skeleton, the timer is set to the length
     * of the action as played by the part that owns it. If actionParts[i] is a part other than the
     * root, the root's links for its current action give that part and the action it plays.
     * Otherwise the root part's own action i is measured.
     */
    public final void playAnimation(int i, int j)
    {
        if(animated)
        {
            Skeleton anim = skeleton;
            anim.setAction(i);
            anim.nextAction = j;
            if(anim.actionParts[i] != anim.rootId)
            {
                // the skeleton waits as long as the part that plays this action
                PartLink links[];
                if((links = (PartLink[])anim.root.actionLinks.elementAt(anim.root.sprite.action)) != null)
                {
                    for(int k = 0; k < links.length; k++)
                    {
                        SkeletonPart part;
                        if((part = anim.findPart(links[k].partId)).id == anim.actionParts[i])
                            anim.timer = 1 * part.sprite.actionLength(links[k].action);
                    }

                }
            } else
            {
                anim.timer = 1 * anim.findPart(anim.actionParts[i]).sprite.actionLength(i);
            }
        } else
        {
            sprite.playAction(i, 1, j);
        }
    }

    public final void setOrigin(int i, int j)
    {
        if(animated)
            skeleton.root.sprite.setPosition(i, j);
        else
            sprite.setPosition(i, j);
    }

    public final void moveBy(int i, int j)
    {
        if(animated)
            skeleton.moveBy(i, j);
        else
            sprite.moveBy(i, j);
    }

    /**
     * The state is kept in lastState so that setAnimationSet can restore it after it replaces a
     * part sprite.
     */
    public final void setState(int i)
    {
        lastState = i;
        if(animated)
            skeleton.setAction(i);
        else
            sprite.setAction(i);
    }

    /**
     * Raises the level in row 9 by one, unless it has already reached Config.maxLevel. Growth
     * values are looked up for the level before the increment and added to rows 0 to 6. Rows 0 and
     * 1 are then refilled to their new maximum, which is base plus equipment. growth[8] adds to
     * bonusPoints. Finally the "UI_1" HUD screen plays its level-up sprite at the actor's
     * position.
     */
    public final boolean gainLevel()
    {
        if(attributes[9][0] >= Config.maxLevel)
            return false;
        HudScreen.notifyStat(1, 1);
        int growth[] = GameData.getLevelGrowth(attributes[9][0]);
        attributes[9][0]++;
        attributes[2][0] += growth[2];
        attributes[6][0] += growth[6];
        attributes[3][0] += growth[3];
        attributes[5][0] += growth[5];
        attributes[4][0] += growth[4];
        attributes[0][0] += growth[0];
        attributes[0][2] = getAttribute(0, false);
        attributes[1][0] += growth[1];
        attributes[1][2] = getAttribute(1, false);
        bonusPoints += growth[8];
        ((HudScreen)owner.screens.find("UI_1")).levelUp = true;
        ((HudScreen)owner.screens.find("UI_1")).levelUpSprite.playAction(0, 1, 0);
        ((HudScreen)owner.screens.find("UI_1")).levelUpSprite.setPosition(getOffsetX(), getOffsetY());
        return true;
    }

    /**
     * Rebuilds the base values from the actor data, then replays level growth up to level i. Every
     * row except row 8 is reset, including the level in row 9, so the loop starts from the level
     * in the data. Column 1, the equipment sums, is left as it is. Example: a data level of 1 with
     * i set to 3 applies the growth for levels 1 and 2. Unlike gainLevel, it ignores
     * Config.maxLevel and sends no HUD notices.
     */
    public final void recomputeStats(int i)
    {
        for(int j = 0; j < attributes.length; j++)
            if(j != 8)
            {
                attributes[j][0] = GameData.getActorData(typeId, 1)[j];
                if(j == 0)
                {
                    if(GameData.getActorData(typeId, 2) != null)
                        attributes[j][0] *= GameData.getActorData(typeId, 2)[0];
                    attributes[j][2] = attributes[j][0];
                }
                if(j == 1)
                    attributes[j][2] = attributes[j][0];
            }

        bonusPoints = 0;
        do
        {
            if(attributes[9][0] >= i)
                break;
            int growth[] = GameData.getLevelGrowth(attributes[9][0]);
            attributes[9][0]++;
            attributes[2][0] += growth[2];
            attributes[6][0] += growth[6];
            attributes[3][0] += growth[3];
            attributes[5][0] += growth[5];
            attributes[4][0] += growth[4];
            attributes[0][0] += growth[0];
            attributes[0][2] = getAttribute(0, false);
            attributes[1][0] += growth[1];
            attributes[1][2] = getAttribute(1, false);
            bonusPoints += growth[8];
        } while(true);
    }

    /**
     * The count change goes to GameData first. Only when that call returns false is the id added
     * to itemIds, and only if it is not listed yet, so this path never adds a duplicate. The HUD
     * is told about the item in either case.
     */
    public final void addItem(int i, int j, boolean flag)
    {
        if(!GameData.updateItemCount(i, j, flag))
        {
            boolean found = false;
            for(int k = 0; k < itemIds.size(); k++)
                if(((Integer)itemIds.elementAt(k)).intValue() == i)
                    found = true;

            if(!found)
                itemIds.addElement(new Integer(i));
        }
        HudScreen.notifyItem(-1, i, j);
    }

    /**
     * Adds item fields 4, 5, 6, 7 and 8 to the base values of rows 2, 3, 5, 4 and 6. Fields 2 and
     * 3 go to rows 0 and 1: to their current values when field 10 is 3, and to their base values
     * otherwise. The current values are then capped at the maximum, and one unit of the item is
     * taken from GameData. The method returns true in every case.
     */
    public final boolean useItem(int i)
    {
        short item[] = GameData.getItemData(i, 1);
        attributes[2][0] += item[4];
        attributes[6][0] += item[8];
        attributes[3][0] += item[5];
        attributes[5][0] += item[6];
        attributes[4][0] += item[7];
        if(item[10] == 3)
        {
            attributes[0][2] += item[2];
            attributes[1][2] += item[3];
        } else
        {
            attributes[0][0] += item[2];
            attributes[1][0] += item[3];
        }
        if(attributes[0][2] > getAttribute(0, false))
            attributes[0][2] = getAttribute(0, false);
        if(attributes[1][2] > getAttribute(1, false))
            attributes[1][2] = getAttribute(1, false);
        GameData.updateItemCount(i, -1, true);
        return true;
    }

    /**
     * Puts item i in the slot named by its field 10. It adds the item's fields to column 1 and its
     * part 2 values to bonuses, after taking out whatever that slot held; when linkEnabled is set,
     * the old item goes back to the inventory. A negative i instead clears the slot of item -i and
     * returns item -i itself to the inventory. The result is true when a worn item was replaced,
     * and it is always true for the negative form. Both branches set linkEnabled back to true, so
     * clearing it skips the inventory return for one call only.
     */
    public final boolean equip(int i)
    {
        if(i < 0)
        {
            short item[] = GameData.getItemData(-i, 1);
            if(equipIds[item[10]] != -1)
            {
                short worn[] = GameData.getItemData(equipIds[item[10]], 1);
                attributes[2][1] -= worn[4];
                attributes[6][1] -= worn[8];
                attributes[3][1] -= worn[5];
                attributes[5][1] -= worn[6];
                attributes[4][1] -= worn[7];
                attributes[0][1] -= worn[2];
                attributes[1][1] -= worn[3];
                // Only the first four bonuses change, so bonuses must hold at least four values
                // when a worn item has part 2 data.
                if(GameData.getItemData(equipIds[item[10]], 2) != null)
                {
                    short wornBonus[] = GameData.getItemData(equipIds[item[10]], 2);
                    bonuses[2] -= wornBonus[2];
                    bonuses[3] -= wornBonus[3];
                    bonuses[0] -= wornBonus[0];
                    bonuses[1] -= wornBonus[1];
                }
            }
            if(linkEnabled)
            {
                // The item goes back the way addItem would take it: its count rises if the id is
                // already listed, and otherwise it is added.
                boolean found = false;
                for(int j = 0; j < itemIds.size(); j++)
                    if(((Integer)itemIds.elementAt(j)).intValue() == -i)
                    {
                        GameData.updateItemCount(-i, 1, true);
                        found = true;
                        break;
                    }

                if(!found)
                    addItem(-i, 1, false);
            }
            equipIds[item[10]] = -1;
            linkEnabled = true;
            return true;
        }
        short item[] = GameData.getItemData(i, 1);
        boolean replaced = false;
        if(equipIds[item[10]] != -1)
        {
            short worn[] = GameData.getItemData(equipIds[item[10]], 1);
            attributes[2][1] -= worn[4];
            attributes[6][1] -= worn[8];
            attributes[3][1] -= worn[5];
            attributes[5][1] -= worn[6];
            attributes[4][1] -= worn[7];
            attributes[0][1] -= worn[2];
            attributes[1][1] -= worn[3];
            if(GameData.getItemData(equipIds[item[10]], 2) != null)
            {
                short wornBonus[] = GameData.getItemData(equipIds[item[10]], 2);
                bonuses[2] -= wornBonus[2];
                bonuses[3] -= wornBonus[3];
                bonuses[0] -= wornBonus[0];
                bonuses[1] -= wornBonus[1];
            }
            if(linkEnabled)
            {
                boolean found = false;
                for(int k = 0; k < itemIds.size(); k++)
                    if(((Integer)itemIds.elementAt(k)).intValue() == equipIds[item[10]])
                    {
                        GameData.updateItemCount(equipIds[item[10]], 1, true);
                        found = true;
                        break;
                    }

                if(!found)
                    addItem(equipIds[item[10]], 1, false);
            }
            replaced = true;
        }
        attributes[2][1] += item[4];
        attributes[6][1] += item[8];
        attributes[3][1] += item[5];
        attributes[5][1] += item[6];
        attributes[4][1] += item[7];
        attributes[0][1] += item[2];
        attributes[1][1] += item[3];
        if(GameData.getItemData(i, 2) != null)
        {
            short itemBonus[] = GameData.getItemData(i, 2);
            bonuses[2] += itemBonus[2];
            bonuses[3] += itemBonus[3];
            bonuses[0] += itemBonus[0];
            bonuses[1] += itemBonus[1];
        }
        // The new item can lower a maximum, so the current values of rows 0 and 1 are capped
        // again.
        if(attributes[0][2] > getAttribute(0, false))
            attributes[0][2] = getAttribute(0, false);
        if(attributes[1][2] > getAttribute(1, false))
            attributes[1][2] = getAttribute(1, false);
        // Slot 0 also swaps an animation part. oldSet is read before equipIds changes, so it holds
        // field 1 of the old item, or -1 when the slot was empty. Example: with nothing worn and a
        // new item whose field 1 is 7, no part is named "-1", so part 1 gets the sprite
        // "/animation/7.sp3".
        if(item[10] == 0)
        {
            short oldSet = -1;
            if(equipIds[item[10]] != -1)
            {
                short equipped[] = GameData.getItemData(equipIds[item[10]], 1);
                oldSet = equipped[1];
            }
            short newSet = GameData.getItemData(i, 1)[1];
            weaponSet = newSet;
            setAnimationSet(new StringBuffer().append("").append(oldSet).toString(), new StringBuffer().append("").append(newSet).toString());
        }
        equipIds[item[10]] = i;
        linkEnabled = true;
        return replaced;
    }

    /**
     * Empties slot i. It takes the worn item's fields back out of column 1 and bonuses, caps the
     * current values, and puts the item back in the inventory without checking linkEnabled. It
     * returns false and does nothing when the slot is already empty. For slot 0, weaponSet goes
     * back to -1, and the part named after the item's field 1 gets set "1" again.
     */
    public final boolean unequip(int i)
    {
        if(equipIds[i] == -1)
            return false;
        short item[] = GameData.getItemData(equipIds[i], 1);
        short itemBonus[] = null;
        if(GameData.getItemData(equipIds[i], 2) != null)
        {
            itemBonus = GameData.getItemData(equipIds[i], 2);
            bonuses[2] -= itemBonus[2];
            bonuses[3] -= itemBonus[3];
            bonuses[0] -= itemBonus[0];
            bonuses[1] -= itemBonus[1];
        }
        attributes[2][1] -= item[4];
        attributes[6][1] -= item[8];
        attributes[3][1] -= item[5];
        attributes[5][1] -= item[6];
        attributes[4][1] -= item[7];
        attributes[0][1] -= item[2];
        attributes[1][1] -= item[3];
        if(attributes[0][2] > getAttribute(0, false))
            attributes[0][2] = getAttribute(0, false);
        if(attributes[1][2] > getAttribute(1, false))
            attributes[1][2] = getAttribute(1, false);
        boolean found = false;
        for(int j = 0; j < itemIds.size(); j++)
            if(((Integer)itemIds.elementAt(j)).intValue() == equipIds[i])
            {
                GameData.updateItemCount(equipIds[i], 1, true);
                found = true;
                break;
            }

        if(!found)
            addItem(equipIds[i], 1, false);
        equipIds[i] = -1;
        if(i == 0)
        {
            weaponSet = -1;
            setAnimationSet(new StringBuffer().append("").append(item[1]).toString(), "1");
        }
        return true;
    }

    /**
     * Drops references, empties both vectors and releases the sprite or skeleton. Most methods
     * read the arrays set to null here, so the actor must not be used afterwards.
     */
    public final void release()
    {
        attributes = null;
        hitFlags = null;
        rectBuffer = null;
        owner = null;
        itemIds.removeAllElements();
        itemIds = null;
        equipIds = null;
        pointBuffer = null;
        targetQueue = null;
        combatStats = null;
        skillSlots = null;
        cooldowns = null;
        notices.removeAllElements();
        if(animated)
            skeleton.release();
        else
            sprite.release();
    }

    /**
     * Tests whether the rectangle at (i, j), with width k and height l, is clear of this actor's
     * type-0 boxes in the current frame. A locked actor never blocks. The outer bounds are tested
     * first, so a rectangle far away ends the check early. For a skeleton, an overlapping box
     * pushes the actor one moveStep sideways when moveType is 4 or 6, or vertically when it is 5
     * or 7, and then reports a block. With any other moveType, a skeleton's overlapping box does
     * not block. A sprite actor is never moved.
     */
    public final boolean isFreeAt(int i, int j, int k, int l)
    {
        if(locked)
            return true;
        if(animated)
        {
            if(!CollisionChecker.intersects(i, j, k, l, skeleton.root.sprite.boundsX(skeleton.root.sprite.getFrame()) + skeleton.root.sprite.x, skeleton.root.sprite.boundsY(skeleton.root.sprite.getFrame()) + skeleton.root.sprite.y, skeleton.root.sprite.boundsWidth(skeleton.root.sprite.getFrame()), skeleton.root.sprite.boundsHeight(skeleton.root.sprite.getFrame())))
                return true;
            for(int box = 0; box < skeleton.root.sprite.boxCount(skeleton.root.sprite.getFrame()); box++)
            {
                if(skeleton.root.sprite.boxType(skeleton.root.sprite.getFrame(), box) != 0)
                    continue;
                int boxX = skeleton.root.sprite.boxX(skeleton.root.sprite.getFrame(), box) + skeleton.root.sprite.x;
                int boxY = skeleton.root.sprite.boxY(skeleton.root.sprite.getFrame(), box) + skeleton.root.sprite.y;
                int boxWidth = skeleton.root.sprite.boxWidth(skeleton.root.sprite.getFrame(), box);
                int boxHeight = skeleton.root.sprite.boxHeight(skeleton.root.sprite.getFrame(), box);
                if(!CollisionChecker.intersects(i, j, k, l, boxX, boxY, boxWidth, boxHeight))
                    continue;
                switch(moveType)
                {
                case 4:
                case 6:
                    // Example: if the box starts left of the rectangle, the skeleton moves
                    // moveStep left. If the box instead reaches past the rectangle's right edge,
                    // it moves right. A box lying fully inside the rectangle moves nothing but
                    // still blocks.
                    if(boxX < i)
                        skeleton.moveBy(-moveStep, 0);
                    else
                    if(boxX + boxWidth > i + k)
                        skeleton.moveBy(moveStep, 0);
                    return false;

                case 5:
                case 7:
                    if(boxY < j)
                        skeleton.moveBy(0, -moveStep);
                    else
                    if(boxY + boxHeight > j + l)
                        skeleton.moveBy(0, moveStep);
                    return false;
                }
            }

        } else
        {
            if(!CollisionChecker.intersects(i, j, k, l, sprite.boundsX(sprite.getFrame()) + sprite.x, sprite.boundsY(sprite.getFrame()) + sprite.y, sprite.boundsWidth(sprite.getFrame()), sprite.boundsHeight(sprite.getFrame())))
                return true;
            for(int box = 0; box < sprite.boxCount(sprite.getFrame()); box++)
                if(sprite.boxType(sprite.getFrame(), box) == 0 && CollisionChecker.intersects(i, j, k, l, sprite.boxX(sprite.getFrame(), box) + sprite.x, sprite.boxY(sprite.getFrame(), box) + sprite.y, sprite.boxWidth(sprite.getFrame(), box), sprite.boxHeight(sprite.getFrame(), box)))
                    return false;

        }
        return true;
    }

    /**
     * Fires the skill waiting in pendingSlot, if there is one, and then clears the slot. The
     * facing comes from matching the current action against Config.rightActions and
     * Config.leftActions, with a fallback on the action number modulo 4. Example: action 5, found
     * in neither table, gives 5 % 4 = 1 and facing 1. Action 6 leaves direction at 0, and 0 is
     * passed on unchanged. Projectiles are built with team 1 when this actor is on team 0, and
     * with team 0 otherwise.
     */
    public final void castSkill(Vector vector)
    {
        if(pendingSlot == -1)
            return;
        int direction = 0;
        for(int j = 0; j < hitFlags.length; j++)
        {
            if(getAction() == Config.rightActions[j])
            {
                direction = 1;
                break;
            }
            if(getAction() == Config.leftActions[j])
            {
                direction = 3;
                break;
            }
        }

        if(direction == 0)
        {
            if(getAction() % 4 == 1)
                direction = 1;
            if(getAction() % 4 == 3)
                direction = 3;
        }
        if(aiMode == 0)
        {
            Skill skill;
            // In mode 0, pendingSlot indexes skillSlots unless ActorController.rawSkillIds is set,
            // in which case it is the skill id itself; mode 3 always treats it as the id. Kind 1
            // fires from the actor's position and kind 3 from the centre of the camera view. Kind
            // 2 only plays the skill's own animations and sets counterAttacked, which attack reads
            // to skip the stagger.
            if((skill = GameData.getSkill(ActorController.rawSkillIds ? pendingSlot : skillSlots[pendingSlot])).kind == 1)
            {
                if(direction == 1)
                    playAnimation(9, 1);
                else
                    playAnimation(11, 3);
                vector.addElement(new Projectile(teamId == 0 ? 1 : 0, direction, getOffsetX(), getOffsetY(), this, skill, owner.camera));
            } else
            if(skill.kind == 2)
            {
                if(direction == 1)
                    playAnimation(skill.rightAction, 1);
                else
                    playAnimation(skill.leftAction, 3);
                counterAttacked = true;
            } else
            if(skill.kind == 3)
            {
                if(direction == 1)
                    playAnimation(9, 1);
                else
                    playAnimation(11, 3);
                vector.addElement(new Projectile(teamId == 0 ? 1 : 0, direction, owner.camera.viewX + Config.screenWidth / 2, owner.camera.viewY + Config.screenHeight / 2, this, skill, owner.camera));
            }
        } else
        if(aiMode == 3)
        {
            Skill skill = GameData.getSkill(pendingSlot);
            vector.addElement(new Projectile(teamId == 0 ? 1 : 0, direction, getOffsetX(), getOffsetY(), this, skill, owner.camera));
        }
        pendingSlot = -1;
    }

    /**
     * Resolves a hit on target with formula, evaluated over combatStats. In modes 0, 1, 3 and 4 it
     * returns -1 when the target is more than one row away or there is no contact, and 0 on a
     * miss. Otherwise it returns the damage: at least 1, and doubled with bit 28 set on a
     * critical. In mode 2 it queues a Walker and returns -1. Any other mode returns -1 at once.
     */
    public final int attack(Actor target, String formula, Vector vector)
    {
        boolean critical = false;
        boolean missed = false;
        if(aiMode == 0 || aiMode == 1 || aiMode == 3 || aiMode == 4)
        {
            // Example: with Config.rowHeight 16, a Y of 40 is row 2. A target at Y 70 is in row 4,
            // more than one row away, so the attack stops with -1.
            int row = getOffsetY() / Config.rowHeight;
            int targetRow = target.getOffsetY() / Config.rowHeight;
            if(row < targetRow - 1 || row > targetRow + 1)
                return -1;
            // Type-4 boxes of the attacker's active frame are tested. The first one that misses
            // the target's outer bounds ends the attack with -1. A box that overlaps those bounds
            // is then tested against each type-3 box of the target's root frame.
            for(int l = 0; l < getPartCount(false); l++)
            {
                if(getPartType(l, false) != 4)
                    continue;
                // The values are copied out because rectBuffer is overwritten by the next
                // getPartRect call on this actor.
                int weaponRect[] = getPartRect(l, false);
                int hitX = weaponRect[0];
                int hitY = weaponRect[1];
                int hitWidth = weaponRect[2];
                int hitHeight = weaponRect[3];
                if(!CollisionChecker.intersects(target.getBoundsX(), target.getBoundsY(false), target.getBoundsWidth(), target.getBoundsHeight(false), hitX, hitY, hitWidth, hitHeight))
                    return -1;
                for(int k = 0; k < target.getPartCount(true); k++)
                {
                    if(target.getPartType(k, true) != 3)
                        continue;
                    int bodyRect[] = target.getPartRect(k, true);
                    if(CollisionChecker.intersects(bodyRect[0], bodyRect[1], bodyRect[2], bodyRect[3], hitX, hitY, hitWidth, hitHeight))
                    {
                        // lastAction and lastFrame record the frame that made contact.
                        // clearLastHit resets them.
                        lastAction = getAction();
                        lastFrame = getFrame();
                        int hitBonus = 0;
                        int dodgeBonus = 0;
                        int critBonus = 0;
                        int attackBonus = 0;
                        int defenseBonus = 0;
                        // The item in slot 4 carries pairs of code and value. On the attacker,
                        // codes 4, 3 and 1 fill hitBonus, critBonus and attackBonus. On the
                        // target, codes 5 and 2 fill dodgeBonus and defenseBonus. Other codes are
                        // ignored, and a repeated code keeps its last value.
                        if(equipIds[4] != -1)
                        {
                            String props[][] = (String[][])GameData.getItemObject(equipIds[4], 6);
                            for(int m = 0; m < props.length; m++)
                                switch(Integer.parseInt(props[m][0]))
                                {
                                case 4:
                                    hitBonus = Integer.parseInt(props[m][1]);
                                    break;

                                case 3:
                                    critBonus = Integer.parseInt(props[m][1]);
                                    break;

                                case 1:
                                    attackBonus = Integer.parseInt(props[m][1]);
                                    break;
                                }

                        }
                        if(target.equipIds[4] != -1)
                        {
                            String props[][] = (String[][])GameData.getItemObject(target.equipIds[4], 6);
                            for(int m = 0; m < props.length; m++)
                                switch(Integer.parseInt(props[m][0]))
                                {
                                case 5:
                                    dodgeBonus = Integer.parseInt(props[m][1]);
                                    break;

                                case 2:
                                    defenseBonus = Integer.parseInt(props[m][1]);
                                    break;
                                }

                        }
                        // Example: a hit of 80 against a dodge of 30 leaves 50, so the attack
                        // misses when the random draw is above 50. A critical needs the crit value
                        // to exceed a second draw. Both draws happen before the miss is returned.
                        int hit = getAttribute(4, false) + hitBonus;
                        int dodge = target.getAttribute(5, false) + dodgeBonus;
                        int crit = getAttribute(6, false) + critBonus;
                        if(hit - dodge < CollisionChecker.random(0, 99))
                            missed = true;
                        if(crit > CollisionChecker.random(0, 99))
                            critical = true;
                        if(missed)
                            return 0;
                        // Slots 1 to 4 hold this actor's row 2 raised by attackBonus percent, its
                        // row 3, the target's row 2, and the target's row 3 raised by defenseBonus
                        // percent. Example: a row 2 of 50 with an attackBonus of 20 gives 60.
                        // evaluate receives the whole array.
                        combatStats[1] = (getAttribute(2, false) * (attackBonus + 100)) / 100;
                        combatStats[2] = getAttribute(3, false);
                        combatStats[3] = target.getAttribute(2, false);
                        combatStats[4] = (target.getAttribute(3, false) * (defenseBonus + 100)) / 100;
                        int damage = CollisionChecker.evaluate(formula, combatStats);
                        boolean staggers = false;
                        boolean handled = false;
                        // The target staggers only when it is in mode 0, 1 or 2, this actor's
                        // counterAttacked is not set, and the target's row 10 base is nonzero. It
                        // then plays 13 followed by 1 when its action is in Config.rightActions or
                        // is 1 modulo 4, or 15 followed by 3 when its action is in
                        // Config.leftActions or is 3 modulo 4.
                        if(target.aiMode == 0 || target.aiMode == 1 || target.aiMode == 2)
                            staggers = true;
                        if(counterAttacked)
                            staggers = false;
                        for(int m = 0; m < hitFlags.length; m++)
                        {
                            if(target.getAction() == Config.rightActions[m] && staggers && target.attributes[10][0] != 0)
                            {
                                target.playAnimation(13, 1);
                                handled = true;
                                break;
                            }
                            if(target.getAction() == Config.leftActions[m] && staggers && target.attributes[10][0] != 0)
                            {
                                target.playAnimation(15, 3);
                                handled = true;
                                break;
                            }
                        }

                        if(!handled)
                        {
                            if(target.getAction() % 4 == 1 && staggers && target.attributes[10][0] != 0)
                                target.playAnimation(13, 1);
                            else
                            if(target.getAction() % 4 == 3 && staggers && target.attributes[10][0] != 0)
                                target.playAnimation(15, 3);
                        }
                        // A stagger also clears all of the target's hitFlags and sets its hasMoved
                        // flag.
                        if(staggers && target.attributes[10][0] != 0)
                        {
                            for(int m = 0; m < hitFlags.length; m++)
                                target.hitFlags[m] = 0;

                            target.hasMoved = true;
                        }
                        if(damage <= 0)
                            damage = 1;
                        // a critical hit doubles the damage and is marked in bit 28
                        if(critical)
                            damage = 0x10000000 | damage << 1;
                        // Example: on a critical, a damage of 7 becomes 14 with bit 28 set, which
                        // is 0x1000000E. Masking out bit 28 recovers the amount.
                        return damage;
                    }
                }

            }

        } else
        if(aiMode == 2)
        {
            // Mode 2 has no contact test. Each type-2 point in the current frame queues a Walker
            // built with the target. The Walker starts at the world position of the first type-2
            // point and carries the damage. The critical bit is applied before the miss check, so
            // a miss carries a plain 0.
            for(int k = 0; k < (animated ? skeleton.root.sprite.pointCount(skeleton.root.sprite.getFrame()) : sprite.pointCount(sprite.getFrame())); k++)
                if((animated ? skeleton.root.sprite.pointType(skeleton.root.sprite.getFrame(), k) : sprite.pointType(sprite.getFrame(), k)) == 2)
                {
                    lastAction = getAction();
                    lastFrame = getFrame();
                    int hitBonus = 0;
                    int dodgeBonus = 0;
                    int critBonus = 0;
                    int attackBonus = 0;
                    int defenseBonus = 0;
                    if(equipIds[4] != -1)
                    {
                        String props[][] = (String[][])GameData.getItemObject(equipIds[4], 6);
                        for(int m = 0; m < props.length; m++)
                            switch(Integer.parseInt(props[m][0]))
                            {
                            case 4:
                                hitBonus = Integer.parseInt(props[m][1]);
                                break;

                            case 3:
                                critBonus = Integer.parseInt(props[m][1]);
                                break;

                            case 1:
                                attackBonus = Integer.parseInt(props[m][1]);
                                break;
                            }

                    }
                    if(target.equipIds[4] != -1)
                    {
                        String props[][] = (String[][])GameData.getItemObject(target.equipIds[4], 6);
                        for(int m = 0; m < props.length; m++)
                            switch(Integer.parseInt(props[m][0]))
                            {
                            case 5:
                                dodgeBonus = Integer.parseInt(props[m][1]);
                                break;

                            case 2:
                                defenseBonus = Integer.parseInt(props[m][1]);
                                break;
                            }

                    }
                    int hit = getAttribute(4, false) + hitBonus;
                    int dodge = target.getAttribute(5, false) + dodgeBonus;
                    int crit = getAttribute(6, false) + critBonus;
                    if(hit - dodge < CollisionChecker.random(0, 99))
                        missed = true;
                    if(crit > CollisionChecker.random(0, 99))
                        critical = true;
                    combatStats[1] = (getAttribute(2, false) * (attackBonus + 100)) / 100;
                    combatStats[2] = getAttribute(3, false);
                    combatStats[3] = target.getAttribute(2, false);
                    combatStats[4] = (target.getAttribute(3, false) * (defenseBonus + 100)) / 100;
                    int damage = CollisionChecker.evaluate(formula, combatStats);
                    damage = damage <= 0 ? 1 : damage;
                    // a critical hit doubles the damage and is marked in bit 28
                    if(critical)
                        damage = 0x10000000 | damage << 1;
                    if(missed)
                        damage = 0;
                    for(int m = 0; m < getPointCount(getFrame()); m++)
                    {
                        if(getPointType(getFrame(), m) != 2)
                            continue;
                        int startX = getPointPosition(getFrame(), m)[0];
                        int startY = getPointPosition(getFrame(), m)[1];
                        vector.addElement(new Walker(target, owner.camera, startX, startY, damage));
                        break;
                    }

                }

        }
        return -1;
    }

    /**
     * With flag false, returns the maximum: base plus the equipment column. With flag true,
     * returns the current value column, which this class keeps in step for rows 0 and 1.
     */
    public final int getAttribute(int i, boolean flag)
    {
        if(!flag)
            return attributes[i][0] + attributes[i][1];
        else
            return attributes[i][2];
    }

    public final int getBonus(int i)
    {
        return bonuses[i];
    }

    /**
     * When flag is set, changes row i's current value; otherwise it changes the base value.
     * relative true adds j, and false sets the value to j. Rows 0 and 1 then have their current
     * value clamped between 0 and the maximum. Changes to row 7 are dropped once the level is
     * Config.maxLevel. Below that level, each time row 7 reaches the Config.expTable entry for the
     * level, that entry is subtracted, gainLevel runs, and a message with the new level goes to
     * the HUD log. Changes to row 8 are reported to the HUD with the amount j.
     */
    public final void modifyAttribute(boolean flag, boolean relative, int i, int j)
    {
        if(i == 7 && attributes[9][0] >= Config.maxLevel)
            return;
        if(relative)
        {
            if(flag)
                attributes[i][2] += j;
            else
                attributes[i][0] += j;
        } else
        if(flag)
            attributes[i][2] = j;
        else
            attributes[i][0] = j;
        if(i == 0 || i == 1)
        {
            if(attributes[i][2] > getAttribute(i, false))
                attributes[i][2] = getAttribute(i, false);
            else
            if(attributes[i][2] < 0)
                attributes[i][2] = 0;
        }
        // Example: at level 3, with expTable[3] of 100 and expTable[4] of 250, raising row 7 to
        // 260 gives one level-up and leaves 160, which is below 250. The loop also stops at
        // Config.maxLevel.
        if(i == 7 && attributes[9][0] < Config.maxLevel)
            while(attributes[9][0] < Config.maxLevel && getAttribute(7, false) >= Config.expTable[getAttribute(9, false)]) 
            {
                attributes[i][0] -= Config.expTable[getAttribute(9, false)];
                gainLevel();
                ((HudScreen)owner.screens.find("UI_1")).messageLog.show(new StringBuffer().append("\u7B49\u7EA7\u63D0\u5347\u5230\uFF1A").append(getAttribute(9, false)).append("\u7EA7\uFF01").toString());
            }
        if(i == 8)
        {
            HudScreen.notifyStat(2, j);
        }
    }

    /**
     * For a skeleton, replaces the sprite of the part whose name equals partName with sprite set
     * setName, loaded the same way as the constructor's sprite. When no part has that name, part 1
     * is replaced. The action saved in lastState is set again afterwards, so the new sprite starts
     * in the current state. A sprite actor ignores the call.
     */
    public final void setAnimationSet(String partName, String setName)
    {
        if(animated)
        {
            Skeleton anim = skeleton;
            SkeletonPart part = null;
            int i = 0;
            for(; i < anim.parts.size() && !(part = (SkeletonPart)anim.parts.elementAt(i)).name.equals(partName); i++)
                part = null;

            if(part == null)
                part = (SkeletonPart)anim.parts.elementAt(1);
            if(part != null)
            {
                part.sprite.release();
                part.sprite = null;
                part.sprite = new Sprite(new StringBuffer().append("/animation/").append(setName).append(".sp3").toString(), new StringBuffer().append("/animation/").append(Game.imageFileName(String.valueOf(setName))).toString());
            }
            skeleton.setAction(lastState);
        }
    }

    /**
     * Forgets the recorded contact frame only while the current action is 0 to 3. During any other
     * action, lastAction and lastFrame keep their values.
     */
    public final void clearLastHit()
    {
        if(getAction() == 0 || getAction() == 2 || getAction() == 3 || getAction() == 1)
        {
            lastAction = -1;
            lastFrame = -1;
        }
    }

    public final int getPointCount(int i)
    {
        if(animated)
            return skeleton.root.sprite.pointCount(i);
        else
            return sprite.pointCount(i);
    }

    /**
     * With flag set, counts the boxes in the root sprite's current frame. Without it, counts those
     * of the skeleton's active sprite, and any exception there gives 0. A sprite actor ignores the
     * flag. attack passes false for the attacker and true for the target.
     */
    public final int getPartCount(boolean flag)
    {
        if(animated)
        {
            if(flag)
                return skeleton.root.sprite.boxCount(skeleton.root.sprite.getFrame());
            try
            {
                return skeleton.activeSprite().boxCount(skeleton.activeSprite().getFrame());
            }
            catch(Exception e)
            {
                return 0;
            }
        } else
        {
            return sprite.boxCount(sprite.getFrame());
        }
    }

    public final int getPointType(int i, int j)
    {
        if(animated)
            return skeleton.root.sprite.pointType(i, j);
        else
            return sprite.pointType(i, j);
    }

    public final int getPartType(int i, boolean flag)
    {
        if(animated)
        {
            if(flag)
                return skeleton.root.sprite.boxType(skeleton.root.sprite.getFrame(), i);
            else
                return skeleton.activeSprite().boxType(skeleton.activeSprite().getFrame(), i);
        } else
        {
            return sprite.boxType(sprite.getFrame(), i);
        }
    }

    /**
     * Returns point j of frame i in world coordinates, in the shared pointBuffer, which the next
     * call overwrites. A skeleton adds the skeleton's position rather than the root sprite's
     * position.
     */
    public final int[] getPointPosition(int i, int j)
    {
        if(animated)
        {
            pointBuffer[0] = skeleton.root.sprite.pointX(i, j) + skeleton.getX();
            pointBuffer[1] = skeleton.root.sprite.pointY(i, j) + skeleton.getY();
        } else
        {
            pointBuffer[0] = sprite.pointX(i, j) + sprite.x;
            pointBuffer[1] = sprite.pointY(i, j) + sprite.y;
        }
        return pointBuffer;
    }

    /**
     * Returns box i of the current frame in world coordinates, in the shared rectBuffer. For a
     * skeleton, flag picks the root sprite or the active sprite, as in getPartCount.
     */
    public final int[] getPartRect(int i, boolean flag)
    {
        if(animated)
        {
            if(flag)
            {
                rectBuffer[0] = skeleton.root.sprite.boxX(skeleton.root.sprite.getFrame(), i) + skeleton.root.sprite.x;
                rectBuffer[1] = skeleton.root.sprite.boxY(skeleton.root.sprite.getFrame(), i) + skeleton.root.sprite.y;
                rectBuffer[2] = skeleton.root.sprite.boxWidth(skeleton.root.sprite.getFrame(), i);
                rectBuffer[3] = skeleton.root.sprite.boxHeight(skeleton.root.sprite.getFrame(), i);
            } else
            {
                rectBuffer[0] = skeleton.activeSprite().boxX(skeleton.activeSprite().getFrame(), i) + skeleton.activeSprite().x;
                rectBuffer[1] = skeleton.activeSprite().boxY(skeleton.activeSprite().getFrame(), i) + skeleton.activeSprite().y;
                rectBuffer[2] = skeleton.activeSprite().boxWidth(skeleton.activeSprite().getFrame(), i);
                rectBuffer[3] = skeleton.activeSprite().boxHeight(skeleton.activeSprite().getFrame(), i);
            }
        } else
        {
            rectBuffer[0] = sprite.boxX(sprite.getFrame(), i) + sprite.x;
            rectBuffer[1] = sprite.boxY(sprite.getFrame(), i) + sprite.y;
            rectBuffer[2] = sprite.boxWidth(sprite.getFrame(), i);
            rectBuffer[3] = sprite.boxHeight(sprite.getFrame(), i);
        }
        return rectBuffer;
    }

    /**
     * draw uses this count to take the last frame as the anchor for the health bar.
     */
    public final int getFrameTotal()
    {
        if(animated)
            return skeleton.root.sprite.frames.length;
        else
            return sprite.frames.length;
    }

    /**
     * Returns the script of the first enabled trigger that a type-0 box of the current frame
     * overlaps (shape 1) or touches (shape 2). Triggers of any other shape never match. When the
     * HUD's enabledTriggers list is null, every trigger counts as enabled. lastTriggerId keeps a
     * trigger from firing twice in a row: finding the same trigger again returns null and stops
     * the scan. Only a call that finds no trigger at all resets it to -1, so leaving the area
     * re-arms it.
     */
    public final String[][] findTriggerScript(Vector triggers)
    {
        for(int i = 0; i < triggers.size(); i++)
        {
            boolean enabled = false;
            if(((HudScreen)owner.screens.find("UI_1")).enabledTriggers != null)
            {
                for(int j = 0; j < ((HudScreen)owner.screens.find("UI_1")).enabledTriggers.length; j++)
                {
                    if(((Trigger)triggers.elementAt(i)).id != ((HudScreen)owner.screens.find("UI_1")).enabledTriggers[j])
                        continue;
                    enabled = true;
                    break;
                }

            } else
            {
                enabled = true;
            }
            if(enabled)
            {
                Trigger trigger = (Trigger)triggers.elementAt(i);
                if(animated)
                {
                    Skeleton anim = skeleton;
                    for(int k = 0; k < anim.root.sprite.boxCount(anim.root.sprite.getFrame()); k++)
                    {
                        if(anim.root.sprite.boxType(anim.root.sprite.getFrame(), k) != 0)
                            continue;
                        int rect[] = new int[4];
                        rect[0] = anim.root.sprite.boxX(anim.root.sprite.getFrame(), k) + anim.root.sprite.x;
                        rect[1] = anim.root.sprite.boxY(anim.root.sprite.getFrame(), k) + anim.root.sprite.y;
                        rect[2] = anim.root.sprite.boxWidth(anim.root.sprite.getFrame(), k);
                        rect[3] = anim.root.sprite.boxHeight(anim.root.sprite.getFrame(), k);
                        switch(trigger.shape)
                        {
                        case 1:
                            if(CollisionChecker.intersects(trigger.x, trigger.y, trigger.getWidth(), trigger.getHeight(), rect[0], rect[1], rect[2], rect[3]))
                            {
                                if(lastTriggerId == trigger.id)
                                    return null;
                                lastTriggerId = trigger.id;
                                return trigger.script;
                            }
                            break;

                        case 2:
                            if(CollisionChecker.touches(trigger.x, trigger.y, trigger.getWidth(), trigger.getHeight(), rect[0], rect[1], rect[2], rect[3]))
                            {
                                if(lastTriggerId == trigger.id)
                                    return null;
                                lastTriggerId = trigger.id;
                                return trigger.script;
                            }
                            break;
                        }
                    }

                    // A skeleton has already checked its root boxes, so it skips the sprite loop
                    // below.
                    continue;
                }
                for(int k = 0; k < sprite.boxCount(sprite.getFrame()); k++)
                {
                    if(sprite.boxType(sprite.getFrame(), k) != 0)
                        continue;
                    int rect[] = new int[4];
                    rect[0] = sprite.boxX(sprite.getFrame(), k) + sprite.x;
                    rect[1] = sprite.boxY(sprite.getFrame(), k) + sprite.y;
                    rect[2] = sprite.boxWidth(sprite.getFrame(), k);
                    rect[3] = sprite.boxHeight(sprite.getFrame(), k);
                    switch(trigger.shape)
                    {
                    case 1:
                        if(CollisionChecker.intersects(trigger.x, trigger.y, trigger.getWidth(), trigger.getHeight(), rect[0], rect[1], rect[2], rect[3]))
                        {
                            if(lastTriggerId == trigger.id)
                                return null;
                            lastTriggerId = trigger.id;
                            return trigger.script;
                        }
                        break;

                    case 2:
                        if(CollisionChecker.touches(trigger.x, trigger.y, trigger.getWidth(), trigger.getHeight(), rect[0], rect[1], rect[2], rect[3]))
                        {
                            if(lastTriggerId == trigger.id)
                                return null;
                            lastTriggerId = trigger.id;
                            return trigger.script;
                        }
                        break;
                    }
                }

            }
        }

        lastTriggerId = -1;
        return null;
    }

    /**
     * Writes the state in the fixed order that load reads back: attribute columns, inventory ids,
     * flags, bonus points, skill levels and slots, equipment, movement and AI settings, position,
     * notices, weapon set, bonuses and extraState. The sizes of attributes and bonuses are not
     * written. They come from the actor type, so a save can be loaded only into an actor built
     * with the same type.
     */
    public final void save(DataOutputStream out)
        throws IOException
    {
        for(int i = 0; i < attributes.length; i++)
        {
            for(int j = 0; j < attributes[i].length; j++)
                out.writeInt(attributes[i][j]);

        }

        out.writeInt(itemIds.size());
        for(int i = 0; i < itemIds.size(); i++)
            out.writeInt(((Integer)itemIds.elementAt(i)).intValue());

        out.writeBoolean(visible);
        out.writeBoolean(locked);
        out.writeInt(bonusPoints);
        // load reads the skill level count with readByte and the slot count with readInt, so the
        // two widths written here must stay as they are.
        out.writeByte(skillLevels.length);
        for(int i = 0; i < skillLevels.length; i++)
            out.writeByte(skillLevels[i]);

        out.writeInt(skillSlots.length);
        for(int i = 0; i < skillSlots.length; i++)
            out.writeByte(skillSlots[i]);

        out.writeInt(equipIds.length);
        for(int i = 0; i < equipIds.length; i++)
            out.writeInt(equipIds[i]);

        out.writeInt(moveType);
        out.writeInt(moveStep);
        out.writeInt(aiMode);
        out.writeInt(getOffsetX());
        out.writeInt(getOffsetY());
        out.writeInt(notices.size());
        for(int i = 0; i < notices.size(); i++)
            out.writeUTF((String)notices.elementAt(i));

        out.writeInt(weaponSet);
        for(int i = 0; i < bonuses.length; i++)
            out.writeInt(bonuses[i]);

        out.writeInt(extraState);
    }

    /**
     * Reads what save wrote, in the same order, into an actor already built with the same type.
     * Item ids and notices are appended to the existing lists, so those lists should start empty,
     * as the constructor leaves them. A stored count must not exceed its array: 5 skill levels, 20
     * slots and 5 equipment slots.
     */
    public final void load(DataInputStream in)
        throws IOException
    {
        for(int i = 0; i < attributes.length; i++)
        {
            for(int j = 0; j < attributes[i].length; j++)
                attributes[i][j] = in.readInt();

        }

        int idCount = in.readInt();
        for(int i = 0; i < idCount; i++)
            itemIds.addElement(new Integer(in.readInt()));

        visible = in.readBoolean();
        locked = in.readBoolean();
        bonusPoints = in.readInt();
        int skillCount = in.readByte();
        for(int i = 0; i < skillCount; i++)
            skillLevels[i] = in.readByte();

        int slotCount = in.readInt();
        for(int i = 0; i < slotCount; i++)
            skillSlots[i] = in.readByte();

        int equipCount = in.readInt();
        for(int i = 0; i < equipCount; i++)
            equipIds[i] = in.readInt();

        moveType = in.readInt();
        moveStep = in.readInt();
        aiMode = in.readInt();
        // Java evaluates arguments from left to right, so the first int read is x. The state is
        // not saved; it is reset to 1.
        setOrigin(in.readInt(), in.readInt());
        setState(1);
        int noticeCount = in.readInt();
        for(int i = 0; i < noticeCount; i++)
            notices.addElement(in.readUTF());

        weaponSet = in.readInt();
        for(int i = 0; i < bonuses.length; i++)
            bonuses[i] = in.readInt();

        extraState = in.readInt();
    }

    /**
     * The game whose screens and camera the actor reaches. release sets it to null.
     */
    private Game owner;
    /**
     * Inventory item ids, held as Integer objects. GameData keeps the counts.
     */
    public Vector itemIds;
    /**
     * Scratch array handed to CollisionChecker.evaluate. attack refills slots 1 to 4 on each hit.
     */
    public int combatStats[];
    /**
     * Item id per slot, with -1 for an empty slot. Field 10 of an item names its slot.
     */
    public int equipIds[];
    /**
     * Only one of sprite and skeleton is created, chosen by animated. Every query branches on that
     * flag.
     */
    private Sprite sprite;
    private Skeleton skeleton;
    public String stringTable[][];
    public String extraTable[][];
    /**
     * Rows are stat indices. Columns are base value, equipment sum and current value, with a
     * fourth column that save and load also carry.
     */
    public int attributes[][];
    /**
     * Taken from part 2 of the actor data after its first entry. Equipment adds to and subtracts
     * from the first four entries.
     */
    private int bonuses[];
    private ActorController eventSink;
    public int teamId;
    public int typeId;
    public int moveType;
    public String displayName;
    public int moveStep;
    private boolean animated;
    private int lastState;
    /**
     * Id of the trigger that fired last, or -1 once no trigger is touched.
     */
    public int lastTriggerId;
    public byte hitFlags[];
    /**
     * pointBuffer and rectBuffer are reused by every call to the point and box getters, so their
     * contents last only until the next call.
     */
    private int pointBuffer[];
    private int rectBuffer[];
    public int lastAction;
    public int lastFrame;
    public int maxSteps;
    /**
     * 0 manual, 1 to 4 fight modes, 5 still, 6 auto, 7 serial, as set by the constructor from the
     * mode string.
     */
    public int aiMode;
    public int selectedIndex;
    public int pauseTicks;
    public int cooldown;
    public int weaponSet;
    public int multiplier;
    public boolean visible;
    public boolean locked;
    public boolean flipped;
    public boolean hasMoved;
    public boolean frozen;
    public boolean hidden;
    public boolean needsRedraw;
    public boolean counterAttacked;
    public int tickCount;
    public int spawnX;
    public int spawnY;
    public int stunTimer;
    public int poisonTimer;
    public int burnTimer;
    public int shield;
    public int combo;
    public int posX;
    public int posY;
    public int bonusPoints;
    public int levelCap;
    public int reserve;
    public byte skillLevels[];
    public short cooldowns[];
    /**
     * Skill waiting for castSkill, or -1. castSkill clears it after firing.
     */
    public byte pendingSlot;
    public byte skillSlots[];
    public Vector notices;
    public int detectRadius;
    public int attackTimer;
    public int tileSize;
    public int cursorIndex;
    public int targetQueue[];
    public int actionCount;
    public int turnIndex;
    public int frameDelay;
    public int aiState;
    public int waitTicks;
    public int healCount;
    /**
     * -1 means no effect. effectFrame counts draws, at three per frame, and effectFrames is the
     * number of frames in the effect.
     */
    public int effectId;
    public int effectFrame;
    public int effectFrames;
    public boolean effectLoop;
    public boolean effectStart;
    private int effectOriginX;
    private int effectOriginY;
    public int extraState;
    /**
     * Shared by all actors. When false, equip skips returning a replaced item to the inventory,
     * and each equip call sets it back to true.
     */
    public static boolean linkEnabled = true;

}
