/**
 * Public mutable record filled by ConfigParser from one skin or song entry; each field stays zero
 * until it is assigned.
 */
public final class Item {
    public String id;
    /**
     * Image file names of a skin entry, parallel to imageIds.
     */
    public String[] ids;
    public boolean active;
    public int[] imageIds;
    public int[] imageWidths;
    public int[] imageHeights;
    public int posX;
    public int posY;
    public int originX;
    public int originY;
    public int[] stepX;
    public int[] stepY;
    public int kind;
    public int mode;
    public int count;
    public int percent;
    public int targetX;
    public int targetY;
    /**
     * sequence, seqX and seqY run in parallel, one frame index and one offset pair per step.
     * altSequence, altX and altY do the same for the second script.
     */
    public int[] sequence;
    public int[] seqX;
    public int[] seqY;
    public int[] altSequence;
    public int[] altX;
    public int[] altY;
    public int moveMode;
    public String title;
    public String audioFile;
    public String author;
    public String chartFile;
    public String nameImage;
    /**
     * level and bpm are read from a song entry's nested tags.
     */
    public int level;
    public int bpm;
}
