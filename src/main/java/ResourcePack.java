/*
 * Reads an entire pack from the jar into memory at construction and then serves its entries by
 * name or index. Names and bytes sit in parallel arrays, so index i of one belongs to index i of
 * the other. Names are found by a linear scan, strings are decoded from an entry's bytes, and
 * images are decoded again on each request.
 */
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;

/*
 * One pack file from the jar: an int count, then for each entry a UTF name,
 * an int length and that many bytes.
 */
public class ResourcePack {

    private String[] names;
    private byte[][] data;

    public ResourcePack(String path) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        int count = in.readInt();
        names = new String[count];
        data = new byte[count][];
        for (int i = 0; i < count; i++) {
            names[i] = in.readUTF();
            data[i] = new byte[in.readInt()];
            // readFully fills the whole array or throws EOFException, so a truncated pack fails
            // the constructor rather than leaving a short entry.
            in.readFully(data[i]);
        }
        in.close();
    }

    // -1 when the pack has no entry with this name
    public int indexOf(String name) {
        // A linear scan: with duplicate names the first entry wins.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public String getString(int index) {
        // Decodes with the platform's default character encoding.
        return new String(data[index]);
    }

    // null when the pack has no such entry, so callers can try another pack
    public Image getImage(String name) {
        int i = indexOf(name);
        if (i < 0) {
            return null;
        }
        // Each call decodes the bytes again and returns a new Image.
        return Image.createImage(data[i], 0, data[i].length);
    }
}
