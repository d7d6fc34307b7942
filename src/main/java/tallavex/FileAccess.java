/*
 * Routes file operations to whichever platform file layer is found at runtime: the Siemens file
 * API, JSR-75 FileConnection, or none. detectBackend must run first; until it does, backend is 0
 * and every call does nothing or returns 0, null, false or -1. All state is static, with one main
 * file and one aux file, so the int index arguments are ignored and both open methods return a
 * fixed 5. On the JSR-75 path, readFully and writeFully work on the aux file and the other read,
 * write, seek and size calls work on the main file.
 */
package tallavex;

import java.io.IOException;

public class FileAccess {
	// 0 = no file API, 1 = Siemens file API, 2 = JSR-75 FileConnection
	static int backend;
	static String rootPath;

	/**
	 * JSR-75 is probed first and wins when both APIs are present; Siemens is tried only when it is
	 * absent. rootPath stays "0:" for JSR-75 and for no backend, and becomes "a:" only for
	 * Siemens.
	 */
	static void detectBackend() {
		backend = 0;
		rootPath = "0:";
		try {
			Class.forName("javax.microedition.io.file.FileConnection");
			backend = 2;
		} catch (ClassNotFoundException e) {
		}

		if (backend == 0)
			try {
				Class.forName("com.siemens.mp.io.File");
				backend = 1;
				rootPath = "a:";
			} catch (ClassNotFoundException e) {
			}
	}

	static int openConnection(String path) throws IOException {
		if (backend == 1)
			SiemensFileIO.open(path);
		
		if (backend == 2)
			FileUtil.openMainFile(path);
		
		// Returns 5 whether or not a backend opened anything, so the value cannot signal success.
		return 5;

	}

	static void closeConnection(int index) throws IOException {
		if (backend == 1)
			SiemensFileIO.close();
		if (backend == 2)
			FileUtil.closeMainFile();
	}

	static int readBytes(int index, byte[] buf, int offset, int length) throws IOException {
		if (backend == 1)
			return SiemensFileIO.read(buf, offset, length);
		if (backend == 2)
			return FileUtil.readMainFile(buf, offset, length);
		return 0;
	}

	static void writeBytes(int index, byte[] data, int offset, int length) throws IOException {
		if (backend == 1)
			SiemensFileIO.write(data, offset, length);
		if (backend == 2)
			FileUtil.writeMainFile(data, offset, length);
	}

	static void writeByte(int index, int value) throws IOException {
		if (backend == 1)
			SiemensFileIO.writeByte(value);
		if (backend == 2)
			FileUtil.writeMainFile(new byte[] {(byte) value}, 0, 1);
	}

	static int fileLength(int index) throws IOException {
		if (backend == 1)
			return SiemensFileIO.fileLength();
		if (backend == 2)
			return FileUtil.mainFileSize();
		return 0;
	}

	static int openAuxFile(String path) throws IOException {
		if (backend == 1)
			SiemensFileIO.openAuxFile(path);
		if (backend == 2)
			FileUtil.openAuxFile(path);
		return 5;
	}

	static void closeAuxFile(int index) throws IOException {
		if (backend == 1)
			SiemensFileIO.closeAuxFile();
		if (backend == 2)
			FileUtil.closeAuxFile();
	}
	
	static int readFully(int index, byte[] buf, int start, int length) throws IOException{
        if (backend == 1)
                return SiemensFileIO.readFully(buf, start, length);
        if (backend == 2)
                return FileUtil.readAuxFile(buf, start, length);
        return 0;
}
	
	static void writeFully(int index, byte[] buf, int start, int length) throws IOException{
        if(backend == 1)
                SiemensFileIO.writeFully(buf, start, length);
        if(backend == 2)
                FileUtil.writeAuxFile(buf, start, length);
    }
	
	static void seek(int index, int position) throws IOException{
        if(backend == 1)
                SiemensFileIO.seek(position);
        if(backend == 2)
                FileUtil.skipMainInput(position);
	}
	
	/**
	 * On JSR-75 this gives the same value as fileLength, since both call mainFileSize.
	 */
	static int size(int index) throws IOException{
        if(backend == 1)
                return SiemensFileIO.size();
        if(backend == 2)
                return FileUtil.mainFileSize();
        return 0;
	}
	
	/**
	 * With no backend this returns null rather than an empty array, so callers must check for
	 * null.
	 */
	static String[] listDirectory(String path) throws IOException{
        if(backend == 1)
                return SiemensFileIO.list(path);
        if(backend == 2)
                return FileUtil.listDirectory(path);
        return null;
        }
	
	/**
	 * Only JSR-75 can list roots; on Siemens or with no backend the result is null.
	 */
	static String[] listRoots() throws IOException{
	    if(backend == 2)
	            return FileUtil.listRoots();
	    return null;
	    }
	
	static boolean isDirectory(String path) throws IOException {
		if (backend == 1)
			return SiemensFileIO.isDirectory(path);
		if (backend == 2)
			return FileUtil.isDirectory(path);
		return false;
}
	
	/**
	 * Returns -1 when there is no backend; on JSR-75 the result comes from checkExists.
	 */
	static int getFileSize(String path) throws IOException {
		if (backend == 1)
			return SiemensFileIO.fileSize(path);
		if (backend == 2)
			return FileUtil.checkExists(path);
		return -1;
}
	
	static void deleteFile(String path) throws IOException {
		if (backend == 1)
			SiemensFileIO.deleteFile(path);
		if (backend == 2)
			FileUtil.deleteFile(path);
}
	static void rename(String oldPath, String newPath) throws IOException{
		if (backend == 1)
			SiemensFileIO.rename(oldPath, newPath);
		if (backend == 2)
			FileUtil.renameFile(oldPath, newPath);
}
	static void makeDirectory(String path) throws IOException{
		if (backend == 1)
			SiemensFileIO.makeDirectory(path);
		if (backend == 2)
			FileUtil.makeDirectory(path);
}
}
