/*
 * Draws text with a bitmap font read either from a file through FileAccess or from a JAR resource.
 * Both loaders hold the whole font in fontData, take the glyph height from its first two bytes,
 * and fill glyphIndex with each glyph record's offset, keyed by the record's code byte; loaded is
 * set only when parsing finishes. textWidth and drawText map each character to a code with
 * charIndex, optionally after transcode, and then read the advance, row width and pixel bits from
 * the record at that offset.
 */
package tallavex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class WindowFont {

  /**
   * A character's position in this string plus 32 is the code charIndex returns, so the first 95
   * entries line up with codes 32 to 126.
   */
  static String charList = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ \u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u2561\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";

  /**
   * transcode replaces a character found here with the character at the same position in
   * targetChars; any other character passes through unchanged.
   */
  static String sourceChars = "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
  static String targetChars = "\u0402\u0403\u201a\u0453\u201e\u2026\u0440\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u0441\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f";

  static byte[] fontData;
  static int[] glyphIndex = new int[256];
  static boolean loaded = false;

  static int fileHandle = 0;
  static int dataSize = 0;

  static int glyphHeight = 0;
  static int rowWords = 0;

  static int readPos = 0;

  /**
   * Turns a signed byte into 0..255, so -1 becomes 255; every 2-byte field is read as the low byte
   * plus the high byte times 256.
   */
  static int unsigned(int b) {
    if (b < 0) { b += 256; }
    return b;
  }

  static String transcode(String text) {
    String transcoded = "";
    int idx = 0;
    for (int i = 0; i < text.length(); i++) {
      idx = sourceChars.indexOf(text.substring(i, i + 1));
      if (idx != -1) transcoded += targetChars.substring(idx, idx + 1);
      else transcoded += text.substring(i, i + 1);
    }
    return transcoded;
  }

  static void loadFile(String path) {

    FileAccess fsys = new FileAccess();

    try {

      fileHandle = fsys.openConnection(path);
      dataSize = fsys.fileLength(fileHandle);

      fontData = null;
      System.gc();

      fontData = new byte[dataSize];

      fsys.readBytes(fileHandle, fontData, 0, dataSize);

      fsys.closeConnection(fileHandle);

      // Glyph height, little-endian: the bytes 2, 0 give 2.
      glyphHeight = unsigned(fontData[0]) + unsigned(fontData[1]) * 256;

      // Record the offset of each glyph by its character code
      readPos = 2;
      // The clear matters because 0 marks a code with no glyph; records start at offset 2 or
      // later, so a real offset is never 0.
      for (int i = 0; i < 256; i++) glyphIndex[i] = 0;
      // Each record holds a code byte, a byte not read here, a 2-byte advance, a 2-byte word count
      // per row, then glyphHeight rows of 16-bit words. With height 2, a record at offset 2 with
      // one word per row takes 6 + 1*2*2 = 10 bytes, so the next record starts at 12.
      while (readPos < dataSize - 2) {
        glyphIndex[unsigned(fontData[readPos])] = readPos;
        readPos += 4;
        rowWords = unsigned(fontData[readPos]) + unsigned(fontData[readPos + 1]) * 256;
        readPos += rowWords * 2 * glyphHeight;
        readPos += 2;
      }
      loaded = true;
    }
    catch (IOException e) {
    }
  }

  static void loadResource(String path) {
    try {
      InputStream in = WindowFont.class.getResourceAsStream(path);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      for (int b = in.read(); b != -1; b = in.read()) bytes.write(b);
      fontData = bytes.toByteArray();
      dataSize = fontData.length;
      in.close();
      // Parses the bytes exactly as loadFile does; an IOException leaves loaded as it was.
      glyphHeight = unsigned(fontData[0]) + unsigned(fontData[1]) * 256;
      readPos = 2;
      for (int i = 0; i < 256; i++) glyphIndex[i] = 0;
      while (readPos < dataSize - 2) {
        glyphIndex[unsigned(fontData[readPos])] = readPos;
        readPos += 4;
        rowWords = unsigned(fontData[readPos]) + unsigned(fontData[readPos + 1]) * 256;
        readPos += rowWords * 2 * glyphHeight;
        readPos += 2;
      }
      loaded = true;
    }
    catch (IOException e) {
    }
  }

  /**
   * An unknown character gives code 0, which draws nothing unless the font has a record for code
   * 0. For example, A is at position 33, so it gives 65.
   */
  static int charIndex(String ch) {
    int idx = 0;
    if (charList.indexOf(ch) != -1) idx = charList.indexOf(ch) + 32;
    return idx;
  }

  static boolean bitSet(int value, int bit) {
    return (((value >> bit) & 1) != 0);
  }

  /**
   * An exponent of 0 gives 1; otherwise base is multiplied in exponent - 1 more times, so power(2,
   * 3) is 8.
   */
  static int power(int base, int exponent) {

    int result = base;
    if (exponent == 0) {
      result = 1;
    }
    else {
      for (int index = 0; index < (exponent - 1); index++) {
        result *= base;
      }
    }

    return result;
  }

  /**
   * Sums each glyph's advance up to the first newline and adds 1 per character when bold.
   * Characters with no glyph add nothing beyond that bold 1, and charSpace and scale are not
   * counted.
   */
  static int textWidth(String text, boolean bold, boolean recode) {

    int width = 0;
    int wordsPerRow = 0;

    if (recode) text = WindowFont.transcode(text);

    if (loaded) {
      for (int i = 0; i < text.length(); i++) {
        if (text.substring(i, i + 1).equals("\n")) break;
        int idx = charIndex(text.substring(i, i + 1));
        if (bold) width++;
        if (glyphIndex[idx] != 0) {
          width += unsigned(fontData[glyphIndex[idx] + 2]) + unsigned(fontData[glyphIndex[idx] + 3]) * 256;
        }
      }
    }

    return width;
  }

  /**
   * Stays 0 until a font has loaded.
   */
  static int fontHeight() {
    int height = 0;
    if (loaded) height = WindowFont.glyphHeight;
    return height;
  }

  /**
   * Each font pixel is drawn as a scale-by-scale square, with scale 2 when double_size is set. A
   * newline returns the pen to x and moves down by (glyphHeight + lineSpace) * scale.
   */
  static void drawText(Graphics g, String text, int x, int y, boolean bold, int charSpace, int lineSpace, boolean double_size, boolean recode) {

    int idx = 0;
    int extraWidth = 0;
    int advance = 0;
    int following = 0;
    int wordsPerRow = 0;
    int penX = x;
    int scale = 1;

    if (double_size) scale = 2;

    if (bold) extraWidth = 1;

    if (recode) text = WindowFont.transcode(text);

    if (loaded) {
      for (int i = 0; i < text.length(); i++) {
        if (text.substring(i, i + 1).equals("\n")) {
          penX = x;
          y += (glyphHeight + lineSpace) * scale;
        } else {
          idx = charIndex(text.substring(i, i + 1));
          if (glyphIndex[idx] != 0) {
            advance = unsigned(fontData[glyphIndex[idx] + 2]) + unsigned(fontData[glyphIndex[idx] + 3]) * 256;
            wordsPerRow = unsigned(fontData[glyphIndex[idx] + 4]) + unsigned(fontData[glyphIndex[idx] + 5]) * 256;
            // Each glyph row holds 16-bit words, one bit per pixel
            for (int ty = 0; ty < glyphHeight; ty++) {
              for (int tx = 0; tx < (wordsPerRow); tx++) {
                for (int n = 0; n < 16; n++) {
                  // Bit n of the little-endian word tx in row ty lights column tx * 16 + n, and
                  // the words start 6 bytes into the record. Row bytes 7, 0 set bits 0 to 2, which
                  // gives a 3-pixel bar.
                  if (bitSet(unsigned(fontData[glyphIndex[idx] + ty * wordsPerRow * 2 + tx * 2 + 6]) + unsigned(fontData[glyphIndex[idx] + ty * wordsPerRow * 2 + tx * 2 + 7]) * 256, n)) {
                    // Bold doubles each pixel's width to the right.
                    if (bold) g.fillRect(penX + (tx * 16 + n) * scale, y + ty * scale, 2 * scale, scale);
                    else g.fillRect(penX + (tx * 16 + n) * scale, y + ty * scale, scale, scale);
                  }
                }
              }
            }
            // The pen moves by the advance plus the bold pixel and charSpace, all scaled; an
            // advance of 4 at double size with charSpace 1 moves it 10.
            penX += scale * (advance + extraWidth + charSpace);
          }
        }
      }
    }
  }
}
