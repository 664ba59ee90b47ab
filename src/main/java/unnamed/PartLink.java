package unnamed;

// a part that plays along with an action of the skeleton's root, and the action it plays
public final class PartLink
{

    public int partId;
    public int action;
}
