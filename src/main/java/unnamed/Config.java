/*
 * Holds fixed game constants: tile and row size, screen size, level cap, experience thresholds and
 * the action numbers for hit and facing moves.
 */
package unnamed;

public final class Config
{

    public static final int tileSize = 16;
    public static final int rowHeight = 16;
    public static final int screenWidth = 176;
    public static final int screenHeight = 220;
    public static final int maxLevel = 5;
    // experience needed to rise from each level
    public static final int expTable[] = {
        0, 10, 25, 50, 90
    };
    public static final int hitActions[] = {
        16
    };
    public static final int rightActions[] = {
        17
    };
    public static final int leftActions[] = {
        19
    };
}
