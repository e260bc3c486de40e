// Stand-in for the game's servers, which can't be had here: the data tables it starts new players from.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own tables (src/main/assets/gmres and keyindex.csv beside it), read once at start-up:
 * the version row, the new player's resources, the base city's attributes, the general's starting
 * attributes and the building anchors. A missing or broken table leaves its part empty (logged);
 * nothing here is filled in from code.
 */
final class GameTables {

	/** One row of NewPlayerInitRes.csv. */
	static final class InitRes {
		final String key; // english key from keyindex.csv (copper, wood, iron, stone, grain ...)
		final int perHour;
		final long initial;
		final long capacity;

		InitRes(String key, int perHour, long initial, long capacity) {
			this.key = key;
			this.perHour = perHour;
			this.initial = initial;
			this.capacity = capacity;
		}
	}

	/** One building anchor of AnchorSpec.csv that holds a single kind of building. */
	static final class Anchor {
		final int seq;
		final String key; // english key (mansion, depot, ...)

		Anchor(int seq, String key) {
			this.seq = seq;
			this.key = key;
		}
	}

	/** One row of ItemsAttribute.csv: an item's type (eItemType number), level, prices and stacking. */
	static final class ItemRow {
		final int cfgNo, type, level, copperPrice, goldPrice, sellPrice, quality;
		final String name;
		final boolean stackable;

		ItemRow(String[] r) {
			cfgNo = parse(r[0], 0);
			name = r[1].trim();
			type = parse(r[2], 0);
			level = parse(r[3], 0);
			copperPrice = parse(r[9], 0);
			goldPrice = parse(r[10], 0);
			sellPrice = parse(r[11], 0);
			stackable = "Y".equalsIgnoreCase(r[14].trim());
			quality = parse(r[15], 0);
		}
	}

	final Path gmresDir;
	/** Chinese name -> english key (keyindex.csv). */
	final Map<String, String> keyOfName = new HashMap<>();
	int versionMajor = -1;
	int versionMinor = -1;
	final List<InitRes> initRes = new ArrayList<>();
	/** BaseCityInitAttr rows in file order (name -> value). */
	final Map<String, Integer> cityAttr = new LinkedHashMap<>();
	/** GeneralInitAttr rows in file order (name -> value). */
	final Map<String, Integer> generalAttr = new LinkedHashMap<>();
	final List<Anchor> anchors = new ArrayList<>();
	/** ItemsAttribute.csv rows by cfgNo, in file order. */
	final Map<Integer, ItemRow> items = new LinkedHashMap<>();

	GameTables(Path gmresDir) {
		this.gmresDir = gmresDir;
		load();
	}

	private void load() {
		for (String[] row : rows(gmresDir.resolveSibling("keyindex.csv"), "keyindex.csv"))
			if (row.length >= 2)
				keyOfName.put(row[1].trim(), row[0].trim());

		List<String[]> ver = rows(gmresDir.resolve("Versioncfg.csv"), "Versioncfg.csv");
		for (int i = 1; i < ver.size(); i++) {
			String[] r = ver.get(i);
			if (r.length >= 3 && "android".equals(r[2].trim())) {
				versionMajor = parse(r[0], -1);
				versionMinor = parse(r[1], -1);
			}
		}

		List<String[]> res = rows(gmresDir.resolve("NewPlayerInitRes.csv"), "NewPlayerInitRes.csv");
		for (int i = 1; i < res.size(); i++) {
			String[] r = res.get(i);
			if (r.length >= 4)
				initRes.add(new InitRes(keyOf(r[0]), parse(r[1], 0), parse(r[2], 0), parse(r[3], 0)));
		}

		readAttrs("BaseCityInitAttr.csv", cityAttr);
		readAttrs("GeneralInitAttr.csv", generalAttr);

		List<String[]> anc = rows(gmresDir.resolve("AnchorSpec.csv"), "AnchorSpec.csv");
		for (int i = 1; i < anc.size(); i++) {
			String[] r = anc.get(i);
			// seq, main buildings (';' list), sub buildings, exists (Y/N), ...
			if (r.length >= 4 && "Y".equalsIgnoreCase(r[3].trim()) && !r[1].contains(";") && !r[1].trim().isEmpty())
				anchors.add(new Anchor(parse(r[0], 0), keyOf(r[1])));
		}
		List<String[]> it = rows(gmresDir.resolve("ItemsAttribute.csv"), "ItemsAttribute.csv");
		for (int i = 1; i < it.size(); i++)
			if (it.get(i).length >= 16)
				items.put(parse(it.get(i)[0], 0), new ItemRow(it.get(i)));
		Log.info("tables from " + gmresDir + ": version " + versionMajor + "." + versionMinor + ", " + initRes.size()
				+ " start resources, " + cityAttr.size() + " city attributes, " + generalAttr.size()
				+ " general attributes, " + anchors.size() + " fixed building anchors, "
				+ items.size() + " items");
	}

