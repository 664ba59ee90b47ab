/*
 * JUnit tests drive the real scene built by Game on a headless MicroEmulator. Each test gets a
 * fresh Game after zeroing the static item counts, and rawSkillIds is reset afterwards. The helper
 * run advances only animations, with no controller or hit checks. paint renders into an offscreen
 * image so tests can check pixel colours and the white status text. Expected numbers follow from
 * the GameData tables, such as attack 8 against defence 2 giving 14 with "$1*2-$4".
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// one test a job, through the scene that Game builds
public class GameTest
{

    @BeforeClass
    public static void device()
    {
        // A headless device lets Canvas, Image and RecordStore work without a window.
        org.microemu.app.Headless.main(new String[0]);
    }

    @Before
    public void scene()
    {
        // Item counts are static in GameData and shared by every Game, so items 1 to 4 are zeroed
        // before the constructor adds the starting stock.
        for(int id = 1; id <= 4; id++)
            GameData.updateItemCount(id, 0, false);
        game = new Game();
        player = game.player;
        melee = (Actor)game.actors.elementAt(1);
        archer = (Actor)game.actors.elementAt(2);
        hud = (HudScreen)game.screens.find("UI_1");
    }

    @After
    public void reset()
    {
        // The flag is static and would otherwise leak into later tests.
        ActorController.rawSkillIds = false;
    }

    /**
     * Each tick runs update then stepAnimation, which is animation only.
     */
    static void run(Actor actor, int ticks)
    {
        for(int i = 0; i < ticks; i++)
        {
            actor.update();
            actor.stepAnimation();
        }
    }

    int[] paint()
    {
        // Alpha is masked off below so only RGB is compared.
        Image image = Image.createImage(Config.screenWidth, Config.screenHeight);
        game.paint(image.getGraphics());
        int pixels[] = new int[Config.screenWidth * Config.screenHeight];
        image.getRGB(pixels, 0, Config.screenWidth, 0, 0, Config.screenWidth, Config.screenHeight);
        for(int i = 0; i < pixels.length; i++)
            pixels[i] &= 0xffffff;
        return pixels;
    }

    static int at(int pixels[], int x, int y)
    {
        return pixels[y * Config.screenWidth + x];
    }

    // the status line is white text at the top
    static boolean statusDrawn(int pixels[])
    {
        // The status line is drawn at y 2, so white in the first 16 rows counts as drawn.
        for(int i = 0; i < Config.screenWidth * 16; i++)
            if(pixels[i] == 0xffffff)
                return true;
        return false;
    }

    String lastLine()
    {
        return (String)hud.messageLog.lines.lastElement();
    }

    @Test
    public void midletStartsTheLoop() throws Exception
    {
        GameMIDlet midlet = new GameMIDlet();
        midlet.startApp();
        Game started = midlet.game;
        Thread.sleep(500);
        started.running = false;
        // At about 20 ticks a second, 500 ms should give roughly ten ticks, so more than 3 shows
        // the thread runs.
        assertTrue(started.player.tickCount > 3);
    }

    @Test
    public void loopAnimatesWalksAndFights()
    {
        // A hit value of 200 makes every swing land. Holding FIRE for 100 ticks kills the melee
        // actor (20 HP), and its reward of 6 experience is not enough to raise a level.
        player.setOrigin(180, 160);
        player.attributes[4][0] = 200;
        game.keys[Canvas.FIRE] = 1;
        for(int i = 0; i < 100; i++)
            game.tick();
        assertFalse(game.actors.contains(melee));
        assertEquals(6, player.getAttribute(7, false));
        assertTrue(statusDrawn(paint()));
    }

    @Test
    public void actorIsMadeFromGameData()
    {
        // 60 HP is the base 30 times the HP multiplier 2 in the first actor row.
        assertEquals(60, player.getAttribute(0, false));
        assertEquals("\u52C7\u8005", player.displayName);
        assertEquals("\u5C71\u8D3C", melee.displayName);
        // The loop below checks that each remaining mode name gives its number: fight_3 to 3 up to
        // serial to 7.
        assertEquals(2, archer.aiMode);
        assertEquals(0, player.getBonus(0));
        assertEquals(4, melee.getActionLength(13));
        assertEquals(4, player.getActionLength(15));
        String modes[] = {"fight_3", "fight_4", "still", "auto", "serial"};
        int expected[] = {3, 4, 5, 6, 7};
        for(int i = 0; i < modes.length; i++)
            assertEquals(expected[i], new Actor(game, 1, "", 0, 0, (short)1, (short)1, (short)1, modes[i], null, null, null, false, 1000, 5).aiMode);
    }

    @Test
    public void drawsActorsBarsEffectsArrowsAndHud()
    {
        melee.setOrigin(100, 160);
        int pixels[] = paint();
        assertEquals(0x2850dc, at(pixels, 36, 150));
        assertEquals(0xf0c8a0, at(pixels, 40, 148));
        assertEquals(0xc82828, at(pixels, 100, 150));
        assertEquals(0xff0000, at(pixels, 106, 131));
        assertTrue(statusDrawn(pixels));
        // This extra actor is built with the boolean flag true, unlike the enemies, and a pixel
        // above it is checked.
        game.actors.addElement(new Actor(game, 1, "", 100, 100, (short)1, (short)1, (short)1, "fight_1", null, null, null, true, 1000, 0));
        assertEquals(0xff0000, at(paint(), 95, 67));
        // The hit starts the effect and adds a walker at (70, 120), whose colours are then
        // checked.
        game.damage(player, melee, 10);
        game.walkers.addElement(new Walker(player, game.camera, 70, 120, 1));
        pixels = paint();
        assertEquals(0x607040, at(pixels, 106, 131));
        assertEquals(0xffe63c, at(pixels, 92, 130));
        assertEquals(0x5a3c1e, at(pixels, 70, 120));
        // gainLevel sets hud.levelUp. After 200 HUD draws the test expects the level-up sprite
        // finished and the message log empty.
        player.gainLevel();
        assertEquals(0xffc800, at(paint(), 40, 125));
        Graphics graphics = Image.createImage(Config.screenWidth, Config.screenHeight).getGraphics();
        for(int i = 0; i < 200; i++)
            hud.draw(graphics, player, game.camera);
        assertFalse(hud.levelUp);
        assertEquals(0, hud.messageLog.lines.size());
    }

    @Test
    public void playedAnimationGoesOnToItsNextAction()
    {
        // Playing action 17 once takes 10 ticks before the melee actor is idle again, standing in
        // action 1. The player's action 19 takes 9 ticks and ends in action 3.
        melee.playAnimation(17, 1);
        assertFalse(melee.isIdle());
        run(melee, 9);
        assertFalse(melee.isIdle());
        run(melee, 1);
        assertTrue(melee.isIdle());
        assertEquals(1, melee.getAction());
        player.playAnimation(19, 3);
        run(player, 8);
        assertFalse(player.isIdle());
        run(player, 1);
        assertTrue(player.isIdle());
        assertEquals(3, player.getAction());
        // The second setState(5) is the same action, so Sprite.setAction keeps the frame reached
        // and the index stays 1.
        player.setState(5);
        run(player, 4);
        player.setState(5);
        assertEquals(1, player.getFrameIndex());
    }

    @Test
    public void positionAndShapeFollowTheFrame()
    {
        // From origin x 100, moveBy(2, -1) gives offset x 102, and the frame offset of -8 gives
        // bounds x 94.
        melee.setOrigin(100, 150);
        melee.moveBy(2, -1);
        assertEquals(102, melee.getOffsetX());
        assertEquals(94, melee.getBoundsX());
        assertEquals(125, melee.getBoundsY(false));
        assertEquals(16, melee.getBoundsWidth());
        assertEquals(24, melee.getBoundsHeight(false));
        assertArrayEquals(new int[] {96, 125, 12, 24}, melee.findPartRect(3));
        // A part type the frame lacks gives all -1.
        assertArrayEquals(new int[] {-1, -1, -1, -1}, melee.findPartRect(4));
        melee.playAnimation(17, 1);
        run(melee, 3);
        assertEquals(4, melee.getPartType(2, false));
        assertArrayEquals(new int[] {108, 131, 14, 8}, melee.getPartRect(2, false));
        assertEquals(2, melee.getPointType(melee.getFrame(), 0));
        assertArrayEquals(new int[] {110, 135}, melee.getPointPosition(melee.getFrame(), 0));
        player.setOrigin(50, 150);
        assertEquals(42, player.getBoundsX());
        assertArrayEquals(new int[] {44, 126, 12, 24}, player.findPartRect(3));
    }

    @Test
    public void controllerRunsEachMode()
    {
        // Holding RIGHT moves the player from 40 by its moveStep of 2 to 42, in walking state 5.
        // With the melee actor at 55 the next step overlaps and is taken back.
        game.keys[Canvas.RIGHT] = 1;
        game.tick();
        assertEquals(42, player.getOffsetX());
        assertEquals(5, player.moveType);
        melee.setOrigin(55, 160);
        game.tick();
        assertEquals(42, player.getOffsetX());
        game.keys[Canvas.RIGHT] = 0;
        melee.setOrigin(100, 160);
        melee.setState(3);
        // The melee actor in mode 1 is on the player's row 58 pixels to the right, so it walks one
        // step left.
        game.tick();
        assertEquals(99, melee.getOffsetX());
        archer.setOrigin(60, 130);
        game.tick();
        assertEquals(61, archer.getOffsetX());
        ActorController controller = new ActorController(game);
        Actor serial = new Actor(game, 1, "", 80, 200, (short)3, (short)1, (short)1, "serial", null, null, null, false, 1000, 5);
        // The serial actor is not in actors but still collides against them. It walks right from
        // spawn 80 to 90, then turns back.
        for(int i = 0; i < 10; i++)
            controller.run(7, serial, game.actors, game.keys);
        assertEquals(90, serial.getOffsetX());
        controller.run(7, serial, game.actors, game.keys);
        assertEquals(89, serial.getOffsetX());
    }

    @Test
    public void meleeAttackNeedsRowWeaponAndRoll()
    {
        // Three ticks of action 17 reach the frame with the hit box. Hit 200 and critical 0 make
        // the outcome certain. A target on another row gets -1, and the same row gets 8 * 2 - 2 =
        // 14.
        player.setOrigin(100, 160);
        melee.setOrigin(112, 160);
        melee.setState(3);
        player.playAnimation(17, 1);
        run(player, 3);
        player.attributes[4][0] = 200;
        player.attributes[6][0] = 0;
        melee.setOrigin(112, 200);
        assertEquals(-1, player.attack(melee, "$1*2-$4", game.walkers));
        melee.setOrigin(112, 160);
        assertEquals(14, player.attack(melee, "$1*2-$4", game.walkers));
        assertEquals(15, melee.getAction());
        // Dodge 300 turns the hit into a miss (0).
        melee.attributes[5][0] = 300;
        assertEquals(0, player.attack(melee, "$1*2-$4", game.walkers));
        melee.attributes[5][0] = 5;
        player.attributes[6][0] = 80;
        player.addItem(4, 1, true);
        player.equip(4);
        // Critical 80 plus the equipped ring gives a critical: bit 28 set with amount 44.
        assertEquals(0x10000000 | 44, player.attack(melee, "$1*2-$4", game.walkers));
        melee.setOrigin(140, 160);
        // At x 140 the target is out of the hit box again, so the result is -1.
        assertEquals(-1, player.attack(melee, "$1*2-$4", game.walkers));
    }

    @Test
    public void archerArrowCarriesDamageToItsTarget()
    {
        player.setOrigin(40, 160);
        archer.setOrigin(120, 160);
        archer.attributes[4][0] = 200;
        archer.playAnimation(19, 3);
        run(archer, 3);
        // A ranged attack returns -1 and sends the damage by walker instead. The walker starts at
        // x 112 and carries the archer's attack 5 * 2 minus the player's defence 3, which is 7.
        assertEquals(-1, archer.attack(player, "$1*2-$4", game.walkers));
        Walker arrow = (Walker)game.walkers.elementAt(0);
        assertEquals(112, arrow.sprite.x);
        assertEquals(7, arrow.damage);
        // With both enemies gone only the walker acts, and the player drops from 60 to 53 when it
        // arrives.
        game.actors.removeElement(archer);
        game.actors.removeElement(melee);
        for(int i = 0; i < 40 && game.walkers.size() > 0; i++)
            game.tick();
        assertEquals(0, game.walkers.size());
        assertEquals(53, player.getAttribute(0, true));
    }

    @Test
    public void skillsCastBySlotOrId()
    {
        melee.setOrigin(100, 160);
        // Both HP fields are set to 100 so damage can be read directly.
        melee.attributes[0][0] = melee.attributes[0][2] = 100;
        player.pendingSlot = 0;
        player.castSkill(game.projectiles);
        assertEquals(9, player.getAction());
        for(int i = 0; i < 20; i++)
            game.tick();
        // 22 damage matches skill 0's formula "$1*3-$4": 8 * 3 - 2.
        assertEquals(78, melee.getAttribute(0, true));
        player.skillSlots[3] = 1;
        player.pendingSlot = 3;
        player.castSkill(game.projectiles);
        game.tick();
        assertEquals(58, melee.getAttribute(0, true));
        // The archer far to the right keeps its 15 HP while the melee actor loses 20.
        assertEquals(15, archer.getAttribute(0, true));
        // With raw ids, pendingSlot 2 names skill 2, whose right-facing action is 17.
        // counterAttacked clears once the player is idle again.
        ActorController.rawSkillIds = true;
        player.pendingSlot = 2;
        player.castSkill(game.projectiles);
        assertEquals(17, player.getAction());
        assertTrue(player.counterAttacked);
        for(int i = 0; i < 12; i++)
            game.tick();
        assertFalse(player.counterAttacked);
    }

    @Test
    public void experienceRaisesLevels()
    {
        // HP clamps at 0 and at the maximum of 60.
        player.modifyAttribute(true, true, 0, -1000);
        assertEquals(0, player.getAttribute(0, true));
        player.modifyAttribute(true, true, 0, 1000);
        assertEquals(60, player.getAttribute(0, true));
        // 38 experience raises the level from 1 to 3, leaving 3. The growth rows for levels 1 and
        // 2 add 10 and 12 HP (60 to 82) and 1 + 2 bonus points.
        player.modifyAttribute(false, true, 7, 38);
        assertEquals(3, player.getAttribute(9, false));
        assertEquals(3, player.getAttribute(7, false));
        assertEquals(82, player.getAttribute(0, false));
        assertEquals(3, player.bonusPoints);
        assertTrue(hud.levelUp);
        assertEquals("\u7B49\u7EA7\u63D0\u5347\u5230\uFF1A3\u7EA7\uFF01", lastLine());
        player.modifyAttribute(false, true, 8, 15);
        assertEquals("\u91D1\u94B1 +15", lastLine());
        // Rebuilding at level 5 adds the rows for 3 and 4 as well: 82 + 14 + 16 = 112. growth has
        // no row past 5, and the test expects gainLevel to fail there.
        player.recomputeStats(5);
        assertEquals(5, player.getAttribute(9, false));
        assertEquals(112, player.getAttribute(0, false));
        assertFalse(player.gainLevel());
    }

    @Test
    public void itemsAreHeldAndUsed()
    {
        // Starting from zero, two potions are added. The held ids stay 1, 2 and 3.
        GameData.updateItemCount(1, 0, false);
        player.addItem(1, 2, true);
        assertEquals("\u83B7\u5F97\u836F\u6C34 x2", lastLine());
        assertEquals(3, player.itemIds.size());
        player.modifyAttribute(true, true, 0, -40);
        // A potion (slot 3) restores 30 HP: 20 to 50, then capped at 60. Afterwards none are held.
        player.useItem(1);
        assertEquals(50, player.getAttribute(0, true));
        player.useItem(1);
        assertEquals(60, player.getAttribute(0, true));
        assertFalse(GameData.updateItemCount(1, 0, true));
        // Item 2 (slot 1) raises maximum HP for good, by 10 to 70.
        player.useItem(2);
        assertEquals(70, player.getAttribute(0, false));
    }

    @Test
    public void equipmentAddsBonusesAndWeaponSprite()
    {
        // The test expects false from an empty unequip and from the first equip of the sword,
        // which adds its attack 4 (8 to 12) and bonus 1.
        assertFalse(player.unequip(0));
        assertFalse(player.equip(3));
        assertEquals(12, player.getAttribute(2, false));
        assertEquals(1, player.getBonus(0));
        player.playAnimation(17, 1);
        run(player, 3);
        // The sword's animation set widens the hit part to 20. Without it the width is 10.
        assertArrayEquals(new int[] {44, 140, 20, 10}, player.getPartRect(0, false));
        assertTrue(player.equip(3));
        assertEquals(12, player.getAttribute(2, false));
        // Equipping -3 takes the sword's bonuses off again.
        assertTrue(player.equip(-3));
        assertEquals(8, player.getAttribute(2, false));
        assertEquals(0, player.getBonus(0));
        player.equip(3);
        assertTrue(player.unequip(0));
        player.playAnimation(17, 1);
        run(player, 3);
        assertEquals(10, player.getPartRect(0, false)[2]);
    }

    @Test
    public void bodiesBlockAndSkeletonSlides()
    {
        // isFreeAt is false for a rectangle overlapping the melee actor's body and true away from
        // it.
        melee.setOrigin(100, 160);
        assertFalse(melee.isFreeAt(90, 156, 12, 4));
        assertTrue(melee.isFreeAt(60, 156, 12, 4));
        player.setOrigin(100, 160);
        player.moveType = 4;
        // When the walking actor is itself checked and blocked, the test expects its offset to
        // slide from 100 to 98.
        assertFalse(player.isFreeAt(98, 150, 10, 20));
        assertEquals(98, player.getOffsetX());
        // A locked actor never blocks.
        melee.locked = true;
        assertTrue(melee.isFreeAt(90, 156, 12, 4));
    }

    @Test
    public void triggerFiresOncePerEntry()
    {
        // The trigger fires on entering, gives null while the player stays inside, and fires again
        // only after the player has left.
        player.setOrigin(118, 160);
        String script[][] = player.findTriggerScript(game.triggers);
        assertEquals("say", script[0][0]);
        assertNull(player.findTriggerScript(game.triggers));
        player.setOrigin(40, 160);
        assertNull(player.findTriggerScript(game.triggers));
        player.setOrigin(118, 160);
        game.tick();
        assertEquals(script[0][1], lastLine());
        player.setOrigin(40, 160);
        player.findTriggerScript(game.triggers);
        // Once enabledTriggers is set, only the listed ids may fire, so trigger 1 stays silent.
        hud.enabledTriggers = new int[] {2};
        player.setOrigin(118, 160);
        assertNull(player.findTriggerScript(game.triggers));
        game.triggers.removeAllElements();
        // The same point misses trigger 2 with shape 1 but is inside it with shape 2.
        game.triggers.addElement(new Trigger(2, 1, 130, 100, 10, 100, new String[][] {{"say", "b"}}));
        player.setOrigin(124, 160);
        assertNull(player.findTriggerScript(game.triggers));
        ((Trigger)game.triggers.elementAt(0)).shape = 2;
        assertEquals("b", player.findTriggerScript(game.triggers)[0][1]);
    }

    @Test
    public void actorSavesAndLoads() throws Exception
    {
        // The round trip keeps the level (2 after 12 experience), attack with the sword, the
        // equipped slot, the position and the held items.
        player.equip(3);
        player.modifyAttribute(false, true, 7, 12);
        player.setOrigin(77, 150);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        player.save(new DataOutputStream(bytes));
        Actor loaded = new Game().player;
        loaded.itemIds.removeAllElements();
        loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(2, loaded.getAttribute(9, false));
        assertEquals(player.getAttribute(2, false), loaded.getAttribute(2, false));
        assertEquals(3, loaded.equipIds[0]);
        assertEquals(77, loaded.getOffsetX());
        assertEquals(player.itemIds, loaded.itemIds);
    }

    @Test
    public void playerIsKeptAcrossStarts() throws Exception
    {
        // destroyApp on the first MIDlet writes the record, and the second start loads it. The
        // restored weapon set gives a hit part 20 wide.
        GameMIDlet first = new GameMIDlet();
        first.startApp();
        Game started = first.game;
        started.running = false;
        Thread.sleep(200);
        started.player.modifyAttribute(false, true, 7, 10);
        started.player.equip(3);
        first.destroyApp(true);
        GameMIDlet second = new GameMIDlet();
        second.startApp();
        Game restarted = second.game;
        restarted.running = false;
        assertEquals(2, restarted.player.getAttribute(9, false));
        restarted.player.playAnimation(17, 1);
        run(restarted.player, 3);
        assertEquals(20, restarted.player.getPartRect(0, false)[2]);
    }

    @Test
    public void beatenActorIsRemovedAndWinnerPaid()
    {
        // Damage 0 does nothing. The critical flag is masked off, so 3 is taken (15 to 12). Then
        // 100 removes the archer, and the player receives its 8 experience and 15 money.
        game.damage(player, archer, 0);
        assertEquals(15, archer.getAttribute(0, true));
        game.damage(player, archer, 0x10000000 | 3);
        assertEquals(12, archer.getAttribute(0, true));
        game.damage(player, archer, 100);
        assertFalse(game.actors.contains(archer));
        assertNull(archer.attributes);
        assertEquals(8, player.getAttribute(7, false));
        assertEquals(15, player.getAttribute(8, false));
    }

    Game game;
    Actor player;
    Actor melee;
    Actor archer;
    HudScreen hud;
}
