/*
 * Drives a CysaNo client against one shared stub server built over a small temporary library,
 * checking the oids, names, sizes and bytes it gets back. start() writes the library files, starts
 * the stub and logs in with the right password, and stop() ends the stub after the last test. Most
 * tests only read from that shared server. The two tests that add songs start their own Stub over
 * the same library paths and close it through try-with-resources. The HTTPS test starts a third
 * stub with a certificate it generates itself.
 */
package cysano;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import objects.DbObject;
import objects.DownloadedSong;
import objects.Folder;
import objects.Song;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/*
 * Each job of the client against stubs/server.py. Oids of the library written below, in the
 * order of the stub's sorted walk: Rock 1, Band - One.mp3 2, Live 3, Band - Three.mp3 4,
 * Two.wav 5, Jazz 6, Trio - Blue.flac 7; the playlist Mix holds 7 and 5.
 */
public class CysaNoTest {
    /**
     * As a class rule the folder exists before start() runs and is deleted only after all tests,
     * so the library files outlive every test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The two root paths are given to the stub in this order, Rock then Jazz, matching Rock 1 and
     * Jazz 6 in the class comment.
     */
    static String[] library;
    static Stub stub;
    static CysaNo client;

    /**
     * Creating the parent directories first lets nested paths such as Live/Band - Three.mp3 be
     * written in one call.
     */
    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    @BeforeClass
    public static void start() throws IOException {
        File rock = new File(tmp.getRoot(), "Rock"), jazz = new File(tmp.getRoot(), "Jazz");
        write(new File(rock, "Band - One.mp3"), "one");
        write(new File(rock, "Live/Band - Three.mp3"), "three");
        write(new File(rock, "Two.wav"), "two");
        write(new File(jazz, "Trio - Blue.flac"), "blue");
        // The playlist names Blue first and then Two.wav through a path relative to Jazz, which
        // the tests expect as oids 7 then 5.
        write(new File(jazz, "Mix.m3u"), "#EXTM3U\nTrio - Blue.flac\n../Rock/Two.wav\n");
        library = new String[] {rock.getPath(), jazz.getPath()};
        stub = new Stub(library);
        client = stub.client("demo");
    }

    @AfterClass
    public static void stop() {
        stub.close();
    }

    /**
     * Both helpers keep array order, so each assertArrayEquals checks the order of the results as
     * well as their content.
     */
    static int[] oids(DbObject[] objects) {
        return Arrays.stream(objects).mapToInt(DbObject::getOid).toArray();
    }

    static String[] names(DbObject[] objects) {
        return Arrays.stream(objects).map(DbObject::getName).toArray(String[]::new);
    }

    @Test
    public void logIn() throws IOException {
        assertEquals("Rock", client.getFolder(1).getName());
        // With a wrong password the client returns null and empty arrays instead of throwing, as
        // the next two asserts require.
        CysaNo intruder = stub.client("wrong");
        assertNull(intruder.getFolder(1));
        assertEquals(0, intruder.listSongs().length);
    }

