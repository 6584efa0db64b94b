/*
 * Builds and starts two readers in turn from two property sets, READER_PORT and the matching
 * directory and channel count, then the UC_ ones. Each reader runs in its own try, so if the first
 * fails, the second still starts.
 */
package ntp.tsqdb.reader;

import ntp.util.CPDProperty;

public class TSQReaderController {
	public static void main(String[] args)
  {
    try {
    String port = CPDProperty.getInstance().getProperty("READER_PORT");
  		String dir=CPDProperty.getInstance().getProperty("RAW_DATA_DIRECTORY");
  		int channels= Integer.parseInt(CPDProperty.getInstance().getProperty("NO_OF_CHANNELS"));
      TSQRawDataReader reader = new TSQRawDataReader(port,dir,channels);
      reader.invokeQueryWriterThread();
      reader.Start();
    }catch(Exception e)
    {
      System.out.println("TSQRawDataReader failed");
      e.printStackTrace();
    }

    // Reached only once the first reader's Start() returns or throws.
    try {
    String port = CPDProperty.getInstance().getProperty("UC_READER_PORT");
  		String dir=CPDProperty.getInstance().getProperty("UC_RAW_DATA_DIRECTORY");
  		int channels= Integer.parseInt(CPDProperty.getInstance().getProperty("UC_NO_OF_CHANNELS"));
      TSQRawDataReader reader = new TSQRawDataReader(port,dir,channels);
      reader.invokeQueryWriterThread();
      reader.Start();
    }catch(Exception e)
    {
      System.out.println(" UC TSQRawDataReader failed ");
      e.printStackTrace();
    }
  }
	
	
}
