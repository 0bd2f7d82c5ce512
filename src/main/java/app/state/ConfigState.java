/*
 * Immutable value holding a level, a count and an enabled flag, all fixed by the constructor.
 */
package app.state;

public final class ConfigState
{
    public final int level;
    public final int count;
    public final boolean enabled;

    public ConfigState(int i, int j, boolean flag)
    {
        level = i;
        count = j;
        enabled = flag;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }
}
