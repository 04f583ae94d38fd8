// Logs in to the music server, lists the root folders and the songs in the first, reads one song
// and writes it to a new folder, and prints the first folder's M3U. The server's URL may be given.

import cysano.CysaNo;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import objects.DownloadedSong;
import objects.Folder;
import objects.Song;

public class Example {
    public static void main(String[] args) throws Exception {
        CysaNo client = new CysaNo(new URL(args.length > 0 ? args[0] : "http://localhost:8000/"), "demo", "demo");
        Folder[] roots = client.listRootFolders();
        for (Folder folder : roots) {
            System.out.println("root folder " + folder.getOid() + ": " + folder.getName());
        }
        Song[] songs = client.listSongsInto(roots[0].getOid());
        for (Song song : songs) {
            System.out.println("song " + song.getOid() + ": " + song.getArtist() + " - " + song.getTitle());
        }
        DownloadedSong song = client.readSong(songs[0].getOid());
        File folder = Files.createTempDirectory("songs").toFile();
        song.writeToDisk(folder.getPath());
        System.out.println("wrote " + song.getData().length + " bytes to " + new File(folder, song.getName()));
        for (String line : client.getm3ufromfolder(roots[0].getOid())) {
            System.out.println(line);
        }
    }
}
