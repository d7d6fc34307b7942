/*
 * Plays the video file at FileBrowser.targetPath full screen and saves snapshots as numbered files
 * beside it. The player and its VideoControl are created on the first paint and kept in static
 * fields. keyPressed uses them for play/pause on star, rewind on pound, resetting the shot counter
 * on 1, and capture on 5 or the fire key. A capture writes the snapshot bytes through
 * FileAccess under the name built by fileName and sets the MessageBox labels. It then falls
 * through to the exit path, which hides the video, closes the player and shows the editor. Every
 * media call swallows its exceptions.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class VideoFrameCanvas extends Canvas implements
		CommandListener {

	/**
	 * Guards the one-time player setup in paint.
	 */
	static boolean first = true;
	static VideoControl videoControl;
	static Player player ;
	
	/**
	 * Counter appended to saved file names. It is incremented after each opened connection and
	 * reset to 0 by key 1.
	 */
	static int shotIndex ;
	/**
	 * Source video size, read once after setup and shown above the file name. It stays 0 if the
	 * control could not be read.
	 */
	static int sourceWidth = 0;
	static int sourceHeight = 0;
	
	public VideoFrameCanvas() {
		try {
			this.setFullScreenMode(true);
		} catch (Exception ex) {
		}
		try {
			initListener();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void initListener() throws Exception {

		setCommandListener(this);
	}
	public void commandAction(Command c, Displayable d) {

	}
	// ******************* GET FILE NAME *****************
		static String fileName(int index) {

			// Builds the output name by dropping everything from the last dot of targetPath and
			// appending -index and the format. For example, /v/clip.mp4 with index 3 gives
			// /v/clip-3.png. A path with no dot just gets the suffix appended.
			String selectedFile = "";

			

			String format = ".png";
			if  (MainCanvas.vendorName == "-=\u897f\u95e8\u5b50=-" )
				format = ".jpg";
			
			if (FileBrowser.targetPath.lastIndexOf(".".charAt(0)) != -1) {
				selectedFile = FileBrowser.targetPath.substring(0, FileBrowser.targetPath
						.lastIndexOf(".".charAt(0)));
				selectedFile += "-" + Integer.toString(index) + format;
			} else {
				selectedFile = FileBrowser.targetPath;
				selectedFile += "-" + Integer.toString(index) + format;
			}

			return selectedFile;
		}
	public void keyRepeated(int keyCode) {
	
		if (keyCode == Canvas.KEY_NUM4 | keyCode == Canvas.KEY_NUM6)
			keyPressed(keyCode);

		
	}
	public void keyPressed(int key) {
	
		//********************* PLAY AND PAUSE **********************
		if (key == Canvas.KEY_STAR) {
			try {
				// Star toggles playback: a started player is stopped, and a player in any other
				// state is started.
				if (player.getState() == Player.STARTED) {
					player.stop();
				}
				else player.start();
			} catch (Exception ex) {

			}
		}
		//********************* REWIND **********************
		if (key == Canvas.KEY_POUND) {
			try {
				// Pound seeks to time 0 without changing the play state.
				player.setMediaTime(0);
			} catch (Exception ex) {

			}
		}
		//********************* RESET **********************
		if (key == Canvas.KEY_NUM1) {
			shotIndex = 0;
					
			this.repaint();
			this.serviceRepaints();
		}
		
		//********************* CAPTURE IMAGE  **********************
		if (
				key == PaintCanvas.keyFire ||
						key == Canvas.KEY_NUM5
				) {
			int imageHandle = 0;
			try{
			// The snapshot is requested in the encoding of the file name, JPEG for .jpg and PNG
			// for .png. If this throws, nothing is written, shotIndex is unchanged and the exit
			// block below does not run.
			byte[] image = videoControl.getSnapshot(VideoFrameCanvas.fileName(shotIndex).endsWith(".jpg") ? "encoding=jpeg" : "encoding=png");
			new FileAccess();
				
			String savedName = VideoFrameCanvas.fileName(shotIndex);
				
			imageHandle = FileAccess.openConnection(savedName);
			// Incremented before the write, so a failure in writeBytes still advances the counter.
			shotIndex++;
			FileAccess.writeBytes(imageHandle, image, 0,
					image.length);
			FileAccess.closeConnection(imageHandle);
			
			
			// ************* GO TO EDITOR CANVAS *********************		
			if (savedName.lastIndexOf(47) > -1) { 
				// 47 is '/'; only the part after the last slash is shown in the label.
				savedName = savedName.substring(savedName.lastIndexOf(47) + 1, savedName.length());
			}
			MessageBox.setLabels(PaintCanvas.titleIcon, MessageBox.MODE_DONE, Strings.get(513), Strings.get(514), Strings.get(515), Strings.get(516), savedName , "");
			// Rewriting key makes the exit block below run for this same press, closing the player
			// after a successful capture.
			key = PaintCanvas.keySoftLeft;
				
			}catch(Exception ex){
				// A failed write still closes the file.
				try{
				FileAccess.closeConnection(imageHandle);
				}catch(Exception closing){}
			}

		}
		
		
		//******************* OPTIONS *******************
			if (
					key == PaintCanvas.keySoftRight ||
					key == Canvas.KEY_NUM0
							
					) {
				try{
				// Sets a label and, through the same key rewrite, also leaves via the exit block
				// below.
				PaintCanvas.menuLabel = "\u0421\u043d\u044f\u0442\u044c 3GP/MP4 \u043a\u0430\u0434\u0440";
				key = PaintCanvas.keySoftLeft;
				}catch(Exception ex){}
			}
					
		//******************* GO TO EDITOR ********************
		if (
				key == PaintCanvas.keySoftLeft ||
				key == PaintCanvas.keyClear
				) {
			try{
			// Each step has its own try, so a failure in one still lets the editor be shown.
			videoControl.setVisible(false);
			}catch(Exception ex){}
			
			try{
			player.close();
			}catch(Exception ex){}
			
			PaintCanvas.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}
				
	}
	
	
	
	protected void paint(Graphics graphics) {
		
		// ********************* TITLE ************************
		
		UiPainter.drawTitleBarIcon(graphics, "Video",  PaintCanvas.titleIcon);
		
		// ********************* FILENAME -> INDEX ************************
		String selected = VideoFrameCanvas.fileName(shotIndex);
		// Shows only the name after the last '/', followed by the current shot index.
		if (selected.lastIndexOf(47) > -1) { 
			selected = selected.substring(selected.lastIndexOf(47) + 1, selected.length());
		}
		UiPainter.drawSmallText(graphics , selected + ":" + Integer.toString(shotIndex), PaintCanvas.screenWidth / 2, PaintCanvas.screenHeight - 12, Graphics.BOTTOM|Graphics.HCENTER, 0,0,0, true);
		
		// **** OPEN VIDEO ****
		
		if (first) {
		
			first = false;
			
			// ******** CREATE PLAYER & CONTROL ************
			
			try {
				// Each setup step has its own try, so later steps are still attempted after an
				// earlier one fails. If createPlayer fails, player and videoControl stay unset,
				// and every later call throws and is ignored.
				player = Manager.createPlayer("file:///" + FileBrowser.targetPath);
				player.realize();
				videoControl = (VideoControl) player.getControl("VideoControl");
				// USE_DIRECT_VIDEO draws the video onto this canvas. It has to come before
				// setDisplayFullScreen and setVisible, which act on the initialised display.
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
				
			} catch (Exception e) {
			}
			
			// ******** SETTINGS ********
			
			try {
				sourceWidth = videoControl.getSourceWidth();
				sourceHeight = videoControl.getSourceHeight();
				videoControl.setDisplayFullScreen(true);
				
			} catch (Exception e) {
			}
			
			// **** MAKE VISIBLE ****
			
			try {
				videoControl.setVisible(true);
			} catch (Exception e) {
			}
			

			try {
				player.prefetch();
			} catch (Exception e) {
			}
		
			try {
				player.start();
			} catch (Exception e) {
			}
			
		}
			// Drawn on every paint, one row above the file name; it reads 0x0 until the size has
			// been read.
			UiPainter.drawSmallText(graphics , Integer.toString(sourceWidth) + "x" + Integer.toString(sourceHeight) , PaintCanvas.screenWidth / 2, 
					PaintCanvas.screenHeight - 24, Graphics.BOTTOM|Graphics.HCENTER, 0,0,0, true);
	
			
			
			// ********************* SOFTKEYS ************************
			
			UiPainter.drawSoftKeysThree(graphics , Strings.get(14), true, Strings.get(513) , true, Strings.get(517) , true);
		
			
	}
	
} // EOF
