/*
 * Registers screens by name in a hashtable for later lookup; adding under a name that is already
 * used replaces the earlier screen.
 */
package unnamed;

import java.util.Hashtable;

public final class ScreenManager
{

    public final void add(String name, Object screen)
    {
        screens.put(name, screen);
    }

    public final Object find(String name)
    {
        return screens.get(name);
    }

    private Hashtable screens = new Hashtable();
}
