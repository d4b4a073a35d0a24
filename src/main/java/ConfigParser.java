/*
 * Fills preloaded Item objects with settings taken from attribute tables. load stores the item
 * array and a name-to-index table in static fields, then passes the source text and this parser to
 * XmlParser.parse. applyEntry finds the item whose index is stored under a key and runs a fixed
 * chain of setters on it. Each setter reads one attribute and returns early when it is absent;
 * otherwise it parses the attribute into fields of the item, so any attribute not given keeps the
 * item's previous value. Because the state is static, load must have run before applyEntry, and
 * reset clears that state for every instance.
 */
import java.util.Hashtable;

public final class ConfigParser
{
    /**
     * Shared by all instances. It is replaced on each load whose arguments are all non-null, and
     * reset sets it to null.
     */
    public static Item[] items;
    /**
     * Maps a key to an index into items. The stored value only needs a string form that is a
     * decimal integer, since applyEntry converts it with String.valueOf and then Integer.valueOf.
     */
    public static Hashtable indexByName;

    public final void load(String source, Item[] itemArray, Hashtable indexTable)
    {
        // If any argument is null, nothing happens and the fields from an earlier load stay in
        // place.
        if (source != null && itemArray != null && indexTable != null)
        {
            items = itemArray;
            indexByName = indexTable;
            XmlParser.parse(this, source);
        }
    }

    public final void applyEntry(String key, Hashtable attributes)
    {
        boolean found = false;
        int index = 0;

        // indexByName must already be set by load, or this line throws NullPointerException. A key
        // with no entry leaves found false, and the whole entry is ignored.
        if (indexByName.get(key) != null)
        {
            // An index outside items throws ArrayIndexOutOfBoundsException at its first use below.
            index = Integer.valueOf(String.valueOf(indexByName.get(key)));
            found = true;
        }

        if (found)
        {
            // The setters run in this fixed order on the same item. A NumberFormatException in one
            // of them stops the chain: fields set by earlier setters keep their new values, and
            // later setters never run.
            items[index].id = key;
            setImage(items[index], attributes);
            setPosition(items[index], attributes);
            setSpacing(items[index], attributes);
            setStyle(items[index], attributes);
            applyMode(attributes);
            setForm(items[index], attributes);
            setCount(items[index], attributes);
            setGoal(items[index], attributes);
            setScript(items[index], attributes);
            setScript2(items[index], attributes);
            setScriptPositionMode(items[index], attributes);
            setMid(items[index], attributes);
            setUfo(items[index], attributes);
            setDjz(items[index], attributes);
            applyBms(items[index], attributes);
            setLevel(items[index], attributes);
            setBpm(items[index], attributes);
            setName(items[index], attributes);
            // String concatenation prints an absent name as the text null.
            System.out.println(key + " name= " + attributes.get("name"));
            setNameImage(items[index], attributes);
        }
    }

    private static void setNameImage(Item item, Hashtable attributes)
    {
        String value;
        // String.valueOf turns a missing attribute into the text "null". So an absent attribute
        // and one whose value is literally "null" are both skipped, and every setter here uses the
        // same test.
        if ((value = String.valueOf(attributes.get("name_img"))).equals("null"))
        {
            return;
        }

        item.nameImage = value;
    }

