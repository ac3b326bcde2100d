// Stand-in for the site indexer that wrote the search database from a site's pages; it is not
// part of this source. It writes the zipped files that SearchWordTableReader and
// SearchDocumentReader read, beside the database file named by the page's "database" param.
// Usage: java indexer.Indexer <database file> <wordBlockSize> <docBlockSize> <windBlockSize> <page files...>
package indexer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Indexer {
	public static void main(String[] args) throws IOException {
		File db = new File(args[0]).getAbsoluteFile();
		int wordBlockSize = Integer.parseInt(args[1]);
		int docBlockSize = Integer.parseInt(args[2]);
		int windBlockSize = Integer.parseInt(args[3]);
		ArrayList<String> titles = new ArrayList<>();
		ArrayList<String> addresses = new ArrayList<>();
		ArrayList<Integer> totals = new ArrayList<>();
		// word -> (document index -> times it occurs there), both sorted
		TreeMap<String, TreeMap<Integer, Integer>> table = new TreeMap<>();
		for (int a = 4; a < args.length; a++) {
			File page = new File(args[a]).getAbsoluteFile();
			String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.ISO_8859_1);
			Matcher title = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
			titles.add(title.find() ? title.group(1).trim().replaceAll("\\s+", " ") : page.getName());
			addresses.add(db.getParentFile().toPath().relativize(page.toPath()).toString().replace(File.separatorChar, '/'));
			Matcher word = Pattern.compile("[\\p{L}\\p{N}]+").matcher(html.replaceAll("<[^>]*>", " "));
			int total = 0;
			while (word.find()) {
				table.computeIfAbsent(word.group().toLowerCase(), w -> new TreeMap<>()).merge(a - 4, 1, Integer::sum);
				total++;
			}
			totals.add(total);
		}
		ArrayList<String> words = new ArrayList<>(table.keySet());
		String base = db.getPath().substring(0, db.getPath().length() - 4);

		DataOutputStream out = open(base + ".zip");
		out.writeBytes("search database\n" + db.getName() + "\n");
		out.writeChar(titles.size());
		out.writeChar(words.size());
		out.writeChar(wordBlockSize);
		out.writeChar(docBlockSize);
		out.writeChar(windBlockSize);
		for (int total : totals)
			out.writeInt(total);
		for (int n = 0; n * wordBlockSize < words.size(); n++)
			out.writeBytes(words.get(Math.min(words.size(), (n + 1) * wordBlockSize) - 1) + "\n");
		out.writeBytes("\n");
		out.close();

		for (int n = 0; n * wordBlockSize < words.size(); n++) {
			out = open(base + "_" + n + "r.zip");
			out.writeBytes("words\n");
			for (String w : words.subList(n * wordBlockSize, Math.min(words.size(), (n + 1) * wordBlockSize)))
				out.writeBytes(w + "\n");
			out.close();
		}
		for (int n = 0; n * windBlockSize < words.size(); n++) {
			out = open(base + "_" + n + "i.zip");
			out.writeBytes("occurrences\n");
			for (String w : words.subList(n * windBlockSize, Math.min(words.size(), (n + 1) * windBlockSize))) {
				out.writeChar(table.get(w).size());
				for (Map.Entry<Integer, Integer> doc : table.get(w).entrySet()) {
					out.writeChar(doc.getKey());
					out.writeInt(doc.getValue());
				}
			}
			out.close();
		}
		for (int n = 0; n * docBlockSize < titles.size(); n++) {
			out = open(base + "_" + n + "d.zip");
			out.writeBytes("documents\n");
			for (int d = n * docBlockSize; d < Math.min(titles.size(), (n + 1) * docBlockSize); d++)
				out.writeBytes(titles.get(d) + "\n" + addresses.get(d) + "\n");
			out.close();
		}
	}

	// A zip file whose first entry holds the data written to the returned stream.
	static DataOutputStream open(String zipFile) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
		zip.putNextEntry(new ZipEntry(new File(zipFile).getName()));
		return new DataOutputStream(zip);
	}
}
