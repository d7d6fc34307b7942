package tallavex;

import java.io.IOException;

import com.siemens.mp.io.File;

/**
 * FileAccess back-end 1, the Siemens file API. The names are FileAccess's, with the meanings
 * FileUtil gives them on JSR-75: a main file (open/read/write/seek/size, fileLength = its length),
 * an aux file beside it (openAuxFile opens it, writeFully appends, closeAuxFile closes),
 * isDirectory, fileSize = 0 or -1, deleteFile, makeDirectory.
 */
class SiemensFileIO {
	static File file = new File();
	static int mainFile = -1;
	static int auxFile = -1;

	static void open(String path) throws IOException {
		if (mainFile >= 0)
			close();
		mainFile = file.open(path);
	}

	static void close() throws IOException {
		file.close(mainFile);
		mainFile = -1;
	}

	static int read(byte[] b, int off, int len) throws IOException {
		return file.read(mainFile, b, off, len);
	}

	static void write(byte[] b, int off, int len) throws IOException {
		file.write(mainFile, b, off, len);
	}

	static void writeByte(int value) throws IOException {
		write(new byte[] {(byte) value}, 0, 1);
	}

	static int fileLength() throws IOException {
		return size();
	}

	static void openAuxFile(String path) throws IOException {
		if (auxFile >= 0)
			closeAuxFile();
		auxFile = file.open(path);
	}

	static void closeAuxFile() throws IOException {
		file.close(auxFile);
		auxFile = -1;
	}

	static int readFully(byte[] b, int off, int len) throws IOException {
		return file.read(auxFile, b, off, len);
	}

	static void writeFully(byte[] b, int off, int len) throws IOException {
		file.write(auxFile, b, off, len);
	}

	static void seek(int position) throws IOException {
		file.seek(mainFile, position);
	}

	static int size() throws IOException {
		return file.length(mainFile);
	}

	static String[] list(String path) throws IOException {
		return File.list(path);
	}

	static boolean isDirectory(String path) throws IOException {
		return File.isDirectory(path);
	}

	static int fileSize(String path) throws IOException {
		return File.exists(path) < 0 ? -1 : 0;
	}

	static void deleteFile(String path) throws IOException {
		File.delete(path);
	}

	static void rename(String oldPath, String newPath) throws IOException {
		File.rename(oldPath, newPath);
	}

	static void makeDirectory(String path) throws IOException {
		File.mkdir(path);
	}
}
