/*
 * Runs one database writer thread fed by TSQMessageLoader. On each pass it reports itself ready
 * through requestMessage and takes a list of SQL insert strings from its own queue, which the
 * loader fills through addMessage. It then runs the list as one JDBC batch and prints the row
 * count and throughput. The connection and statement are opened once and reused for every batch;
 * if opening them fails, the thread ends, and any exception while running a batch also ends the
 * loop.
 */
package com.vallatro.tsq;

import com.rentaro.dataconnection.DBConnectionManager;
import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Logger;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class TSQBatchExecutor implements Runnable
{
    private TSQMessageLoader tsqMessageLoader;
    private Statement stmt;
    private Connection con;
    private String id;
    private MessageQueue queue = new MessageQueue();

    public void setTsqMessageLoader(TSQMessageLoader tsqMessageLoader)
    {
        this.tsqMessageLoader = tsqMessageLoader;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void addMessage(List messages)
    {
        queue.add(messages);
    }

    public int getMessageQueueSize()
    {
        return queue.getSize();
    }

    /**
     * Puts this executor's id on the loader's ready list before taking from its own queue, so each
     * id handed out matches one pending take. On any exception it logs and calls itself again,
     * with no limit on retries.
     */
    private List getMessage(String tablename)
    {
        try
        {
            tsqMessageLoader.requestMessage(id, tablename);
            return (List) queue.remove();
        }
        catch (Exception e)
        {
            Logger.log("TSQBatchExecutor[" + id + "] - exception encountered : " + e.getMessage(), e);
            return getMessage(tablename); //try again.

        }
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
            con = DBConnectionManager.getInstance().getConnection(TSQMessageLoader.CONNECTION_NAME, 1000);
            stmt = con.createStatement();
        }
        catch (Exception e)
        {
            Logger.log("TSQBatchExecutor[" + id + "] - exception encountered : " + e.getMessage(), e);
            return;
        }

        String record = "";
        String tablename = "";

        try
        {
            while (true)
            {
                List records = getMessage(tablename);

                int size = 0;
                int recCtr = 0;

                for (Iterator it = records.iterator(); it.hasNext();)
                {
                    record = (String) it.next();
                    byte[] recordBytes = record.getBytes();
                    size += recordBytes.length;
                    // each '(' opens one row of values
                    for (int i = 0; i < recordBytes.length; i++)
                    {
                        if (recordBytes[i] == 40)
                            recCtr++;
                    }
                    // Lines are only queued here and run together by executeBatch below.
                    stmt.addBatch(record);
                }

                // Sizes are byte counts in the platform default charset, so 3,145,728 bytes gives
                // 3072 kb and 3.0 mb. With a 1500 ms batch, spread is 1.5 s and rate is 2.0 mb per
                // second.
                double kb = size / 1024;
                double mb = kb / 1024;

                long beginTime = System.currentTimeMillis();
                stmt.executeBatch();
                long endTime = System.currentTimeMillis();

                double spread = endTime - beginTime;
                spread = spread / 1000;

                double rate = mb / spread;
                System.out.println(new Date() + " TSQBE[" + id + "] - " + " nbr recs : " + recCtr + "  insert time : "
                        + (endTime - beginTime) + " throughput (mb / sec) : " + rate);
                // Clearing the batch keeps the next pass from running these statements again.
                stmt.clearBatch();
            }
        }
        catch (Exception e)
        {
            Logger.log("TSQMBatchExecutor.run() - exception encountered : " + e.getMessage(), e);
        }
    }
}
