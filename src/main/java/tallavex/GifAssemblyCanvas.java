/*
 * Loads a run of numbered GIF frames (1.gif, 2.gif, …) from the directory chosen in FileBrowser,
 * lets the user set each frame's delay and selection mark, then splices them into one looping
 * animated GIF. The static state field drives paint: 1 scans and checks the frames, 2 draws the
 * title and soft keys, 3 draws the frame list, and 4 draws progress while writing. list, delays
 * and sel are parallel arrays indexed by frame and sized to frameCount. keyPressed and
 * commandAction edit them and rebuild the scroll list, and the write pass in keyPressed reads them
 * frame by frame.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class GifAssemblyCanvas extends Canvas implements CommandListener {
    /**
     * Paint phase. Because paint tests each value in sequence, one call can move from 1 to 2 to 3
     * and draw loading, chrome and list in a single pass; 6 marks a load failure and matches no
     * branch, so nothing more is drawn.
     */
    static int state=0;
    static String pathToDir="";
    static String[] files=new String[1000];
    static String[] list;
    static boolean[] sel;
    static int[] delays;
    static int frameCount=0;
    static FileAccess file=new FileAccess();
    static MenuState scroll=new MenuState();
    static TextBox delayBox;
    static Displayable fromScreen;
    /**
     * Separator put between pathToDir and a file name: "/" only when the directory path ends with
     * a colon, otherwise empty.
     */
    static String slash;
    static String fileName;
    /**
     * Index of the frame being written, shared with paint so the state 4 progress bar can show it.
     */
    static int frameIndex;
