/*
 * Opens the update screen from the options twice: once with a local HTTP server on the harness's
 * update port, and once with no server. With the server, the screen must hold the version and
 * build the server was started with. Without one, updateInfo must be marked failed with its
 * no-answer message.
 */
package tallavex;

import static org.junit.Assert.*;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import harness.MicroEmuHarness;

/** Options, "Обновление": the update check, pointed at this machine by the MIDlet property Update-URL. */
public class UpdateTest {
    static final String UPDATE = "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435";

    @Test
    public void showsTheVersionAndBuildTheServerGives() throws Exception {
        Emu.startEditor(true);
        // The server is started before the option is chosen and stopped in finally, so a failed
        // assertion still frees the port.
        HttpServer server = updateserver.UpdateServer.start(MicroEmuHarness.updatePort, "2.1", "7");
        try {
            Emu.option(UPDATE);
            UpdateCheckCanvas screen = (UpdateCheckCanvas) Emu.current();
            assertFalse(UpdateCheckCanvas.updateInfo.failed);
            assertEquals("2.1", screen.latestVersion);
            assertEquals("7", screen.latestBuild);
            Emu.press(Emu.SOFT_RIGHT);
            assertSame(TallaVex.editorCanvas, Emu.current());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutAServerItSaysNoAnswer() throws Exception {
        Emu.startEditor(true);
        Emu.option(UPDATE);
        assertTrue(Emu.current() instanceof UpdateCheckCanvas);
        assertTrue(UpdateCheckCanvas.updateInfo.failed);
        assertEquals("\u041d\u0435\u0442 \u043e\u0442\u0432\u0435\u0442\u0430", UpdateCheckCanvas.updateInfo.errorMessage);
    }
}
