package unnamed;

public final class GameData
{

    public static final String getActorName(int type)
    {
        return (String)actors[type][0];
    }

    public static final short[] getActorData(int type, int group)
    {
        return (short[])actors[type][group];
    }

    public static final int[] getLevelGrowth(int level)
    {
        return growth[level];
    }

    public static final short[] getItemData(int id, int group)
    {
        return (short[])items[id - 1][group];
    }

    public static final Object getItemObject(int id, int field)
    {
        return items[id - 1][field];
    }

    public static final Skill getSkill(int id)
    {
        return skills[id];
    }

    // adds count (add) or sets it; answers whether the item was held before
    public static final boolean updateItemCount(int id, int count, boolean add)
    {
        boolean held = itemCounts[id - 1] > 0;
        itemCounts[id - 1] = add ? itemCounts[id - 1] + count : count;
        return held;
    }

    // stats: HP, MP, attack, defence, hit, dodge, critical, experience, money, level, stagger ticks
    // group 2: HP multiplier, bonus 0..3
    private static final Object actors[][] = {
        {
            "", new short[] {
                30, 10, 8, 3, 90, 5, 5, 0, 0, 1, 4
            }, new short[] {
                2, 0, 0, 0, 0
            }
        }, {
            "\u5C71\u8D3C", new short[] {
                20, 0, 6, 2, 80, 5, 0, 6, 10, 1, 4
            }, null
        }, {
            "\u5F13\u624B", new short[] {
                15, 0, 5, 1, 70, 5, 0, 8, 15, 1, 4
            }, null
        }
    };
    // increases of attributes 0-6 at [0..6], bonus points at [8], for the level risen from
    private static final int growth[][] = {
        {
            10, 2, 2, 1, 1, 1, 1, 0, 1
        }, {
            10, 2, 2, 1, 1, 1, 1, 0, 1
        }, {
            12, 3, 2, 1, 2, 1, 1, 0, 2
        }, {
            14, 3, 3, 2, 2, 1, 1, 0, 2
        }, {
            16, 4, 3, 2, 2, 2, 2, 0, 3
        }
    };
    // [1] animation set, [2..8] attributes 0-6, [10] slot 0..4, or 3 restores, else raises for good
    private static final Object items[][] = {
        {
            "\u836F\u6C34", new short[] {
                0, 0, 30, 10, 0, 0, 0, 0, 0, 0, 3
            }, null, null, null, null, null
        }, {
            "\u4ED9\u4E39", new short[] {
                0, 0, 10, 5, 1, 0, 0, 0, 0, 0, 1
            }, null, null, null, null, null
        }, {
            "\u94C1\u5251", new short[] {
                0, 2, 0, 0, 4, 0, 5, 0, 2, 0, 0
            }, new short[] {
                1, 0, 0, 0
            }, null, null, null, null
        }, {
            "\u6212\u6307", new short[] {
                0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 4
            }, null, null, null, null, new String[][] {
                {"1", "50"}, {"2", "50"}, {"3", "20"}, {"4", "20"}, {"5", "20"}
            }
        }
    };
    private static final int itemCounts[] = new int[items.length];
    // kind, right action, left action, effect action, damage formula
    private static final Skill skills[] = {
        new Skill(1, 0, 0, 1, "$1*3-$4"), new Skill(3, 0, 0, 2, "($1+$2)*2-$4"), new Skill(2, 17, 19, 0, "")
    };
}
