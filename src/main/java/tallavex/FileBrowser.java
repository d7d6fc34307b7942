/*
 * Browses device storage through FileAccess and lists a folder's entries, each with an icon for
 * its type, in a scrollable image list. When the user picks an entry, the browser hands its path
 * to a follow-up screen chosen by actionId. All browsing state is static and shared by every
 * method: currentPath, the names, itemIcons and isDirectory arrays that reload() and
 * resetToRoots() rebuild, and a stack of list positions. That stack is scrollHistory and
 * selectionHistory, indexed by historyDepth, and it restores the cursor when the user steps back
 * up. Key 3 toggles a grid mode that shows numbered GIF files one at a time, and key 1 toggles a
 * preview of the selected image or PCF font. The delete, rename and new-folder commands open
 * dialogs, and each dialog returns to previousScreen, which paint records.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

public class FileBrowser extends Canvas implements CommandListener {
   static boolean pendingReload = false;
   /**
    * Directory flags parallel to names and fileList.labels, sized for 1000 entries; reload clears
    * every slot before setting the flags for the new folder.
    */
   static boolean[] isDirectory = new boolean[1000];
   static int itemCount;
   /**
    * Icon slots: 0 folder, 1 generic file, 2 to 5 and 7 to 10 for known extensions, 6 for drive
    * roots in the root list.
    */
   static Image[] icons;
   static String[] names;
   static Image[] itemIcons;
   /**
    * An empty string means the root list of drives; a drive alone is like "a:" and a subfolder
    * ends with "/", as in "a:/pics/".
    */
   static String currentPath;
   /**
    * Is "/" only when currentPath ends with ":", so "a:" + "/" + "x" gives "a:/x", while
    * "a:/pics/" + "" + "x" gives "a:/pics/x".
    */
   static String pathSeparator;
   /**
    * Full path given to the screen that openScreenForAction shows; it is empty when the 347
    * command is used.
    */
   static String targetPath;
   /**
    * Picks which screen openScreenForAction shows, 1 through 18; other values show nothing.
    */
   static int actionId;
   static int scanIndex;
   /**
    * Set by paint in grid mode to the label index of the matching numbered GIF, or -1; keyPressed
    * reads it to open that file.
    */
   static int selectedIndex;
   private TextBox inputBox;
   private Form infoForm;
   static FileAccess fileIo;
   static ImageList fileList;
   static MenuState emptyView;
   /**
    * Single message line shown through emptyView when the current folder has no entries.
    */
   static String[] messageLines;
   /**
    * Captured by paint in list mode so the delete, rename and new-folder dialogs can return to the
    * browser.
    */
   static Displayable previousScreen;
   static boolean loadFailed;
   static boolean previewMode;
   static boolean gridMode;
   /**
    * 1-based number of the GIF file shown in grid mode.
    */
   static int gridCursor;
   /**
    * Saved scroll offsets per folder depth; selectionHistory holds the matching cursor positions,
    * and both allow up to 500 levels.
    */
   static int[] scrollHistory;
   static int[] selectionHistory;
   static int historyDepth;
   /**
    * Set by keyRepeated in grid mode so that the next up or down step moves 5 files instead of 1;
    * cleared after one use.
    */
   static boolean fastStep;
   /**
    * True when the last listing was null or had no entries; paint then shows the emptyView message
    * instead of the file list.
    */
   static boolean emptyFolder;

   static {
      pathSeparator = "";
      names = new String[1000];
      icons = new Image[11];
      fileList = new ImageList();
      emptyView = new MenuState();
      messageLines = new String[]{""};
      // Browsing starts on drive "a:", so the constructor's first reload lists that drive.
      currentPath = "a:";
      loadFailed = false;
      previewMode = false;
      gridMode = false;
      // Starts at 1 because the numbering is 1-based and moving up clamps at 1.
      gridCursor = 1;
      scrollHistory = new int[500];
      selectionHistory = new int[500];
      historyDepth = 0;
      fastStep = false;
      emptyFolder = false;
   }

   /**
    * Turns on full screen, loads the first listing through buildCommands, then sets up the
    * empty-folder message list with the same row count the file list uses.
    */
   public FileBrowser() {
      try {
         this.setFullScreenMode(true);
      } catch (Exception e) {
         ;
      }

      try {
         this.buildCommands();
         // Rows are at least 18 px tall, and one line plus 6 px is kept for the title bar. With
         // screenHeight 320: lineHeight 16 gives (320-16-6)/18 = 16 rows; lineHeight 20 gives
         // (320-20-6)/20 = 14 rows.
         int visibleRows;
         if (UiPainter.getLineHeight() >= 18) {
            visibleRows = (PaintCanvas.screenHeight - UiPainter.getLineHeight() - 6) / UiPainter.getLineHeight();
         } else {
            visibleRows = (PaintCanvas.screenHeight - UiPainter.getLineHeight() - 6) / 18;
         }

         messageLines[0] = Strings.get(574);
         UiPainter.initList(emptyView, messageLines, visibleRows);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Re-lists currentPath, sets the directory flags and type icons, and rebuilds fileList. It then
    * restores the scroll and cursor saved for the current historyDepth. Errors mark loadFailed and
    * leave an empty list.
    */
   public void reload() {
      try {
         if (currentPath.endsWith("//")) {
            currentPath = currentPath.substring(0, currentPath.length() - 1);
         }

         pathSeparator = "";
         if (currentPath.endsWith(":")) {
            pathSeparator = "/";
         }

         // The list is first emptied and pushed to fileList, so a listing that throws shows
         // nothing instead of the previous folder's entries.
         loadFailed = false;
         names = new String[0];
         itemIcons = new Image[0];
         int visibleRows;
         if (UiPainter.getLineHeight() >= 18) {
            visibleRows = (PaintCanvas.screenHeight - UiPainter.getLineHeight() - 6) / UiPainter.getLineHeight();
         } else {
            visibleRows = (PaintCanvas.screenHeight - UiPainter.getLineHeight() - 6) / 18;
         }

         UiPainter.initImageList(fileList, names, itemIcons, visibleRows);
         names = FileAccess.listDirectory(currentPath + pathSeparator);
         // A null listing is treated as an empty folder; the length check below also flags a
         // zero-length array as empty.
         if (names != null) {
            itemIcons = new Image[names.length];
            emptyFolder = false;
         } else {
            names = new String[0];
            emptyFolder = true;
         }

         if (names.length > 0) {
            emptyFolder = false;
         } else {
            emptyFolder = true;
         }
      } catch (Exception e) {
         loadFailed = true;
      }

      String probeName = "";

      int index;
      // Clears all 1000 flags so no flag left from the previous folder marks an entry of the new
      // one.
      for(index = 0; index < 1000; ++index) {
         isDirectory[index] = false;
      }

      if (!loadFailed) {
         for(index = 0; index < names.length; ++index) {
            // probeName keeps the raw entry, with any trailing slash, for the directory test;
            // names loses the slash so the list shows clean names.
            probeName = names[index];
            if (names[index].endsWith("/")) {
               names[index] = names[index].substring(0, names[index].length() - 1);
            }

            // Backend 1 is probed with a slash re-appended to the stripped name; other backends
            // use the raw entry.
            if (FileAccess.backend == 1) {
               probeName = names[index] + "/";
            }

            try {
               if (FileAccess.isDirectory(currentPath + pathSeparator + probeName)) {
                  isDirectory[index] = true;
                  itemIcons[index] = icons[0];
               } else {
                  isDirectory[index] = false;
                  // Extensions are matched case-insensitively by upper-casing; ".3GP" and ".MP4"
                  // share icon 10, and any other file gets icon 1.
                  if (names[index].toUpperCase().endsWith(".BMP")) {
                     itemIcons[index] = icons[2];
                  } else if (names[index].toUpperCase().endsWith(".BMX")) {
                     itemIcons[index] = icons[3];
                  } else if (names[index].toUpperCase().endsWith(".WBMP")) {
                     itemIcons[index] = icons[4];
                  } else if (names[index].toUpperCase().endsWith(".GIF")) {
                     itemIcons[index] = icons[5];
                  } else if (names[index].toUpperCase().endsWith(".PCF")) {
                     itemIcons[index] = icons[7];
                  } else if (names[index].toUpperCase().endsWith(".PNG")) {
                     itemIcons[index] = icons[8];
                  } else if (names[index].toUpperCase().endsWith(".JPG")) {
                     itemIcons[index] = icons[9];
                  } else if (names[index].toUpperCase().endsWith(".3GP")) {
                     itemIcons[index] = icons[10];
                  } else if (names[index].toUpperCase().endsWith(".MP4")) {
                     itemIcons[index] = icons[10];
                  } else {
                     itemIcons[index] = icons[1];
                  }
               }
            } catch (Exception e) {
               // A failed directory probe leaves the flag false and shows the generic file icon.
               itemIcons[index] = icons[1];
            }
         }
      }

      int visibleRows;
      if (UiPainter.getLineHeight() >= 18) {
         visibleRows = (PaintCanvas.screenHeight - UiPainter.getLineHeight() - 6) / UiPainter.getLineHeight();
      } else {
         visibleRows = (PaintCanvas.screenHeight - UiPainter.getLineHeight() - 6) / 18;
      }

      UiPainter.initImageList(fileList, names, itemIcons, visibleRows);
      // Restores the position saved for this depth. selectItem stores zeros for a newly opened
      // folder, and going back restores the parent folder's position.
      fileList.scrollOffset = scrollHistory[historyDepth];
      fileList.cursorPos = selectionHistory[historyDepth];
   }

   /**
    * Lists the folder first so the list exists before the commands appear. The commands are
    * Command.ITEM type (8), except the 347 one, which is CANCEL (3). All of them route to
    * commandAction.
    */
   private void buildCommands() throws Exception {
      this.reload();
      this.addCommand(new Command(Strings.get(346), 8, 1));
      this.addCommand(new Command(Strings.get(347), 3, 2));
      this.addCommand(new Command(Strings.get(348), 8, 3));
      this.addCommand(new Command(Strings.get(349), 8, 4));
      this.addCommand(new Command(Strings.get(350), 8, 5));
      this.addCommand(new Command(Strings.get(351), 8, 6));
      this.addCommand(new Command(Strings.get(352), 8, 7));
      this.setCommandListener(this);
   }

   /**
    * Builds the root list of drives and sets currentPath to "", which marks the root level for
    * keyPressed, selectItem and paint.
    */
   public void resetToRoots() {
      int count = 0;
      String[] roots = new String[20];
      int index;
      // Backend 2 asks FileAccess for its roots; if that throws, count stays 0 and the list is
      // empty.
      if (FileAccess.backend == 2) {
         try {
            roots = FileAccess.listRoots();
            count = roots.length;
         } catch (IOException e) {
            ;
         }
      } else {
         roots = new String[20];
         int found = 0;
         // Other backends probe 14 fixed drive names; if only "c:" and "e:" list, names becomes
         // {"c:", "e:"}.
         String[] drives = new String[]{"a", "b", "c", "d", "e", "f", "g", "0", "1", "2", "3", "4", "5", "6"};

         // A drive counts as present when its root can be listed
         for(index = 0; index < drives.length; ++index) {
            String drive = drives[index] + ":";

            try {
               FileAccess.listDirectory(drive + "/");
               roots[found] = drive;
               ++found;
            } catch (Exception e) {
               ;
            }
         }

         count = found;
      }

      names = new String[count];
      itemIcons = new Image[count];

      for(index = 0; index < count; ++index) {
         names[index] = roots[index];
         // Every root entry gets the drive icon in slot 6.
         itemIcons[index] = icons[6];
      }

      int visibleRows;
      if (UiPainter.getLineHeight() >= 18) {
         visibleRows = (PaintCanvas.screenHeight - UiPainter.getLineHeight() - 6) / UiPainter.getLineHeight();
      } else {
         visibleRows = (PaintCanvas.screenHeight - UiPainter.getLineHeight() - 6) / 18;
      }

      UiPainter.initImageList(fileList, names, itemIcons, visibleRows);
      fileList.scrollOffset = scrollHistory[historyDepth];
      fileList.cursorPos = selectionHistory[historyDepth];
      currentPath = "";
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Dispatches on the command's label by comparing it with Strings.get(n). Every if is tested in
    * order, so a label that matches none does nothing. Each dialog that changes files reloads the
    * folder and returns to previousScreen.
    */
   public void commandAction(Command command, Displayable displayable) {
      if (command.getLabel() == Strings.get(348)) {
         // The 348 command picks the current folder itself as the target and clears the position
         // history.
         targetPath = currentPath;
         historyDepth = 0;
         scrollHistory[0] = 0;
         selectionHistory[0] = 0;
         this.openScreenForAction();
      }

      if (command.getLabel() == Strings.get(350)) {
         // The 350 command asks to confirm deletion of the selected entry. Its CANCEL command
         // (355) leaves things unchanged, and its OK command (356) runs the delete branch below.
         this.infoForm = new Form(Strings.get(353));
         this.infoForm.append(new StringItem("", Strings.get(354) + fileList.labels[UiPainter.imageListIndex(fileList)] + "?"));
         this.infoForm.addCommand(new Command(Strings.get(355), 3, 1));
         this.infoForm.addCommand(new Command(Strings.get(356), 4, 2));
         this.infoForm.setCommandListener(this);
         PaintCanvas.showDisplayable(this.infoForm);
      }

      if (command.getLabel() == Strings.get(356)) {
         try {
            new FileAccess();
            // Deletes the selected entry in the current folder; any failure is ignored and the
            // reload shows the real result.
            FileAccess.deleteFile(currentPath + pathSeparator + fileList.labels[UiPainter.imageListIndex(fileList)]);
         } catch (Exception e) {
            ;
         }

         this.reload();
         PaintCanvas.showDisplayable(previousScreen);
      }

      if (command.getLabel() == Strings.get(351)) {
         // The 351 command opens a text box, up to 255 characters, prefilled with the selected
         // name; its OK command (357) performs the rename below.
         this.inputBox = new TextBox(Strings.get(357), "", 255, 0);
         this.inputBox.addCommand(new Command(Strings.get(357), 4, 1));
         this.inputBox.addCommand(new Command(Strings.get(358), 3, 2));
         this.inputBox.setString(fileList.labels[UiPainter.imageListIndex(fileList)]);
         this.inputBox.setCommandListener(this);
         PaintCanvas.showDisplayable(this.inputBox);
      }

      if (command.getLabel() == Strings.get(357)) {
         try {
            new FileAccess();
            // Old and new paths share the current folder, so this renames within one folder.
            FileAccess.rename(currentPath + pathSeparator + fileList.labels[UiPainter.imageListIndex(fileList)], currentPath + pathSeparator + this.inputBox.getString());
         } catch (Exception e) {
            ;
         }

         this.reload();
         PaintCanvas.showDisplayable(previousScreen);
      }

      if (command.getLabel() == Strings.get(352)) {
         // The 352 command clears the history and shows the root list of drives.
         scrollHistory[0] = 0;
         selectionHistory[0] = 0;
         historyDepth = 0;
         this.resetToRoots();
      }

      // Only the OK command of the new-folder box (label 359) creates a folder named by the typed
      // text in the current folder.
      if (command.getCommandType() == 4 & command.getLabel() == Strings.get(359)) {
         try {
            new FileAccess();
            FileAccess.makeDirectory(currentPath + pathSeparator + this.inputBox.getString());
         } catch (Exception e) {
            ;
         }

         this.reload();
         PaintCanvas.showDisplayable(previousScreen);
      }

      // Cancelling either dialog still reloads before returning, so the list reflects the current
      // disk state.
      if (command.getLabel() == Strings.get(358) | command.getLabel() == Strings.get(355)) {
         this.reload();
         PaintCanvas.showDisplayable(previousScreen);
      }

      if (command.getLabel() == Strings.get(349)) {
         // The 349 command opens an empty name box for a new folder, with the 359 OK and 358
         // CANCEL commands.
         this.inputBox = new TextBox(Strings.get(349), "", 255, 0);
         this.inputBox.addCommand(new Command(Strings.get(359), 4, 1));
         this.inputBox.addCommand(new Command(Strings.get(358), 3, 2));
         this.inputBox.setCommandListener(this);
         PaintCanvas.showDisplayable(this.inputBox);
      }

      if (command.getLabel() == Strings.get(346)) {
         // The 346 command acts like pressing the right key: it opens the selected folder or picks
         // the selected file.
         this.keyPressed(PaintCanvas.keyRight);
      }

      if (command.getLabel() == Strings.get(347)) {
         targetPath = "";
         historyDepth = 0;
         scrollHistory[0] = 0;
         selectionHistory[0] = 0;
         this.openScreenForAction();
      }

   }

   /**
    * In list mode a held key repeats list movement. In grid mode it sets fastStep, so each repeat
    * jumps 5 files.
    */
   public void keyRepeated(int keyCode) {
      if (!gridMode) {
         if (UiPainter.handleImageListKey(fileList, this.getGameAction(keyCode))) {
            this.repaint();
            this.serviceRepaints();
         }
      } else {
         fastStep = true;
         this.keyPressed(keyCode);
      }

   }

   public void keyReleased(int keyCode) {
   }

   public void keyPressed(int keyCode) {
      // Recomputed on every key because goToParent and selectItem change currentPath.
      pathSeparator = "";
      if (currentPath.endsWith(":")) {
         pathSeparator = "/";
      }

      if (gridMode) {
         // Grid up: a cursor of 3 with fastStep gives 3-5 = -2, which is clamped to 1.
         if (this.getGameAction(keyCode) == Canvas.UP) {
            if (!fastStep) {
               --gridCursor;
            } else {
               gridCursor -= 5;
               fastStep = false;
            }

            if (gridCursor < 1) {
               gridCursor = 1;
            }

            this.repaint();
            this.serviceRepaints();
         }

         // Grid down has no upper limit; paint shows a red cross when no file matches the number.
         if (this.getGameAction(keyCode) == Canvas.DOWN) {
            if (!fastStep) {
               ++gridCursor;
            } else {
               gridCursor += 5;
               fastStep = false;
            }

            this.repaint();
            this.serviceRepaints();
         }

         if (keyCode == Canvas.KEY_NUM3) {
            gridMode = !gridMode;
            gridCursor = 1;
            this.repaint();
            this.serviceRepaints();
         }

         // Opens the GIF that the last paint matched, but only if a match exists and the folder is
         // not empty.
         if (selectedIndex >= 0 & (this.getGameAction(keyCode) == Canvas.RIGHT | keyCode == PaintCanvas.keyFire | keyCode == PaintCanvas.keyRight) & !emptyFolder) {
            targetPath = currentPath + pathSeparator + fileList.labels[selectedIndex];
            historyDepth = 0;
            scrollHistory[0] = 0;
            selectionHistory[0] = 0;
            this.openScreenForAction();
         }
      } else {
         if (keyCode == Canvas.KEY_NUM3) {
            gridMode = !gridMode;
            gridCursor = 1;
            this.repaint();
            this.serviceRepaints();
         }

         if (keyCode == Canvas.KEY_NUM1) {
            previewMode = !previewMode;
            this.repaint();
            this.serviceRepaints();
         }

         // The list handles cursor movement and reports whether anything changed; the browser
         // repaints only on true.
         if (UiPainter.handleImageListKey(fileList, this.getGameAction(keyCode))) {
            this.repaint();
            this.serviceRepaints();
         }

         if (this.getGameAction(keyCode) == Canvas.RIGHT | keyCode == PaintCanvas.keyFire | keyCode == PaintCanvas.keyRight) {
            this.selectItem();
            this.repaint();
            this.serviceRepaints();
         }

         // Back is ignored at the root list. Popping historyDepth before goToParent's reload makes
         // the reload restore the parent folder's saved position.
         if ((this.getGameAction(keyCode) == Canvas.LEFT | keyCode == PaintCanvas.keyLeft | keyCode == PaintCanvas.keyClear) & !currentPath.equals("")) {
            if (historyDepth > 0) {
               --historyDepth;
            } else {
               scrollHistory[0] = 0;
               selectionHistory[0] = 0;
            }

            // Two or more '/' characters mean a folder below a drive root, so the browser goes to
            // its parent. "a:/" or "a:" has at most one, so the drive list is shown instead.
            if (currentPath.indexOf(47) != currentPath.lastIndexOf(47)) {
               this.goToParent();
               this.repaint();
               this.serviceRepaints();
            } else {
               this.resetToRoots();
            }
         }
      }

   }

   /**
    * Opens a drive from the root list or a subfolder, or picks a file and hands it on. When it
    * enters a folder, it saves the current position at this depth and stores zeros for the new
    * depth. Any exception, such as an empty list, is ignored.
    */
   public void selectItem() {
      pathSeparator = "";
      if (currentPath.endsWith(":")) {
         pathSeparator = "/";
      }

      try {
         if (currentPath.equals("")) {
            scrollHistory[historyDepth] = fileList.scrollOffset;
            selectionHistory[historyDepth] = fileList.cursorPos;
            ++historyDepth;
            scrollHistory[historyDepth] = 0;
            selectionHistory[historyDepth] = 0;
            // On the root list the entry is a drive name, which becomes the new path, as in "c:".
            currentPath = fileList.labels[UiPainter.imageListIndex(fileList)];
            this.reload();
         } else if (isDirectory[UiPainter.imageListIndex(fileList)]) {
            scrollHistory[historyDepth] = fileList.scrollOffset;
            selectionHistory[historyDepth] = fileList.cursorPos;
            ++historyDepth;
            scrollHistory[historyDepth] = 0;
            selectionHistory[historyDepth] = 0;
            // Entering folder "pics" from "a:" gives "a:" + "/" + "pics" + "/" = "a:/pics/".
            currentPath = currentPath + pathSeparator + fileList.labels[UiPainter.imageListIndex(fileList)] + "/";
            this.reload();
         } else {
            // For a file, the history is cleared, because the next screen starts browsing afresh.
            targetPath = currentPath + pathSeparator + fileList.labels[UiPainter.imageListIndex(fileList)];
            historyDepth = 0;
            scrollHistory[0] = 0;
            selectionHistory[0] = 0;
            this.openScreenForAction();
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Strips the trailing slash and then cuts back to the previous '/'. "a:/pics/" becomes
    * "a:/pics", then "a:/". On backends other than 2 it then becomes "a:", which matches the drive
    * form used elsewhere.
    */
   public void goToParent() {
      currentPath = currentPath.substring(0, currentPath.length() - 1);
      currentPath = currentPath.substring(0, currentPath.lastIndexOf(47) + 1);
      if (FileAccess.backend != 2 & currentPath.endsWith(":/")) {
         currentPath = currentPath.charAt(0) + ":";
      }

      this.reload();
   }

   // Hands the chosen path over to the screen that opened the browser
   public void openScreenForAction() {
      // A pick made from the root list leaves currentPath empty, so it is replaced by
      // FileAccess.rootPath before the next screen reads it.
      if (currentPath.equals("")) {
         currentPath = FileAccess.rootPath;
      }

      if (actionId == 1) {
         PaintCanvas.showDisplayable(new BmOpenBox());
      }

      if (actionId == 2) {
         PaintCanvas.showDisplayable(new BmSaveBox());
      }

      if (actionId == 3) {
         PaintCanvas.showDisplayable(new Bmp16x64ImportBox());
      }

      if (actionId == 4) {
         PaintCanvas.showDisplayable(new Bmp16x64ExportBox());
      }

      if (actionId == 5) {
         PaintCanvas.showDisplayable(new WbmpImportBox());
      }

      if (actionId == 6) {
         PaintCanvas.showDisplayable(new WbmpExportBox());
      }

      if (actionId == 7) {
         PaintCanvas.showDisplayable(new Bmp24InputBox());
      }

      if (actionId == 8) {
         PaintCanvas.showDisplayable(new GifImportBox());
      }

      if (actionId == 9) {
         PaintCanvas.showDisplayable(new GifTextBox());
      }

      if (actionId == 10) {
         // Actions 10, 12, 13, 16 and 17 open no new screen. They mark PaintCanvas dirty, set a
         // menu label and return to the editor canvas.
         PaintCanvas.dirty = true;
         PaintCanvas.menuLabel = "Видео-GIF3";
         PaintCanvas.showDisplayable(TallaVex.editorCanvas);
      }

      if (actionId == 11) {
         PaintCanvas.showDisplayable(new IcoExportBox());
      }

      if (actionId == 12) {
         PaintCanvas.dirty = true;
         PaintCanvas.menuLabel = "Разбор GIF3";
         PaintCanvas.showDisplayable(TallaVex.editorCanvas);
      }

      if (actionId == 13) {
         PaintCanvas.dirty = true;
         PaintCanvas.menuLabel = "Выбрали шрифт";
         PaintCanvas.showDisplayable(TallaVex.editorCanvas);
      }

      if (actionId == 14) {
         PaintCanvas.showDisplayable(new BmpsToGifsCanvas());
      }

      if (actionId == 15) {
         PaintCanvas.showDisplayable(new ImageImportBox());
      }

      if (actionId == 16) {
         PaintCanvas.dirty = true;
         PaintCanvas.menuLabel = "??? -> BMP3";
         PaintCanvas.showDisplayable(TallaVex.editorCanvas);
      }

      if (actionId == 17) {
         PaintCanvas.dirty = true;
         PaintCanvas.menuLabel = "3GP -> BMP3";
         PaintCanvas.showDisplayable(TallaVex.editorCanvas);
      }

      if (actionId == 18) {
         PaintCanvas.showDisplayable(new PngPathBox());
      }

   }

   /**
    * Draws one of three views: the grid view of a numbered GIF, the normal list, or a full-screen
    * preview of the selected entry.
    */
   protected void paint(Graphics graphics) {
      try {
         if (gridMode) {
            // Shows the file named "<gridCursor>.GIF" from the current folder
            selectedIndex = -1;

            // Compares each upper-cased label with the cursor's name; a cursor of 7 matches
            // "7.gif" or "7.GIF", and the first match ends the scan.
            for(scanIndex = 0; scanIndex < fileList.labels.length; ++scanIndex) {
               if (fileList.labels[scanIndex].toUpperCase().equals(Integer.toString(gridCursor) + ".GIF")) {
                  selectedIndex = scanIndex;
                  new FileAccess();

                  try {
                     graphics.setColor(255, 255, 255);
                     graphics.fillRect(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
                     // Reads the whole file into memory and decodes it. With anchor 20 (TOP|LEFT)
                     // the centering is computed by hand: a 100 px wide image on a 240 px screen
                     // goes to x = 70.
                     int handle = FileAccess.openConnection(currentPath + pathSeparator + fileList.labels[selectedIndex]);
                     int length = FileAccess.fileLength(handle);
                     byte[] data = new byte[length];
                     FileAccess.readBytes(handle, data, 0, length);
                     FileAccess.closeConnection(handle);
                     Image image = Image.createImage(data, 0, length);
                     graphics.drawImage(image, (PaintCanvas.screenWidth - image.getWidth()) / 2, (PaintCanvas.screenHeight - image.getHeight()) / 2, 20);
                     UiPainter.drawSmallBoldOutlined(graphics, Integer.toString(image.getWidth()) + "x" + Integer.toString(image.getHeight()), PaintCanvas.screenWidth / 2, PaintCanvas.screenHeight, 33, 0, 0, 0, 255, 255, 255);
                  } catch (Exception e) {
                     // A file that cannot be read or decoded shows a red cross on the white
                     // background.
                     graphics.setColor(255, 0, 0);
                     graphics.drawLine(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
                     graphics.drawLine(PaintCanvas.screenWidth, 0, 0, PaintCanvas.screenHeight);
                  }

                  // Anchor 36 (BOTTOM|LEFT) puts the entry's type icon in the bottom-left corner,
                  // with its name just above the bottom line.
                  graphics.drawImage(fileList.images[selectedIndex], 0, PaintCanvas.screenHeight - UiPainter.getLineHeight(), 36);
                  UiPainter.drawSmallBoldOutlined(graphics, fileList.labels[selectedIndex], PaintCanvas.screenWidth / 2, PaintCanvas.screenHeight - UiPainter.getLineHeight() - 2, 33, 0, 0, 0, 255, 255, 255);
                  break;
               }
            }

            if (selectedIndex < 0) {
               // No numbered file matched: a white screen with a red cross and the expected name
               // in gray.
               graphics.setColor(255, 255, 255);
               graphics.fillRect(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
               graphics.setColor(255, 0, 0);
               graphics.drawLine(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
               graphics.drawLine(PaintCanvas.screenWidth, 0, 0, PaintCanvas.screenHeight);
               UiPainter.drawSmallBoldOutlined(graphics, Integer.toString(gridCursor) + ".gif", PaintCanvas.screenWidth / 2, PaintCanvas.screenHeight - UiPainter.getLineHeight() - 2, 33, 160, 160, 160, 255, 255, 255);
            }
         } else if (!previewMode) {
            // Records whatever is currently displayed, so dialogs opened from commands return to
            // the browser.
            previousScreen = Display.getDisplay(TallaVex.midlet).getCurrent();
            if (currentPath.equals("")) {
               UiPainter.drawTitleBarIcon(graphics, Strings.get(360), PaintCanvas.titleIcon);
            } else {
               UiPainter.drawTitleBarIcon(graphics, currentPath, PaintCanvas.titleIcon);
            }

            // An empty or unreadable folder shows the single message line instead of the file
            // list.
            if (!emptyFolder) {
               UiPainter.drawImageList(graphics, fileList);
            } else {
               UiPainter.drawList(graphics, emptyView);
            }
         } else {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
            // Preview works on the entry under the list cursor in the current folder.
            String path = currentPath + pathSeparator + fileList.labels[UiPainter.imageListIndex(fileList)];

            try {
               if (path.toUpperCase().endsWith(".PCF")) {
                  // A PCF file is loaded as a font and a sample is drawn. The font is then
                  // dropped, and if the window font is in use it is reloaded and the font heights
                  // are reset.
                  WindowFont.loadFile(path);
                  graphics.setColor(0, 0, 0);
                  WindowFont.drawText(graphics, "ABCabc\nАБВабв", 0, 0, false, 0, 0, false, true);
                  WindowFont.loaded = false;
                  WindowFont.fontData = null;
                  if (MainCanvas.windowFontOn) {
                     WindowFont.loadResource(MainCanvas.fontPath);
                     PaintCanvas.lastIndex = WindowFont.glyphHeight;
                     PaintCanvas.fontHeight = PaintCanvas.lastIndex;
                  }
               }
            } catch (Exception e) {
               // If the font fails to load, the browser shows a red cross and still restores the
               // window font, so the rest of the UI keeps its font.
               graphics.setColor(255, 0, 0);
               graphics.drawLine(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
               graphics.drawLine(PaintCanvas.screenWidth, 0, 0, PaintCanvas.screenHeight);
               if (MainCanvas.windowFontOn) {
                  WindowFont.loadResource(MainCanvas.fontPath);
                  PaintCanvas.lastIndex = WindowFont.glyphHeight;
                  PaintCanvas.fontHeight = PaintCanvas.lastIndex;
               }
            }

            new FileAccess();

            try {
               // Any other entry is decoded as an image; folders and unsupported files fail and
               // show the red cross.
               if (!path.toUpperCase().endsWith(".PCF")) {
                  int handle = FileAccess.openConnection(path);
                  int length = FileAccess.fileLength(handle);
                  byte[] data = new byte[length];
                  FileAccess.readBytes(handle, data, 0, length);
                  FileAccess.closeConnection(handle);
                  Image image = Image.createImage(data, 0, length);
                  graphics.drawImage(image, (PaintCanvas.screenWidth - image.getWidth()) / 2, (PaintCanvas.screenHeight - image.getHeight()) / 2, 20);
                  UiPainter.drawSmallBoldOutlined(graphics, Integer.toString(image.getWidth()) + "x" + Integer.toString(image.getHeight()), PaintCanvas.screenWidth / 2, PaintCanvas.screenHeight, 33, 0, 0, 0, 255, 255, 255);
               }
            } catch (Exception e) {
               graphics.setColor(255, 0, 0);
               graphics.drawLine(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
               graphics.drawLine(PaintCanvas.screenWidth, 0, 0, PaintCanvas.screenHeight);
            }

            // The type icon and name are drawn whether or not the preview succeeded.
            graphics.drawImage(fileList.images[UiPainter.imageListIndex(fileList)], 0, PaintCanvas.screenHeight - UiPainter.getLineHeight(), 36);
            UiPainter.drawSmallBoldOutlined(graphics, fileList.labels[UiPainter.imageListIndex(fileList)], PaintCanvas.screenWidth / 2, PaintCanvas.screenHeight - UiPainter.getLineHeight() - 2, 33, 0, 0, 0, 255, 255, 255);
         }
      } catch (Exception e) {
         // Any other error ends painting silently, leaving whatever was already drawn.
         ;
      }

   }
}
