/*
 * Loads a word-search database over a URL from zipped files and fills it in lazily. The
 * constructor reads a header zip with the document and word counts, the block sizes, per-document
 * word counts and a super index of block boundary words. Word lists come from per-block "_Nr.zip"
 * files and document occurrences from per-window "_Ni.zip" files, each opened only when a request
 * needs it. wordSearch picks a block from the super index, then wordIndex loads that block and
 * binary-searches it; getWord loads a word and its occurrences. The shared words array starts all
 * null and fills block by block, so the header must be read first.
 */
package applets.search;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import word.Word;
import word.WordInDoc;

public class SearchWordTableReader
{
	protected URL       urlName ;
	protected String    fileName;
	protected int       wordBlockSize;
	public    int	    docBlockSize;  
	public    int	    windBlockSize; 
	public	  String    desc;
	/**
	 * Holds superWords+1 lines from the header; wordSearch compares the query with entry i to
	 * decide whether it falls in block i.
	 */
	protected String    superIndex[];
	/**
	 * Sized totalWords; an entry stays null until the block holding it is read, and getWord and
	 * wordIndex use that null as their not-loaded test.
	 */
	protected Word      words[];
	protected int       superWords;
	public    int       totalWords;
	public    int       totalDocs;
	public	  int       wordsInDoc[];
	private	  String    dbBaseName = "";

	//***********************************************************************
	// TABLE READER
	// 		- reads the zipped search database files from a URL
	//***********************************************************************
	public SearchWordTableReader(URL from)throws IOException
	{
		urlName = from;
		fileName = from.toString();
		System.out.println("url="+urlName);
		System.out.println("file="+fileName);

		// Drops the last four characters of the URL to form the base name for every zip name, so
		// ".../idx.dat" becomes ".../idx" and ".../idx_2r.zip" follows from it.
		dbBaseName = fileName.substring(0,fileName.length()-4);
		System.out.println("dbBaseName ="+dbBaseName);
		System.out.println("Openning compressed file (url)="+dbBaseName+".zip");
		InputStream in = loadZippedFile(dbBaseName +".zip");
		ReadSearchFile(new DataInputStream(in));
	}

	//***********************************************************************
	// gets called in ReadSearchFile to read the database header
	//***********************************************************************
	protected void ReadSearchData(DataInputStream from,String hdr) throws IOException
	{
		int count;

		desc = from.readLine();

		// readChar reads an unsigned two-byte value, so each count and block size lies in
		// 0..65535.
		totalDocs   = from.readChar();
		totalWords  = from.readChar();
		wordBlockSize = from.readChar();
		docBlockSize  = from.readChar();
		windBlockSize = from.readChar();

		words = new Word[totalWords];
		wordsInDoc = new int[totalDocs];
	
		// Ceiling division gives the number of word blocks: 1000 words in blocks of 64 gives
		// (1000+63)/64 = 16, and the loop below reads 17 super index lines.
		superWords  = (totalWords + wordBlockSize -1)/wordBlockSize;
		superIndex  = new String[superWords+1];
		
		for (count=0; count<totalDocs; count++)
		{
			wordsInDoc[count] = from.readInt();
		}
			
		for (count=0; count <= superWords ; count++)
		{
			superIndex[count] = from.readLine();
		}
	}

	//***********************************************************************
	//***********************************************************************
	protected void ReadSearchFile(DataInputStream from)throws IOException
        {       
		String hdr;
		
		// Clears all header state before reading, so a failed read leaves nothing from an earlier
		// database.
		words = null;
		superIndex = null;
		desc = null;
		windBlockSize = 0;
		docBlockSize  = 0;
		wordBlockSize = 0;
		totalWords = 0;
		totalDocs  = 0;
		superWords = 0;
		wordsInDoc = null;
		
		try 
		{
	       		hdr = from.readLine();
			ReadSearchData(from, hdr);
		} 
		finally 
		{
	       		// Closes the stream, and with it the zip input underneath, whether reading
	       		// finished or threw.
	       		from.close();
		}
	}

	//***********************************************************************
	// called by ReadWordFile to read the word[] array
	//***********************************************************************
	protected void ReadWordData(DataInputStream from,String hdr,int start, int end) throws IOException
	{
		int i;
		
		for (i=start; i<=end; i++)
		{	
		  // Each line of a block file becomes one Word, filling indices start through end
		  // inclusive.
		  words[i] = new Word(from.readLine());
		}
	}

	//***********************************************************************
	//***********************************************************************
	protected void ReadWordFile(DataInputStream from,int start, int end) throws IOException
        {
		String hdr;
		
	 	try 
		{
	        	hdr = from.readLine();
			ReadWordData(from, hdr, start, end);
	    	} 
		finally 
		{
	        	from.close();
		}
	    	
	}

	//***********************************************************************
	// reads the document occurrences of the words in [start, end]
	//***********************************************************************
	protected void ReadWordInDocData(DataInputStream from, String hdr,int start, int end) throws IOException
	{
		int i;
		int count;
		
		for (i=start; i<=end; i++)
		{
			// A window wider than a word block, or not aligned with one, reaches words of a block
			// that may not be loaded yet; that block is loaded first.
			if (words[i] == null)
				wordIndex("", i/wordBlockSize);
			Word word = words[i];
			// A two-byte count of occurrences precedes that word's WordInDoc records.
			count = from.readChar(); 
			
			while (count-- > 0)
	    		{
				word.addWordInDoc(new WordInDoc(from));
			}
		}
	}

