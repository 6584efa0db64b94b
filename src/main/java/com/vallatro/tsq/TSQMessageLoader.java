package com.vallatro.tsq;

import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Reads files of INSERT lines, groups them by table, merges each table's inserts into one
 * statement and hands each statement to one of the batch executor threads.
 */
public class TSQMessageLoader implements Runnable
{
    public final static String CONNECTION_NAME = "MySQL";
    public final static String TSQ_DATA_DIRECTORY = "/home/datafeed/tsqdata/";
    public final static String BACKUP_TSQ_DATA_DIRECTORY = "/home/datafeed/backuptsqdata/";
    public final static String TSQ_FILE_MASK = ".C";
    public final static String TSQ_TABLE_MASK = "TSQ_DAY_0_";
    public final static String TSQ_GENERAL_TABLE_MASK = "TSQ_";
    public final static String TSQ_VALUES_MASK = " VALUES ";

    private TSQBatchExecutor[] batchExecutors;
    private Thread[] threads;
    /**
     * Executor ids are "0" to "2". Each id is parsed back into an index into batchExecutors.
     */
    private int numExecutorThreads = 3;

    /**
     * Maps a table name to its pending INSERT lines. A list is cleared after it is handed off but
     * stays in the map for the next file; a file that fails empties the map.
     */
    private Hashtable messages = new Hashtable();
    /**
     * Holds the ids of executors waiting for work. An id is added once per requestMessage call.
     */
    private MessageQueue readyList = new MessageQueue();
    private Hashtable lockedList = new Hashtable();
    private Hashtable tableExclusions = new Hashtable();

    private String directory = null;
    private String backupDirectory = null;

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

    private void setupTableExclusions()
    {
        String excludedTables = Environment.get("TABLE_EXCLUSIONS");
        if (excludedTables == null) return;
        // Tokens are not trimmed. For example, "A, B" excludes "A" and " B".
        StringTokenizer st = new StringTokenizer(excludedTables, ",");
        String tableName;
        while (st.hasMoreTokens())
        {
            tableName = st.nextToken();
            Logger.log("TSQMessageLoader - adding excluded table [" + tableName + "]");
            tableExclusions.put(tableName, tableName);
        }
    }

    /**
     * Called from the executor threads, hence synchronized.
     */
    public synchronized void requestMessage(String id, String lastProcessedTable)
    {
        lockedList.remove(lastProcessedTable);
        readyList.add(id);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        try
        {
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
            // The arrays are created before any thread starts, because each executor calls
            // requestMessage as soon as it runs.
            batchExecutors = new TSQBatchExecutor[numExecutorThreads];
            threads = new Thread[numExecutorThreads];

            // start one executor per id 0 - number of threads; each executor's
            // initial request for records puts its id on the readyList.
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

            File f;
            String[] files;
            List completedFiles;

            while (true)
            {
                f = new File(directory);
                files = f.list();

                // if no files found, wait 1000 milis. Otherwise, go through and start processing.
                if (files == null || files.length == 0)
                {
                    // A directory that is missing, unreadable or empty is polled again after one
                    // second.
                    Thread.sleep(1000);
                    System.out.println("TSQMessageLoader - no files found in directory " + directory);
                    continue;
                }

                // sort the list using Collection.sort
                completedFiles = sort(files);
                if (completedFiles.size() != 0)
                {
                    System.out.println("Number of files waiting for processing :" + completedFiles.size());
                }
                for (Iterator it = completedFiles.iterator(); it.hasNext();)
                {
                    processFileContents((String) it.next());
                }

            }
        }
        catch (Exception e)
        {
            // Ends the reading loop. The executor threads keep their own loops.
            Logger.log("TSQMessageLoader - exception encountered : " + e.getMessage(), e);
            return;
        }
    }

    /**
     * sort basically builds a list of completed files in the directory that is ready to be processed
     * and sorts them in ascending sequence.
     * @param files
     * @return List
     */
    private List sort(String[] files)
    {
        ArrayList completedFiles = new ArrayList();
        for (int i = 0; i < files.length; i++)
        {
            // The index must be > 0, so a name beginning with ".C" is skipped. Both "x.C" and
            // "x.Cold" match.
            if (files[i].indexOf(TSQ_FILE_MASK) > 0) //check for reserved extension.
            {
                completedFiles.add(files[i]);
            }
        }
        Collections.sort(completedFiles, new TSQFilenameComparator());
        return completedFiles;

    }

    /**
     * Merges all the insert statements for a particular table into a single
     * insert. Further reduces the number of sql statements sent to the database
     * resulting in less overhead at the database.
     * @param records List
     * @return String
     */
    protected String mergeInserts(List records)
    {
        // A single insert is returned as is. An empty list yields an empty string.
        if (records.size() == 1) return (String) records.get(0);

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
                continue;
            }

