/*
 * Rewrites a resource archive and R.java sources so that two type ids of package 0x7f trade
 * places. main copies every zip entry into a temporary file, passing resources.arsc through
 * fixTable and fixPackage and compiled XML entries through fixXml. Both paths reach each stored id
 * through remap, fixId or fixValue, which read the static A and B, so main must set those before
 * any entry is read. All parsing is little-endian and patches bytes in place without changing any
 * size, after which R.java literals are rewritten with the same remap.
 */
import java.io.*;
import java.nio.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Swaps two resource type ids of package 0x7f in an aapt-built resource apk (resources.arsc and every
 * compiled XML) and in generated R.java files.
 *
 * Why: Debian's aapt (v1) aborts with "First type is not attr!" unless type 0x01 is attr, but the app's
 * hand-written R.java has anim at 0x7f01. Build with anim pinned to a free type id (e.g. 0x02) in
 * public.xml, then swap 0x01<->0x02 here.
 *
 * usage: java ArscTypeSwap.java IN.ap_ OUT.ap_ TYPE_A TYPE_B [dir-with-R.java ...]   (types in hex, e.g. 01 02)
 */
public class ArscTypeSwap {
    /**
     * Compared against one-byte type fields, so a value above 0xff never matches anything.
     */
    static int A, B;

