/*
 * Start screen of the application. It is a full-screen canvas that shows a splash first. On the
 * first paint after the splash it sizes the layout, picks key codes and a file root for the
 * handset, restores saved settings and draws a title screen with soft-key choices. Screen size and
 * layout values are pushed into static fields of the other screens, so initLayout and initDefaults
 * must run before those screens draw. Number keys 1 to 6 force a key set. A soft key loads every
 * icon image while painting a progress bar, then opens the mode menu, or exits when no file-system
 * backend was found.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * All state is static except firstPaint and menuActive, so values set here are read directly by
 * the other screens and survive new instances.
 */
public class MainCanvas
    extends Canvas
{
    /**
     * Set by a number-key choice so the next paint redraws the title bar with the new vendorName;
     * paint clears it after that one use.
     */
    static boolean pendingNotice = false;
    /**
     * True until the first paint after the splash, which runs the one-time layout and settings
     * setup.
     */
    boolean firstPaint;
    /**
     * Stays -1 if settings were never read. Becomes -2 when the read of record 8 was attempted but
     * the record could not be fetched; otherwise it holds the stored index.
     */
    static int rootIndex = -1;
    boolean menuActive;
    /**
     * Record 8 stores a byte index into these 24 entries (0 to 23), so reordering or removing
     * entries changes which root the saved settings select.
     */
    static String[] rootPrefixes = {
        "a:", "b:", "c:", "d:", "e:", "0:", "1:", "2:", "3:",
        "4:", "a:/", "b:/", "c:/", "d:/", "e:/",
        "a/", "b/", "c/", "d/", "e/",
        "SDMMC/", "/", "NAND/", "MMCard/"
    };
    /**
     * Images loaded so far; together with imageCount it fills the progress bar that paint draws
     * while menuActive is false.
     */
    static int loadProgress;
    static int imageCount;
    static int screenWidth;
    static int screenHeight;
    static int fontHeight;
    /**
     * Used only as the loop counter in drawHeader.
     */
    static int lineIndex;
    static int reserved;
    static int reserved2;
    static boolean imagesLoaded;
    static boolean platformScanned = false;
    /**
     * Rows of the title screen, set in paint as sixteenths of the screen height: 4/16, 7/16, 9/16
     * and 11/16.
     */
    static int lineTopY;
    static int lineMidY;
    static int lineBottomY;
    static int footerY;
    static int defaultScale = 1;
    static int spareCounter = 0;
    static boolean spareFlag = false;
    /**
     * Loaded as a bitmap font only when setting 11 is on.
     */
    static String fontPath = "/tallavex/arial14.png";
    static Image logoImage;
    /**
     * Open only while loadSettings runs; it is closed again on both the success and the failure
     * path.
     */
    static RecordStore recordStore = null;
    /**
     * Shown in the title bar and compared with == in this class. That works because each key-set
     * method assigns a string literal and equal literals are the same interned object, so a new
     * value must come from one of those same literals.
     */
    static String vendorName = "-=\u897f\u95e8\u5b50=-";
    /**
     * Set before the store is opened, so a missing or broken store is not retried on later calls
     * either.
     */
    static boolean recordsLoaded = false;
    /**
     * While true, paint draws only the splash; the first key press clears it.
     */
    static boolean showSplash = true;
    static int uiScale = 0;
    /**
     * Setting 11: when true, text height comes from the bitmap font at fontPath instead of the
     * system font.
     */
    static boolean windowFontOn = false;
    /**
     * Setting 10, handed to ModeMenuCanvas.optionOn when the right soft key opens the menu.
     */
    static boolean paletteOn = true;
    /**
     * Trace left by detectPlatform: a '+' followed by one character per probe result.
     */
    static String platformCode = "";

    /**
     * Only resets flags and asks for full screen; layout needs the real canvas size, so it waits
     * for the first paint after the splash.
     */
    public MainCanvas()
    {
        try
        {
            // Must equal the number of createImage calls in loadImages (36), so the bar is full
            // exactly when loading ends; change both together.
            MainCanvas.imageCount = 36;
            loadProgress = 0;
            firstPaint = true;
            imagesLoaded = false;
            menuActive = true;
            enterFullScreen();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the shared PaintCanvas.speed to 25 and requests full-screen mode; an exception is
     * swallowed so startup carries on in normal mode.
     */
    public void enterFullScreen()
    {
        try
        {
            PaintCanvas.speed = 25;
            setFullScreenMode(true);
        }
        catch (Exception e)
        {}
    }

    /**
     * One-time layout setup run from the first paint after the splash. It measures the font and
     * the canvas, copies them to other screens through initDefaults, and sizes the drawing area at
     * cell size 1. It then detects file access and the handset to choose the starting folder.
     * Example: a 176 by 208 screen with line height 14 gives cellWidth (176-8)/1 = 168, mapHeight
     * (208-28-12)/1 = 168 and buttonHeight 19.
     */
    public void initLayout()
    {
        // Face 32 and style 1 are Font.FACE_PROPORTIONAL and Font.STYLE_BOLD.
        fontHeight = Font.getFont(32, 1, Font.SIZE_SMALL).getHeight();
        screenWidth = getWidth();
        screenHeight = getHeight();
        PaintCanvas.cellSize = 1;
        uiScale = 1;
        // Must follow the three assignments above, since initDefaults copies fontHeight,
        // screenWidth and screenHeight.
        initDefaults();
        // Width keeps 4 pixels of margin on each side; height gives up two line heights plus 12
        // pixels.
        PaintCanvas.cellWidth = (screenWidth - 8) / PaintCanvas.cellSize;
        PaintCanvas.boundW = (screenWidth - 8) / PaintCanvas.cellSize;
        PaintCanvas.mapHeight = (screenHeight - UiPainter.getLineHeight() * 2 - 12) / PaintCanvas.cellSize;
        PaintCanvas.boundH = (screenHeight - UiPainter.getLineHeight() * 2 - 12) / PaintCanvas.cellSize;
        PaintCanvas.buttonHeight = UiPainter.getLineHeight() + 5;
        // Backend and key set must be known first, because the path choice below depends on
        // FileAccess.backend and vendorName.
        FileAccess.detectBackend();
        // Guarded inside, so this probe sequence runs once per run even if initLayout is called
        // again.
        detectPlatform();
        PlatformSupport.detectPlatform();
        // Reference comparisons against the literals the key-set methods assign; two of the key
        // sets force root "c:".
        if (vendorName == "-=\u7d22\u5c3c\u7231\u7acb\u4fe1=-")
        {
            FileAccess.rootPath = "c:";
        }
        if (vendorName == "-=\u8bfa\u57fa\u4e9a=-")
        {
            FileAccess.rootPath = "c:";
        }
        FileBrowser.currentPath = FileAccess.rootPath;
        // Backend 2 starts in the root with a trailing slash, so "c:" becomes "c:/".
        if (FileAccess.backend == 2)
        {
            FileBrowser.currentPath = new StringBuffer(String.valueOf(String.valueOf(FileAccess.rootPath))).append('/').toString();
        }
        // Checked last, so for this key set "b/" replaces both the root and the current path, even
        // when backend 2 had just appended a slash.
        if (vendorName == "-=\u6469\u6258\u7f57\u62c9=-")
        {
            FileAccess.rootPath = "b/";
            FileBrowser.currentPath = FileAccess.rootPath;
        }
    }

    /**
     * Copies the measured screen size into the size fields of the other screens and resets
     * per-session state there, such as browser history depth, the used-color table, brush sizes
     * and the default GIF name.
     */
    public void initDefaults()
    {
        ScrollCanvas.unusedOffset = 0;
        // Receives the system font height here; loadSettings and paint overwrite it again once the
        // font choice is known.
        PaintCanvas.lastIndex = fontHeight;
        PaintCanvas.screenWidth = screenWidth;
        PaintCanvas.screenHeight = screenHeight;
        PaintCanvas.hasPreview = false;
        UiPainter.screenWidth = screenWidth;
        UiPainter.screenHeight = screenHeight;
        QuadrantPlayerCanvas.screenWidth = screenWidth;
        QuadrantPlayerCanvas.screenHeight = screenHeight;
        SupportScreen.screenWidth = screenWidth;
        SupportScreen.screenHeight = screenHeight;
        ToolPanelCanvas.screenWidth = screenWidth;
        ToolPanelCanvas.screenHeight = screenHeight;
        BmxPlayerCanvas.screenWidth = screenWidth;
        BmxPlayerCanvas.screenHeight = screenHeight;
        GalleryScreen.screenWidth = screenWidth;
        GalleryScreen.screenHeight = screenHeight;
        ToolPanelCanvas.selectedIndex = 0;
        TextToolCanvas.editing = true;
        // A fresh 256-entry table drops any marks left from earlier use.
        ColorPicker.usedColors = new boolean[256];
        ColorPicker.sliderMode = false;
        FileBrowser.scrollHistory[0] = 0;
        FileBrowser.selectionHistory[0] = 0;
        FileBrowser.historyDepth = 0;
        GifAssemblyCanvas.fileName = "anim.gif";
        ZoomCanvas.brushSize = 1;
        ZoomCanvas.maxBrush = 1;
    }

    // Reads the saved settings from the "pcdata" record store, one value per record
    static void loadSettings()
    {
        // Every field not reached below keeps its current value, so a missing store or a failure
        // partway leaves defaults from that point on.
        if (recordsLoaded)
        {
            return;
        }

        try {
            recordsLoaded = true;
            // createIfNecessary is false, so when no store exists this throws. The outer catch
            // then tries to close a store that is still null, and the nested catch absorbs that
            // failure.
            recordStore = RecordStore.openRecordStore("pcdata", false);
            // Each setting is the first byte of its own record, records 1 to 11; a boolean is on
            // only when that byte is exactly 1.
            Strings.language = recordStore.getRecord(1)[0];
            PaintCanvas.enabledA = recordStore.getRecord(2)[0] == 1;
            PaintCanvas.enabledB = recordStore.getRecord(3)[0] == 1;
            ToggleCanvas.lineOn = recordStore.getRecord(4)[0] == 1;
            PaintCanvas.autoClear = recordStore.getRecord(5)[0] == 1;
            PaintCanvas.showProgress = recordStore.getRecord(6)[0] == 1;
            // Record 7 picks the layout. A value of 7 is compact with left inset 0 and button
            // height 0, and 6 is compact with a 4-pixel inset and a button row. Any other value
            // gives the standard layout. relayout later sizes the canvas from these flags.
            byte layoutMode = recordStore.getRecord(7)[0];
            if (layoutMode == 7)
            {
                PaintCanvas.compactLayout = true;
                PaintCanvas.modeFlag = false;
                PaintCanvas.canvasLeft = 0;
                PaintCanvas.buttonHeight = 0;
            }
            else
            {
                if (layoutMode == 6)
                {
                    PaintCanvas.compactLayout = true;
                    PaintCanvas.modeFlag = true;
                    PaintCanvas.canvasLeft = 4;
                    PaintCanvas.buttonHeight = UiPainter.getLineHeight() + 6;
                }
                else
                {
                    PaintCanvas.compactLayout = false;
                    PaintCanvas.modeFlag = true;
                    PaintCanvas.canvasLeft = 4;
                    PaintCanvas.buttonHeight = UiPainter.getLineHeight() + 6;
                }
            }
            try
            {
                // -2 marks a read that was attempted. The caught record exceptions keep the
                // previous root. An index outside 0 to 23, a negative byte included, throws
                // ArrayIndexOutOfBoundsException, which these catches don't cover, so the outer
                // catch ends loading before records 9 to 11.
                rootIndex = -2;
                rootIndex = recordStore.getRecord(8)[0];
                FileAccess.rootPath = rootPrefixes[rootIndex];
            }
            catch (InvalidRecordIDException e)
            {}
            catch (RecordStoreNotOpenException e)
            {}
            catch (RecordStoreException e)
            {}
            // Runs even when record 8 was unreadable, so the browser starts at whichever root is
            // now set.
            FileBrowser.currentPath = FileAccess.rootPath;
            PaintCanvas.loading = recordStore.getRecord(9)[0] == 1;
            // Record 9 on gives coordMode 1, off gives 0.
            if (PaintCanvas.loading)
            {
                PaintCanvas.coordMode = 1;
            }
            else
            {
                PaintCanvas.coordMode = 0;
            }
            paletteOn = recordStore.getRecord(10)[0] == 1;
            windowFontOn = recordStore.getRecord(11)[0] == 1;
            // When on, the bitmap font is loaded and its glyph height becomes the line height.
            // When off, both heights come from the system small bold font and any loaded bitmap
            // font data is released.
            if (windowFontOn)
            {
                WindowFont.loadResource(fontPath);
                fontHeight = WindowFont.glyphHeight;
                PaintCanvas.fontHeight = fontHeight;
                PaintCanvas.lastIndex = fontHeight;
            }
            else
            {
                PaintCanvas.fontHeight = Font.getFont(32, 1, Font.SIZE_SMALL).getHeight();
                PaintCanvas.lastIndex = Font.getFont(32, 1, Font.SIZE_SMALL).getHeight();
                WindowFont.loaded = false;
                WindowFont.fontData = null;
            }
            // Closed here on success; the catch below covers the failure path.
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            try
            {
                recordStore.closeRecordStore();
            }
            catch (Exception e1)
            {}
        }
    }

    /**
     * Requests a repaint and blocks until it is done, so each progress step is on screen before
     * the next image starts loading.
     */
    public void repaintNow()
    {
        repaint();
        serviceRepaints();
    }

    /**
     * Fills the other screens' static icon arrays one image at a time, counting loadProgress and
     * repainting after each so paint shows the bar. Callers clear menuActive first. The first
     * image that fails stops the sequence and leaves the later slots unset.
     */
    public void loadImages()
    {
        repaintNow();
        try
        {
            PaintCanvas.cursorIcons[0] = Image.createImage("/tallavex/toolz.png");
            loadProgress++;
            repaintNow();
            PaintCanvas.splashIcons[0] = Image.createImage("/tallavex/unieffs.png");
            loadProgress++;
            repaintNow();
            PaintCanvas.menuIcons[0] = Image.createImage("/tallavex/selects.png");
            loadProgress++;
            repaintNow();
            ToolPanelCanvas.icons[0] = Image.createImage("/tallavex/tools.png");
            loadProgress++;
            repaintNow();
            ToolPanelCanvas.icons[1] = Image.createImage("/tallavex/unieff.png");
            loadProgress++;
            repaintNow();
            ToolPanelCanvas.icons[2] = Image.createImage("/tallavex/sela.png");
            loadProgress++;
            repaintNow();
            MessageBox.icons[0] = Image.createImage("/tallavex/msg1.png");
            loadProgress++;
            repaintNow();
            MessageBox.icons[1] = Image.createImage("/tallavex/msg2.png");
            loadProgress++;
            repaintNow();
            MessageBox.icons[2] = Image.createImage("/tallavex/msg3.png");
            loadProgress++;
            repaintNow();
            MessageBox.icons[3] = Image.createImage("/tallavex/msg4.png");
            loadProgress++;
            repaintNow();
            PaintCanvas.iconImages[0] = Image.createImage("/tallavex/clockn.png");
            loadProgress++;
            repaintNow();
            PaintCanvas.iconImages[1] = Image.createImage("/tallavex/clockn2.png");
            loadProgress++;
            repaintNow();
            PaintCanvas.iconImages[2] = Image.createImage("/tallavex/clockn3.png");
            loadProgress++;
            repaintNow();
            FileBrowser.icons[0] = Image.createImage("/tallavex/folder.png");
            loadProgress++;
            repaintNow();
            FileBrowser.icons[1] = Image.createImage("/tallavex/unkfile.png");
            loadProgress++;
            repaintNow();
            FileBrowser.icons[2] = Image.createImage("/tallavex/bmpfile.png");
            loadProgress++;
            repaintNow();
            FileBrowser.icons[3] = Image.createImage("/tallavex/bmxfile.png");
            loadProgress++;
            repaintNow();
            FileBrowser.icons[4] = Image.createImage("/tallavex/wbmpfile.png");
            loadProgress++;
            repaintNow();
            FileBrowser.icons[5] = Image.createImage("/tallavex/giffile.png");
            loadProgress++;
            repaintNow();
            FileBrowser.icons[6] = Image.createImage("/tallavex/disk.png");
            loadProgress++;
            repaintNow();
            FileBrowser.icons[7] = Image.createImage("/tallavex/pcffile.png");
            loadProgress++;
            repaintNow();
            FileBrowser.icons[8] = Image.createImage("/tallavex/pngfile.png");
            loadProgress++;
            repaintNow();
            FileBrowser.icons[9] = Image.createImage("/tallavex/jpgfile.png");
            loadProgress++;
            repaintNow();
            FileBrowser.icons[10] = Image.createImage("/tallavex/vidfile.png");
            loadProgress++;
            repaintNow();
            CreateModeCanvas.ic[0] = Image.createImage("/tallavex/newfile.png");
            loadProgress++;
            repaintNow();
            CreateModeCanvas.ic[1] = Image.createImage("/tallavex/openfile.png");
            loadProgress++;
            repaintNow();
            CreateModeCanvas.ic[2] = Image.createImage("/tallavex/savefile.png");
            loadProgress++;
            repaintNow();
            CreateModeCanvas.ic[3] = Image.createImage("/tallavex/procfile.png");
            loadProgress++;
            repaintNow();
            CreateModeCanvas.right = Image.createImage("/tallavex/arr.png");
            loadProgress++;
            repaintNow();
            CreateModeCanvas.left = Image.createImage("/tallavex/arl.png");
            loadProgress++;
            repaintNow();
            PaintCanvas.titleIcon = Image.createImage("/tallavex/icon.png");
            loadProgress++;
            repaintNow();
            ColorPicker.background = Image.createImage("/tallavex/kraski.png");
            loadProgress++;
            repaintNow();
            PaintCanvas.brushIcons[0] = Image.createImage("/tallavex/bmp.png");
            loadProgress++;
            repaintNow();
            PaintCanvas.brushIcons[1] = Image.createImage("/tallavex/bmpbw.png");
            loadProgress++;
            repaintNow();
            PaintCanvas.brushIcons[2] = Image.createImage("/tallavex/bmx.png");
            loadProgress++;
            repaintNow();
            UpdateCheckCanvas.updateIcon = Image.createImage("/tallavex/updicon.png");
            loadProgress++;
            repaintNow();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Marked loaded even after a failure, so keyPressed does not call this again.
        imagesLoaded = true;
        // Restores the menu state, so a later paint of this canvas draws soft keys instead of the
        // progress bar.
        menuActive = true;
        repaint();
        serviceRepaints();
    }

    // Key codes and theme for Motorola handsets
    static void setMotorolaKeys()
    {
        // Every key-set method writes the same core PaintCanvas key fields and vendorName, so
        // whichever runs last decides the keys in use.
        PaintCanvas.keyFire = -20;
        PaintCanvas.keyUp = -1;
        PaintCanvas.keyDown = -6;
        PaintCanvas.keyLeft = -2;
        PaintCanvas.keyRight = -5;
        PaintCanvas.keyClear = -10000;
        PaintCanvas.keyCall = -10;
        PaintCanvas.keySoftLeft = -21;
        PaintCanvas.keySoftRight = -22;
        PaintCanvas.keySliderMode = -1000;
        PaintCanvas.keySwitchColor = -1000;
        vendorName = "-=\u6469\u6258\u7f57\u62c9=-";
    }

    /**
     * Its vendorName is one of the two that initLayout maps to root "c:".
     */
    static void setNokiaKeys()
    {
        PaintCanvas.keyFire = -5;
        PaintCanvas.keyUp = -1;
        PaintCanvas.keyDown = -2;
        PaintCanvas.keyLeft = -3;
        PaintCanvas.keyRight = -4;
        PaintCanvas.keyClear = -11;
        PaintCanvas.keyCall = -10;
        PaintCanvas.keySoftLeft = -6;
        PaintCanvas.keySoftRight = -7;
        PaintCanvas.keySliderMode = -1000;
        PaintCanvas.keySwitchColor = -1000;
        vendorName = "-=\u8bfa\u57fa\u4e9a=-";
    }

    /**
     * Same core fields as the other key sets; only the clear and call codes differ from the set
     * above.
     */
    static void setSamsungKeys()
    {
        PaintCanvas.keyFire = -5;
        PaintCanvas.keyUp = -1;
        PaintCanvas.keyDown = -2;
        PaintCanvas.keyLeft = -3;
        PaintCanvas.keyRight = -4;
        PaintCanvas.keyClear = -23;
        PaintCanvas.keyCall = -1000;
        PaintCanvas.keySoftLeft = -6;
        PaintCanvas.keySoftRight = -7;
        PaintCanvas.keySliderMode = -1000;
        PaintCanvas.keySwitchColor = -1000;
        vendorName = "-=\u4e09\u661f=-";
    }

    /**
     * Its vendorName is the other value that initLayout maps to root "c:".
     */
    static void setSonyKeys()
    {
        PaintCanvas.keyFire = -5;
        PaintCanvas.keyUp = -1;
        PaintCanvas.keyDown = -2;
        PaintCanvas.keyLeft = -3;
        PaintCanvas.keyRight = -4;
        PaintCanvas.keyClear = -8;
        PaintCanvas.keyCall = -11;
        PaintCanvas.keySoftLeft = -6;
        PaintCanvas.keySoftRight = -7;
        PaintCanvas.keySliderMode = -1000;
        PaintCanvas.keySwitchColor = -1000;
        vendorName = "-=\u7d22\u5c3c\u7231\u7acb\u4fe1=-";
    }

    static void setLgKeys()
    {
        PaintCanvas.keyFire = -5;
        PaintCanvas.keyUp = -1;
        PaintCanvas.keyDown = -2;
        PaintCanvas.keyLeft = -3;
        PaintCanvas.keyRight = -4;
        PaintCanvas.keyClear = -8;
        PaintCanvas.keyCall = -10;
        PaintCanvas.keySoftLeft = -6;
        PaintCanvas.keySoftRight = -7;
        PaintCanvas.keySliderMode = -1000;
        PaintCanvas.keySwitchColor = -1000;
        vendorName = "-=LG\u7535\u5b50=-";
    }

    /**
     * The only key set that also writes keyMotorolaX and keySiemensSelect; switching to another
     * set afterwards leaves those two fields at these values. vendorName starts out equal to this
     * set's literal, so paint tries the light class for it even when no probe matched.
     */
    static void setSiemensKeys()
    {
        PaintCanvas.keyFire = -26;
        PaintCanvas.keyUp = -59;
        PaintCanvas.keyDown = -60;
        PaintCanvas.keyLeft = -61;
        PaintCanvas.keyRight = -62;
        PaintCanvas.keyClear = -12;
        PaintCanvas.keyCall = -11;
        PaintCanvas.keySoftLeft = -1;
        PaintCanvas.keySoftRight = -4;
        PaintCanvas.keyMotorolaX = -23;
        PaintCanvas.keySiemensSelect = -20;
        PaintCanvas.keySliderMode = -13;
        PaintCanvas.keySwitchColor = -14;
        vendorName = "-=\u897f\u95e8\u5b50=-";
    }

    // Probes vendor classes and properties; each probe appends one letter to platformCode
    static void detectPlatform()
    {
        // Returns at once after the first call, so the probes and their key-set changes happen
        // once.
        if (platformScanned)
        {
            return;
        }

        platformScanned = true;
        // Probes run in a fixed order and each match calls a key-set method that overwrites the
        // one before, so the last match wins. The three platform-name checks at the end therefore
        // override the class and property probes.
        String platformName = System.getProperty("microedition.platform");
        // Example, with only the fourth probed class present, no IMEI properties defined and a
        // platform name matching the last prefix: "+", "+0", "+00", "+000" (null property),
        // "+000N", "+000N0", "+000N00", "+000N00N".
        platformCode = "+";
        try {
            // A missing class throws ClassNotFoundException, which is an Exception, so '0' is
            // recorded instead of a letter.
            Class.forName("com.motorola.multimedia.Vibrator");
            setMotorolaKeys();
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('M').toString();
        } catch (Exception e) {
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('0').toString();
        }
        try {
            Class.forName("com.motorola.funlight.FunLight");
            setMotorolaKeys();
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('M').toString();
        } catch (Exception e) {
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('0').toString();
        }
        try {
            // System.getProperty returns null for an unknown key, so equals throws
            // NullPointerException and '0' is appended. The single | evaluates all three, so one
            // null among them gives '0' even when another is set. If all three are empty strings,
            // nothing is appended.
            if (!System.getProperty("com.nokia.mid.imei").equals("")
                    | !System.getProperty("com.nokia.IMEI").equals("")
                    | !System.getProperty("phone.imei").equals("")) {
                setNokiaKeys();
                platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('N').toString();
            }
        } catch (Exception e) {
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('0').toString();
        }
        try {
            Class.forName("com.nokia.mid.ui.FullCanvas");
            setNokiaKeys();
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('N').toString();
        } catch (Exception e) {
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('0').toString();
        }
        try {
            Class.forName("com.samsung.util.LCDLight");
            setSamsungKeys();
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('U').toString();
        } catch (Exception e) {
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('0').toString();
        }
        try {
            // Same pattern with one property: null gives '0', an empty value appends nothing.
            if (!System.getProperty("com.sonyericsson.imei").equals("")) {
                setSonyKeys();
                platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('S').toString();
            }
        } catch (Exception e) {
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('0').toString();
        }
        // Matches only at the start of the platform string, ignoring case; a name containing the
        // prefix further in does not count.
        if (platformName.toUpperCase().indexOf("LG") == 0) {
            setLgKeys();
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('L').toString();
        }
        if (platformName.toUpperCase().indexOf("SONY") == 0) {
            setSonyKeys();
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('S').toString();
        }
        if (platformName.toUpperCase().indexOf("NOKIA") == 0) {
            setNokiaKeys();
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('N').toString();
        }
    }

    /**
     * Draws the title screen: the title bar with vendorName, graded borders down both sides, a
     * 13-row striped band from lineTopY, the logo, the program name and the version. It needs
     * lineTopY, footerY and logoImage set first, which paint does just before calling it.
     */
    public void drawHeader(Graphics graphics)
    {
        UiPainter.drawTitleBar(graphics, vendorName);
        // Border shades step 255, 235, 215 from the outer edge inward: x 2 to 4 on the left and
        // screenWidth-3 down to screenWidth-5 on the right.
        for (lineIndex = 0; lineIndex < 3; lineIndex++)
        {
            graphics.setColor(255 - lineIndex * 20, 255 - lineIndex * 20, 255 - lineIndex * 20);
            graphics.drawLine(2 + lineIndex, 0, 2 + lineIndex, screenHeight - 2);
            graphics.drawLine(screenWidth - 3 - lineIndex, 0, screenWidth - 3 - lineIndex, screenHeight - 2);
        }
        // Rows +1, +4, +5, +9, +10 and +11 are dark blue; rows +0, +2, +3, +6, +7, +8 and +12 are
        // light blue, giving a 13-row striped band.
        graphics.setColor(0, 0, 255);
        graphics.drawLine(2, lineTopY + 1, screenWidth - 2, lineTopY + 1);
        graphics.drawLine(2, lineTopY + 4, screenWidth - 2, lineTopY + 4);
        graphics.drawLine(2, lineTopY + 5, screenWidth - 2, lineTopY + 5);
        graphics.drawLine(2, lineTopY + 9, screenWidth - 2, lineTopY + 9);
        graphics.drawLine(2, lineTopY + 10, screenWidth - 2, lineTopY + 10);
        graphics.drawLine(2, lineTopY + 11, screenWidth - 2, lineTopY + 11);
        graphics.setColor(128, 128, 255);
        graphics.drawLine(2, lineTopY, screenWidth - 2, lineTopY);
        graphics.drawLine(2, lineTopY + 2, screenWidth - 2, lineTopY + 2);
        graphics.drawLine(2, lineTopY + 3, screenWidth - 2, lineTopY + 3);
        graphics.drawLine(2, lineTopY + 6, screenWidth - 2, lineTopY + 6);
        graphics.drawLine(2, lineTopY + 7, screenWidth - 2, lineTopY + 7);
        graphics.drawLine(2, lineTopY + 8, screenWidth - 2, lineTopY + 8);
        graphics.drawLine(2, lineTopY + 12, screenWidth - 2, lineTopY + 12);
        // Centered at a quarter of the width, vertically midway between lineTopY and the bottom
        // edge.
        graphics.drawImage(logoImage, screenWidth / 4 - 2, (screenHeight + lineTopY) / 2,
                           Graphics.HCENTER | Graphics.VCENTER);
        // Raised by (screenHeight-80)/12 pixels relative to lineTopY; a 208-pixel screen gives
        // 128/12 = 10.
        UiPainter.drawLargeBoldOutlined(graphics, "TallaVex", screenWidth / 2, lineTopY - (screenHeight - 80) / 12,
                                 17, 48, 111, 160, 96, 222, 255);
        // Text is version, a dot, then build, one line height below the title's offset and placed
        // at screenWidth-5.
        UiPainter.drawSmallBoldOutlined(graphics,
                                 String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(UpdateCheckCanvas.version))).append(".")
                                 .append(UpdateCheckCanvas.build))), screenWidth - 5, lineTopY + UiPainter.getLineHeight() - (screenHeight - 80) / 12,
                                 24, 255, 255, 255, 48, 48, 48);
        UiPainter.drawSmallBoldOutlined(graphics, "", 2, footerY, 20, 0, 192, 0, 0, 96, 0);
    }

    // Returns a copy of the image scaled up by a factor of two
    static Image doubleImage(Image image)
    {
        Image expandedImage = Image.createImage(image.getWidth() * 2, image.getHeight() * 2);
        // Pixels are read from this same-size mutable copy of the source rather than from the
        // source itself.
        Image sourceImage = Image.createImage(image.getWidth(), image.getHeight());
        sourceImage.getGraphics().drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        // A one-pixel buffer. Each source pixel is read alone and painted as a 2 by 2 block, so
        // pixel (3, 2) fills (6, 4) to (7, 5). setColor(int) uses only the low 24 bits, so any
        // alpha is dropped.
        int[] pixelData = new int[1];
        Graphics expandedGraphics = expandedImage.getGraphics();
        for (int y = 0; y < sourceImage.getHeight(); ++y) {
            for (int x = 0; x < sourceImage.getWidth(); ++x) {
                sourceImage.getRGB(pixelData, 0, sourceImage.getWidth(), x, y, 1, 1);
                expandedGraphics.setColor(pixelData[0]);
                expandedGraphics.fillRect(x * 2, y * 2, 2, 2);
            }
        }
        return expandedImage;
    }

    /**
     * Recomputes the drawing-area size from the layout flags set by loadSettings, always ending at
     * cell size 1 with the view recentered. For 176 by 208 with line height 14: standard gives 168
     * by 168, compact with modeFlag 168 by 186, compact without 176 by 208.
     */
    static void relayout()
    {
        // A zoomed state is first scaled back to cell size 1 and recentered, so cellWidth 84 at
        // size 2 becomes 168 before the sizes below are recomputed.
        if (PaintCanvas.cellSize > 1)
        {
            PaintCanvas.cellWidth *= PaintCanvas.cellSize;
            PaintCanvas.mapHeight *= PaintCanvas.cellSize;
            PaintCanvas.cellSize = 1;
            PaintCanvas.centerView();
        }
        if (!PaintCanvas.compactLayout)
        {
            // Same formulas as initLayout; in every branch boundW and boundH copy the area size.
            PaintCanvas.cellWidth = (screenWidth - 8) / PaintCanvas.cellSize;
            PaintCanvas.boundW = (screenWidth - 8) / PaintCanvas.cellSize;
            PaintCanvas.mapHeight = (screenHeight - UiPainter.getLineHeight() * 2 - 12) / PaintCanvas.cellSize;
            PaintCanvas.boundH = (screenHeight - UiPainter.getLineHeight() * 2 - 12) / PaintCanvas.cellSize;
        }
        else
        {
            if (PaintCanvas.modeFlag)
            {
                PaintCanvas.cellWidth = (screenWidth - 8) / PaintCanvas.cellSize;
                PaintCanvas.boundW = PaintCanvas.cellWidth;
                PaintCanvas.mapHeight = (screenHeight - 8 - UiPainter.getLineHeight()) / PaintCanvas.cellSize;
                PaintCanvas.boundH = PaintCanvas.mapHeight;
            }
            else
            {
                PaintCanvas.cellWidth = screenWidth / PaintCanvas.cellSize;
                PaintCanvas.boundW = PaintCanvas.cellWidth;
                PaintCanvas.mapHeight = screenHeight / PaintCanvas.cellSize;
                PaintCanvas.boundH = PaintCanvas.mapHeight;
            }
        }
        PaintCanvas.centerView();
    }

    /**
     * Runs in three stages. While showSplash is true it draws only the splash. The first paint
     * after that does the one-time setup and draws the title screen. Every later paint only
     * overlays the title bar, the soft-key labels (menuActive) or the image-loading progress bar.
     */
    protected void paint(Graphics graphics)
    {
        if (showSplash)
        {
            // Read here so the splash can center its text before initLayout has run.
            screenWidth = getWidth();
            screenHeight = getHeight();
            UiPainter.screenWidth = screenWidth;
            UiPainter.screenHeight = screenHeight;
            Font.getFont(32, 1, Font.SIZE_SMALL).getHeight();
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            UiPainter.drawSmallBoldOutlined(graphics, "\u6c49\u5316\uff1aA. Sample", screenWidth / 2,
                                     screenHeight / 2 - UiPainter.getLineHeight() * 2, 33, 18, 0, 64, 64, 36, 0);
            UiPainter.drawSmallBoldOutlined(graphics, "\u6c49\u5316\uff1aA. Sample", screenWidth / 2,
                                     screenHeight / 2 - UiPainter.getLineHeight(), 33, 36, 0, 128, 128, 72, 0);
            UiPainter.drawSmallBoldOutlined(graphics, "\u6c49\u5316\uff1aA. Sample", screenWidth / 2,
                                     screenHeight / 2, 33, 72, 0, 255, 255, 145, 0);
            UiPainter.drawSmallBoldOutlined(graphics, "wap.localizer.example", screenWidth / 2,
                                     screenHeight / 2 + UiPainter.getLineHeight() + 3, 33, 72, 0, 255, 255, 145, 0);
            UiPainter.drawSmallBoldOutlined(graphics, "wap.localizer.example", screenWidth / 2,
                                     screenHeight / 2 + UiPainter.getLineHeight() * 2 + 3, 33, 36, 0, 128, 128, 72, 0);
            UiPainter.drawSmallBoldOutlined(graphics, "wap.localizer.example", screenWidth / 2,
                                     screenHeight / 2 + UiPainter.getLineHeight() * 3 + 3, 33, 18, 0, 64, 64, 36, 0);
            UiPainter.drawSmallBoldOutlined(graphics, "\u793a\u4f8b\u7f51", screenWidth / 2, 0, 17, 72,
                                     0, 255, 255, 145, 0);
            UiPainter.drawSmallBoldOutlined(graphics, "\u6309\u4efb\u610f\u952e\uff01", screenWidth / 2, screenHeight, 33, 72,
                                     0, 255, 255, 145, 0);
            // Returning here defers all setup until a key dismisses the splash.
            return;
        }
        if (firstPaint)
        {
            firstPaint = false;
            // Order matters: initLayout fixes screen size, key set and root. loadSettings then
            // overrides layout flags, root and font, and relayout sizes the canvas from those
            // flags.
            initLayout();
            // Only when vendorName is still this literal and the light class exists; a missing
            // class is ignored.
            if (vendorName == "-=\u897f\u95e8\u5b50=-")
            {
                try
                {
                    Class.forName("com.siemens.mp.game.Light");
                    SiemensLight.init();
                }
                catch (Exception e)
                {}
            }
            loadSettings();
            relayout();
            // Resets both heights from the system font, which also covers a loadSettings run that
            // stopped before its font step.
            if (!windowFontOn)
            {
                PaintCanvas.fontHeight = Font.getFont(32, 1, Font.SIZE_SMALL).getHeight();
                PaintCanvas.lastIndex = Font.getFont(32, 1, Font.SIZE_SMALL).getHeight();
            }
            try
            {
                // A missing logo is ignored here and leaves logoImage as it was.
                logoImage = Image.createImage("/tallavex/krski.png");
            }
            catch (IOException e)
            {}
            // For a 208-pixel screen the rows fall at 52, 91, 117 and 143.
            lineTopY = screenHeight * 4 / 16;
            lineMidY = screenHeight * 7 / 16;
            lineBottomY = screenHeight * 9 / 16;
            footerY = screenHeight * 11 / 16;
            drawHeader(graphics);
            // With a backend, the rows show Strings.get(1) and two fixed lines. Without one, three
            // red lines are drawn and the menu stays active, so either soft key exits.
            if (FileAccess.backend > 0)
            {
                UiPainter.drawSmallBoldOutlined(graphics, Strings.get(1), screenWidth - 4, lineMidY, 24,
                                         255, 128, 0, 128, 64, 0);
                UiPainter.drawSmallBoldOutlined(graphics, "wap.localizer.example", screenWidth - 4, lineBottomY, 24,
                                         48, 111, 160, 96, 222, 255);
                UiPainter.drawSmallText(graphics, "\u793a\u4f8b\u7f51", screenWidth - 4, footerY, 24, 64, 64, 64, false);
            }
            else
            {
                UiPainter.drawSmallBoldOutlined(graphics, "\u65e0\u6587\u4ef6", screenWidth - 4, lineMidY, 24,
                                         255, 0, 0, 0, 0, 0);
                UiPainter.drawSmallBoldOutlined(graphics, "\u041d\u0435\u0442 \u0444\u0430\u0439\u043b\u043e\u0432\u043e\u0439", screenWidth - 4, lineBottomY, 24,
                                         255, 0, 0, 0, 0, 0);
                UiPainter.drawSmallBoldOutlined(graphics, "\u0441\u0438\u0441\u0442\u0435\u043c\u044b", screenWidth - 4, footerY, 24,
                                         255, 0, 0, 0, 0, 0);
                menuActive = true;
            }
        }
        // After a number-key choice, redraws the title bar once so it shows the new vendorName.
        if (pendingNotice)
        {
            pendingNotice = false;
            UiPainter.drawTitleBarPlain(graphics, vendorName);
        }
        if (menuActive)
        {
            // Label pairs follow keyPressed: with a backend both soft keys lead to the mode menu,
            // without one both exit.
            PaintCanvas.reset(false);
            if (FileAccess.backend > 0)
            {
                UiPainter.drawSoftKeys(graphics, "\u4e2d\u6587", true, "\u4fc4\u6587", true);
                return;
            }
            UiPainter.drawSoftKeys(graphics, "\u9000\u51fa", true, "\u0412\u044b\u0445\u043e\u0434", true);
            return;
        }
        // Reached while loadImages runs with menuActive false; the bar is filled loadProgress out
        // of imageCount, so 18 of 36 shows half.
        UiPainter.drawBarPercentText(graphics, 10, screenHeight - UiPainter.getLineHeight() - 1,
                              screenWidth - 11, screenHeight - 1, MainCanvas.imageCount, loadProgress);
    }

    /**
     * The first key only dismisses the splash. While the menu is active, keys 1 to 6 force a key
     * set, and the soft keys either open the mode menu after loading images or exit.
     */
    public void keyPressed(int keyCode)
    {
        if (showSplash)
        {
            showSplash = false;
            repaint();
            serviceRepaints();
            return;
        }
        // The checks are separate ifs. KEY_NUM codes are positive and every soft-key code set here
        // is negative, so a number key never also triggers a soft-key branch.
        if (menuActive & keyCode == KEY_NUM1)
        {
            setSiemensKeys();
            pendingNotice = true;
            repaint();
            serviceRepaints();
        }
        if (menuActive & keyCode == KEY_NUM2)
        {
            setMotorolaKeys();
            pendingNotice = true;
            repaint();
            serviceRepaints();
        }
        if (menuActive & keyCode == KEY_NUM3)
        {
            setSonyKeys();
            pendingNotice = true;
            repaint();
            serviceRepaints();
        }
        if (menuActive & keyCode == KEY_NUM4)
        {
            setNokiaKeys();
            pendingNotice = true;
            repaint();
            serviceRepaints();
        }
        if (menuActive & keyCode == KEY_NUM5)
        {
            setSamsungKeys();
            pendingNotice = true;
            repaint();
            serviceRepaints();
        }
        if (menuActive & keyCode == KEY_NUM6)
        {
            setLgKeys();
            pendingNotice = true;
            repaint();
            serviceRepaints();
        }
        // Compared with the current key set, so choosing a set with a number key first changes
        // which physical key counts as a soft key.
        if (menuActive & keyCode == PaintCanvas.keySoftRight)
        {
            if (FileAccess.backend > 0)
            {
                // Cleared before loadImages so its repaints draw the progress bar instead of the
                // soft keys.
                menuActive = false;
                if (!imagesLoaded)
                {
                    loadImages();
                }
                // Right soft key selects language 0 and passes the saved setting 10; the left one
                // below selects language 1 and always turns the option on.
                Strings.language = 0;
                ModeMenuCanvas.optionOn = paletteOn;
                ModeMenuCanvas.mode = 17;
                // Mode 17 is set before construction so the new menu screen starts in it,
                // replacing this canvas.
                PaintCanvas.showDisplayable(new ModeMenuCanvas());
            }
            else
            {
                // No file-system backend means the application can only quit from here.
                TallaVex.exit();
            }
        }
        if (menuActive & keyCode == PaintCanvas.keySoftLeft)
        {
            if (FileAccess.backend > 0)
            {
                menuActive = false;
                if (!imagesLoaded)
                {
                    loadImages();
                }
                Strings.language = 1;
                ModeMenuCanvas.optionOn = true;
                ModeMenuCanvas.mode = 17;
                PaintCanvas.showDisplayable(new ModeMenuCanvas());
            }
            else
            {
                TallaVex.exit();
            }
        }
    }
}