    @Test
    public void httpsWithSelfSignedCertificate() throws Exception {
        File key = tmp.newFile(), cert = tmp.newFile(), pem = tmp.newFile();
        // Makes a one-day self-signed key and certificate for CN=localhost with no passphrase.
        Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1",
                "-subj", "/CN=localhost", "-keyout", key.getPath(), "-out", cert.getPath()).redirectErrorStream(true).start();
        // Output is read to its end before waitFor so openssl cannot block on a full pipe; exit
        // code 0 is required.
        openssl.getInputStream().readAllBytes();
        assertEquals(0, openssl.waitFor());
        // Key and certificate are joined into one PEM file, which the stub takes through --cert.
        Files.write(pem.toPath(), (Files.readString(key.toPath()) + Files.readString(cert.toPath())).getBytes());
        try (Stub https = new Stub("--cert", pem.getPath(), library[0], library[1])) {
            URL url = new URL("https://localhost:" + https.port + "/");
            // Refused first: the client that ignores SSL errors must not be what lets it through.
            assertEquals(0, new CysaNo(url, "demo", "demo").listRootFolders().length);
            // The same server, asked through the constructor whose fourth argument is true,
            // returns roots 1 and 6.
            assertArrayEquals(new int[] {1, 6}, oids(new CysaNo(url, "demo", "demo", true).listRootFolders()));
        }
    }

    @Test
    public void getOneObject() {
        Song song = client.getSong(2);
        assertEquals("One", song.getTitle());
        assertEquals("Band", song.getArtist());
        assertEquals(1, song.getFolder());
        Folder live = client.getFolder(3);
        assertEquals(1, live.getParent());
        assertFalse(live.isRoot());
        assertArrayEquals(new Integer[] {7, 5}, client.getPlaylist("Mix").getSongs());
        // Unknown oids and an unknown playlist name give null rather than an exception.
        assertNull(client.getSong(99));
        assertNull(client.getFolder(99));
        assertNull(client.getPlaylist("none"));
    }

    @Test
    public void listAll() {
        // Only songs are listed, including 4, which lies in the nested Live folder.
        assertArrayEquals(new int[] {2, 4, 5, 7}, oids(client.listSongs()));
        assertArrayEquals(new int[] {1, 3, 6}, oids(client.listFolders()));
        assertArrayEquals(new String[] {"Mix"}, names(client.listPlaylist()));
        assertArrayEquals(new int[] {1, 6}, oids(client.listRootFolders()));
        // Plain string order puts Trio before Two.wav because 'r' comes before 'w'.
        assertArrayEquals(new String[] {"Band - One.mp3", "Band - Three.mp3", "Trio - Blue.flac", "Two.wav"},
                names(client.listSongsOrderedByName()));
        assertArrayEquals(new String[] {"Jazz", "Live", "Rock"}, names(client.listFoldersOrderedByName()));
    }

    @Test
    public void browseFolder() {
        // Only direct children of Rock: songs 2 and 5, not 4, which lies in Live.
        assertArrayEquals(new int[] {2, 5}, oids(client.listSongsInto(1)));
        assertArrayEquals(new int[] {3}, oids(client.listFoldersInto(1)));
    }

    @Test
    public void search() {
        // Matching ignores case: "band" finds both Band songs and "LIVE" finds Live.
        assertArrayEquals(new int[] {2, 4}, oids(client.searchSong("band")));
        assertArrayEquals(new int[] {3}, oids(client.searchFolder("LIVE")));
        assertArrayEquals(new String[] {"Mix"}, names(client.searchPlaylist("mi")));
    }

    @Test
    public void downloadSong() throws IOException {
        File source = tmp.newFile("New - Song.mp3");
        Files.writeString(source.toPath(), "new");
        try (Stub fresh = new Stub(library)) {
            CysaNo writer = fresh.client("demo");
            // The song is passed as a file: URI; a path with no file behind it returns false.
            assertTrue(writer.downloadSong(source.toURI().toString()));
            Song[] found = writer.searchSong("New - Song");
            assertEquals(1, found.length);
            assertEquals("new", new String(writer.readSong(found[0].getOid()).getData()));
            assertFalse(writer.downloadSong(new File(tmp.getRoot(), "missing.mp3").toURI().toString()));
        }
    }

    @Test
    public void m3u() {
        // Each M3U entry is the stub's song URL with the oid appended, for example .../song/2.
        String song = "http://localhost:" + stub.port + "/song/";
        assertArrayEquals(new String[] {"#EXTM3U", song + 2, song + 5}, client.getm3ufromfolder(1));
        // With true the songs of subfolders follow the direct ones, so 4 from Live comes last.
        assertArrayEquals(new String[] {"#EXTM3U", song + 2, song + 5, song + 4}, client.getm3ufromfolder(1, true));
        assertArrayEquals(new String[] {"#EXTM3U", song + 7, song + 5}, client.getm3ufromplaylist("Mix"));
    }

    @Test
    public void songSize() {
        // Size is in bytes: "one" is 3 bytes; an unknown oid gives -1.
        assertEquals(3, client.getSongSize(2));
        assertEquals(-1, client.getSongSize(99));
    }

    @Test
    public void readAndSaveSong() throws IOException {
        DownloadedSong song = client.readSong(4);
        File folder = tmp.newFolder();
        song.writeToDisk(folder.getPath());
        // writeToDisk names the file after the song, so Band - Three.mp3 appears in the folder.
        assertEquals("three", Files.readString(new File(folder, "Band - Three.mp3").toPath()));
    }

    @Test
    public void addLocalSong() throws IOException {
        try (Stub fresh = new Stub(library)) {
            CysaNo writer = fresh.client("demo");
            assertTrue(writer.addLocalSong("Added.mp3", new byte[] {1, 2, 3}));
            Song[] into = writer.listSongsInto(1);
            // The added song is expected as the last entry of Rock, folder 1.
            Song added = into[into.length - 1];
            assertEquals("Added.mp3", added.getName());
            assertArrayEquals(new byte[] {1, 2, 3}, writer.readSong(added.getOid()).getData());
            // An empty file name is refused with false.
            assertFalse(writer.addLocalSong("", new byte[] {4}));
        }
    }
}
