package tallavex;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;

import harness.MicroEmuHarness;

/** Tests on files in the emulator's root "c/": the files of "c/" before a test are kept, its own are removed after it. */
public abstract class DriveFiles {
    private java.util.List<String> before;

    @Before
    public void remember() throws Exception {
        before = entries();
    }

    @After
    public void tidy() throws Exception {
        tidy(before);
    }

    static java.util.List<String> entries() throws Exception {
        MicroEmuHarness.start();
        return java.util.Arrays.asList(file("").list());
    }

    static void tidy(java.util.List<String> keep) throws Exception {
        for (String name : file("").list())
            if (!keep.contains(name))
                Files.walk(file(name).toPath()).sorted(java.util.Collections.reverseOrder()).forEach(p -> p.toFile().delete());
    }

    static File file(String name) {
        return new File(MicroEmuHarness.fsRoot, "c/" + name);
    }
}