	//***********************************************************************
	//***********************************************************************
	protected void ReadWordInDocFile(DataInputStream from, int start, int end) throws IOException
	{
		String hdr;
		
		try 
		{
	        	hdr = from.readLine();
			ReadWordInDocData(from, hdr, start, end);
	    	} 
		finally 
		{
	        	from.close();
		}
	}


	//***********************************************************************
	//***********************************************************************
	public synchronized Word getWord(int index)throws IOException
	{
		// An index outside 0..totalWords-1 throws ArrayIndexOutOfBoundsException here, before any
		// loading.
		Word word = words[index];
		int  num;
		int  start;
		int  end;
		InputStream is;
                DataInputStream dataInputS;
		String zipFileName;

		if (word == null)
		{
			// For index 130 and a block size of 64: num is 2, the range 128..191 is clipped to
			// totalWords and made inclusive, and the words come from base_2r.zip.
			num = index/wordBlockSize;
			start = num;
			end  = num+1;
			start *= wordBlockSize;
			end *= wordBlockSize;
			if (end > totalWords)
			{
				end = totalWords;
			}		
			end--;
			zipFileName = dbBaseName+"_"+num+"r.zip";
                        is = loadZippedFile(zipFileName);
                        dataInputS = new DataInputStream(is);
                	ReadWordFile(dataInputS,start,end);
			word = words[index];
		}
		//*********************************************************************************
		// load the document occurrences of this word's block if not yet read
		//*********************************************************************************
		if ( word.docArray().isEmpty() )	
		{
			// Same range arithmetic with the window size: index 130 with a window of 256 reads
			// base_0i.zip for words 0..255, and ReadWordInDocData loads any word block it meets
			// that is still missing.
			num = index/windBlockSize;
			start = num;
			end  = num+1;
			start *= windBlockSize;
			end *= windBlockSize;
			if (end > totalWords)
			{
				end = totalWords;
			}		
			end--;
			zipFileName = dbBaseName+"_"+num+"i.zip";
                        is = loadZippedFile(zipFileName);
                        dataInputS = new DataInputStream(is);
			ReadWordInDocFile(dataInputS,start,end);
		}

		return word;
	}

	//***********************************************************************
	// common code to get a zipped file in Browser (url)
	//***********************************************************************
	protected InputStream loadZippedFile (String ZippedFile ) throws IOException
	{

		try
		{
		   // Class.forName throws when the class is absent, and the catch only prints, so on other
		   // JVMs the permission step is skipped and loading goes on.
		   if (Class.forName("com.ms.security.PolicyEngine")!=null) {
		       System.out.println("assertPermission call");
		       PolicyEngine.assertPermission(PermissionID.FILEIO);  
		       PolicyEngine.assertPermission(PermissionID.NETIO);  
		   }
		}
		catch  (Throwable e)
		{
			System.out.println("Throwable Exception");
		}

		ZipInputStream   zis  = null;    
		URL urlName = new URL(ZippedFile);
		URLConnection conn = urlName.openConnection();	
		zis = new ZipInputStream(conn.getInputStream());
		// Positions the stream at the first entry; the name check compares only the path ending
		// and prints the result without stopping the load.
		ZipEntry zipentry = zis.getNextEntry();
		if (!ZippedFile.endsWith( zipentry.getName() ))
		{
			System.out.println("ERROR: file not found in zip!="+ZippedFile );
		} else
		{
			System.out.println("Found in zip="+zipentry.getName());
		}
		return zis;
	}

	//***********************************************************************
	// searches the word within the block num, loading the block if needed
	//***********************************************************************
	protected synchronized int wordIndex(String word,int num)throws IOException
	{
		int start  = num;
		int end    = num+1;
		start	  *= wordBlockSize;
		end	  *= wordBlockSize;
		InputStream is;
                DataInputStream dataInputS;
		String zipFileName;

		if (end > totalWords)
		{
			end = totalWords;
		}		
		end--;
		
		// Blocks are read whole, so a null first word means the whole block is still missing.
		if (words[start] == null)
		{
			zipFileName = dbBaseName+"_"+num+"r.zip";
                        is = loadZippedFile(zipFileName);
                        dataInputS = new DataInputStream(is);
			ReadWordFile(dataInputS,start,end);
		}
		
		return wordSubSearch(word,start,end);
	}

	//***********************************************************************
	//***********************************************************************
	public synchronized int wordSearch(String word)throws IOException
	{
		int i;
		// Checks entries 0..superWords-2 in order and takes the first i where the query sorts at
		// or before entry i; with 16 blocks a query past entry 14 falls through to block 15.
		int max = superWords-1;
		
		for (i=0; i<max; i++)
		{
			if ( word.compareTo(superIndex[i]) <= 0)
			{
				return wordIndex(word,i);
			}
		}
		
		return wordIndex(word,i);
	}

	protected int wordSubSearch(String name,int tableStart, int tableEnd)throws IOException
	{
		int at;
		int i;
		// Start and end begin one outside the block, so neither bound is ever a valid match and
		// the midpoint stays within the table.
		int start = tableStart-1;
		int end   = tableEnd+1;
		Word word;
		
		for ( ;; )
		{
			at = (start+end)>>1;
			word = words[at];
			i = name.compareTo(word.word());
			if (i == 0)
			{
				return at;
			}
			if (i < 0)
			{
				end = at;
			}else
			{
				start = at;
			}
			// Once the bounds are adjacent, the result is the first word after the query: with
			// "ant","bee","cat" at 0..2, "bat" narrows to at 0 with i > 0, so at becomes 1 and
			// "bee" is returned, never past tableEnd.
			if (start >= end-1)
			{
				if (i <=0)
				{
					return at;
				}
				at++;
				return (at < tableEnd)? at : tableEnd;
			}
	    	}
	}
}
