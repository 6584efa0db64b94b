/*
 * Writes a map of ticker to ImageBean as a CSV file under
 * DESTINATION_FOLDER_PATH/fileType/year/month/, named fileType_yyyy-MM-dd.csv. generateFile builds
 * that path, creates missing directories, then writes a header row and one row per map entry in
 * the map's iteration order. Any exception is printed and swallowed, so callers get no failure
 * signal.
 */
package ntp.datadump.distributor;

import com.csvreader.CsvWriter;

import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import ntp.datadump.bean.ImageBean;
import ntp.util.CPDProperty;

public class DataFileWriter 
{
	private String getFileName(String fileType) 
	{
		// Names depend only on type and current day, so two runs of the same type on one day
		// target the same file.
		return fileType + "_" + new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()) + ".csv";
	}
	private void createRequiredFolders(String folderPath)
	{
		File objFile = new File(folderPath);
		System.out.println(new Timestamp(System.currentTimeMillis()) + " creating required folders for dump file path");
		// mkdirs creates every missing level at once; if it cannot, opening the file in
		// generateFile throws and is caught there.
		if(!objFile.isDirectory())
		{
			objFile.mkdirs();
		}
	}
	private String generateFolderPath(String fileType) 
	{
		StringBuilder folderPath = new StringBuilder();
		folderPath.append(CPDProperty.getInstance().getProperty("DESTINATION_FOLDER_PATH")+File.separator);
		
		//FILE TYPE
		folderPath.append(fileType+File.separator);
		
		//YEAR
		folderPath.append(Calendar.getInstance().get(Calendar.YEAR)+File.separator);
		
		//MONTH
		folderPath.append((Calendar.getInstance().get(Calendar.MONTH)+1)+File.separator);
		
		return folderPath.toString();
	}
	
	public void generateFile(String fileType, HashMap<String,ImageBean> imageBeanMap)
	{
		try
		{
			String folderPath = generateFolderPath(fileType);
			
			createRequiredFolders(folderPath);
			
			String fileName = getFileName(fileType);
			
			System.out.println(new Timestamp(System.currentTimeMillis()) + " file generation process started ..");
			
			File objFile = new File(folderPath + fileName);
			
			// Passing false truncates rather than appends, so a rerun on the same day replaces
			// that day's file.
			CsvWriter csvOutput = new CsvWriter(new FileWriter(objFile, false), ',');
			
			csvOutput.write("SYMBOL");
			csvOutput.write("LAST");
			csvOutput.write("OPEN");
			csvOutput.write("CLOSE");
			csvOutput.write("HI");
			csvOutput.write("LOW");
			csvOutput.write("VOLUME");
			
			csvOutput.endRecord();
			
			Iterator<String> objIterator = imageBeanMap.keySet().iterator();
			while(objIterator.hasNext())
			{
				String ticker = objIterator.next();
				ImageBean imageBean = imageBeanMap.get(ticker);
				
				csvOutput.write(ticker);
				// Values follow the header's column order; fields a parser never sets, such as
				// volume for indices, are written as whatever ImageBean holds for them.
				csvOutput.write(imageBean.getLast());
				csvOutput.write(imageBean.getOpen());
				csvOutput.write(imageBean.getClose());
				csvOutput.write(imageBean.getHigh());
				csvOutput.write(imageBean.getLow());
				csvOutput.write(imageBean.getVolume());
				
				csvOutput.endRecord();
				
			}
			// Closing flushes buffered rows; an earlier exception skips this close.
			csvOutput.close();
			System.out.println(new Timestamp(System.currentTimeMillis()) + " " + fileName + " file  created successfully at "+folderPath+" location");
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
}
