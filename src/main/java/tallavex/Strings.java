package tallavex;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/** The string table: the text of each index in the current language (0 Russian, 1 Chinese). */
class Strings {
	static int language;
	static String[][] table = {load("/tallavex/strings_ru.txt"), load("/tallavex/strings_zh.txt")};

	static String get(int index) {
		return table[language][index];
	}

	/** The lines of a UTF-8 text resource. */
	static String[] load(String resource) {
		Vector lines = new Vector();
		try {
			InputStream in = Strings.class.getResourceAsStream(resource);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			while ((c = reader.read()) != -1) {
				if (c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				} else
					line.append((char) c);
			}
			if (line.length() > 0)
				lines.addElement(line.toString());
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
