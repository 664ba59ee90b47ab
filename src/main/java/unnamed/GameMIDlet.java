/*
 * Starts the game once per instance and restores the saved player from record 1 of the "player"
 * record store. It then shows the canvas and runs its loop on a new thread. destroyApp stops the
 * loop and saves the player only if it is still alive. Any store failure is ignored, leaving the
 * fresh or unsaved player.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// the start: MicroEmulator runs this
public final class GameMIDlet extends MIDlet
{

    protected final void startApp()
    {
        // startApp runs again after a pause, and the existing game is kept.
        if(game != null)
            return;
        game = new Game();
        try
        {
            RecordStore store = RecordStore.openRecordStore("player", true);
            if(store.getNumRecords() > 0)
            {
                // The starting items from the Game constructor are dropped before the saved ones
                // are loaded.
                game.player.itemIds.removeAllElements();
                game.player.load(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
                // -1 means no weapon. Otherwise the animation set is switched to the weapon's.
                if(game.player.weaponSet != -1)
                    game.player.setAnimationSet("", String.valueOf(game.player.weaponSet));
            }
            store.closeRecordStore();
        }
        catch(Exception e)
        {
        }
        Display.getDisplay(this).setCurrent(game);
        new Thread(game).start();
    }

    protected final void pauseApp()
    {
    }

    // saves the living player
    protected final void destroyApp(boolean unconditional)
    {
        game.running = false;
        if(!game.actors.contains(game.player))
            return;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            game.player.save(new DataOutputStream(bytes));
            RecordStore store = RecordStore.openRecordStore("player", true);
            // Only one record is used: record 1 is overwritten if present, else created.
            if(store.getNumRecords() > 0)
                store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
            else
                store.addRecord(bytes.toByteArray(), 0, bytes.size());
            store.closeRecordStore();
        }
        catch(Exception e)
        {
        }
    }

    Game game;
}