            // Keeps only the text after " VALUES " from later inserts. For example, "INSERT INTO T
            // VALUES (1,2)" and "INSERT INTO T VALUES (3,4)" become "INSERT INTO T VALUES
            // (1,2),(3,4)". All inserts for a table must therefore share the same column layout.
            int endIndex = singleInsert.indexOf(TSQ_VALUES_MASK);
            String insertValues = singleInsert.substring(endIndex + TSQ_VALUES_MASK.length());
            aggInsert.append(",");
            aggInsert.append(insertValues);
        }
        return aggInsert.toString();
    }

    /**
     * loop through data hashmap and check ready list. if its a good one, then send
     * the table insert records to the appropriate executor.
     *
     */
    private void feedBatchers()
    {
        try
        {
            // squash all embedded insert statements in a list into one simple (aggregated) insert into...
            // values statement.
            ArrayList singleTableInsert;
            ArrayList inserts;
            String mergedInserts;

            for (Iterator it = messages.values().iterator(); it.hasNext();)
            {
                inserts = (ArrayList) it.next();
                // After this, each non-empty list holds exactly one statement.
                if (inserts.size() > 1)
                {
                    mergedInserts = mergeInserts(inserts);
                    inserts.clear();
                    inserts.add(mergedInserts);
                }

            }

            // go through each table insert and hand it to a ready executor
            for (Iterator it = messages.values().iterator(); it.hasNext();)
            {
                singleTableInsert = (ArrayList) it.next();
                if (singleTableInsert.size() == 0) continue;

                // take the next ready executor id from the ready list.
                String id = (String) readyList.remove();

                // Every non-empty table uses up one ready id. An executor therefore receives at
                // most one table per request.
                int index = Integer.parseInt(id);
                // A copy is passed so that clearing the list on the next line does not empty what
                // the executor received.
                batchExecutors[index].addMessage(//
                        new ArrayList(singleTableInsert) //
                        );
                singleTableInsert.clear();
            }

        }
        catch (Exception e)
        {
            Logger.log("TSQMessageLoader.feedBatchers - encountered exception - " + e.getMessage(), e);
        }
    }

    private void processFileContents(String filename)
    {
        BufferedReader reader = null;
        try
        {
            File file = new File(directory + filename);

            // The file is read fully, moved and then fed, so each table gets one merged insert per
            // file.
            reader = new BufferedReader(new FileReader(directory + filename));

            String record;
            String tablename;
            ArrayList tableInserts;

            long startTime = System.currentTimeMillis();
            // loop through the file's contents and build up insert statements. Add them
            // to their corresponding table statements within the messages hashtable.
            while (true)
            {
                record = reader.readLine();
                // if we've reached a null, then let's roll, otherwise, keep processing.
                if (record == null) break;

                // The table name runs from "TSQ_DAY_0_" up to " VALUES ", trimmed. For example,
                // "INSERT INTO TSQ_DAY_0_TRADES VALUES (...)" gives "TSQ_DAY_0_TRADES". A line
                // lacking either marker throws, which drops the lines of this file read so far and
                // leaves it in place, so it is read again on the next poll.
                tablename = record.substring(record.indexOf(TSQ_TABLE_MASK), record.indexOf(TSQ_VALUES_MASK)).trim();

                if (tableExclusions.containsKey(tablename)) continue;

                tableInserts = (ArrayList) messages.get(tablename);
                if (tableInserts == null)
                {
                    tableInserts = new ArrayList();
                    messages.put(tablename, tableInserts);
                }

                tableInserts.add(record);
            }

            reader.close();

            // Renaming is what stops the file from being processed again, so a file that cannot
            // be moved is not fed: it stays, its lines dropped below, for the next poll.
            if (!file.renameTo(new File(backupDirectory + filename)))
                throw new IOException("unable to move the file to " + backupDirectory);

            // at this point, feed another method which will loop through the list to find
            // an available batch executor and pass the appropriate parameters and then execute
            // them using a separate thread. feedBatchers logs its own errors.
            feedBatchers();
            System.out.println(new Date() + "TSQMessageLoader - finished processing file : " + directory + filename
                    + " in " + (System.currentTimeMillis() - startTime) + " millis");
        }
        catch (Exception e)
        {
            Logger.log("TSQMessageLoader.processFileContents exception encountered : " + e.getMessage(), e);
            // The file stays and is read again on the next poll, so the lines read from it now
            // are dropped and its reader closed.
            messages.clear();
            try
            {
                if (reader != null) reader.close();
            }
            catch (Exception closeError)
            {
            }
        }
    }
}
