/*
 * Wraps an XML-RPC music server as a Java client. Each public method sends one named remote call
 * through mycall and turns the reply into domain objects through DbObjectFactory, or into plain
 * values and arrays. Any XMLRPCException is printed and turned into null, so callers see failure
 * only as a null, false, -1 or empty result. The server's host name is taken from the URL at
 * construction and sent along with the M3U requests. readSong makes two round trips: one for the
 * song's metadata and one for its bytes.
 */
package cysano;

import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;

import java.net.URL;

import objects.DbObject;
import objects.DbObjectFactory;
import objects.DownloadedSong;
import objects.Folder;
import objects.Playlist;
import objects.Song;

public class CysaNo {
    /**
     * Set up once by the constructor with the login data; every call goes through this client.
     */
    private XMLRPCClient connection;
    private String hostname;

    public CysaNo(URL url, String username, String password) {
        this(url, username, password, false);
    }
    
    public CysaNo(URL url, String username, String password, boolean ignoreSsl) {
        // The nil flag is always set, and the SSL-ignore flag is ORed in only when ignoreSsl is
        // true. Otherwise that part is 0.
        connection = new XMLRPCClient(url, XMLRPCClient.FLAGS_NIL | (ignoreSsl? XMLRPCClient.FLAGS_SSL_IGNORE_ERRORS : 0));
        connection.setLoginData(username, password);
    
        // Kept for the M3U calls, which pass it to the server.
        hostname = url.getHost();
    }
    
    /**
     * Catches call failures, prints the stack trace and returns null. Callers cannot tell a failed
     * call from a null reply.
     */
    private Object mycall(String method, Object... parameters) {
        try {
            return connection.call(method, parameters);
        } catch (XMLRPCException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public Song getSong(int id) {
        return (Song) DbObjectFactory.createObject(mycall("getsong", id));
    }
    
    public Folder getFolder(int id) {
        return (Folder) DbObjectFactory.createObject(mycall("getfolder", id));
    }
    
    public Playlist getPlaylist(String name) {
        return (Playlist) DbObjectFactory.createObject(mycall("getplaylist", name));
    }
    
    public Song[] listSongs() {
        DbObject[] res = DbObjectFactory.createObjects(mycall("listsongsrpc"));
        Song[] r = new Song[res.length];
        // Copies the generic DbObject array into a typed array. If any element is not a Song,
        // arraycopy throws ArrayStoreException. The list methods below follow the same pattern.
        System.arraycopy(res, 0, r, 0, res.length);
        return r;
    }

    public Song[] listSongsOrderedByName() {
        DbObject[] res = DbObjectFactory.createObjects(mycall("listsongsorderedbyname"));
        Song[] r = new Song[res.length];
        System.arraycopy(res, 0, r, 0, res.length);
        return r;
    }
    
    public Folder[] listFolders() {
        DbObject[] res = DbObjectFactory.createObjects(mycall("listfoldersrpc"));
        Folder[] r = new Folder[res.length];
        System.arraycopy(res, 0, r, 0, res.length);
        return r;
    }
    
    public Folder[] listFoldersOrderedByName() {
        DbObject[] res = DbObjectFactory.createObjects(mycall("listfoldersorderedbyname"));
        Folder[] r = new Folder[res.length];
        System.arraycopy(res, 0, r, 0, res.length);
        return r;
    }
    
    public Playlist[] listPlaylist() {
        DbObject[] res = DbObjectFactory.createObjects(mycall("listplaylists"));
        Playlist[] r = new Playlist[res.length];
        System.arraycopy(res, 0, r, 0, res.length);
        return r;
    }
    
    public Folder[] listRootFolders() {
        DbObject[] res = DbObjectFactory.createObjects(mycall("getrootfoldersrpc"));
        Folder[] r = new Folder[res.length];
        System.arraycopy(res, 0, r, 0, res.length);
        return r;
    }
    
    public Song[] listSongsInto(int folder) {
        DbObject[] res = DbObjectFactory.createObjects(mycall("listsongsinto", folder));
        Song[] r = new Song[res.length];
        System.arraycopy(res, 0, r, 0, res.length);
        return r;
    }
    
    public Folder[] listFoldersInto(int folder) {
        DbObject[] res = DbObjectFactory.createObjects(mycall("listfoldersinto", folder));
        Folder[] r = new Folder[res.length];
        System.arraycopy(res, 0, r, 0, res.length);
        return r;
    }
    
    public Song[] searchSong(String name) {
        DbObject[] res = DbObjectFactory.createObjects(mycall("searchsong", name));
        Song[] r = new Song[res.length];
        System.arraycopy(res, 0, r, 0, res.length);
        return r;
    }

    public Folder[] searchFolder(String name) {
        DbObject[] res = DbObjectFactory.createObjects(mycall("searchfolder", name));
        Folder[] r = new Folder[res.length];
        System.arraycopy(res, 0, r, 0, res.length);
        return r;
    }

    public Playlist[] searchPlaylist(String name) {
        DbObject[] res = DbObjectFactory.createObjects(mycall("searchplaylist", name));
        Playlist[] r = new Playlist[res.length];
        System.arraycopy(res, 0, r, 0, res.length);
        return r;
    }
    
    public boolean downloadSong(String url) {
        Object response = mycall("downloadsong", url);
        // Any reply that is not a Boolean, including a failed call, yields false.
        if (response != null && response instanceof Boolean) return (boolean) response;
        return false;
    }
    
    public String[] getm3ufromfolder(int folderid) {
        // Defaults to non-recursive.
        return getm3ufromfolder(folderid, false);
    }
    
    public String[] getm3ufromfolder(int folderid, boolean recursive) {
        Object response = mycall("getm3ufromfolder",folderid, hostname, recursive);
        // Splits the playlist text into lines. For "a\nb\n" this gives ["a","b"], because split
        // drops trailing empty strings. A failed call or a non-String reply gives an empty array.
        if (response != null && response instanceof String) return ((String) response).split("\n");
        return new String[] {};
    }
    
    public String[] getm3ufromplaylist(String name) {
        Object response = mycall("getm3ufromplaylist", name, hostname);
        if (response != null && response instanceof String) return ((String) response).split("\n");
        return new String[] {};
    }
    
    public int getSongSize(int songid) {
        Object response = mycall("getsongsize", songid);
        // Returns -1 when the call fails or the reply is not an Integer.
        if (response != null && response instanceof Integer) return (int) response;
        return -1;
    }
    
    public DownloadedSong readSong(int songid) {
        // Fetches metadata first. If no song comes back, the byte download is not attempted.
        Song song = getSong(songid);
        if (song == null) return null;
        
        Object response = mycall("readsong", songid);
        if (response != null) {
            // Expects the reply to be an Object array whose first element is the byte[] content.
            // Any other shape throws ClassCastException.
            return new DownloadedSong(song, (byte[]) ((Object[]) response)[0]);
        }
        
        return null;
    }
    
    public boolean addLocalSong(String name, byte[] data) {
        // Sends the name and raw bytes to the server's "addRemoteSong" method. It returns true
        // only for a Boolean true reply.
        Object response = mycall("addRemoteSong", name, data);
        if (response != null && response instanceof Boolean) return (boolean) response;
        return false;
    }
}
