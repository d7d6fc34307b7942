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

public class MainCanvas
    extends Canvas
{
    static boolean pendingNotice = false;
    boolean firstPaint;
    static int rootIndex = -1;
    boolean menuActive;
    static String[] rootPrefixes = {
        "a:", "b:", "c:", "d:", "e:", "0:", "1:", "2:", "3:",
        "4:", "a:/", "b:/", "c:/", "d:/", "e:/",
        "a/", "b/", "c/", "d/", "e/",
        "SDMMC/", "/", "NAND/", "MMCard/"
    };
    static int loadProgress;
    static int barHeight;
    static int screenWidth;
    static int screenHeight;
    static int fontHeight;
    static int lineIndex;
    static int reserved;
    static int reserved2;
    static boolean imagesLoaded;
    static boolean platformScanned = false;
    static int lineTopY;
    static int lineMidY;
    static int lineBottomY;
    static int footerY;
    static int defaultScale = 1;
    static int spareCounter = 0;
    static boolean spareFlag = false;
    static String fontPath = "/tallavex/arial14.png";
    static Image logoImage;
    static RecordStore recordStore = null;
    static String themeName = "-=\u897f\u95e8\u5b50=-";
    static boolean recordsLoaded = false;
    static boolean showSplash = true;
    static int uiScale = 0;
    static boolean customImage = false;
    static boolean enabledFlag = true;
    static String platformCode = "";

    public MainCanvas()
    {
        try
        {
            MainCanvas.barHeight = 36;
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

    public void enterFullScreen()
    {
        try
        {
            Editor.speed = 25;
            setFullScreenMode(true);
        }
        catch (Exception e)
        {}
    }

    public void initLayout()
    {
        fontHeight = Font.getFont(32, 1, Font.SIZE_SMALL).getHeight();
        screenWidth = getWidth();
        screenHeight = getHeight();
        Editor.cellSize = 1;
        uiScale = 1;
        initDefaults();
        Editor.cellWidth = (screenWidth - 8) / Editor.cellSize;
        Editor.boundW = (screenWidth - 8) / Editor.cellSize;
        Editor.mapHeight = (screenHeight - Ui.lineHeight() * 2 - 12) / Editor.cellSize;
        Editor.boundH = (screenHeight - Ui.lineHeight() * 2 - 12) / Editor.cellSize;
        Editor.buttonHeight = Ui.lineHeight() + 5;
        Storage.detect();
        detectPlatform();
        Setup.init();
        if (themeName == "-=\u7d22\u5c3c\u7231\u7acb\u4fe1=-")
        {
            Storage.rootPath = "c:";
        }
        if (themeName == "-=\u8bfa\u57fa\u4e9a=-")
        {
            Storage.rootPath = "c:";
        }
        FileBrowser.currentPath = Storage.rootPath;
        if (Storage.backend == 2)
        {
            FileBrowser.currentPath = new StringBuffer(String.valueOf(String.valueOf(Storage.rootPath))).append('/').toString();
        }
        if (themeName == "-=\u6469\u6258\u7f57\u62c9=-")
        {
            Storage.rootPath = "b/";
            FileBrowser.currentPath = Storage.rootPath;
        }
    }

    public void initDefaults()
    {
        ScrollState.offset = 0;
        Editor.lastIndex = fontHeight;
        Editor.screenWidth = screenWidth;
        Editor.screenHeight = screenHeight;
        Editor.hasPreview = false;
        Ui.screenWidth = screenWidth;
        Ui.screenHeight = screenHeight;
        MenuView.screenWidth = screenWidth;
        MenuView.screenHeight = screenHeight;
        PopupView.screenWidth = screenWidth;
        PopupView.screenHeight = screenHeight;
        ToolPanel.screenWidth = screenWidth;
        ToolPanel.screenHeight = screenHeight;
        ListView.screenWidth = screenWidth;
        ListView.screenHeight = screenHeight;
        InfoView.screenWidth = screenWidth;
        InfoView.screenHeight = screenHeight;
        ToolPanel.selectedIndex = 0;
        EditMode.editing = true;
        Palette.usedColors = new boolean[256];
        Palette.sliderMode = false;
        FileBrowser.scrollHistory[0] = 0;
        FileBrowser.selectionHistory[0] = 0;
        FileBrowser.historyDepth = 0;
        Animation.animFile = "anim.gif";
        Brush.brushSize = 1;
        Brush.maxBrush = 1;
    }

    // Reads the saved settings from the "pcdata" record store, one value per record
    static void loadSettings()
    {
        if (recordsLoaded)
        {
            return;
        }

        try {
            recordsLoaded = true;
            recordStore = RecordStore.openRecordStore("pcdata", false);
            Lang.language = recordStore.getRecord(1)[0];
            Editor.enabledA = recordStore.getRecord(2)[0] == 1;
            Editor.enabledB = recordStore.getRecord(3)[0] == 1;
            Guides.lineOn = recordStore.getRecord(4)[0] == 1;
            Editor.autoClear = recordStore.getRecord(5)[0] == 1;
            Editor.antialias = recordStore.getRecord(6)[0] == 1;
            byte layoutMode = recordStore.getRecord(7)[0];
            if (layoutMode == 7)
            {
                Editor.compactLayout = true;
                Editor.modeFlag = false;
                Editor.canvasLeft = 0;
                Editor.buttonHeight = 0;
            }
            else
            {
                if (layoutMode == 6)
                {
                    Editor.compactLayout = true;
                    Editor.modeFlag = true;
                    Editor.canvasLeft = 4;
                    Editor.buttonHeight = Ui.lineHeight() + 6;
                }
                else
                {
                    Editor.compactLayout = false;
                    Editor.modeFlag = true;
                    Editor.canvasLeft = 4;
                    Editor.buttonHeight = Ui.lineHeight() + 6;
                }
            }
            try
            {
                rootIndex = -2;
                rootIndex = recordStore.getRecord(8)[0];
                Storage.rootPath = rootPrefixes[rootIndex];
            }
            catch (InvalidRecordIDException e)
            {}
            catch (RecordStoreNotOpenException e)
            {}
            catch (RecordStoreException e)
            {}
            FileBrowser.currentPath = Storage.rootPath;
            Editor.loading = recordStore.getRecord(9)[0] == 1;
            if (Editor.loading)
            {
                Editor.coordMode = 1;
            }
            else
            {
                Editor.coordMode = 0;
            }
            enabledFlag = recordStore.getRecord(10)[0] == 1;
            customImage = recordStore.getRecord(11)[0] == 1;
            if (customImage)
            {
                BitmapFont.loadResource(fontPath);
                fontHeight = BitmapFont.glyphHeight;
                Editor.fontHeight = fontHeight;
                Editor.lastIndex = fontHeight;
            }
            else
            {
                Editor.fontHeight = Font.getFont(32, 1, Font.SIZE_SMALL).getHeight();
                Editor.lastIndex = Font.getFont(32, 1, Font.SIZE_SMALL).getHeight();
                BitmapFont.loaded = false;
                BitmapFont.fontData = null;
            }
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

    public void repaintNow()
    {
        repaint();
        serviceRepaints();
    }

    public void loadImages()
    {
        repaintNow();
        try
        {
            Editor.cursorIcons[0] = Image.createImage("/tallavex/toolz.png");
            loadProgress++;
            repaintNow();
            Editor.splashIcons[0] = Image.createImage("/tallavex/unieffs.png");
            loadProgress++;
            repaintNow();
            Editor.menuIcons[0] = Image.createImage("/tallavex/selects.png");
            loadProgress++;
            repaintNow();
            ToolPanel.icons[0] = Image.createImage("/tallavex/tools.png");
            loadProgress++;
            repaintNow();
            ToolPanel.icons[1] = Image.createImage("/tallavex/unieff.png");
            loadProgress++;
            repaintNow();
            ToolPanel.icons[2] = Image.createImage("/tallavex/sela.png");
            loadProgress++;
            repaintNow();
            MessageBox.images[0] = Image.createImage("/tallavex/msg1.png");
            loadProgress++;
            repaintNow();
            MessageBox.images[1] = Image.createImage("/tallavex/msg2.png");
            loadProgress++;
            repaintNow();
            MessageBox.images[2] = Image.createImage("/tallavex/msg3.png");
            loadProgress++;
            repaintNow();
            MessageBox.images[3] = Image.createImage("/tallavex/msg4.png");
            loadProgress++;
            repaintNow();
            Editor.iconImages[0] = Image.createImage("/tallavex/clockn.png");
            loadProgress++;
            repaintNow();
            Editor.iconImages[1] = Image.createImage("/tallavex/clockn2.png");
            loadProgress++;
            repaintNow();
            Editor.iconImages[2] = Image.createImage("/tallavex/clockn3.png");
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
            FileMenu.fileIcons[0] = Image.createImage("/tallavex/newfile.png");
            loadProgress++;
            repaintNow();
            FileMenu.fileIcons[1] = Image.createImage("/tallavex/openfile.png");
            loadProgress++;
            repaintNow();
            FileMenu.fileIcons[2] = Image.createImage("/tallavex/savefile.png");
            loadProgress++;
            repaintNow();
            FileMenu.fileIcons[3] = Image.createImage("/tallavex/procfile.png");
            loadProgress++;
            repaintNow();
            FileMenu.arrowRight = Image.createImage("/tallavex/arr.png");
            loadProgress++;
            repaintNow();
            FileMenu.arrowLeft = Image.createImage("/tallavex/arl.png");
            loadProgress++;
            repaintNow();
            Editor.appIcon = Image.createImage("/tallavex/icon.png");
            loadProgress++;
            repaintNow();
            Palette.background = Image.createImage("/tallavex/kraski.png");
            loadProgress++;
            repaintNow();
            Editor.brushIcons[0] = Image.createImage("/tallavex/bmp.png");
            loadProgress++;
            repaintNow();
            Editor.brushIcons[1] = Image.createImage("/tallavex/bmpbw.png");
            loadProgress++;
            repaintNow();
            Editor.brushIcons[2] = Image.createImage("/tallavex/bmx.png");
            loadProgress++;
            repaintNow();
            AppInfo.updateIcon = Image.createImage("/tallavex/updicon.png");
            loadProgress++;
            repaintNow();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        imagesLoaded = true;
        menuActive = true;
        repaint();
        serviceRepaints();
    }

    // Key codes and theme for Motorola handsets
    static void setMotorolaKeys()
    {
        Editor.colorRed = -20;
        Editor.colorGreen = -1;
        Editor.colorBlue = -6;
        Editor.colorAlpha = -2;
        Editor.keyAltRight = -5;
        Editor.cursorX3 = -10000;
        Editor.cursorY = -10;
        Editor.activeTool = -21;
        Editor.keySoftRight = -22;
        Editor.borderSize = -1000;
        Editor.bias = -1000;
        themeName = "-=\u6469\u6258\u7f57\u62c9=-";
    }

    static void setNokiaKeys()
    {
        Editor.colorRed = -5;
        Editor.colorGreen = -1;
        Editor.colorBlue = -2;
        Editor.colorAlpha = -3;
        Editor.keyAltRight = -4;
        Editor.cursorX3 = -11;
        Editor.cursorY = -10;
        Editor.activeTool = -6;
        Editor.keySoftRight = -7;
        Editor.borderSize = -1000;
        Editor.bias = -1000;
        themeName = "-=\u8bfa\u57fa\u4e9a=-";
    }

    static void setSamsungKeys()
    {
        Editor.colorRed = -5;
        Editor.colorGreen = -1;
        Editor.colorBlue = -2;
        Editor.colorAlpha = -3;
        Editor.keyAltRight = -4;
        Editor.cursorX3 = -23;
        Editor.cursorY = -1000;
        Editor.activeTool = -6;
        Editor.keySoftRight = -7;
        Editor.borderSize = -1000;
        Editor.bias = -1000;
        themeName = "-=\u4e09\u661f=-";
    }

    static void setSonyKeys()
    {
        Editor.colorRed = -5;
        Editor.colorGreen = -1;
        Editor.colorBlue = -2;
        Editor.colorAlpha = -3;
        Editor.keyAltRight = -4;
        Editor.cursorX3 = -8;
        Editor.cursorY = -11;
        Editor.activeTool = -6;
        Editor.keySoftRight = -7;
        Editor.borderSize = -1000;
        Editor.bias = -1000;
        themeName = "-=\u7d22\u5c3c\u7231\u7acb\u4fe1=-";
    }

    static void setLgKeys()
    {
        Editor.colorRed = -5;
        Editor.colorGreen = -1;
        Editor.colorBlue = -2;
        Editor.colorAlpha = -3;
        Editor.keyAltRight = -4;
        Editor.cursorX3 = -8;
        Editor.cursorY = -10;
        Editor.activeTool = -6;
        Editor.keySoftRight = -7;
        Editor.borderSize = -1000;
        Editor.bias = -1000;
        themeName = "-=LG\u7535\u5b50=-";
    }

    static void setSiemensKeys()
    {
        Editor.colorRed = -26;
        Editor.colorGreen = -59;
        Editor.colorBlue = -60;
        Editor.colorAlpha = -61;
        Editor.keyAltRight = -62;
        Editor.cursorX3 = -12;
        Editor.cursorY = -11;
        Editor.activeTool = -1;
        Editor.keySoftRight = -4;
        Editor.keyMotorolaX = -23;
        Editor.keySiemensSelect = -20;
        Editor.borderSize = -13;
        Editor.bias = -14;
        themeName = "-=\u897f\u95e8\u5b50=-";
    }

    // Probes vendor classes and properties; each probe appends one letter to platformCode
    static void detectPlatform()
    {
        if (platformScanned)
        {
            return;
        }

        platformScanned = true;
        String platformName = System.getProperty("microedition.platform");
        platformCode = "+";
        try {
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
            if (!System.getProperty("com.sonyericsson.imei").equals("")) {
                setSonyKeys();
                platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('S').toString();
            }
        } catch (Exception e) {
            platformCode = new StringBuffer(String.valueOf(String.valueOf(platformCode))).append('0').toString();
        }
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

    public void drawHeader(Graphics graphics)
    {
        Ui.drawTitleBar(graphics, themeName);
        for (lineIndex = 0; lineIndex < 3; lineIndex++)
        {
            graphics.setColor(255 - lineIndex * 20, 255 - lineIndex * 20, 255 - lineIndex * 20);
            graphics.drawLine(2 + lineIndex, 0, 2 + lineIndex, screenHeight - 2);
            graphics.drawLine(screenWidth - 3 - lineIndex, 0, screenWidth - 3 - lineIndex, screenHeight - 2);
        }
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
        graphics.drawImage(logoImage, screenWidth / 4 - 2, (screenHeight + lineTopY) / 2,
                           Graphics.HCENTER | Graphics.VCENTER);
        Ui.drawLargeBoldOutlined(graphics, "TallaVex", screenWidth / 2, lineTopY - (screenHeight - 80) / 12,
                                 17, 48, 111, 160, 96, 222, 255);
        Ui.drawSmallBoldOutlined(graphics,
                                 String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(AppInfo.versionMajor))).append(".")
                                 .append(AppInfo.versionMinor))), screenWidth - 5, lineTopY + Ui.lineHeight() - (screenHeight - 80) / 12,
                                 24, 255, 255, 255, 48, 48, 48);
        Ui.drawSmallBoldOutlined(graphics, "", 2, footerY, 20, 0, 192, 0, 0, 96, 0);
    }

    // Returns a copy of the image scaled up by a factor of two
    static Image doubleImage(Image image)
    {
        Image expandedImage = Image.createImage(image.getWidth() * 2, image.getHeight() * 2);
        Image sourceImage = Image.createImage(image.getWidth(), image.getHeight());
        sourceImage.getGraphics().drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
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

    static void relayout()
    {
        if (Editor.cellSize > 1)
        {
            Editor.cellWidth *= Editor.cellSize;
            Editor.mapHeight *= Editor.cellSize;
            Editor.cellSize = 1;
            Editor.centerView();
        }
        if (!Editor.compactLayout)
        {
            Editor.cellWidth = (screenWidth - 8) / Editor.cellSize;
            Editor.boundW = (screenWidth - 8) / Editor.cellSize;
            Editor.mapHeight = (screenHeight - Ui.lineHeight() * 2 - 12) / Editor.cellSize;
            Editor.boundH = (screenHeight - Ui.lineHeight() * 2 - 12) / Editor.cellSize;
        }
        else
        {
            if (Editor.modeFlag)
            {
                Editor.cellWidth = (screenWidth - 8) / Editor.cellSize;
                Editor.boundW = Editor.cellWidth;
                Editor.mapHeight = (screenHeight - 8 - Ui.lineHeight()) / Editor.cellSize;
                Editor.boundH = Editor.mapHeight;
            }
            else
            {
                Editor.cellWidth = screenWidth / Editor.cellSize;
                Editor.boundW = Editor.cellWidth;
                Editor.mapHeight = screenHeight / Editor.cellSize;
                Editor.boundH = Editor.mapHeight;
            }
        }
        Editor.centerView();
    }

    protected void paint(Graphics graphics)
    {
        if (showSplash)
        {
            screenWidth = getWidth();
            screenHeight = getHeight();
            Ui.screenWidth = screenWidth;
            Ui.screenHeight = screenHeight;
            Font.getFont(32, 1, Font.SIZE_SMALL).getHeight();
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            Ui.drawSmallBoldOutlined(graphics, "\u6c49\u5316\uff1aA. Sample", screenWidth / 2,
                                     screenHeight / 2 - Ui.lineHeight() * 2, 33, 18, 0, 64, 64, 36, 0);
            Ui.drawSmallBoldOutlined(graphics, "\u6c49\u5316\uff1aA. Sample", screenWidth / 2,
                                     screenHeight / 2 - Ui.lineHeight(), 33, 36, 0, 128, 128, 72, 0);
            Ui.drawSmallBoldOutlined(graphics, "\u6c49\u5316\uff1aA. Sample", screenWidth / 2,
                                     screenHeight / 2, 33, 72, 0, 255, 255, 145, 0);
            Ui.drawSmallBoldOutlined(graphics, "wap.localizer.example", screenWidth / 2,
                                     screenHeight / 2 + Ui.lineHeight() + 3, 33, 72, 0, 255, 255, 145, 0);
            Ui.drawSmallBoldOutlined(graphics, "wap.localizer.example", screenWidth / 2,
                                     screenHeight / 2 + Ui.lineHeight() * 2 + 3, 33, 36, 0, 128, 128, 72, 0);
            Ui.drawSmallBoldOutlined(graphics, "wap.localizer.example", screenWidth / 2,
                                     screenHeight / 2 + Ui.lineHeight() * 3 + 3, 33, 18, 0, 64, 64, 36, 0);
            Ui.drawSmallBoldOutlined(graphics, "\u793a\u4f8b\u7f51", screenWidth / 2, 0, 17, 72,
                                     0, 255, 255, 145, 0);
            Ui.drawSmallBoldOutlined(graphics, "\u6309\u4efb\u610f\u952e\uff01", screenWidth / 2, screenHeight, 33, 72,
                                     0, 255, 255, 145, 0);
            return;
        }
        if (firstPaint)
        {
            firstPaint = false;
            initLayout();
            if (themeName == "-=\u897f\u95e8\u5b50=-")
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
            Editor.fontHeight = Font.getFont(32, 1, Font.SIZE_SMALL).getHeight();
            Editor.lastIndex = Font.getFont(32, 1, Font.SIZE_SMALL).getHeight();
            try
            {
                logoImage = Image.createImage("/tallavex/krski.png");
            }
            catch (IOException e)
            {}
            lineTopY = screenHeight * 4 / 16;
            lineMidY = screenHeight * 7 / 16;
            lineBottomY = screenHeight * 9 / 16;
            footerY = screenHeight * 11 / 16;
            drawHeader(graphics);
            if (Storage.backend > 0)
            {
                Ui.drawSmallBoldOutlined(graphics, Lang.getString(1), screenWidth - 4, lineMidY, 24,
                                         255, 128, 0, 128, 64, 0);
                Ui.drawSmallBoldOutlined(graphics, "wap.localizer.example", screenWidth - 4, lineBottomY, 24,
                                         48, 111, 160, 96, 222, 255);
                Ui.drawSmallText(graphics, "\u793a\u4f8b\u7f51", screenWidth - 4, footerY, 24, 64, 64, 64, false);
            }
            else
            {
                Ui.drawSmallBoldOutlined(graphics, "\u65e0\u6587\u4ef6", screenWidth - 4, lineMidY, 24,
                                         255, 0, 0, 0, 0, 0);
                Ui.drawSmallBoldOutlined(graphics, "\u041d\u0435\u0442 \u0444\u0430\u0439\u043b\u043e\u0432\u043e\u0439", screenWidth - 4, lineBottomY, 24,
                                         255, 0, 0, 0, 0, 0);
                Ui.drawSmallBoldOutlined(graphics, "\u0441\u0438\u0441\u0442\u0435\u043c\u044b", screenWidth - 4, footerY, 24,
                                         255, 0, 0, 0, 0, 0);
                menuActive = true;
            }
        }
        if (pendingNotice)
        {
            pendingNotice = false;
            Ui.drawTitleBarPlain(graphics, themeName);
        }
        if (menuActive)
        {
            Editor.reset(false);
            if (Storage.backend > 0)
            {
                Ui.drawSoftKeys(graphics, "\u4e2d\u6587", true, "\u4fc4\u6587", true);
                return;
            }
            Ui.drawSoftKeys(graphics, "\u9000\u51fa", true, "\u0412\u044b\u0445\u043e\u0434", true);
            return;
        }
        Ui.drawBarPercentText(graphics, 10, screenHeight - Ui.lineHeight() - 1,
                              screenWidth - 11, screenHeight - 1, MainCanvas.barHeight, loadProgress);
    }

    public void keyPressed(int keyCode)
    {
        if (showSplash)
        {
            showSplash = false;
            repaint();
            serviceRepaints();
            return;
        }
        if (menuActive & keyCode == 49)
        {
            setSiemensKeys();
            pendingNotice = true;
            repaint();
            serviceRepaints();
        }
        if (menuActive & keyCode == 50)
        {
            setMotorolaKeys();
            pendingNotice = true;
            repaint();
            serviceRepaints();
        }
        if (menuActive & keyCode == 51)
        {
            setSonyKeys();
            pendingNotice = true;
            repaint();
            serviceRepaints();
        }
        if (menuActive & keyCode == 52)
        {
            setNokiaKeys();
            pendingNotice = true;
            repaint();
            serviceRepaints();
        }
        if (menuActive & keyCode == 53)
        {
            setSamsungKeys();
            pendingNotice = true;
            repaint();
            serviceRepaints();
        }
        if (menuActive & keyCode == 54)
        {
            setLgKeys();
            pendingNotice = true;
            repaint();
            serviceRepaints();
        }
        if (menuActive & keyCode == Editor.keySoftRight)
        {
            if (Storage.backend > 0)
            {
                menuActive = false;
                if (!imagesLoaded)
                {
                    loadImages();
                }
                Lang.language = 0;
                MainMenu.optionOn = enabledFlag;
                MainMenu.mode = 17;
                Editor.showDisplayable(new MainMenu());
            }
            else
            {
                TallaVex.exit();
            }
        }
        if (menuActive & keyCode == Editor.activeTool)
        {
            if (Storage.backend > 0)
            {
                menuActive = false;
                if (!imagesLoaded)
                {
                    loadImages();
                }
                Lang.language = 1;
                MainMenu.optionOn = true;
                MainMenu.mode = 17;
                Editor.showDisplayable(new MainMenu());
            }
            else
            {
                TallaVex.exit();
            }
        }
    }
}
