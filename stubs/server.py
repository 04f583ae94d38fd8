#!/usr/bin/env python3
"""Stand-in for the music server that the CysaNo client talks to; not the real server.

A small XML-RPC server (HTTP POST, Basic login, nil allowed) that serves music folders from disk.
Each folder given is a root folder, each folder below it a folder, every other file a song; a file
NAME.m3u is the playlist NAME, a line a song's path relative to its folder. Songs added by
addRemoteSong or downloadsong are kept in memory. A GET of /song/OID, as a media player fetches
the lines of an M3U, answers the song's bytes without login.

    python3 stubs/server.py [--port N] [--user NAME] [--password WORD] [--cert PEM] FOLDER...
"""
import argparse
import base64
import itertools
import os
import ssl
import urllib.parse
import urllib.request
from socketserver import ThreadingMixIn
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer


class Music:
    """The library; each public method is the XML-RPC method of that name."""

    def __init__(self, roots, port):
        self._port = port
        self._next = itertools.count(1)
        self._songs, self._folders, self._playlists, self.data = {}, {}, {}, {}
        paths, m3us = {}, []
        for root in roots:
            self._walk(root, 0, paths, m3us)
        for m3u in m3us:
            with open(m3u, encoding="utf-8") as lines:
                oids = [paths.get(os.path.normpath(os.path.join(os.path.dirname(m3u), line.strip())))
                        for line in lines if line.strip() and not line.startswith("#")]
            name = os.path.basename(m3u)[:-len(".m3u")]
            self._playlists[name] = {"classname": "Playlist", "name": name, "songs": [o for o in oids if o]}

    def _walk(self, path, parent, paths, m3us):
        oid = next(self._next)
        self._folders[oid] = {"classname": "Folder", "oid": oid, "name": os.path.basename(os.path.normpath(path)),
                              "parentId": parent, "isroot": parent == 0}
        for name in sorted(os.listdir(path)):
            full = os.path.join(path, name)
            if os.path.isdir(full):
                self._walk(full, oid, paths, m3us)
            elif name.endswith(".m3u"):
                m3us.append(full)
            else:
                with open(full, "rb") as song:
                    paths[os.path.normpath(full)] = self._add(name, song.read(), oid)

    def _add(self, name, data, folder):
        oid = next(self._next)
        stem = os.path.splitext(name)[0]
        artist, title = stem.split(" - ", 1) if " - " in stem else ("", stem)
        self._songs[oid] = {"classname": "Song", "oid": oid, "name": name, "folder": folder,
                            "title": title, "artist": artist}
        self.data[oid] = data
        return oid

    def getsong(self, oid):
        return self._songs.get(oid)

    def getfolder(self, oid):
        return self._folders.get(oid)

    def getplaylist(self, name):
        return self._playlists.get(name)

    def listsongsrpc(self):
        return list(self._songs.values())

    def listfoldersrpc(self):
        return list(self._folders.values())

    def listplaylists(self):
        return list(self._playlists.values())

    def listsongsorderedbyname(self):
        return sorted(self._songs.values(), key=lambda song: song["name"])

    def listfoldersorderedbyname(self):
        return sorted(self._folders.values(), key=lambda folder: folder["name"])

    def getrootfoldersrpc(self):
        return [folder for folder in self._folders.values() if folder["isroot"]]

    def listsongsinto(self, folder):
        return [song for song in self._songs.values() if song["folder"] == folder]

    def listfoldersinto(self, folder):
        return [child for child in self._folders.values() if child["parentId"] == folder]

    def searchsong(self, text):
        return self._search(self._songs, text)

    def searchfolder(self, text):
        return self._search(self._folders, text)

    def searchplaylist(self, text):
        return self._search(self._playlists, text)

    def _search(self, items, text):
        return [item for item in items.values() if text.lower() in item["name"].lower()]

    def getsongsize(self, oid):
        return len(self.data[oid]) if oid in self.data else None

    def readsong(self, oid):
        return [self.data[oid]]

    def addRemoteSong(self, name, data):
        if not name or "/" in name or os.sep in name:
            return False
        self._add(name, data, next(iter(self._folders)))  # the first folder walked is the first root
        return True

    def downloadsong(self, url):
        try:
            with urllib.request.urlopen(url) as response:
                data = response.read()
        except (OSError, ValueError):
            return False
        return self.addRemoteSong(urllib.parse.unquote(urllib.parse.urlparse(url).path.rsplit("/", 1)[-1]), data)

    def getm3ufromfolder(self, folder, hostname, recursive):
        return self._m3u(self._songs_below(folder, recursive), hostname) if folder in self._folders else None

    def _songs_below(self, folder, recursive):
        oids = [song["oid"] for song in self.listsongsinto(folder)]
        for child in self.listfoldersinto(folder) if recursive else []:
            oids += self._songs_below(child["oid"], True)
        return oids

    def getm3ufromplaylist(self, name, hostname):
        return self._m3u(self._playlists[name]["songs"], hostname) if name in self._playlists else None

    def _m3u(self, oids, hostname):
        return "\n".join(["#EXTM3U"] + ["http://%s:%d/song/%d" % (hostname, self._port, oid) for oid in oids])


class Handler(SimpleXMLRPCRequestHandler):
    def do_POST(self):
        if self.headers.get("Authorization") != self.server.auth:
            self.send_response(401)
            self.send_header("WWW-Authenticate", 'Basic realm="music"')
            self.send_header("Content-Length", "0")
            self.end_headers()
            return
        super().do_POST()

    def do_GET(self):
        parts = self.path.split("/")
        song = parts[2] if len(parts) == 3 and parts[1] == "song" else ""
        data = self.server.music.data.get(int(song)) if song.isdigit() else None
        if data is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


class Server(ThreadingMixIn, SimpleXMLRPCServer):
    daemon_threads = True


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the music server.")
    parser.add_argument("--port", type=int, default=8000, help="0 takes a free port")
    parser.add_argument("--user", default="demo")
    parser.add_argument("--password", default="demo")
    parser.add_argument("--cert", help="PEM file with a private key and its certificate: speak HTTPS")
    parser.add_argument("folders", nargs="+", metavar="FOLDER")
    args = parser.parse_args()
    server = Server(("127.0.0.1", args.port), Handler, logRequests=False, allow_none=True, use_builtin_types=True)
    server.auth = "Basic " + base64.b64encode(("%s:%s" % (args.user, args.password)).encode()).decode()
    if args.cert:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(args.cert)
        server.socket = context.wrap_socket(server.socket, server_side=True)
    server.music = Music(args.folders, server.server_address[1])
    server.register_instance(server.music)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
