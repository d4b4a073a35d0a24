/**
 * Plain record of an int time and two bytes, lane and flagB.
 */
public final class SlotFlags {
    public int time;
    public byte lane;
    public byte flagB;
}
