/**
 * Plain record of an int time, a byte tag and an int value.
 */
public final class SlotInfo {
    public int time;
    public byte tag;
    public int value;
}
