/*
 * Picks a platform mode once in detectPlatform, then sends image preparation, drawing and
 * per-coordinate value reads and writes to the matching platform class; detectPlatform must run
 * first, since eMode starts at 0.
 */
package tallavex;

import javax.microedition.lcdui.Image;

public class PlatformSupport {

	static int eMode;
	
	static void detectPlatform(){
		// Mode 3 is the fallback; mode 1 needs both the vendor match and a loadable ExtendedImage
		// class.
		eMode = 3;
		if (MainCanvas.vendorName == "-=\u897f\u95e8\u5b50=-"){
			try {
			    Class.forName("com.siemens.mp.game.ExtendedImage");
			    eMode = 1;
			 }
			 catch( Exception e ){}
		}
		
		
		
	}
	
	/**
	 * Only mode 1 draws; other modes do nothing.
	 */
	static void drawPlatformImage(Image m, int x, int y){
		if (eMode == 1){
			SiemensPlatform.drawImage(m, x, y);
		}
		
	}
	static void prepareImage(Image m){
		if (eMode == 1){
			SiemensPlatform.prepareImage(m);
		}
		if (eMode == 2){
			AlternatePlatform.prepareImage(m);
		}	
		if (eMode == 3){
			GenericPlatform.prepareImage(m);
		}	
	}
	static int platformValue (int x, int y){	
		if (eMode == 1){
			return SiemensPlatform.getValue(x, y);
		}
		if (eMode == 2){
			return AlternatePlatform.getValue(x, y);
		}	
		if (eMode == 3){
			return GenericPlatform.getValue(x, y);
		}
		// Reached only when eMode is not 1, 2 or 3.
		return 0;	
	}	
	static void platformSet (int x, int y, int value){
		if (eMode == 1){
			SiemensPlatform.setValue(x, y, value);
		}
		if (eMode == 2){
			AlternatePlatform.setValue(x, y, value);
		}	
		if (eMode == 3){
			GenericPlatform.setValue(x, y, value);
		}

	}
	
	
	
}
