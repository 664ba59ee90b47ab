package unnamed;

public final class Skill
{

    public Skill(int kind, int rightAction, int leftAction, int effect, String formula)
    {
        this.kind = kind;
        this.rightAction = rightAction;
        this.leftAction = leftAction;
        this.effect = effect;
        this.formula = formula;
    }

    // 1 a bolt flying ahead, 2 a special attack action, 3 a blast at the centre of the screen
    public int kind;
    public int rightAction;
    public int leftAction;
    public int effect;
    public String formula;
}