    private static void setName(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("name"))).equals("null"))
        {
            return;
        }

        item.title = value;
    }

    private static void setDjz(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("djz"))).equals("null"))
        {
            return;
        }

        item.chartFile = value;
    }

    private static void applyBms(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("bms"))).equals("null"))
        {
            return;
        }
    }

    private static void setUfo(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("ufo"))).equals("null"))
        {
            return;
        }

        item.author = value;
    }

    private static void setMid(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("mid"))).equals("null"))
        {
            return;
        }

        item.audioFile = value;
    }

    private static void setLevel(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("level"))).equals("null"))
        {
            return;
        }
        // The text must be a plain decimal integer, since it is not trimmed; spaces or an empty
        // value make Integer.valueOf throw NumberFormatException. setBpm and setCount follow the
        // same rule.
        item.level = Integer.valueOf(value);

    }

    private static void setBpm(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("bpm"))).equals("null"))
        {
            return;
        }
        item.bpm = Integer.valueOf(value);

    }

    /**
     * Format "a,b", e.g. "3,7" gives targetX 3 and targetY 7. Neither part is trimmed, so a space
     * makes Integer.valueOf throw.
     */
    private static void setGoal(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("goal"))).equals("null"))
        {
            return;
        }

        StringBuffer buffer;
        (buffer = new StringBuffer()).setLength(0);
        int pos = 0;
        int i = 0;
        int length = 0;

        if ((pos = value.indexOf(",")) != -1)
        {
            buffer.setLength(0);

            for (i = 0; i < pos; ++i)
            {
                buffer.append(value.charAt(i));
            }

            item.targetX = Integer.valueOf(buffer.toString());
        }

        // Without a comma pos is -1 and becomes 0. targetX stays as it was and targetY takes the whole
        // string.
        pos += 1;

        // A length is never -1, so targetY is always assigned.
        if ((length = value.length()) != -1)
        {
            buffer.setLength(0);

            // With two or more commas, e.g. "1,2,3", targetY reads "2,3" and Integer.valueOf
            // throws.
            for (i = pos; i < length; ++i)
            {
                buffer.append(value.charAt(i));
            }

            item.targetY = Integer.valueOf(buffer.toString());
        }
    }

    private static void setCount(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("count"))).equals("null"))
        {
            return;
        }
        item.count = Integer.valueOf(value);

    }

    private static void applyMode(Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("mode"))).equals("null"))
        {
            return;
        }

    }

    private static void setStyle(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("style"))).equals("null"))
        {
            return;
        }
        // Only "block" (2) and "bar" (1) are recognised. Any other value leaves kind unchanged.
        if (value.equals("block"))
        {
            item.kind = 2;
            return;
        }

        if (value.equals("bar"))
        {
            item.kind = 1;
        }
    }

    private static void setForm(Item item, Hashtable attributes)
    {
        String value;
        // No null check is needed here: an absent attribute becomes "null", matches none of the
        // names, and leaves mode unchanged.
        if ((value = String.valueOf(attributes.get("form"))).equals("top"))
        {
            item.mode = 1;
            return;
        }
        if (value.equals("bottom"))
        {
            item.mode = 2;
            return;
        }
        if (value.equals("left"))
        {
            item.mode = 3;
            return;
        }
        if (value.equals("right"))
        {
            item.mode = 4;
        }
    }

    /**
     * Comma-separated list of names, each trimmed. For example "a, b" gives ids {"a","b"}.
     * imageIds gets the same length and stays zero here.
     */
    private static void setImage(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("image"))).equals("null"))
        {
            return;
        }


        int commaCount = 0;

        int i;
        for (i = 0; i < value.length(); ++i)
        {
            if (value.charAt(i) == ',')
                ++commaCount;
        }

        // Both arrays are sized from the comma count, so "a,b,c" gives three slots. active is set
        // whenever an image attribute is present, even an empty one, which yields a single empty
        // id.
        item.ids = new String[commaCount + 1];
        item.imageIds = new int[commaCount + 1];
        item.active = true;

        if (commaCount == 0)
        {
            item.ids[0] = value.trim();
            return;
        }

        int end = 0;
        int start = 0;
        StringBuffer buffer;
        (buffer = new StringBuffer()).setLength(0);

        // Traces "a,b,c": end moves to 1, then 3, then -1, which becomes the length 5, giving ids
        // "a", "b", "c". Adjacent commas give an empty id, so "a,,b" yields "a", "", "b".
        for (int entry = 0; entry <= commaCount; ++entry)
        {
            if ((end = value.indexOf(",", end + 1)) == -1)
            {
                end = value.length();
            }

            buffer.setLength(0);

            for (i = start; i < end; ++i)
            {
                buffer.append(value.charAt(i));
            }

            item.ids[entry] = buffer.toString().trim();
            // Moves past the comma so the next entry starts on its first character.
            start = end + 1;
        }
    }

    private static void setPosition(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("position"))).equals("null"))
        {
            return;
        }

        for (int i = 0; i < value.length(); ++i)
        {
            value.charAt(i);
        }

        StringBuffer buffer;
        (buffer = new StringBuffer()).setLength(0);
        int pos = 0;
        int i = 0;
        int end = 0;

        // Example "10, 20": the comma is at 2, so posX becomes 10; the second part runs from 3 to
        // the end, and " 20" trims to 20. Without a comma, pos is -1, posX and originX are
        // untouched, and posY takes the whole string.
        if ((pos = value.indexOf(",", 0)) != -1)
        {
            buffer.setLength(0);

            for (i = 0; i < pos; ++i)
            {
                buffer.append(value.charAt(i));
            }

            item.posX = Integer.valueOf(buffer.toString().trim());
            // The origin fields keep the parsed position alongside posX and posY.
            item.originX = item.posX;
        }

        pos += 1;

        // A third value is ignored: for "1,2,3" the y part stops at the second comma, giving posY
        // 2.
        if ((end = value.indexOf(",", pos)) == -1)
        {
            end = value.length();
        }

        buffer.setLength(0);

        for (i = pos; i < end; ++i)
        {
            buffer.append(value.charAt(i));
        }

        item.posY = Integer.valueOf(buffer.toString().trim());
        item.originY = item.posY;
    }

    private static void setSpacing(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("spacing"))).equals("null"))
        {
            return;
        }

        // Counts commas to size the step arrays.
        int n = 0;

        for (int i = 0; i < value.length(); ++i)
        {
            if (value.charAt(i) == ',')
                ++n;
        }

        int start = 0;
        int pos = 0;
        int end = -1;
        int i = 0;
        StringBuffer buffer;
        (buffer = new StringBuffer()).setLength(0);
        // two values per entry
        n = n / 2 + 1;
        // Pairs are also joined by commas, so k pairs have 2k-1 commas, and (2k-1)/2+1 gives k.
        // "1,2,3,4" has 3 commas and makes 2 entries.
        item.stepX = new int[n];
        item.stepY = new int[n];
        int entries = n;

        for (n = 0; n < entries; ++n)
        {
            // end starts at -1, so the first entry begins at index 0. Each pass leaves end on the
            // comma after its y value. For "1,2,3,4", entry 1 starts at 4, reads x "3", then reads
            // y "4" up to the length 7.
            start = end + 1;

            if ((pos = value.indexOf(",", end + 1)) != -1)
            {
                buffer.setLength(0);

                for (i = start; i < pos; ++i)
                {
                    buffer.append(value.charAt(i));
                }

                item.stepX[n] = Integer.valueOf(buffer.toString().trim());
            }

            pos++;

            if ((end = value.indexOf(",", pos)) == -1)
            {
                end = value.length();
            }

            buffer.setLength(0);

            for (i = pos; i < end; ++i)
            {
                buffer.append(value.charAt(i));
            }

            item.stepY[n] = Integer.valueOf(buffer.toString().trim());
        }

    }

    private static void setScript(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("script"))).equals("null"))
        {
            return;
        }

        int n = 0;

        for (int i = 0; i < value.length(); ++i)
        {
            if (value.charAt(i) == ',')
                ++n;
        }

        int start = 0;
        int pos = 0;
        int end = -1;
        int i = 0;
        StringBuffer buffer;
        (buffer = new StringBuffer()).setLength(0);
        // three values per entry
        n = n / 3 + 1;
        // k triples have 3k-1 commas, and (3k-1)/3+1 gives k. "0,10,20,1,30,40" has 5 commas and
        // makes 2 entries.
        item.sequence = new int[n];
        item.seqX = new int[n];
        item.seqY = new int[n];
        int entries = n;

        for (n = 0; n < entries; ++n)
        {
            start = end + 1;

            if ((pos = value.indexOf(",", end + 1)) != -1)
            {
                buffer.setLength(0);

                for (i = start; i < pos; ++i)
                {
                    buffer.append(value.charAt(i));
                }

                // If no comma follows the entry start, sequence[n] keeps the 0 of the new array.
                item.sequence[n] = Integer.valueOf(buffer.toString().trim());
            }

            pos++;

            // Unlike the last value, the middle one has no fallback to the string length. If no
            // comma follows it, end is -1, nothing is copied and Integer.valueOf("") throws, so
            // each triple needs all three values.
            end = value.indexOf(",", pos);

            buffer.setLength(0);

            for (i = pos; i < end; ++i)
            {
                buffer.append(value.charAt(i));
            }

            item.seqX[n] = Integer.valueOf(buffer.toString().trim());
            pos = end + 1;

            // For the first triple of "0,10,20,1,30,40": sequence reads 0 from 0..1, seqX reads
            // "10" from 2..4 and seqY reads "20" from 5..7. end stays on the comma at 7, so the
            // next pass starts at 8.
            if ((end = value.indexOf(",", end + 1)) == -1)
            {
                end = value.length();
            }

            buffer.setLength(0);

            for (i = pos; i < end; ++i)
            {
                buffer.append(value.charAt(i));
            }

            item.seqY[n] = Integer.valueOf(buffer.toString().trim());
        }

    }

    /**
     * Same triple format and parsing rules as setScript, written to altSequence, altX and altY.
     */
    private static void setScript2(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("script2"))).equals("null"))
        {
            return;
        }

        int n = 0;

        for (int i = 0; i < value.length(); ++i)
        {
            if (value.charAt(i) == ',')
                ++n;
        }

        int start = 0;
        int pos = 0;
        int end = -1;
        int i = 0;
        StringBuffer buffer;
        (buffer = new StringBuffer()).setLength(0);
        // three values per entry
        n = n / 3 + 1;
        item.altSequence = new int[n];
        item.altX = new int[n];
        item.altY = new int[n];
        int entries = n;

        for (n = 0; n < entries; ++n)
        {
            start = end + 1;

            if ((pos = value.indexOf(",", end + 1)) != -1)
            {
                buffer.setLength(0);

                for (i = start; i < pos; ++i)
                {
                    buffer.append(value.charAt(i));
                }

                item.altSequence[n] = Integer.valueOf(buffer.toString().trim());
            }

            pos++;

            end = value.indexOf(",", pos);

            buffer.setLength(0);

            for (i = pos; i < end; ++i)
            {
                buffer.append(value.charAt(i));
            }

            item.altX[n] = Integer.valueOf(buffer.toString().trim());
            pos = end + 1;

            if ((end = value.indexOf(",", end + 1)) == -1)
            {
                end = value.length();
            }

            buffer.setLength(0);

            for (i = pos; i < end; ++i)
            {
                buffer.append(value.charAt(i));
            }

            item.altY[n] = Integer.valueOf(buffer.toString().trim());
        }

    }

    private static void setScriptPositionMode(Item item, Hashtable attributes)
    {
        String value;
        if ((value = String.valueOf(attributes.get("script_position_mode"))).equals("null"))
        {
            return;
        }

        // Only "abs" (0) and "rel" (1) are recognised; any other text leaves moveMode unchanged.
        if (value.equals("abs"))
        {
            item.moveMode = 0;
            return;
        }

        if (value.equals("rel"))
        {
            item.moveMode = 1;
        }
    }

    public static void reset()
    {
        // After this, applyEntry throws NullPointerException until load runs again with non-null
        // arguments.
        items = null;
        indexByName = null;
    }
}
