package ntp.tsqdb;

import com.vallatro.tsq.TSQFilenameComparator;
import com.rentaro.dataconnection.DBConnectionManager;
import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class TSQDataLoader {
    public static final String CONNECTION_NAME = "MySQL";

    public static final String TSQ_DATA_DIRECTORY = "/home/datafeed/tsqdata/";

    public static final String BACKUP_TSQ_DATA_DIRECTORY = "/home/datafeed/backuptsqdata/";

    public static final String TSQ_FILE_MASK = ".C";

    /* directory to monitor */
    private String directory = null;
    /* backup directory */
    private String backupDirectory = null;
    /* files loaded that could not be moved to the backup directory */
    private HashSet unmovedFiles = new HashSet();

    private Statement stmt;
    private Connection con;

    public static void main(String[] args) {
        TSQDataLoader loader = new TSQDataLoader();

        try {
            Environment.init();
            Logger.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loader.run();
    }

    public void run() {
        try {
    /* let's get a connection */
            try {
                con =
                      DBConnectionManager.getInstance().getConnection(CONNECTION_NAME,
                                                                      1000L);
                stmt = con.createStatement();
            } catch (Exception e) {
                Logger.log("TSQDataLoader - exception encountered : " +
                           e.getMessage(), e);
                return;
            }

            directory = Environment.get("TSQ_DATA_DIRECTORY");
            if (directory == null) {
                directory = TSQ_DATA_DIRECTORY;
            }

            backupDirectory = Environment.get("BACKUP_TSQ_DATA_DIRECTORY");
            if (backupDirectory == null) {
                backupDirectory = BACKUP_TSQ_DATA_DIRECTORY;
            }

            while (true) {
                /*
                 * step 1: obtain a list of all the files that are contained in
                 * the tsq data directory
                 */
                File f = new File(directory);

                String[] files = f.list();
                if (files == null) {
                    Thread.sleep(1000);
                    Logger.log("TSQDataLoader - no files found in directory " +
                               directory);
                    continue;
                }

                /*
                 * step 2: sort the list of contents based upon the timestamp
                 * contained in the filenames
                 */

                List completedFiles = sort(files);

                /* step 3: process each of the files as dictated by the sort */

                Iterator it = completedFiles.iterator();
                while (it.hasNext()) {
                    processFileContents((String)it.next());
                }
            }
        } catch (Exception e) {
            Logger.log("TSQDataLoader - exception encountered : " +
                       e.getMessage(), e);

        }

    }

    /**
     * Sorts the list of files based upon the timestamp that is contained
     * therein and returns the result
     *
     *
     */
    private List sort(String[] files) {
        ArrayList completedFiles = new ArrayList();

        /*
         * step 1: remove all the files that are not completed, they look like
         * this when they are partially completed: <dumbcode>
         * 2012-04-09:12.38.49.C~ 2012-04-09:12.40.43.C </dumbcode>, and those
         * already loaded that could not be moved away
         */
        for (int i = 0; i < files.length; i++) {
            if (files[i].indexOf(TSQ_FILE_MASK) > 0 && files[i].endsWith(TSQ_FILE_MASK)
                && !unmovedFiles.contains(files[i])) {
                completedFiles.add(files[i]);
            }
        }

        Collections.sort(completedFiles, new TSQFilenameComparator());

        return completedFiles;
    }

    private void processFileContents(String filename) {
        try {
            String record;

            File file = new File(directory + filename);

            BufferedReader reader =
                new BufferedReader(new FileReader(directory + filename));

            while (true) {
                /*
                 * step 1: read each record from the tsq file and load it
                 * into the database
                 */


                record = reader.readLine();

                if (record == null) {
                    break;
                }

                addTSQData(record);


            } // end loop
            reader.close();

            /* now move the file to another directory (on another file system
               too); a file that can't be moved stays, and is not loaded again */
            try {
                Files.move(file.toPath(), new File(backupDirectory + filename).toPath(),
                           StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                unmovedFiles.add(filename);
                throw e;
            }

            Logger.log((new java.util.Date()) +
                       " TSQDataLoader - finished processing file : " +
                       directory + filename);
        } catch (Exception e) {
            Logger.log("TSQDataLoader exception encountered : " +
                       e.getMessage(), e);
        }
    }


    private void addTSQData(String record) {
        try {
            /* let's add it to the batch */
            stmt.addBatch(record);
            
            long beginTime = System.currentTimeMillis();
            
            stmt.executeBatch();
            long endTime = System.currentTimeMillis();
            
            Logger.log((new java.util.Date()) +
                           " TSQDataLoader - time to insert batch : " + (endTime - beginTime));
            stmt.clearBatch();
        } catch (Exception e) {
            Logger.log("TSQDataLoader.addTSQData - exception encountered for record [" +
                       record + "] : " + e.getMessage(), e);
        }

    }
}
