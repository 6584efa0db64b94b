/*
 * A feed channel that records raw messages to disk and manages its own subscriptions. OnRaw copies
 * each non-session message into a queue. A FileManager thread, started by the constructor, drains
 * that queue into time-rotated TSQ_DATA files. subscribe sends a ticker to the feed, appends it to
 * a ticker list file and records it in a set shared by all channels. OnBlobTable picks new issues
 * from a returned table and subscribes only those not yet seen.
 */
package ntp.tsqdb.writer;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.util.UltraChan;

import com.rentaro.messagequeue.MessageQueue;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.TreeSet;

import ntp.util.CPDProperty;
import ntp.util.NTPConstants;

public class TSQFeedChannel extends UltraChan
{
	private int channelId=0;
	private boolean isRunning = false;
	private static final int TICKER_POS=0;
	private static final int INSTRUMENT_POS=2;
	private char toLimitChar='C';
	private char fromLimitChar='A';
	private  int idx=0;
	/**
	 * Static, so a ticker subscribed on any channel counts as already subscribed in every
	 * channel's new-issue check.
	 */
	private static Collection<String> tickersList = new TreeSet<String>();
	private static Collection<String> newIssuesList = new TreeSet<String>();
	private FileWriter fout=null;
	private BufferedWriter bout = null;
	private String fileDir=null;
	private DataOutputStream bos=null;
	/**
	 * Milliseconds a data file stays open before it is closed and renamed; the default is 1000.
	 */
	private int write_interval=1000;
	private long startFileWriteTime = System.currentTimeMillis();	
	private String currentFileName=null;
	private String rawDirPath=null;
	private com.rentaro.messagequeue.MessageQueue queue = new MessageQueue();
    