    /**
     * Only ids whose top byte is 0x7f are touched, and the mask 0xff00ffff clears just the type
     * byte. With A=1, B=2: 0x7f010005 becomes 0x7f020005, 0x7f020003 becomes 0x7f010003, and
     * 0x7f030001 or 0x01010000 come back unchanged.
     */
    static int remap(int id) {
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >>> 16) & 0xff;
        if (t == A) return (id & 0xff00ffff) | (B << 16);
        if (t == B) return (id & 0xff00ffff) | (A << 16);
        return id;
    }

    /**
     * Res_value data types whose 32-bit data is a resource id: reference, attribute, dynamic
     * reference and dynamic attribute. Strings, integers and other values are left alone.
     */
    static boolean isRef(int dataType) {
        return dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08;
    }

    /**
     * Res_value is laid out as size(2), res0(1), dataType(1), data(4), hence the type at off+3 and
     * the id at off+4.
     */
    static void fixValue(ByteBuffer b, int off) { // Res_value at off
        int dataType = b.get(off + 3) & 0xff;
        if (isRef(dataType)) b.putInt(off + 4, remap(b.getInt(off + 4)));
    }

    /**
     * Rewrites a bare 4-byte id, as found in XML resource maps, bag parents and bag keys.
     */
    static void fixId(ByteBuffer b, int off) { b.putInt(off, remap(b.getInt(off))); }

    // ---------------- resources.arsc ----------------
    static void fixTable(ByteBuffer b) {
        // Top-level chunks after the table header are stepped over by their own sizes; only
        // package chunks (0x0200) are edited, so the global string pool is untouched.
        int headerSize = b.getShort(2) & 0xffff, size = b.getInt(4);
        int p = headerSize;
        while (p < size) {
            int type = b.getShort(p) & 0xffff, csize = b.getInt(p + 4);
            if (type == 0x0200) fixPackage(b, p);
            p += csize;
        }
    }

    static void fixPackage(ByteBuffer b, int pkg) {
        // The package header holds its id at +8, then a 256-byte UTF-16 name, so the type string
        // pool offset sits at +268; packages other than 0x7f are skipped.
        int hs = b.getShort(pkg + 2) & 0xffff, size = b.getInt(pkg + 4);
        int id = b.getInt(pkg + 8);
        if (id != 0x7f) return;
        int typeStrings = b.getInt(pkg + 8 + 4 + 256);
        // swap type names A-1 <-> B-1 in the type string pool (swap their offsets)
        int sp = pkg + typeStrings;
        // Type id n is named by string n-1, so swapping the two offset slots after the pool header
        // renames the types without moving string data. With A=1, B=2, the slots at spHs and
        // spHs+4 trade values; an id equal to count is still valid because ids are 1-based.
        int spHs = b.getShort(sp + 2) & 0xffff;
        int count = b.getInt(sp + 8);
        if (A > count || B > count) throw new IllegalStateException("type id beyond type string count " + count);
        int oa = sp + spHs + 4 * (A - 1), ob = sp + spHs + 4 * (B - 1);
        int va = b.getInt(oa), vb = b.getInt(ob);
        b.putInt(oa, vb);
        b.putInt(ob, va);
        // typeSpec and type chunks both carry the type id as one byte at +8.
        int p = pkg + hs;
        while (p < pkg + size) {
            int type = b.getShort(p) & 0xffff, chs = b.getShort(p + 2) & 0xffff, csize = b.getInt(p + 4);
            if (type == 0x0202) { // typeSpec
                swapTypeId(b, p + 8);
            } else if (type == 0x0201) { // type
                swapTypeId(b, p + 8);
                // Flag bits 0x01 and 0x02 change the layout of the offset table read below, so
                // such chunks stop the run instead.
                int flags = b.get(p + 9) & 0xff;
                if ((flags & 0x03) != 0) throw new IllegalStateException("sparse/offset16 type chunks not supported");
                int entryCount = b.getInt(p + 12), entriesStart = b.getInt(p + 16);
                for (int i = 0; i < entryCount; i++) {
                    // Entry offsets are 4-byte slots right after the chunk header, relative to
                    // entriesStart; -1 marks an entry absent in this configuration.
                    int eo = b.getInt(p + chs + 4 * i);
                    if (eo == -1) continue;
                    int e = p + entriesStart + eo;
                    // The entry header is size(2), flags(2), key(4). Flag 0x0001 means a map entry
                    // with its parent at +8 and count at +12, followed by n 12-byte records, each
                    // a 4-byte name id and an 8-byte Res_value.
                    int esize = b.getShort(e) & 0xffff, eflags = b.getShort(e + 2) & 0xffff;
                    if ((eflags & 0x0001) != 0) { // complex: ResTable_map_entry
                        fixId(b, e + 8); // parent
                        int n = b.getInt(e + 12);
                        int m = e + esize;
                        for (int k = 0; k < n; k++, m += 12) {
                            fixId(b, m);          // name (attr key)
                            fixValue(b, m + 4);   // value
                        }
                    } else {
                        // A simple entry's single Res_value follows its header directly.
                        fixValue(b, e + esize);
                    }
                }
            }
            p += csize;
        }
    }

    /**
     * Any other value is kept, so applying the same swap twice restores the original byte.
     */
    static void swapTypeId(ByteBuffer b, int off) {
        int t = b.get(off) & 0xff;
        if (t == A) b.put(off, (byte) B);
        else if (t == B) b.put(off, (byte) A);
    }

    // ---------------- binary XML ----------------
    static void fixXml(ByteBuffer b) {
        // Chunks after the XML file header are stepped over by their own sizes.
        int hs = b.getShort(2) & 0xffff, size = b.getInt(4);
        int p = hs;
        while (p < size) {
            int type = b.getShort(p) & 0xffff, chs = b.getShort(p + 2) & 0xffff, csize = b.getInt(p + 4);
            if (type == 0x0180) { // resource map
                // The resource map is an array of 4-byte attribute ids, so every slot is remapped.
                for (int q = p + chs; q < p + csize; q += 4) fixId(b, q);
            } else if (type == 0x0102) { // start element
                // The attribute extension gives attributeStart at +8, attributeSize at +10 and
                // attributeCount at +12. Each attribute's typed value sits 12 bytes into its
                // record, after ns, name and rawValue.
                int ext = p + chs;
                int attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff,
                        attrCount = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) fixValue(b, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) { // cdata
                // The CDATA extension is a 4-byte data string index followed by its typed value.
                fixValue(b, p + chs + 4);
            }
            p += csize;
        }
    }

    static boolean isBinaryXml(byte[] d) {
        // Matches a little-endian XML chunk header (type 0x0003, header size 8), which tells
        // compiled XML apart from plain text files ending in .xml.
        return d.length >= 8 && d[0] == 0x03 && d[1] == 0x00 && d[2] == 0x08 && d[3] == 0x00;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: java ArscTypeSwap.java IN.ap_ OUT.ap_ TYPE_A TYPE_B [R.java dirs...]");
            System.exit(2);
        }
        A = Integer.parseInt(args[2], 16);
        B = Integer.parseInt(args[3], 16);
        Path in = Paths.get(args[0]), out = Paths.get(args[1]);
        // Writing into the output's own directory keeps the final move on one file system. A
        // failed run never leaves a partial archive at the output path.
        Path tmp = Files.createTempFile(out.toAbsolutePath().getParent(), "swap", ".ap_");
        int xmls = 0;
        try (ZipFile zf = new ZipFile(in.toFile());
             ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements(); ) {
                ZipEntry ze = en.nextElement();
                // Whole entries are read into memory because the fix methods patch the byte array
                // before it is written back.
                byte[] d = zf.getInputStream(ze).readAllBytes();
                if (ze.getName().equals("resources.arsc")) {
                    fixTable(ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN));
                } else if (ze.getName().endsWith(".xml") && isBinaryXml(d)) {
                    fixXml(ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN));
                    xmls++;
                }
                ZipEntry nz = new ZipEntry(ze.getName());
                nz.setMethod(ze.getMethod());
                nz.setTime(ze.getTime());
                // STORED entries must declare size, compressed size and CRC before writing, so
                // these are computed from the possibly edited bytes.
                if (ze.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(d);
                    nz.setSize(d.length);
                    nz.setCompressedSize(d.length);
                    nz.setCrc(crc.getValue());
                }
                zo.putNextEntry(nz);
                zo.write(d);
                zo.closeEntry();
            }
        }
        Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING);
        // R.java files
        Pattern hex = Pattern.compile("0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})");
        int rfiles = 0;
        // Arguments from index 4 on are directories searched recursively for files named exactly
        // R.java.
        for (int i = 4; i < args.length; i++) {
            try (var walk = Files.walk(Paths.get(args[i]))) {
                for (Path f : (Iterable<Path>) walk.filter(x -> x.getFileName().toString().equals("R.java"))::iterator) {
                    String s = Files.readString(f);
                    Matcher m = hex.matcher(s);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        // For example, 0x7f010005 is written back as 0x7f020005 when A=1 and B=2,
                        // always as eight lowercase digits. The replacement has no $ or backslash,
                        // so appendReplacement takes it literally.
                        int id = (int) Long.parseLong("7f" + m.group(1) + m.group(2), 16);
                        m.appendReplacement(sb, String.format("0x%08x", remap(id)));
                    }
                    m.appendTail(sb);
                    // Every matched file is rewritten and counted, even when no literal in it
                    // changed.
                    Files.writeString(f, sb.toString());
                    rfiles++;
                }
            }
        }
        System.out.println("ArscTypeSwap: swapped type 0x" + args[2] + " <-> 0x" + args[3] + " in resources.arsc, "
                + xmls + " binary XML files, " + rfiles + " R.java files");
    }
}
