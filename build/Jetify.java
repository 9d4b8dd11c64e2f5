/*
 * Walks the folder tree named by the first argument and, for each .class file, reads its constant
 * pool just far enough to rewrite the UTF8 entries through NAMES. Every other byte is copied
 * unchanged, and the result is written over the same file. main drives the walk and rewrite does
 * the per-file work, following the class-file layout of the JVM specification.
 */
import java.io.*;
import java.nio.file.*;
import java.util.stream.*;

/** Rewrites support-library class names to their AndroidX names in the class files under a folder. */
public class Jetify {
    /**
     * Pairs of old and new name parts, each a plain substring replacement applied in table order
     * to the result of the pair before it.
     */
    static final String[][] NAMES = {
        {"android/support/v7/widget/", "androidx/recyclerview/widget/"},
        {"android/support/v4/util/LongSparseArray", "androidx/collection/LongSparseArray"},
    };

    public static void main(String[] args) throws IOException {
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList()))
                Files.write(p, rewrite(Files.readAllBytes(p)));
        }
    }

    static byte[] rewrite(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indexes run from 1 to count - 1, and a Long or Double entry takes two slots, hence
        // the extra i++ below.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                case 1:
                    String s = in.readUTF();
                    // For example, android/support/v7/widget/RecyclerView becomes
                    // androidx/recyclerview/widget/RecyclerView, and writeUTF writes the new
                    // length in front of it.
                    for (String[] n : NAMES) s = s.replace(n[0], n[1]);
                    out.writeUTF(s);
                    continue;
                case 5: case 6: size = 8; i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: size = 4; break;
                case 15: size = 3; break;
                default: size = 2;
            }
            byte[] rest = new byte[size];
            in.readFully(rest);
            out.write(rest);
        }
        // Everything after the pool is copied as it is.
        in.transferTo(out);
        return bytes.toByteArray();
    }
}
