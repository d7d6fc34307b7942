package tallavex;

import javax.microedition.lcdui.Image;

/** An icon list, the image counterpart of MenuState, drawn and moved by UiPainter. */
class ImageList {
   int cursorPos;
   int scrollOffset;
   int itemCount;
   int visibleRows;
   String[] labels;
   Image[] images;
}
