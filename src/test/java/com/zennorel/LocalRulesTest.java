/*
 * Checks helpers the local tab depends on, without starting an activity. It covers the comparators
 * for local File and remote FTPFile lists under each sort setting, and directory listing. It also
 * covers size formatting, name splitting, the media file search, reading profiles in XML or
 * properties form, and FileUtil's document lookup and write probe. The sort settings are static
 * fields on Login, so they are reset after each test.
 */
package com.zennorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zennorel.utils.Utils;
import com.zennorel.utils.sd.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Test;

/** The rules the local tab rests on: sort orders, listing, sizes, names, media files, profile files. */
public class LocalRulesTest extends AppTestBase {
    @After
    public void defaultSort() {
        // Sort 1 ascending is put back, because sorted() changes the statics that other tests
        // read.
        Login.SORTING = 1;
        Login.SORT_ASCENDING = true;
    }

    /**
     * Writes size zero bytes first and sets the time afterwards, because writing would update it.
     */
    File file(File dir, String name, int size, long modified) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(modified);
        return f;
    }

    static FTPFile ftpFile(String name, int type, long size, long modified) {
        FTPFile f = new FTPFile();
        f.setName(name);
        f.setType(type);
        f.setSize(size);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(modified);
        f.setTimestamp(time);
        return f;
    }

    /**
     * Picks the comparator by the type of the first item, so items must be non-empty and all of
     * one type. After the sort, every earlier item must rank at most equal to every later one. The
     * result is the names joined by single spaces.
     */
    static String sorted(List items, int sorting, boolean ascending) {
        Login.SORTING = sorting;
        Login.SORT_ASCENDING = ascending;
        ArrayList copy = new ArrayList(items);
        Comparator c = copy.get(0) instanceof File ? LocalFileChooser.sorter : new LocalFileChooser$1(1);
        copy.sort(c);
        // Each pair either way round, as a sort may compare it in either order.
        for (int i = 0; i < copy.size(); i++)
            for (int j = i + 1; j < copy.size(); j++)
                assertTrue(c.compare(copy.get(i), copy.get(j)) <= 0 && c.compare(copy.get(j), copy.get(i)) >= 0);
        StringBuilder names = new StringBuilder();
        for (Object o : copy)
            names.append(o instanceof File ? ((File) o).getName() : ((FTPFile) o).getName()).append(' ');
        return names.toString().trim();
    }

    @Test
    public void sortOrdersKeepFoldersFirst() throws Exception {
        File dir = tmp.newFolder("d");
        new File(dir, "Zdir").mkdir();
        new File(dir, "adir").mkdir();
        List local = Arrays.asList(file(dir, "b", 300, 3000000), new File(dir, "Zdir"), file(dir, "C", 100, 5000000),
                file(dir, "a", 200, 2000000), new File(dir, "adir"));
        // Folders come first in every order, and names compare without case, giving a, b, C;
        // descending reverses the folders and the files each within their group.
        assertEquals("adir Zdir a b C", sorted(local, 1, true));
        assertEquals("Zdir adir C b a", sorted(local, 1, false));
        // This holds C (100 bytes, time 5000000), a (200 bytes, time 2000000) and adir.
        List oneDir = local.subList(2, 5);
        // From these numbers, setting 3 orders by size, putting C at 100 before a at 200, and
        // setting 2 orders by time, putting a at 2000000 before C at 5000000.
        assertEquals("adir C a", sorted(oneDir, 3, true));
        assertEquals("adir a C", sorted(oneDir, 3, false));
        assertEquals("adir a C", sorted(oneDir, 2, true));
        assertEquals("adir C a", sorted(oneDir, 2, false));

        // Remote entries: folders, then links, then files.
        List remote = Arrays.asList(ftpFile("b", FTPFile.FILE_TYPE, 300, 3000), ftpFile("link", FTPFile.SYMBOLIC_LINK_TYPE, 0, 0),
                ftpFile("C", FTPFile.FILE_TYPE, 100, 1000), ftpFile("dir", FTPFile.DIRECTORY_TYPE, 0, 0),
                ftpFile("a", FTPFile.FILE_TYPE, 200, 2000));
        // Sizes are C 100, a 200, b 300 and times are C 1000, a 2000, b 3000, so after dir and
        // link, setting 3 ascending gives C a b and setting 2 descending gives b a C.
        assertEquals("dir link a b C", sorted(remote, 1, true));
        assertEquals("dir link C b a", sorted(remote, 1, false));
        assertEquals("dir link C a b", sorted(remote, 3, true));
        assertEquals("dir link b a C", sorted(remote, 2, false));
    }

    @Test
    public void getFilesListsADirectoryOnly() throws Exception {
        File dir = tmp.newFolder("d");
        File a = file(dir, "a", 1, 0);
        File sub = new File(dir, "sub");
        sub.mkdir();
        // Compared as sets, so the listing order is not checked.
        assertEquals(new HashSet(Arrays.asList(a, sub)), new HashSet(LocalFileChooser.getFiles(dir)));
        // Both a plain file and a missing path give an empty list.
        assertTrue(LocalFileChooser.getFiles(a).isEmpty());
        assertTrue(LocalFileChooser.getFiles(new File(dir, "missing")).isEmpty());
    }

    @Test
    public void sizesNamesAndMediaFiles() throws Exception {
        assertEquals("0.00 B", Utils.formatSize(0));
        // 1024 bytes still show as B, while 1536 is 1.5 times 1024 and shows as KB; at the top,
        // 2048 GB stays in GB.
        assertEquals("1024.00 B", Utils.formatSize(1024));
        assertEquals("1.50 KB", Utils.formatSize(1536));
        assertEquals("2.00 MB", Utils.formatSize(2L << 20));
        assertEquals("3.00 GB", Utils.formatSize(3L << 30));
        assertEquals("2048.00 GB", Utils.formatSize(2048L << 30));
        // Only the last dot splits, so the basename is a.tar and the extension gz; a name without
        // a dot gives an empty extension.
        assertEquals("a.tar", Utils.getBasename("a.tar.gz"));
        assertEquals("gz", Utils.getExtension("a.tar.gz"));
        assertEquals("README", Utils.getBasename("README"));
        assertEquals("", Utils.getExtension("README"));

        File dir = tmp.newFolder("media");
        File deep = new File(dir, "a/b");
        deep.mkdirs();
        File song = file(deep, "Song.MP3", 1, 0);
        File photo = file(dir, "p.jpeg", 1, 0);
        file(dir, "notes.txt", 1, 0);
        file(dir, ".png", 1, 0);
        File movie = file(tmp.getRoot(), "m.avi", 1, 0);
        // Song.MP3 is found two folders down and despite its case. notes.txt and the bare ".png"
        // are left out, and the second argument is included although it lies outside dir.
        assertEquals(new HashSet(Arrays.asList(song, photo, movie)), Utils.getMediaFiles(dir, movie));
    }

    @Test
    public void profileMapReadsXmlAndProperties() throws Exception {
        Map<String, String> xml = Utils.getProfileMap("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<string name=\"session\">work</string>\n<string name=\"host\">a &amp; b</string>\n"
                + "<int name=\"port\" value=\"2121\" />\n<boolean name=\"passive\" value=\"false\" />\n</map>");
        assertEquals("work", xml.get("session"));
        // The &amp; entity is decoded, and the int and boolean entries give their value attributes
        // as strings.
        assertEquals("a & b", xml.get("host"));
        assertEquals("2121", xml.get("port"));
        assertEquals("false", xml.get("passive"));
        assertEquals(4, xml.size());

        // The # line is skipped, the spaces around = are trimmed, and : also works as a separator,
        // giving three entries.
        Map<String, String> props = Utils.getProfileMap("# profile\nsession=home\nhost = h.example\nport:22\n");
        assertEquals("home", props.get("session"));
        assertEquals("h.example", props.get("host"));
        assertEquals("22", props.get("port"));
        assertEquals(3, props.size());
    }

    @Test
    public void fileUtilFindsTheTreeDocumentAndTestsWriting() throws Exception {
        FileUtil util = new FileUtil((AndroidApp) context());
        // The tree id is "1234-5678:", so the volume is 1234-5678. In
        // "/storage/1234-5678/DCIM/a.jpg", "/1234-5678/" starts at 8, and cutting at 8 + 9 + 2 =
        // 19 leaves "DCIM/a.jpg".
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        assertEquals("1234-5678:DCIM/a.jpg", android.provider.DocumentsContract.getDocumentId(
                util.getDocumentUri(tree, new File("/storage/1234-5678/DCIM/a.jpg"))));
        File dir = tmp.newFolder("w");
        assertTrue(FileUtil.isWritable(dir));
        // The probe file that isWritable makes in a directory is deleted again, leaving the
        // directory empty.
        assertEquals(0, dir.list().length);
        assertFalse(FileUtil.isWritable(new File("/proc/sys")));
    }
}
