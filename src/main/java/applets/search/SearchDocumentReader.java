/*
 * Reads document titles and URLs lazily from zip files stored beside the database, one block of
 * docBlockSize documents at a time. A lookup for an uncached document opens its block's zip, fills
 * both arrays for the whole block and then answers from the cache, so later lookups in that block
 * need no further download.
 */
package applets.search;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SearchDocumentReader
{

	protected URL urlName;
	protected String fileName;
	protected String[] titles;
	protected String[] URLs;
	public int totalDocs;
	public int docBlockSize;

	public SearchDocumentReader(URL name, int docs, int dBlockSize)
	{
		urlName = name;
		fileName = name.toString();
		titles = new String[docs];
		URLs = new String[docs];
		totalDocs = docs;
		docBlockSize = dBlockSize;
	}
	public synchronized String docTitle(int doc) throws IOException
	{
		int whichFile;
		// For example, with docBlockSize 10 document 25 is in block 2, read from the database path
		// minus its last four characters, followed by "_2d.zip".
		whichFile = doc / docBlockSize;
		if (titles[doc] == null)
		{
			String dbName = fileName.substring(0, fileName.length() - 4);
			InputStream fis = loadZippedFile(dbName + "_" + whichFile + "d.zip");
			DataInputStream dataStream = new DataInputStream(fis);
			ReadDocFile(dataStream, doc);
		}
		return titles[doc];
	}
	public synchronized String docURL(int doc) throws IOException
	{
		int whichFile;
		whichFile = doc / docBlockSize;
		if (URLs[doc] == null)
		{
			String dbName = fileName.substring(0, fileName.length() - 4);
			InputStream fis = loadZippedFile(dbName + "_" + whichFile + "d.zip");
			DataInputStream dataStream = new DataInputStream(fis);
			ReadDocFile(dataStream, doc);
		}
		return URLs[doc];
	}
	protected void ReadDocFile(DataInputStream dataStream, int doc) throws IOException
	{
		try
		{
			String name = dataStream.readLine();
			// The first line is read but not stored, and the block covers begin to end inclusive,
			// clipped at totalDocs: document 25 with block size 10 and 27 documents gives 20 to
			// 26.
			int begin = (doc / docBlockSize) * docBlockSize;
			int end = begin + docBlockSize;
			if (end > totalDocs)
				end = totalDocs;
			end--;
			ReadDocData(dataStream, name, begin, end);
		}
		finally
		{
			dataStream.close();
		}
	}
	protected void ReadDocData(DataInputStream dataStream, String name, int begin, int end) throws IOException
	{
		for (int i = begin; i <= end; i++)
		{
			// Each document takes two lines, title then URL, in document order.
			titles[i] = dataStream.readLine();
			URLs[i] = dataStream.readLine();
		}
	}
	protected InputStream loadZippedFile(String ZippedFile) throws IOException
	{
		URLConnection urlconn = null;
		ZipInputStream zis = null;
		URL urlName = new URL(ZippedFile);
		urlconn = urlName.openConnection();
		zis = new ZipInputStream(urlconn.getInputStream());
		// Only the first entry is read; a name that does not end the requested path is logged, and
		// the stream is returned at that entry either way.
		ZipEntry zipentry = zis.getNextEntry();
		if (!ZippedFile.endsWith(zipentry.getName()))
			System.out.println("ERROR: file not found in zip!=" + ZippedFile);
		else
			System.out.println("Found in zip=" + zipentry.getName());
		return zis;
	}
}
