/*
 * Runs as a worker thread that takes lists of SQL statement strings, adds each one to a JDBC batch
 * on a single connection, runs the batch and prints its timing and throughput. getMessage first
 * asks the loader for work under this worker's id and then takes a list from the internal queue,
 * which addMessage fills. setTsqMessageLoader and setId must therefore be called before run
 * starts. The connection and statement are created once and reused for every batch.
 */
package ntp.tsqdb.helper;

import com.rentaro.dataconnection.DBConnectionManager;
import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class TSQBatchExecutor implements Runnable {

	private TSQMessageLoader tsqMessageLoader;
	private Statement stmt;
	private Connection con;
	private String id;
	private MessageQueue queue = new MessageQueue();

	/*
	 * ----------------------------------------------------------------------- ---
	 * methods
	 * --------------------------------------------------------------------
	 * ---
	 */
	public void setTsqMessageLoader(TSQMessageLoader tsqMessageLoader) {
		this.tsqMessageLoader = tsqMessageLoader;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addMessage(List messages) {
		queue.add(messages);
	}

	public int getMessageQueueSize() {
		return queue.getSize();
	}

	private List getMessage(String tablename) {
		while (true) {
			try {
				// need to request a message at this time //
				tsqMessageLoader.requestMessage(id, tablename);

				// If the request or the remove throws, the error is logged and the whole request
				// is repeated, so this method returns only once a remove succeeds.
				return (List) queue.remove();
			} catch (Exception e) {
				Logger.log("TSQBatchExecutor[" + id + "] - exception encountered : " + e.getMessage(), e);
			}
		}
	}

	/*
	 * ----------------------------------------------------------------------- ---
	 * Runnable Interface Implementation :
	 * --------------------------------------------------
	 * -----------------------------
	 */
	public void run() {
		try {
			con = DBConnectionManager.getInstance().getConnection("MySQL", 1000L);
			stmt = con.createStatement();
		} catch (Exception e) {
			Logger.log("TSQBatchExecutor[" + id + "] - exception encountered : " + e.getMessage(), e);
			// No retry is attempted, so a failed connection ends this worker before it handles any
			// messages.
			return;// crash this thread!
		}

		String record = "";
		String tablename = "";
		List records;
		while (true) {
			try {
				records = getMessage(tablename);

				System.out.println("feedBatchers : run - records size" + records.size());
				int size = 0, recCtr = 0;
				Iterator it = records.iterator();
				while (it.hasNext()) {
					record = (String) (it.next());
					byte[] recordBytes = record.getBytes();

					// Counts bytes in the platform default charset, and these bytes feed the
					// throughput figure.
					size += recordBytes.length;
					// each '(' counts as one record in the statement
					for (int i = 0; i < recordBytes.length; i++)
						if (recordBytes[i] == '(')
							recCtr++;
					System.out.println("feedBatchers : run - stmt.addBatch(record); - " + recCtr);
					stmt.addBatch(record);
				}
				// size / 1024 is integer division, so kb holds whole kilobytes rounded down, e.g.
				// 3000 bytes gives 2.0.
				double kb = size / 1024;
				double mb = kb / 1024;

				long beginTime = System.currentTimeMillis();
				stmt.executeBatch();
				System.out.println("feedBatchers : run - stmt.executeBatch()");
				long endTime = System.currentTimeMillis();
				double spread = endTime - beginTime;
				// convert spread from milliseconds to seconds //
				spread /= 1000;
				// If executeBatch finishes within the same millisecond, spread is 0 and the double
				// division gives Infinity or NaN rather than an exception.
				double rate = mb / spread;
				System.out.println(new Date() + " TSQBE[" + id + "]" + " - " + " nbr recs : " + recCtr
						+ "  insert time : " + (endTime - beginTime) + " throughput (mb / sec) : " + rate);

				// Empties the batch so the next list starts fresh on the same reused statement.
				stmt.clearBatch();
			} catch (Exception e) {
				Logger.log("TSQMBatchExecutor.run() - exception encountered : " + e.getMessage(), e);
				// record holds the last string added to the batch, which is not necessarily the
				// statement that failed.
				Logger.log("Exception for record: " + record);
				try {
					// Clearing here keeps a failed batch from being sent again along with the next
					// list.
					stmt.clearBatch();
				} catch (SQLException e1) {
					Logger.log("Problem while clearing batch ", e1);
				}
			}
		}// while
	}// run
}// class
