package tallavex;

import com.siemens.mp.game.Light;

/** Keeps the backlight of a Siemens phone on. */
class SiemensLight {
	static void init() {
		Light.setLightOn();
	}
}