	private void readAttrs(String file, Map<String, Integer> into) {
		List<String[]> rows = rows(gmresDir.resolve(file), file);
		for (int i = 1; i < rows.size(); i++) {
			String[] r = rows.get(i);
			if (r.length >= 2)
				into.put(r[0].trim(), parse(r[1], 0));
		}
	}

	/** The english key of a Chinese table name; the name itself when keyindex has none. */
	String keyOf(String name) {
		String n = name.trim();
		String k = keyOfName.get(n);
		return k != null ? k : n;
	}

	/** Value of the attribute row whose name contains the given key's Chinese name and the suffix. */
	Integer attr(Map<String, Integer> attrs, String key, String suffix) {
		for (Map.Entry<String, String> e : keyOfName.entrySet()) {
			if (!e.getValue().equals(key))
				continue;
			Integer v = attrs.get(e.getKey() + suffix);
			if (v != null)
				return v;
		}
		return null;
	}

	/** The value of the nth data row (1-based) of an attribute table, as the client reads it by row. */
	static int row(Map<String, Integer> attrs, int n, int otherwise) {
		int i = 1;
		for (Integer v : attrs.values()) {
			if (i++ == n)
				return v;
		}
		return otherwise;
	}

	private final Map<String, List<String[]>> tableCache = new HashMap<>();

	/** All rows of a table in gmres (header first), read once; empty when it can't be read. */
	synchronized List<String[]> table(String file) {
		return tableCache.computeIfAbsent(file, f -> rows(gmresDir.resolve(f), f));
	}

	/** The data row of a table whose first column is this number (a level or an id), or null. */
	String[] rowOf(String file, int first) {
		List<String[]> t = table(file);
		for (int i = 1; i < t.size(); i++)
			if (parse(t.get(i)[0], Integer.MIN_VALUE) == first)
				return t.get(i);
		return null;
	}

	/** The index of the column whose header is this key's name (keyindex.csv), or -1. */
	int column(String file, String key) {
		List<String[]> t = table(file);
		if (t.isEmpty())
			return -1;
		for (int i = 0; i < t.get(0).length; i++)
			if (keyOf(t.get(0)[i]).equals(key))
				return i;
		return -1;
	}

	static int parse(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** All rows of a CSV file (UTF-8, optional BOM, double quotes); empty when it can't be read. */
	static List<String[]> rows(Path file, String what) {
		String text;
		try {
			text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.info("table " + what + " not read (" + file + "): " + e);
			return Collections.emptyList();
		}
		if (text.startsWith("\uFEFF"))
			text = text.substring(1);
		List<String[]> out = new ArrayList<>();
		List<String> cur = new ArrayList<>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '"') {
					if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
						cell.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					cell.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				cur.add(cell.toString());
				cell.setLength(0);
			} else if (c == '\n' || c == '\r') {
				if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n')
					i++;
				cur.add(cell.toString());
				cell.setLength(0);
				if (!(cur.size() == 1 && cur.get(0).isEmpty()))
					out.add(cur.toArray(new String[0]));
				cur.clear();
			} else {
				cell.append(c);
			}
		}
		if (cell.length() > 0 || !cur.isEmpty()) {
			cur.add(cell.toString());
			out.add(cur.toArray(new String[0]));
		}
		return out;
	}
}
