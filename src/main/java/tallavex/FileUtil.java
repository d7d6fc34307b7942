package tallavex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileUtil {

    static FileConnection fc, fcAux;
    /**
     * Mode 0 means no stream has been opened yet; closeMainFile and closeAuxFile flush and close
     * whichever stream the mode says exists.
     */
    static int fcMode = 0, fcAuxMode = 0; // 0=none, 1=output, 2=input
    static OutputStream os, osAux;
    static InputStream is, isAux;

    static void openMainFile(String pathname) throws IOException {
	if (fcMode != 0)
	    closeMainFile();
	fcMode = 0;
	fc = (FileConnection) Connector.open("file:///" + pathname);
    }

    static void closeMainFile() throws IOException {
	try {
	    if (fcMode == 1) {
		os.flush();
		os.close();
	    }
	    if (fcMode == 2)
		is.close();
	} finally {
	    fcMode = 0;
	    fc.close();
	}
    }

    static int readMainFile(byte[] b, int off, int len) throws IOException {
	if (fcMode == 0) { // reading
	    fcMode = 2;
	    is = fc.openInputStream();
	    // The mark placed at the first byte lets skipMainInput rewind to the start; when reset
	    // fails, the exception is swallowed and reading continues from the current position.
	    if (is.markSupported())
		is.mark(1);
	    try {
		is.reset();
	    } catch (IOException e) {
	    } // reset
	}
	return is.read(b, off, len);
    }

    static void writeMainFile(byte[] b, int off, int len) throws IOException {
	if (fcMode == 0) { // creating

	    fcMode = 1;
	    // create fails with an IOException when the file already exists, so callers have to delete
	    // an existing file before writing it again.
	    fc.create();
	    os = fc.openOutputStream();
	}
	os.write(b, off, len);
    }

    static int mainFileSize() throws IOException {
	return (int) fc.fileSize();
    }

    static void skipMainInput(int n) throws IOException {
	if (fcMode == 2) {
	    // Skipping is measured from the start: from the mark when reset succeeds, otherwise from a
	    // stream opened again; nothing happens unless the file is in read mode.
	    try {
		is.reset();
	    } catch (IOException e) {
		is.close();
		is = fc.openInputStream();
	    } // reset
	    is.skip(n);
	}
    }

    // same procedures, but for auxiliary file i/o

    static void openAuxFile(String pathname) throws IOException {
	if (fcAuxMode != 0)
	    closeAuxFile();
	fcAuxMode = 0;
	fcAux = (FileConnection) Connector.open("file:///" + pathname);
    }

    static void closeAuxFile() throws IOException {
	try {
	    if (fcAuxMode == 1) {
		osAux.flush();
		osAux.close();
	    }
	    if (fcAuxMode == 2)
		isAux.close();
	} finally {
	    fcAuxMode = 0;
	    fcAux.close();
	}
    }

    static int readAuxFile(byte[] b, int off, int len) throws IOException {
	if (fcAuxMode == 0) { // reading
	    fcAuxMode = 2;
	    isAux = fcAux.openInputStream();
	    if (isAux.markSupported())
		isAux.mark(1);
	    try {
		isAux.reset();
	    } catch (IOException e) {
	    } // reset
	}
	return isAux.read(b, off, len);
    }

    static void writeAuxFile(byte[] b, int off, int len) throws IOException {
	if (fcAuxMode == 0) { // creating
	    fcAuxMode = 1;
	    fcAux.create();
	    osAux = fcAux.openOutputStream();
	}
	osAux.write(b, off, len);
    }

    static int auxFileSize() throws IOException {
	return (int) fcAux.fileSize();
    }

    static void skipAuxInput(int n) throws IOException {
	if (fcAuxMode == 2) {
	    try {
		isAux.reset();
	    } catch (IOException e) {
		isAux.close();
		isAux = fcAux.openInputStream();
	    } // reset
	    isAux.skip(n);
	}
    }

    // procedures for listing directories, creating directories, deleting,
    // renaming files, etc

    static String[] listRoots() throws IOException {
	int i = 0;
	Enumeration entries = FileSystemRegistry.listRoots();
	String path = "";
	// Walks the enumeration once to count entries, then fetches a fresh one to fill an array of
	// exactly that size.
	while (entries.hasMoreElements()) {
	    i++;
	    path = (String) entries.nextElement();
	}
	String[] rootList = new String[i];
	entries = FileSystemRegistry.listRoots();
	for (i = 0; entries.hasMoreElements(); i++)
	    rootList[i] = (String) entries.nextElement();
	return rootList;
    }

    static String[] listDirectory(String dirname) throws IOException {
	int i = 0;
	String path = dirname;
	if (!dirname.endsWith("/"))
	    path = path + "/";
	FileConnection fcDir = (FileConnection) Connector.open("file:///"
		+ path);
	try {
	    Enumeration e = fcDir.list();
	    path = "";
	    while (e.hasMoreElements()) {
		i++;
		path = (String) e.nextElement();
	    }
	    String[] dirList = new String[i];
	    e = fcDir.list();
	    for (i = 0; e.hasMoreElements(); i++)
		dirList[i] = (String) e.nextElement();
	    return dirList;
	} finally {
	    fcDir.close();
	}
    }

    static boolean isDirectory(String pathname) throws IOException {
	String path = pathname;
	// Only the trailing '/' is checked, with no file system access; the entries that listDirectory
	// returns mark directories this way.
	return (pathname.endsWith("/"));
    }

    static int checkExists(String pathname) throws IOException {
	int r;
	FileConnection fc = (FileConnection) Connector.open("file:///"
		+ pathname);
	if (fc.exists())
	    r = 0;
	else
	    r = -1;
	fc.close();
	return r;
    }

    static void deleteFile(String pathname) throws IOException {
	FileConnection fc = (FileConnection) Connector.open("file:///"
		+ pathname);
	try {
	    fc.delete();
	} finally {
	    fc.close();
	}
    }

    static void renameFile(String pathold, String pathnew) throws IOException {
	FileConnection fc = (FileConnection) Connector.open("file:///"
		+ pathold);
	int i;
	String path = "";
	i = pathold.lastIndexOf('/');
	if (i == -1)
	    path = pathnew;
	else {
	    // The new name is the part of pathnew after the index of pathold's last '/', so both paths
	    // need directory prefixes of equal length; pathold "a/x.png" with pathnew "a/y.png" gives
	    // "y.png", and a pathold with no '/' passes pathnew whole.
	    path = pathnew.substring(i + 1, pathnew.length());
	}
	try {
	    fc.rename(path);
	} finally {
	    fc.close();
	}
    }

    static void makeDirectory(String pathname) throws IOException {
	String path = pathname;
	if (!pathname.endsWith("/"))
	    path = path + "/";
	FileConnection fc = (FileConnection) Connector.open("file:///" + path);
	try {
	    fc.mkdir();
	} finally {
	    fc.close();
	}
    }

}

/* FileUtil.java */
