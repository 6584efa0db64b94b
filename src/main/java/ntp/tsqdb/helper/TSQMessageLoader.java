/*
 * Loads SQL text files from a data directory into the database through a pool of TSQBatchExecutor
 * threads. run starts three executors, then loops for ever: it lists the directory, keeps
 * completed ".C" files in TSQFilenameComparator order and reads each one through
 * processFileContents. Each INSERT line is grouped by table in messages. At end of file,
 * feedBatchers merges each table's rows into one multi-row statement and hands it to an executor
 * whose id it takes from readyList; requestMessage puts ids back. Lines containing "CALL ", and
 * lines with no table name, go out one at a time through processProcedureRequest. A read file is
 * moved to the backup directory.
 */
package ntp.tsqdb.helper;

import com.vallatro.tsq.TSQFilenameComparator;
import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class TSQMessageLoader implements Runnable
{

    public static final String CONNECTION_NAME = "MySQL";
    public static final String TSQ_DATA_DIRECTORY = "/home/datafeed/tsqdata/";
    public static final String BACKUP_TSQ_DATA_DIRECTORY = "/home/datafeed/backuptsqdata/";
    public static final String TSQ_FILE_MASK = ".C";
    public static final String TSQ_TABLE_MASK = "TSQ_DAY_0_";
    public static final String TSQ_GENERAL_TABLE_MASK = "TSQ_";
    public static final String TSQ_VALUES_MASK = " VALUES ";
    private TSQBatchExecutor[] batchExecutors;
    private Thread[] threads;
    private int numExecutorThreads = 3;
    /**
     * Maps a table name to an ArrayList of insert strings in file order. processFileContents fills
     * it and feedBatchers merges, dispatches and clears it. Keys stay after clearing, so tables
     * from earlier files remain as empty lists.
     */
    private Hashtable messages = new Hashtable();
    /**
     * Holds executor ids as decimal strings. Each dispatch uses one id, and only requestMessage
     * adds them, so the list starts empty.
     */
    private MessageQueue readyList = new MessageQueue();
    private Hashtable lockedList = new Hashtable();
    /**
     * Only the keys are read, through containsKey; each value equals its key.
     */
    private Hashtable tableExclusions = new Hashtable();
    private String directory = null;
    private String backupDirectory = null;
    // files loaded that could not be moved to the backup directory
    private HashSet unmovedFiles = new HashSet();

    /**
     * Errors from the Environment or Logger init are printed and the loader is started anyway.
     */
    public static void main(String[] args)
    {
        try
        {
            Environment.init();
            Logger.init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Thread t = new Thread(new TSQMessageLoader());
        t.start();
    }

    /**
     * Reads TABLE_EXCLUSIONS as a comma-separated list, for example "TSQ_DAY_0_IBM,TSQ_DAY_0_XYZ"
     * gives two entries. Tokens are not trimmed while table names are, so the list must have no
     * spaces around the commas.
     */
    private void setupTableExclusions()
    {
        String excludedTables = Environment.get("TABLE_EXCLUSIONS");
        if (excludedTables == null)
        {
            return;
        }
        StringTokenizer st = new StringTokenizer(excludedTables, ",");
        while (st.hasMoreTokens())
        {
            String tableName = st.nextToken();
            Logger.log("TSQMessageLoader - adding excluded table [" + tableName + "]");
            tableExclusions.put(tableName, tableName);
        }
    }

    /**
     * Each executor gets a reference to this loader in run, which lets it call this method. The
     * call frees its last table from lockedList and queues its id for the next dispatch.
     */
    public synchronized void requestMessage(String id, String lastProcessedTable)
    {
        lockedList.remove(lastProcessedTable);
        readyList.add(id);
    }

    public void run()
    {
        try
        {
            // The directory is joined directly to file names, so a value set in the environment
            // must end with a separator.
            directory = Environment.get("TSQ_DATA_DIRECTORY");
            if (directory == null)
            {
                directory = TSQ_DATA_DIRECTORY;
            }
            backupDirectory = Environment.get("BACKUP_TSQ_DATA_DIRECTORY");
            if (backupDirectory == null)
            {
                backupDirectory = BACKUP_TSQ_DATA_DIRECTORY;
            }
            setupTableExclusions();
            // Each executor's id is its index in batchExecutors, and the id taken from readyList
            // is parsed back into that index.
            batchExecutors = new TSQBatchExecutor[numExecutorThreads];
            threads = new Thread[numExecutorThreads];
            for (int i = 0; i < numExecutorThreads; i++)
            {
                TSQBatchExecutor tsqbe = new TSQBatchExecutor();
                tsqbe.setId(String.valueOf(i));
                tsqbe.setTsqMessageLoader(this);
                batchExecutors[i] = tsqbe;
                Thread t = new Thread(tsqbe);
                t.start();
                threads[i] = t;
            }
            // The loop only ends when an exception reaches the outer catch, which logs it and ends
            // run; the executor threads already started keep running.
            while (true)
            {
                File f = new File(directory);
                String[] files = f.list();
                // File.list gives null when the directory is missing or can't be read. Only this
                // branch sleeps, so when files are present the directory is listed again straight
                // after they are processed.
                if (files == null || files.length == 0)
                {
                    Thread.sleep(1000);
                    System.out.println("TSQMessageLoader - no files found in directory " + directory);
                }
                else
                {
                    List completedFiles = sort(files);
                    if (completedFiles.size() != 0)
                    {
                        System.out.println("Number of files waiting for processing :" + completedFiles.size());
                    }

                    Iterator it = completedFiles.iterator();
                    while (it.hasNext())
                    {
                        String nextFileName = (String) it.next();
                        processFileContents(nextFileName);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.log("TSQMessageLoader - exception encountered : " + e.getMessage(), e);
        }
    }

    /**
     * Keeps names ending in ".C" after the first character, so "TSQData.123.C" passes and a name
     * starting with ".C" is skipped. Files still being written lack the suffix ("TSQData.123", or
     * "2012-04-09:12.38.49.C~") and are ignored, and so are files loaded that could not be moved.
     */
    private List sort(String[] files)
    {
        ArrayList completedFiles = new ArrayList();
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].indexOf(TSQ_FILE_MASK) > 0 && files[i].endsWith(TSQ_FILE_MASK)
                && !unmovedFiles.contains(files[i]))
            {
                completedFiles.add(files[i]);
            }
        }
        Collections.sort(completedFiles, new TSQFilenameComparator());
        return completedFiles;
    }

    /**
     * Keeps the first statement whole and, from each later one, appends the text after " VALUES "
     * with a comma. For example, "INSERT INTO T VALUES (1)" and "INSERT INTO T VALUES (2)" give
     * "INSERT INTO T VALUES (1),(2)". Every record stored by processFileContents contains " VALUES
     * ", so the index is found. An empty list gives "".
     */
    protected String mergeInserts(List records)
    {
        if (records.size() == 1)
        {
            return (String) records.get(0);
        }
        Iterator it = records.iterator();
        StringBuffer aggInsert = new StringBuffer();
        boolean isFirst = true;
        while (it.hasNext())
        {
            String singleInsert = (String) it.next();
            if (isFirst)
            {
                aggInsert.append(singleInsert);
                isFirst = false;
            }
            else
            {
                int endIndex = singleInsert.indexOf(TSQ_VALUES_MASK);
                String insertValues = singleInsert.substring(endIndex + TSQ_VALUES_MASK.length());
                aggInsert.append(",");
                aggInsert.append(insertValues);
            }
        }
        return aggInsert.toString();
    }

    /**
     * Works in two passes over messages: it first collapses each table's list to one merged
     * string, then sends each non-empty list to an executor, using one readyList id per table. An
     * exception part way through is logged, and the lists not yet sent stay in the map until the
     * next file is fed.
     */
    private void feedBatchers()
    {
        try
        {
            Iterator it = messages.values().iterator();
            System.out.println("feedBatchers : Messages.Size - " + messages.size());
            while (it.hasNext())
            {
                ArrayList inserts = (ArrayList) it.next();
                System.out.println("feedBatchers : inserts.Size - " + inserts.size());
                if (inserts.size() > 1)
                {
                    String mergedInserts = mergeInserts(inserts);
                    inserts.clear();
                    inserts.add(mergedInserts);
                }
            }
            it = messages.values().iterator();
            while (it.hasNext())
            {
                ArrayList singleTableInsert = (ArrayList) it.next();
                System.out.println("feedBatchers : singleTableInsert - " + singleTableInsert.size());
                if (singleTableInsert.size() == 0)
                {
                    continue;
                }
                String id = (String) readyList.remove();
                int index = Integer.parseInt(id);
                // The executor gets a copy, so clearing the shared list afterwards leaves the
                // dispatched batch intact.
                batchExecutors[index].addMessage(new ArrayList(singleTableInsert));
                singleTableInsert.clear();
            }
        }
        catch (Exception e)
        {
            Logger.log("TSQMessageLoader.feedBatchers - encountered exception - " + e.getMessage(), e);
        }
    }

    /**
     * Reads the file line by line. Grouped inserts are sent only at end of file, while CALL lines
     * and lines with no table name are sent at once, so they reach executors before the earlier
     * inserts of the same file. An exception is logged together with the last line read.
     */
    private void processFileContents(String filename)
    {
        // The starting value appears in the log only if the exception happens before the first
        // line is read.
        String record = "test";
        try
        {
            File file = new File(directory + filename);
            BufferedReader reader = new BufferedReader(new FileReader(directory + filename));
            long startTime = System.currentTimeMillis();
            System.out.println("processFileContents : File Name : - " + filename);
            while (true)
            {
                record = reader.readLine();
                if (record == null)
                {
                    // file read in, feed the batchers
                    System.out.println("processFileContents : Going to feed batcher");
                    // The batch is fed before the move, so the file leaves the data directory only
                    // after its inserts are handed off. feedBatchers catches its own exceptions,
                    // so the move still runs.
                    feedBatchers();
                    reader.close();

                    // move the file (on another file system too); a file that can't be moved
                    // stays, and is not read again
                    try
                    {
                        // Any file of the same name already in the backup directory is
                        // overwritten.
                        Files.move(file.toPath(), new File(backupDirectory + filename).toPath(),
                                StandardCopyOption.REPLACE_EXISTING);
                    }
                    catch (IOException e)
                    {
                        unmovedFiles.add(filename);
                        throw e;
                    }

                    System.out.println(new Date() + "TSQMessageLoader - finished processing file : " + directory + filename +
                            " in " + (System.currentTimeMillis() - startTime) + " millis");
                    break;
                }
                // "CALL " can appear anywhere in the line, not only at its start.
                if (record.indexOf("CALL ") != -1)
                {
                    Logger.log("CAll for procedure: " + record);
                    processProcedureRequest(record);
                    continue;
                }
                String tablename = "";
                try
                {
                    // Takes the text from "TSQ_DAY_0_" up to " VALUES ", for example "INSERT INTO
                    // TSQ_DAY_0_IBM VALUES (...)" gives "TSQ_DAY_0_IBM". If either marker is
                    // absent, substring throws and the record, unless blank, is sent alone as a
                    // CALL line is, merged with no other.
                    tablename = record.substring(record.indexOf(TSQ_TABLE_MASK), record.indexOf(TSQ_VALUES_MASK)).trim();
                }
                catch (Exception exp)
                {
                    exp.printStackTrace();
                    Logger.log(" EXCEPTION WHILE For record : " + record + " TSQMessageLoader.processFileContents exception encountered : " + exp.getMessage(), exp);
                    if (record.trim().length() > 0)
                    {
                        processProcedureRequest(record);
                    }
                    continue;
                }
                System.out.println("processFileContents : TableName: " + tablename);
                // skip records for excluded tables
                if (tableExclusions.containsKey(tablename))
                {
                    System.out.println("processFileContents : TableName: " + tablename + " EXCLUDED***");
                    continue;
                }
                ArrayList tableInserts = (ArrayList) messages.get(tablename);
                if (tableInserts == null)
                {
                    tableInserts = new ArrayList();
                    messages.put(tablename, tableInserts);
                    System.out.println("processFileContents : TableName: " + tablename + " Message Saved ");
                }
                // Inserts for one table keep the order in which they appear in the file.
                tableInserts.add(record);
            }
        }
        catch (Exception e)
        {
            Logger.log(" For record : " + record + " TSQMessageLoader.processFileContents exception encountered : " + e.getMessage(), e);
        }
    }

    /**
     * Takes one executor id and hands it a one-element list, so the record is never merged. Any
     * exception, such as an id that isn't numeric, is logged and the record is not sent.
     */
    private void processProcedureRequest(String record)
    {
        try
        {
            Logger.log("Waiting for batcher to become ready for processing (SP)");
            String id = (String) readyList.remove();
            Logger.log(" ready for processing (SP) id = " + id);

            int index = Integer.parseInt(id);

            ArrayList recordList = new ArrayList();
            recordList.add(record);

            batchExecutors[index].addMessage(recordList);
        }
        catch (Exception e)
        {
            Logger.log("problem in loader while processing record for SP ", e);
        }
    }
}