public GifAssemblyCanvas() {
		try {
			setFullScreenMode(true);
		} catch (Exception e) {
		}
		try {
			setupCommands();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupCommands() throws Exception {
		this.setCommandListener(this);
	}

	public void commandAction(Command com, Displayable d) {
		
			// Single-frame OK; labels are compared by identity with the Strings.get results passed
			// when the commands were added in keyPressed.
			if (com.getLabel() == Strings.get(15)) {
				// A cleared box is a delay of 0.
				int i=delayBox.getString().length()==0 ? 0 : Integer.parseInt(delayBox.getString());
				// Delay is clamped to 0..655350 ms and cut to a multiple of 10 because it is later
				// stored as hundredths of a second in two bytes (655350/10 = 65535); e.g. 1234
				// becomes 1230 and is written as 123.
				if (i>655350) {i=655350;}
				if (i<0) {i=0;}
				i=i/10*10;
				delays[UiPainter.listIndex(GifAssemblyCanvas.scroll)]=i;
				
				String pref="";
				if (GifAssemblyCanvas.sel[UiPainter.listIndex(GifAssemblyCanvas.scroll)]==true) {pref="X ";}
				// Rebuilds this row's label as [X ]n.gif:delay plus the unit string; the X marks
				// frames whose disposal bits will be set when writing.
				GifAssemblyCanvas.list[UiPainter.listIndex(GifAssemblyCanvas.scroll)]=(pref+Integer.toString(UiPainter.listIndex(GifAssemblyCanvas.scroll)+1)+".gif"+":"+Integer.toString(delays[UiPainter.listIndex(GifAssemblyCanvas.scroll)])+Strings.get(288));
				

				// initList is given the rebuilt array, while the cell width and height are saved
				// before and restored after so the list keeps its current cell size.
				int w1=GifAssemblyCanvas.scroll.scrollOffset, h1=GifAssemblyCanvas.scroll.cursorPos;
				// Visible rows are screen height less two line heights and 3 pixels, divided by
				// line height; e.g. 320 high with 20-pixel lines gives (320-43)/20 = 13.
				int rows=(PaintCanvas.screenHeight-UiPainter.getLineHeight()*2-3)/UiPainter.getLineHeight();
				UiPainter.initList(GifAssemblyCanvas.scroll, GifAssemblyCanvas.list, rows);
				GifAssemblyCanvas.scroll.scrollOffset=w1; GifAssemblyCanvas.scroll.cursorPos=h1;
				
			// Back to state 2 so the next paint redraws title and soft keys before the list, then
			// the screen saved when the frames loaded is shown.
			state=2;
			PaintCanvas.showDisplayable(GifAssemblyCanvas.fromScreen);
			}
			
			
			// Apply-to-all command: the same clamp and rounding, written to every frame's delay
			// and label.
			if (com.getLabel() == Strings.get(262)) {
					int i=delayBox.getString().length()==0 ? 0 : Integer.parseInt(delayBox.getString());
					if (i>655350) {i=655350;}
					if (i<0) {i=0;}
				i=i/10*10;
				for (int b=0;b<GifAssemblyCanvas.frameCount;b++) {
					delays[b]=i;
					String pref="";
					if (GifAssemblyCanvas.sel[b]==true) {pref="X ";}
					GifAssemblyCanvas.list[b]=(pref+Integer.toString(b+1)+".gif"+":"+Integer.toString(delays[b])+Strings.get(288));
				}

				int w1=GifAssemblyCanvas.scroll.scrollOffset, h1=GifAssemblyCanvas.scroll.cursorPos;
				int rows=(PaintCanvas.screenHeight-UiPainter.getLineHeight()*2-3)/UiPainter.getLineHeight();
				UiPainter.initList(GifAssemblyCanvas.scroll, GifAssemblyCanvas.list, rows);
				GifAssemblyCanvas.scroll.scrollOffset=w1; GifAssemblyCanvas.scroll.cursorPos=h1;

			state=2;
				PaintCanvas.showDisplayable(GifAssemblyCanvas.fromScreen);
			}
	}

	protected void paint(Graphics g) {
		
            if (state==1) {
				// Without a target path there is nothing to write to, so the error screen is shown
				// instead of scanning.
				if (FileBrowser.targetPath.equals("")) {
					MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(241), Strings.get(242), Strings.get(243), Strings.get(244), Strings.get(263), Strings.get(246));
					PaintCanvas.dirty=true;
					PaintCanvas.showDisplayable(TallaVex.editorCanvas);
				} else {
                
			    slash="";
				GifAssemblyCanvas.pathToDir=FileBrowser.currentPath;
				// A trailing double slash is cut to one; a path ending in ':' gets '/' through
				// slash when names are joined.
				if (GifAssemblyCanvas.pathToDir.endsWith("//")) {GifAssemblyCanvas.pathToDir=GifAssemblyCanvas.pathToDir.substring(0, GifAssemblyCanvas.pathToDir.length() - 1);}
				if (GifAssemblyCanvas.pathToDir.endsWith(":"))  {slash="/";}
				int con=0;
				try {
					// The list is first bound to an empty array, so it shows nothing if scanning
					// throws.
					files=new String[0]; 
					int rows=(PaintCanvas.screenHeight-UiPainter.getLineHeight()*2-3)/UiPainter.getLineHeight();
					UiPainter.initList(GifAssemblyCanvas.scroll, GifAssemblyCanvas.files, rows);

					//Search numbered gif files
					files=FileAccess.listDirectory(pathToDir);
					
					if (files!=null) {
					// Counts consecutive frames: each pass looks for frameCount+1 followed by .GIF
					// in any case and stops at the first gap. Example: 1.gif, 2.GIF, 4.gif gives
					// frameCount 2; 2.GIF is renamed to 2.gif and 4.gif is ignored.
					GifAssemblyCanvas.frameCount=-1; boolean again=true; int wrong=0;
					while (again==true) {GifAssemblyCanvas.frameCount++;again=false;
					for (int b=0;b<files.length;b++) {
						if (files[b].toUpperCase().equals(Integer.toString(GifAssemblyCanvas.frameCount+1)+".GIF"))
						{
							try {
							// Names differing only in case are renamed to lower-case .gif, since
							// every later open builds the lower-case name; a failed rename is
							// ignored.
							if (files[b].equals(Integer.toString(GifAssemblyCanvas.frameCount+1)+".gif")==false) FileAccess.rename(pathToDir+slash+files[b], pathToDir+slash+Integer.toString(GifAssemblyCanvas.frameCount+1)+".gif");
							} catch (IOException e) {}
							again=true;
							b=files.length; //GIF file found
						}
					}
					}


					if (GifAssemblyCanvas.frameCount>0) {
					//GIF files found
					GifAssemblyCanvas.list=new String[GifAssemblyCanvas.frameCount];
					delays=new int[GifAssemblyCanvas.frameCount];
					sel=new boolean[GifAssemblyCanvas.frameCount];

					boolean diff=false;
					int hFrame=0, wFrame=0, hBuff=0, wBuff=0; 
					byte[] buff;
					buff=new byte[12];
					
					for (int b=0;b<GifAssemblyCanvas.frameCount;b++) {
							// Every frame starts at 100 ms and selected.
							delays[b]=100; sel[b]=true;
							GifAssemblyCanvas.list[b]=("X "+Integer.toString(b+1)+".gif"+":"+Integer.toString(delays[b])+Strings.get(288));
							// Only the first 12 bytes are read: the signature plus the logical
							// screen width and height.
							con=FileAccess.openConnection(pathToDir+slash+Integer.toString(b+1)+".gif");
							FileAccess.readBytes(con, buff, 0, 12);
							FileAccess.closeConnection(con);
							// A frame whose first four bytes are not GIF8 is recorded in wrong as
							// a 1-based number, and the loop ends by pushing b to frameCount.
							if (buff[0]!="G".getBytes()[0] | buff[1]!="I".getBytes()[0] | buff[2]!="F".getBytes()[0] | buff[3]!="8".getBytes()[0]) {
								wrong=b+1;
								b=GifAssemblyCanvas.frameCount;
							} else {
							if (b==0) {
								// Width comes from bytes 6-7 and height from 8-9, low byte first;
								// every later frame must match the first one's size.
								wFrame=buff[6]+buff[7]*256;
								hFrame=buff[8]+buff[9]*256;
							} else {
								wBuff=buff[6]+buff[7]*256;
								hBuff=buff[8]+buff[9]*256;
								if (wFrame!=wBuff | hFrame!=hBuff) {
									diff=true;
									b=GifAssemblyCanvas.frameCount;
								}
							}
							}
						}
					if (diff) {
						//Frames of different sizes
						MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(264), Strings.get(265), Strings.get(266), Strings.get(267), Strings.get(268), Strings.get(269));
					PaintCanvas.dirty=true;
					PaintCanvas.showDisplayable(TallaVex.editorCanvas);
					} else {if (wrong>0) {
						//Incorrect frames
						MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(270), Strings.get(271), Integer.toString(wrong)+".gif", Strings.get(272), Strings.get(273), Strings.get(274));
					PaintCanvas.dirty=true;
					PaintCanvas.showDisplayable(TallaVex.editorCanvas);
					} else {
						//GIFs can be used
						GifAssemblyCanvas.fromScreen=Display.getDisplay(TallaVex.midlet).getCurrent();
    					
						state=2; //Show GIF frames
						int frameRows=(PaintCanvas.screenHeight-UiPainter.getLineHeight()*2-3)/UiPainter.getLineHeight();
						UiPainter.initList(GifAssemblyCanvas.scroll, GifAssemblyCanvas.list, frameRows);


						
						}}
				} else {
						//No GIFs
						MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(247), Strings.get(248), Strings.get(249), Strings.get(250), Strings.get(251), Strings.get(252));
						PaintCanvas.dirty=true;
						PaintCanvas.showDisplayable(TallaVex.editorCanvas);
				}
					
				} else {
						//No GIFs
						MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(247), Strings.get(248), Strings.get(249), Strings.get(250), Strings.get(251), Strings.get(252));
						PaintCanvas.dirty=true;
						PaintCanvas.showDisplayable(TallaVex.editorCanvas);
				}
				} catch (Exception e) {
					//GIF frames loading error
					state = 6;
					// A frame whose read failed is closed here.
					try {
						FileAccess.closeConnection(con);
					} catch (Exception e1) {}
					MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(253), Strings.get(254), Strings.get(255), Strings.get(256), Strings.get(257), Strings.get(258));
					PaintCanvas.dirty=true;
					PaintCanvas.showDisplayable(TallaVex.editorCanvas);
				}
				}

				}

			
              if (state==2) {
            	  //Show GIF frames
				UiPainter.drawTitleBarIcon(g, Strings.get(259)+Integer.toString(frameCount)+Strings.get(260), PaintCanvas.titleIcon);
				UiPainter.drawSoftKeys(g, Strings.get(14), true, Strings.get(15), true);
			  	state=3;
			  
              }
              
              if (state==3) {
            	  //Show GIF frames
            	  UiPainter.drawList(g, GifAssemblyCanvas.scroll);
            	  
              }
              
              if (state==4) {
                    UiPainter.drawSmallBoldOutlined(g, Strings.get(275), PaintCanvas.screenWidth/2, PaintCanvas.screenHeight/2, Graphics.HCENTER | Graphics.TOP, 255, 0, 0, 0, 0, 0);
								if (PaintCanvas.showProgress) {
									// The progress bar runs from 0 to frameCount-1 with frameIndex as its
									// position, and the current frame name is drawn beside it;
									// both appear only when PaintCanvas.showProgress is set.
									UiPainter.drawBarPercentText(g , 10, MainCanvas.screenHeight-UiPainter.getLineHeight()-1, MainCanvas.screenWidth-11, MainCanvas.screenHeight-1, frameCount-1, frameIndex);
									UiPainter.drawSmallOutlined(g, Integer.toString(frameIndex+1)+".gif", 15, MainCanvas.screenHeight-UiPainter.getLineHeight(), Graphics.LEFT | Graphics.TOP, 255, 255, 0, 0, 0, 0);
								}
              }
              
              
	}

	/**
	 * List navigation works only in state 3; the other key checks run in every state.
	 */
	public void keyPressed(int keyCode) {
		if (state==3) {
					if (UiPainter.handleListKey(GifAssemblyCanvas.scroll, getGameAction(keyCode))) {repaint();serviceRepaints();}
		}
		
					if (keyCode == PaintCanvas.keySoftLeft || keyCode == PaintCanvas.keyClear) {
						PaintCanvas.dirty=true;
			  				PaintCanvas.showDisplayable(TallaVex.editorCanvas);
						}
				
				if (keyCode == PaintCanvas.keySoftRight || keyCode == PaintCanvas.keyFire) {
					// State 4 and an immediate repaint put the progress view up before the
					// blocking write loop starts, and the loop repaints once per frame.
					state=4;
					repaint();serviceRepaints();
					
		    		int conOut=0;
		    		int conDat=0;
		    	try {
					if (FileAccess.getFileSize(pathToDir+slash+fileName)>=0) {  
					FileAccess.deleteFile(pathToDir+slash+fileName);
					}
					// conOut receives the whole output file, fileName joined to pathToDir.
					conOut=FileAccess.openAuxFile(pathToDir+slash+fileName);
					
					byte[] headBuff=new byte[13];
					byte[] currBuff=new byte[768];
					byte[] firstPalette=new byte[768];
					byte[] singl=new byte[13];
					byte xor=0;
					
					int colors=0,c=0, blockLen=0;
					byte[] dat=new byte[256];
					byte[] len=new byte[1];
					int usedColors=0;
					
					frameIndex=0;
					
					while (frameIndex<frameCount) {
					repaint();serviceRepaints();
					//Load a frame
					conDat=FileAccess.openConnection(pathToDir+slash+Integer.toString(frameIndex+1)+".gif");
					// The first 13 bytes are the signature and logical screen descriptor; the low
					// three bits of byte 10 give the global color table size. Example: bits 7 give
					// c=8 and colors=2<<7=256, so 768 table bytes fill currBuff exactly.
					FileAccess.readBytes(conDat, headBuff, 0, 13);
					c=(headBuff[10]&0x07)+1;
					colors=2<<(c-1);
					FileAccess.readBytes(conDat, currBuff, 0, colors*3);
					
					// The first frame supplies the output header and global color table, and its
					// table is kept in firstPalette to compare with later frames.
					if (frameIndex==0) {
						FileAccess.writeFully(conOut, headBuff, 0, 13);
						FileAccess.writeFully(conOut, currBuff, 0, colors*3);
					    usedColors=colors;
						System.arraycopy(currBuff, 0, firstPalette, 0, usedColors*3);

					  	// Netscape application extension (0x21 0xFF, 11-byte id), then sub-block
					  	// 3,1 with loop count 0 so the animation repeats forever, then the block
					  	// terminator.
					  	headBuff[0]=(byte)(33); headBuff[1]=(byte)(255); headBuff[2]=11;
				     	FileAccess.writeFully(conOut, headBuff, 0, 3);
					    FileAccess.writeFully(conOut, "NETSCAPE2.0".getBytes(), 0, "NETSCAPE2.0".length());
					    headBuff[0]=(byte)(3); headBuff[1]=(byte)(1); headBuff[2]=(byte)(0); headBuff[3]=(byte)(0); headBuff[4]=(byte)(0);
				     	FileAccess.writeFully(conOut, headBuff, 0, 5);
					}
					
					
					//Skip extensions other than the graphic control extension
					FileAccess.readBytes(conDat, singl, 0, 2);
				    // Extensions other than graphic control (0x21 followed by a label other than
				    // 0xF9) are dropped by reading their length-prefixed sub-blocks up to the zero
				    // terminator.
				    while (singl[0]==33 & singl[1]!=(byte)249) {
				     FileAccess.readBytes(conDat, len, 0, 1);
				     blockLen=PaintCanvas.toUnsigned(len[0]);
				     while (blockLen>0) {
				     FileAccess.readBytes(conDat, dat, 0, blockLen);
				     if (FileAccess.readBytes(conDat, len, 0, 1)<0) throw new IOException();
				     blockLen=PaintCanvas.toUnsigned(len[0]);
				     }
				     if (FileAccess.readBytes(conDat, singl, 0, 2)<0) throw new IOException();
					}
					
				    // An existing graphic control block is copied with its delay and disposal
				    // replaced; headBuff holds block size, packed byte, delay low, delay high,
				    // transparent index and terminator.
				    if (singl[0]==33 & singl[1]==(byte)249) {
				     //Delay found
				     FileAccess.writeFully(conOut, singl, 0, 2);
				     FileAccess.readBytes(conDat, headBuff, 0, 6);
				     //Replace
					 headBuff[2]=(byte)(delays[frameIndex]/10%256);
					 headBuff[3]=(byte)(delays[frameIndex]/10/256);

				     // Mask 227 clears the three disposal-method bits; selected frames get 8,
				     // which is disposal method 2.
				     if (sel[frameIndex]!=true) {headBuff[1]=(byte)(headBuff[1]&227);} else {headBuff[1]=(byte)((headBuff[1]&227)|8);}
					 //Write
				     FileAccess.writeFully(conOut, headBuff, 0, 6);
				     FileAccess.readBytes(conDat, singl, 0, 2);
				     } else {
				     //There were no delays
					 headBuff[0]=(byte)(33); headBuff[1]=(byte)(249);
					 headBuff[2]=(byte)(4);
					 
					 headBuff[3]=(byte)(0); if (sel[frameIndex]==true) {headBuff[3]=(byte)(8);}
					 
				     headBuff[4]=(byte)(delays[frameIndex]/10%256);
					 headBuff[5]=(byte)(delays[frameIndex]/10/256);
				     headBuff[6]=(byte)(0);
				     headBuff[7]=(byte)(0);
				     //Write
				     FileAccess.writeFully(conOut, headBuff, 0, 8);
				     }
				     //Compare colors with the first frame
				     boolean samePalette=true; 
				    // A frame reuses the global table only when its table has the same size and
				    // bytes as the first frame's.
				    if (colors!=usedColors) {samePalette=false;} else {for (int b=0; b<usedColors*3;b++) {if (currBuff[b]!=firstPalette[b]) {samePalette=false;}}}
				     
				    //Skip blocks up to the image descriptor
					while (singl[0]!=44) {
						// Any other blocks before the image descriptor (0x2C) are skipped
						// sub-block by sub-block.
						FileAccess.readBytes(conDat, len, 0, 1);blockLen=PaintCanvas.toUnsigned(len[0]);
						while (blockLen>0) {FileAccess.readBytes(conDat, dat, 0, blockLen);
						if (FileAccess.readBytes(conDat, len, 0, 1)<0) throw new IOException();blockLen=PaintCanvas.toUnsigned(len[0]);}
						if (FileAccess.readBytes(conDat, singl, 0, 2)<0) throw new IOException();
					}
					

					//Image descriptor: set or clear the local color table flag
					if (singl[0]==44) {
					    // singl already holds 0x2C and the first descriptor byte, so 8 more bytes
					    // complete the descriptor and headBuff[7] is its packed field.
					    FileAccess.readBytes(conDat, headBuff, 0, 8);
					    if (frameIndex==0 | samePalette) {
						// Mask 0x78 keeps the interlace, sort and reserved bits and clears the
						// local table flag and size; a differing palette instead sets 0x80 with
						// size c-1, e.g. 0x87 for 256 colors.
						headBuff[7]=(byte)(headBuff[7]&0x78);
					    } else {headBuff[7]=(byte)((headBuff[7]&0x78)|(byte)(0x80|(c-1)));}
					    FileAccess.writeFully(conOut, singl, 0, 2);
					    FileAccess.writeFully(conOut, headBuff, 0, 8);
					}
					
					// That frame's own global table is then written as its local table.
					if (frameIndex>0 & samePalette==false) {
					  //Local color table
					  FileAccess.writeFully(conOut, currBuff, 0, colors*3);
					}
				  
					//Copy LZW minimum code size and image data
					FileAccess.readBytes(conDat, len, 0, 1);
					// The LZW minimum code size byte is copied, then each data sub-block with its
					// length byte, ending once the zero-length terminator has been copied.
					FileAccess.writeFully(conOut, len, 0, 1);
					FileAccess.readBytes(conDat, len, 0, 1);
					FileAccess.writeFully(conOut, len, 0, 1);
					c=PaintCanvas.toUnsigned(len[0]);
					while (c>0) {FileAccess.readBytes(conDat, dat, 0, c);FileAccess.writeFully(conOut, dat, 0, c);
					if (FileAccess.readBytes(conDat, len, 0, 1)<0) throw new IOException();
					FileAccess.writeFully(conOut, len, 0, 1);
					c=PaintCanvas.toUnsigned(len[0]);}
					
					System.gc();
				//Stream close
					FileAccess.closeConnection(conDat);
					frameIndex++;
					}
	
					// The 0x3B trailer ends the output GIF before it is flushed.
					singl[0]=(byte)(59);
					FileAccess.writeFully(conOut, singl, 0, 1);
					FileAccess.closeAuxFile(conOut);

					MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_DONE, Strings.get(276), Strings.get(277), Strings.get(278), Strings.get(279), Strings.get(280), Strings.get(281));
		    	} catch (IOException e) {
					// On a read or write failure, or a frame that ends before its blocks do, the
					// input is closed, the output flushed, and the error names frame frameIndex+1, the one
					// being copied.
					try {
						FileAccess.closeConnection(conDat);
						FileAccess.closeAuxFile(conOut);
						System.gc();
					} catch (IOException e1) {}
					MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_ERROR, Strings.get(282), Strings.get(283), Strings.get(284), Strings.get(285), Integer.toString(frameIndex+1)+".gif", Strings.get(286));
				}
					// On success or failure, control goes back to the editor canvas.
					PaintCanvas.dirty=true;
					PaintCanvas.showDisplayable(TallaVex.editorCanvas);
				    }
				
				
				if (keyCode == PaintCanvas.keyRight || keyCode == Canvas.KEY_NUM5) {
					// Numeric text box filled with the highlighted frame's delay; its two commands
					// are handled in commandAction.
					delayBox=new TextBox(Strings.get(287),"", 255, TextField.NUMERIC);
					
					delayBox.addCommand(new Command(Strings.get(15),  Command.OK, 1));
					delayBox.addCommand(new Command(Strings.get(262),  Command.ITEM, 2));
					
					delayBox.setString(Integer.toString(delays[UiPainter.listIndex(GifAssemblyCanvas.scroll)])); 

					delayBox.setCommandListener(this);
					PaintCanvas.showDisplayable(delayBox);
				}
				
				
				if (keyCode == PaintCanvas.keyLeft || keyCode == Canvas.KEY_NUM4) {
					for (int b=0;b<GifAssemblyCanvas.frameCount;b++) {
						// Inverts the mark on every frame, not only the highlighted one, and
						// relabels each row.
						sel[b]=!sel[b];
						String pref="";
						if (sel[b]==true) {pref="X ";}
						GifAssemblyCanvas.list[b]=(pref+Integer.toString(b+1)+".gif"+":"+Integer.toString(delays[b])+Strings.get(288));
					}

					int w1=GifAssemblyCanvas.scroll.scrollOffset, h1=GifAssemblyCanvas.scroll.cursorPos;
					int rows=(PaintCanvas.screenHeight-UiPainter.getLineHeight()*2-3)/UiPainter.getLineHeight();
					UiPainter.initList(GifAssemblyCanvas.scroll, GifAssemblyCanvas.list, rows);
					GifAssemblyCanvas.scroll.scrollOffset=w1; GifAssemblyCanvas.scroll.cursorPos=h1;
					
					
					state=2;
					repaint();serviceRepaints();
				}
	}

}