	public TSQFeedChannel(int channelId)
	{
		super(NTPConstants.IP, NTPConstants.PORT, "username", "password", false);
		this.channelId = channelId;
		SetOnRaw(true);
		
		// The reads stop at the first failure, so a missing or malformed property leaves that
		// value and every later one at its default.
		try 
		{			
			toLimitChar = CPDProperty.getInstance().getProperty("TSQDB_SUB_TICKER_TO_LIMIT").trim().charAt(0);
			fromLimitChar = CPDProperty.getInstance().getProperty("TSQDB_SUB_TICKER_FROM_LIMIT").trim().charAt(0);
			fileDir = CPDProperty.getInstance().getProperty("TICKER_FILE_DIR");
			write_interval = Integer.parseInt(CPDProperty.getInstance().getProperty("WRITE_INTERVAL"));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		if(fileDir!=null)
		{
			try{
				String fileName = "tickerList" + System.currentTimeMillis();
				System.out.println("Ticler List File Name is" + fileDir + fileName);
			
				// fileDir is joined to the file name with no separator, so the property must end
				// with one.
				fout = new FileWriter(fileDir + fileName);
				bout = new BufferedWriter(fout);
			
				} 
				catch (FileNotFoundException e) 
				{			
					e.printStackTrace();
				} 
				catch (IOException e) 
				{			
					e.printStackTrace();
				}			
		}
		
		
		// The writer thread starts here, before setDirectoryPath has run; it reads rawDirPath only
		// when it opens a new file.
		FileManager filemanager =new FileManager();
		filemanager.setMessageQueue(queue);
		Thread t = new Thread(filemanager);
		t.start();
		
	}
	
	/**
	 * Sets the prefix for TSQ_DATA file names, joined with no separator. Call it before raw data
	 * arrives, because each new file takes its name from this value.
	 */
	public void setDirectoryPath(String path)
	{
		this.rawDirPath=path;
		
	}


	
	/**
	 * Loops forever on its own thread. It is the only user of bos, currentFileName and
	 * startFileWriteTime, and it shares msgQueue with OnRaw.
	 */
	private class FileManager implements Runnable
	{
		private MessageQueue msgQueue=null;
		
		public void setMessageQueue(MessageQueue queue)
		{
			msgQueue = queue;
		}
		
		public void run ()
		{
			while(true)
			{
				try 
				{

					long currentFileWriteTime = System.currentTimeMillis();
					
					// Once write_interval has passed since the current file opened, the file is
					// closed and renamed with a .C suffix. For example, with 1000 ms, a file
					// opened at time t is finished on the first pass after t+1000, and the next
					// queued message opens a new file.
					if((currentFileWriteTime - startFileWriteTime) > write_interval)
					{
						if(bos != null)
						{	
							System.out.println("Closing file " + currentFileName);
							bos.close();
							bos=null;
							String completedFileName = currentFileName+ ".C";
							File completedFile = new File (completedFileName);
							File currentFile = new File(currentFileName);
							currentFile.renameTo(completedFile);
							startFileWriteTime=currentFileWriteTime;
							
						}
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				catch (Exception e) 
				{				
					e.printStackTrace();
				}
				//read from the queue and write to the appropriate file.
				try 
				{
					// Each pass writes one message, and no file is opened until there is data to
					// write.
					if(!msgQueue.isEmpty())
					{	
						if (bos == null) 
						{
							currentFileName = rawDirPath + "TSQ_DATA." + System.currentTimeMillis ();
							bos = new DataOutputStream(new FileOutputStream(currentFileName));
							startFileWriteTime = System.currentTimeMillis();
						}

						byte[] bytes = (byte[]) msgQueue.remove(); 
						bos.write(bytes);
					}
					
					
				} 
				catch (IOException e) 
				{				
					e.printStackTrace();
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
				
	}

	public void OnRaw( DataInputStream in, QuoddMsg qm, ByteBuffer buf )
	{
	    char mt = qm.mt();
	    // Session messages ('S') are dropped. For every other type, the bytes from the buffer's
	    // position to its limit are copied and queued.
	    if ( mt != 'S' )
	    { 
	    	byte[] b= new byte[ buf.remaining() ];
	    	buf.get(b);
			queue.add(b);
	    }
	    else
	    { 
	      System.out.println("Session Message ignored");
	    } 
	}

	public void startSubscription()
	{
    	if (!isRunning)
    	{
    		Start(); 
    		isRunning = true;
    	}
    	
	}
	
	public void subscribe(String ticker)
	{
    	if(bout!=null)
    	{
    		try 
    		{
				bout.write(ticker);
				bout.newLine();
				bout.flush();
			} 
    		catch (IOException e) 
    		{
				e.printStackTrace();
			}
    	}

		System.out.println("SUBSCRIBE Ticker - " + ticker);
		// Request ids start at 1 and rise by one with each subscribe call on this channel.
		Subscribe(ticker, ++this.idx);
		tickersList.add(ticker);
	}
	
	public void OnBlobTable( String qry, BlobTable blobTable )
	{
		try 
		{
			System.out.println();
			System.out.println("TSQFeedChannel.OnBlobTable qry = " + qry);
			
			if(blobTable!= null)
			{
				int rowCount = blobTable.nRow();
				System.out.println("TSQFeedChannel.OnBlobTable rowCount is = " + rowCount);
				
		        for (int count = 0; count < rowCount; count++)
				{
					String ticker = blobTable.GetCell(count, TICKER_POS);					
					System.out.println("TSQFeedChannel.OnBlobTable ticker = " + ticker);
					
					
					// Only tickers whose first character lies in the configured from..to range (A
					// to C by default) are considered. An exception on any row, such as an empty
					// ticker, ends processing of the rest of the table.
					if(ticker.charAt(0) >=fromLimitChar && ticker.charAt(0) <=toLimitChar )
					{
						String instrument = blobTable.GetCell(count, INSTRUMENT_POS);
						
						System.out.println("TSQFeedChannel.OnBlobTable instrument = " + instrument);
						
						if(!instrument.equals("EQUITY") && !instrument.equals("TSX-OTC"))
						{
							System.out.println("TSQFeedChannel.OnBlobTable not a equity symbol instrument = " + instrument);
						}
						else if(ticker.endsWith(".CA"))
						{
							System.out.println("Not subscribing this Canadian ticker " + ticker);
						}
						else if(ticker.contains("/"))
						{
							// For tickers with a slash: .CA/TO and .CA/TV are taken and /BB is
							// skipped. Otherwise a single suffix is taken unless it has exactly
							// four characters, so ABC/Q is taken and ABC/WXYZ is not. Tickers with
							// more than one slash are ignored.
							if(ticker.endsWith(".CA/TO") || ticker.endsWith(".CA/TV"))
							{
								System.out.println("Canadian stock subscribed " + ticker);
								subscribeNewIssue(ticker);
								System.out.println();
							}							
							else if(ticker.endsWith("/BB"))
							{
								System.out.println("Not subscribing this ticker " + ticker);
							}
							else
							{
								String []splittedTicker = ticker.split("/");
								if(splittedTicker.length==2)
								{
									String exchange = splittedTicker[1];
									if(exchange.length()!=4)
									{
										subscribeNewIssue(ticker);	
									}
									else
									{
										System.out.println("TSQFeedChannel.OnBlobTable not a equity symbol");
									}
								}
							}							
						}
						else
						{
							subscribeNewIssue(ticker);
						}	
					}
				}
			}
			
			System.out.println();
		} 
		catch (Exception e) 
		{
			System.out.println("TSQFeedChannel.OnBlobTable exception is : ");			
			e.printStackTrace();
		}
	}

	@Override
	public void OnConnect()
	{
		System.out.println("OnConnect called");
	}

	@Override
	public void OnDisconnect()
	{
		System.out.println("OnDisconnect called");
	}

	@Override
	public void OnSession(String txt, boolean bUP)
	{
		System.out.printf("SESSION %s\n", txt);
		
	}

	@Override
	public void OnUpdate(String StreamName, EQTrade trd) {
		System.out.println("trd:" + trd.tkr() + trd.RTL() );
	}

	public int getChannelId() 
	{
		return channelId;
	}
	
	private void subscribeNewIssue(String ticker)
	{
		System.out.println("TickerList size: "+tickersList.size());
		// A ticker subscribed here ends up in both sets, since subscribe also adds it to
		// tickersList.
		if(tickersList.contains(ticker))
		{
			System.out.println("TSQFeedChannel.OnBlobTable ticker is alreay in ticker list");
		}
		else if(newIssuesList.contains(ticker))
		{
			System.out.println("TSQFeedChannel.OnBlobTable ticker is alreay in new issues ticker list");
		}
		else
		{
			System.out.println("Going to subscribe : " + ticker);
			subscribe(ticker);
	
			newIssuesList.add(ticker);
		}
	}
}
