/**
 * Public mutable record; each field stays zero until it is assigned.
 */
public final class SlotFlags {
    public int index;
    public byte flagA;
    public byte flagB;
}
