/* Stand-in for the Siemens phone API (com.siemens.mp), which no registry serves: the phone's own
 * file system, a device that is not here. Every call fails as a missing file system would;
 * FileAccess picks JSR-75 before it in any case. Only the members SiemensFileIO calls. */
package com.siemens.mp.io;

import java.io.IOException;

public class File {
    private static IOException absent() {
        return new IOException("no Siemens file system");
    }

    public int open(String path) throws IOException { throw absent(); }
    public int close(int fd) throws IOException { throw absent(); }
    public int read(int fd, byte[] b, int off, int len) throws IOException { throw absent(); }
    public int write(int fd, byte[] b, int off, int len) throws IOException { throw absent(); }
    public int seek(int fd, int pos) throws IOException { throw absent(); }
    public int length(int fd) throws IOException { throw absent(); }
    public static int exists(String path) throws IOException { throw absent(); }
    public static boolean isDirectory(String path) throws IOException { throw absent(); }
    public static String[] list(String path) throws IOException { throw absent(); }
    public static int delete(String path) throws IOException { throw absent(); }
    public static int rename(String from, String to) throws IOException { throw absent(); }
    public static int mkdir(String path) throws IOException { throw absent(); }
}
