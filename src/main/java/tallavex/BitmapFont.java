/*
 * Loads a bitmap font from a file into memory, then draws or measures text with it on a Graphics.
 * load must run first. It fills fontData, glyphHeight and glyphIndex, which maps each character
 * code to the start of its glyph record, and it sets loaded. Until then drawText draws nothing and
 * the width and height methods return 0. Text may first be remapped by toCp866, then each
 * character becomes a code through charIndex and is looked up in glyphIndex. Glyph rows are stored
 * as little-endian 16-bit words, and each set bit is drawn as a filled rectangle.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class BitmapFont
{
  /**
   * A character's code is its position in this string plus 32, so the first entry, a space, is
   * code 32.
   */
  static String asciiChars = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ \u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u2561\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
  



  static String cyrillicChars = "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
  

  /**
   * toCp866 replaces a character found at position j of cyrillicChars with the character at
   * position j of this string.
   */
  static String cp866Chars = "\u0402\u0403\u201a\u0453\u201e\u2026\u0440\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u0441\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f";
  

  /**
   * Holds the whole font file; glyph records are read from it in place, at the offsets kept in
   * glyphIndex.
   */
  static byte[] fontData;
  
  /**
   * Offset of each code's glyph record in fontData, with 0 meaning no glyph; records start at
   * offset 2 or later, so 0 never names a real record.
   */
  static int[] glyphIndex = new int[256];
  
  static boolean loaded = false;
  
  static int fileHandle = 0;
  
  static int dataSize = 0;
  
  static int glyphHeight = 0;
  
  /**
   * Scan cursor and record width, used only while load walks the file.
   */
  static int readPos = 0;
  
  static int blockWidth = 0;
  
  /**
   * Turns a signed Java byte into 0..255, so -1 becomes 255 and two bytes can be joined as low +
   * high * 256.
   */
  static int unsigned(int i)
  {
    if (i < 0)
    {
      i += 256;
    }
    
    return i;
  }

  
  static String toCp866(String str)
  {
    int i = 0;
    String s1 = "";
    int j = 0;
    for (i = 0; i < str.length(); i++)
    {
      // Characters not found in cyrillicChars are copied through unchanged.
      j = cyrillicChars.indexOf(str.substring(i, i + 1));
      if (j != -1) 
      {
        s1 = s1.concat(cp866Chars.substring(j, j + 1));
      } else 
      {
        s1 = s1.concat(str.substring(i, i + 1));
      }
    }
    
    return s1;
  }
  
  /**
   * Expected layout: bytes 0-1 hold the glyph height. Each record then holds the character code at
   * offset 0, the advance at 2-3, the row width in 16-bit words at 4-5, and glyphHeight rows of
   * that many words. A record is therefore 6 + 2*width*height bytes, e.g. 30 for width 1 and
   * height 12. On IOException the method returns quietly and leaves loaded as it was.
   */
  static void load(String path)
  {
    new FileAccess();
    try
    {
      fileHandle = FileAccess.openConnection(path);
      dataSize = FileAccess.fileLength(fileHandle);
      // Drops the previous font's buffer before allocating the new one, so both need not fit in
      // memory at once.
      fontData = null;
      System.gc();
      fontData = new byte[dataSize];
      FileAccess.readBytes(fileHandle, fontData, 0, dataSize);
      FileAccess.closeConnection(fileHandle);
      
      glyphHeight = unsigned(fontData[0]) + unsigned(fontData[1]) * 256;
      readPos = 2;
      int i;
      // Clears entries left by an earlier font, so codes absent from this file read as missing.
      for (i = 0; i < 256; i++)
      {
        glyphIndex[i] = 0;
      }
      
      while (readPos < dataSize - 2)
      {
        // A later record with the same code overwrites the earlier one.
        glyphIndex[unsigned(fontData[readPos])] = readPos;
        readPos = (readPos + 4);
        blockWidth = unsigned(fontData[readPos]) + unsigned(fontData[(readPos + 1)]) * 256;
        // Skips the bitmap here, then the 2-byte width field on the next line, landing on the next
        // record.
        readPos = (readPos + 2 * blockWidth * glyphHeight);
        readPos = (readPos + 2);
      }
      
      loaded = true;
    } catch (IOException e) 
      { }
  }
  
  
  /**
   * Returns 0 for characters not in asciiChars; glyphIndex[0] is then 0 unless the font has a
   * record with code 0, so such characters are skipped.
   */
  static int charIndex(String str)
  {
    int i = 0;
    if (asciiChars.indexOf(str) != -1) 
    {
      i = asciiChars.indexOf(str) + 32;
    }
    
    return i;
  }

  
  static boolean testBit(int i, int bit)
  {
    return ((i >> bit & 1) != 0);
  }

  
  /**
   * Raises b to the power p by repeated multiplication, e.g. power(3, 2) starts at 3 and
   * multiplies once to get 9; a p of 0 gives 1, and a negative p returns b.
   */
  static int power(int b, int p)
  {
    int i = b;
    if (p == 0) 
    {
      i = 1;
    } else 
    {
      for (int j = 0; j < p - 1; j++) 
      {
        i *= b;
      }
    }
    
    return i;
  }
  

  /**
   * Sums glyph advances up to the first newline and adds 1 per character when b is set, matching
   * the extra pixel bold drawing adds. charSpace is not counted, and characters without glyphs add
   * only that bold 1. E.g. advances 7 and 6 in bold give 7 + 6 + 2 = 15.
   */
  static int textWidth(String s, boolean b, boolean d)
  {
    int i = 0;
    int j = 0;
    String s1;
    if (d) 
    {
      s1 = toCp866(s);
    } else 
    {
      s1 = s;
    }
    
    if (loaded)
    {
      for (j = 0; (j < s1.length()) && (!s1.substring(j, j + 1).equals("\n")); j++)
      {
        int k = charIndex(s1.substring(j, j + 1));
        if (b) i++;
        if (glyphIndex[k] != 0)
        {
          i += unsigned(fontData[(glyphIndex[k] + 2)]) + unsigned(fontData[(glyphIndex[k] + 3)]) * 256;
        }
      }
    }
    
    return i;
  }
  
  /**
   * Draws from the top-left point (x, y). For glyph row k, word l and bit m1 (bit 0 leftmost), a
   * set bit fills a zoom-sized square at x1 + (l*16 + m1)*zoom; bold makes it twice as wide to
   * thicken strokes. A newline returns to x and moves down by glyphHeight*zoom + lineSpace.
   */
  static void drawText(Graphics g, String text, int x, int y, boolean bold, int charSpace, int lineSpace, boolean double_mode, boolean recode)
  {
    int x1 = x;
    int m = 0;
    int d1 = 0;
    int advance = 0;
    int width = 0;
    int bits = 0;
    int where = 0;
    int ox = 0;
    
    int extraWidth = 0;
    int zoom = 1;
    if (double_mode) { zoom = 2; }
    if (bold) extraWidth = 1;
    
    String s1;
    if (recode) 
    {
      s1 = toCp866(text);
    } else 
    {
      s1 = text;
    }
    
    if (loaded)
    {
      for (int i = 0; i < s1.length(); i++)
      {
        if (s1.substring(i, i + 1).equals("\n"))
        {
          x1 = x;
          y = y + glyphHeight * zoom + lineSpace;
        } else {
          int j = charIndex(s1.substring(i, i + 1));
          if (glyphIndex[j] != 0)
          {
            advance = unsigned(fontData[(glyphIndex[j] + 2)]) + unsigned(fontData[(glyphIndex[j] + 3)]) * 256;
            
            width = unsigned(fontData[(glyphIndex[j] + 4)]) + unsigned(fontData[(glyphIndex[j] + 5)]) * 256;
            
            for (int k = 0; k < glyphHeight; k++)
            {
              for (int l = 0; l < width; l++)
              {
                for (int m1 = 0; m1 < 16; m1++)
                {
                  bits = unsigned(fontData[(glyphIndex[j] + k * width * 2 + l * 2 + 6)]) + 
                    unsigned(fontData[(glyphIndex[j] + k * width * 2 + l * 2 + 6 + 1)]) * 256;
                  
                  if (testBit(bits, m1))
                  {
                    if (bold)
                      g.fillRect(x1 + (l * 16 + m1) * zoom, y + k * zoom, 2 * zoom, zoom);
                    else
                      g.fillRect(x1 + (l * 16 + m1) * zoom, y + k * zoom, zoom, zoom);  }
                }
              }
            }
            // The advance and the bold extra pixel are both scaled by zoom, but charSpace is added
            // unscaled; characters with no glyph do not move the pen.
            x1 += (advance + extraWidth) * zoom + charSpace;
          }
        }
      }
    }
  }
  

  /**
   * Same sum as textWidth, doubled when double_mode is set to match drawText's zoom of 2, so 15
   * becomes 30.
   */
  static int textWidthScaled(String s, boolean b, boolean d, boolean double_mode)
  {
    int i = 0;
    int j = 0;
    String s1;
    if (d) 
    {
      s1 = toCp866(s);
    } else 
    {
      s1 = s;
    }
    
    if (loaded)
    {
      for (j = 0; (j < s1.length()) && (!s1.substring(j, j + 1).equals("\n")); j++)
      {
        int k = charIndex(s1.substring(j, j + 1));
        if (b) i++;
        if (glyphIndex[k] != 0)
        {
          i += unsigned(fontData[(glyphIndex[k] + 2)]) + unsigned(fontData[(glyphIndex[k] + 3)]) * 256;
        }
      }
      if (double_mode) i *= 2;
    }
    
    return i;
  }
  

  /**
   * Glyph height in unscaled pixels, or 0 until a font is loaded.
   */
  static int getLineHeight()
  {
    int i = 0;
    if (loaded) 
    {
      i = glyphHeight;
    }
    
    return i;
  }
}
