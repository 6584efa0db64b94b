package com.vallatro.tsq;

import com.rentaro.dataconnection.DBConnectionManager;
import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TSQMarketMakerMessageLoader
    implements Runnable {
  public static final String CONNECTION_NAME = "MySQL";
  public static final String MARKET_MAKER_DATA_DIRECTORY =
      "/home/datafeed/marketmakerdata/";
  public static final String BACKUP_MARKET_MAKER_DATA_DIRECTORY =
      "/home/datafeed/backupmarketmakerdata/";
  /**
   * A file counts as complete when ".C" appears anywhere after the first character of its name.
   */
  public static final String TSQ_FILE_MASK = ".C";

  private String directory = null;
  private String backupDirectory = null;
  private PreparedStatement stmt;
  private Connection con;

  public static void main(String[] args) {
    TSQMarketMakerMessageLoader tml = new TSQMarketMakerMessageLoader();

    try {
      Environment.init();
      Logger.init();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    tml.run();
  }

  /**
   * Main listener thread for TSQ Market Makers.
   * Executes continuously, polling directory for existence of data files.
   * When discovered, loads their records
   * into the TSQ market maker table.
   */
  public void run() {
    try {
      try {
        // One connection serves every file. If it cannot be obtained, the loader stops without
        // polling. Each file's rows are committed once the file has moved.
        con = DBConnectionManager.getInstance().getConnection(CONNECTION_NAME,
            1000);
        con.setAutoCommit(false);
      }
      catch (Exception e) {
        Logger.log(
            "TSQMarketMakerMessageLoader - exception encountered : " +
            e.getMessage(), e);
        return;
      }

      // Filenames are appended directly to this path, so it must end with a separator. For
      // example, "/data" plus "a.C" gives "/dataa.C".
      directory = Environment.get("MARKET_MAKER_DATA_DIRECTORY");
      if (directory == null) {
        directory = MARKET_MAKER_DATA_DIRECTORY;
      }

      backupDirectory = Environment.get("BACKUP_MARKET_MAKER_DATA_DIRECTORY");
      if (backupDirectory == null) {
        backupDirectory = BACKUP_MARKET_MAKER_DATA_DIRECTORY;
      }

      File f;
      String[] files;
      List completedFiles;

      while (true) {
        f = new File(directory);
        files = f.list();

        // if no files found, wait 100 milis. Otherwise, go through and start processing.
        if (files == null) {
          Thread.sleep(100);
          Logger.log(
              "TSQMarketMakerMessageLoader - no files found in directory " +
              directory);
          continue;
        }

        completedFiles = sort(files);

        for (Iterator it = completedFiles.iterator(); it.hasNext(); ) {
          processFileContents( (String) it.next());
        }
      }

    }
    catch (Exception e) {
      // Any exception here ends the polling loop, for example an interrupted sleep.
      Logger.log(
          "TSQMarketMakerMessageLoader - exception encountered : " +
          e.getMessage(), e);
      return;
    }
  }

  /**
   * Primarily is used to build a list of completed files
   * in the directory that is ready to be processed
   * and sort them in ascending sequence.
   * @param files list of files in the directory
   * @return List a sorted list of files to process
   */
  private List sort(String[] files) {
    ArrayList completedFiles = new ArrayList();
    for (int i = 0; i < files.length; i++) {
      //-- See if the file is being written
      //-- to, check for reserved extension
      if (files[i].indexOf(TSQ_FILE_MASK) > 0)
        completedFiles.add(files[i]);
    }
    // Files are loaded in the order given by TSQFilenameComparator.
    Collections.sort(completedFiles, new TSQFilenameComparator());
    return completedFiles;

  }

  private void processFileContents(String filename) {
    try {
      File file = new File(directory + filename);
      // The server reads the file from the client side. Each line becomes one row, with fields
      // split at commas.
      String query = "LOAD DATA LOCAL INFILE \'" + file.getAbsolutePath() +
          "\'" +
          " INTO TABLE TSQ_DAY_0_MARKET_MAKERS " +
          " FIELDS TERMINATED BY \',\' " + " LINES TERMINATED BY \'\n\'";

      stmt = con.prepareStatement(query);
      boolean loaded = addMarketMakerData(query);
      stmt.close();

      // Moving the file is what stops it being loaded again. A file whose load or move failed
      // stays, its rows rolled back, and is loaded on a later poll.
      if (!loaded || !file.renameTo(new File(backupDirectory + filename))) {
        con.rollback();
        throw new IOException("file not loaded, or not moved to " + backupDirectory);
      }
      con.commit();

      Logger.log(new Date() +
          " TSQMarketMakerMessageLoader - finished processing file : " +
          directory + filename);
    }
    catch (Exception e) {
      Logger.log(
          "TSQMarketMakerMessageLoader.processFileContents exception encountered : " +
          e.getMessage(), e);
    }
  }

  /**
   * Adds Market Maker messages to the database.<br></br>
   * @param query String
   * @return false when the load failed
   */
  private boolean addMarketMakerData(String query) {
    try {
      long beginTime = System.currentTimeMillis();
      stmt.execute();
      long endTime = System.currentTimeMillis();

      Logger.log(new Date() +
          " TSQMarketMakerMessageLoader - time to insert batch : " +
          (endTime - beginTime));
      stmt.clearBatch();
      return true;
    }
    catch (Exception e) {
      Logger.log(
          "TSQMarketMakerMessageLoader.addMarketMakerData - exception encountered for record [" +
          query + "] : " +
          e.getMessage(), e);
      return false;
    }
  }
}
