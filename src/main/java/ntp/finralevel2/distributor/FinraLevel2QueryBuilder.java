/*
 * Runs on its own thread, draining TSQBean objects from a message queue and turning each into one
 * comma-separated text row. It hands the batch to FinraLevel2QueryWriter.addMessage once the batch
 * holds MAX_MSG_COUNT rows or is older than MAX_INSERT_TIME_INTERVAL ms. messageCount,
 * batchBuffer, messageSequence and hashedTickers are touched only by the run thread.
 * setDoRun(true) and setMessageQueue must come before start(), since doRun starts false and the
 * loop would exit at once.
 */
package ntp.finralevel2.distributor;

import com.vallatro.bean.TSQBean;
import com.rentaro.messagequeue.MessageQueue;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import ntp.util.CPDProperty;

public class FinraLevel2QueryBuilder implements Runnable {

	private String TABLE_NAME = "TSQ_DAY_0_MARKET_MAKERS";

	/**
	 * Row cap per batch; it also sizes each new buffer at 100 chars per row.
	 */
	private int MAX_MSG_COUNT = 50000;

	/**
	 * Default 4000 ms. It is both the batch age limit and the queue wait timeout.
	 */
	private int MAX_INSERT_TIME_INTERVAL = 4000;

	private boolean doRun;

	private int messageCount = 0;

	private StringBuilder batchBuffer;

	/**
	 * Caches each ticker's numeric key, so getHashCode runs once per distinct ticker.
	 */
	private HashMap<String, Long> hashedTickers = new HashMap<String, Long>();

	/**
	 * Grows by one for every row across all batches and is never reset; the first row gets 1.
	 */
	private int messageSequence;

	private MessageQueue tsqMessageQueue = new MessageQueue();
	private String channel = "";

	public FinraLevel2QueryBuilder(String channel) {
		this.channel = channel;
		try {
			// A missing or non-numeric property leaves the 4000 ms default.
			MAX_INSERT_TIME_INTERVAL = Integer.parseInt(CPDProperty.getInstance().getProperty("MAX_INSERT_TIME_INTERVAL"));
		} catch (Exception e) {
		}
	}

	public void setMessageQueue(MessageQueue tsqMessageQueue) {
		this.tsqMessageQueue = tsqMessageQueue;
	}

	public void start() {
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * @param doRun
	 *            The doRun to set.
	 */
	public void setDoRun(boolean doRun) {
		this.doRun = doRun;
	}

	@Override
	public void run() {
		long tradeBatchTime = System.currentTimeMillis();
		long itemsLogTime = System.currentTimeMillis();
		while (doRun) {
			try {
				Object[] items = tsqMessageQueue.removeAllWithTimeout(MAX_INSERT_TIME_INTERVAL);
				int len = items.length;
				// Logs the item count at most once every 2 seconds.
				if ((System.currentTimeMillis() - itemsLogTime) > 2000) {
					System.out.println("ITEMS: for " + channel +" are " + len);
					itemsLogTime = System.currentTimeMillis();
				}
				for (int i = 0; i < items.length; i++) {
					TSQBean bean = (TSQBean) items[i];
					// Null beans and beans without a ticker are skipped and do not count toward
					// the batch.
					if (bean == null) {
						System.out.println("Bean is null!!");
						continue;
					}

					if (bean.getTicker() == null) {
						System.out.println("Ticker is null!!");
						continue;
					}

					createQuery(bean);
					long curBatchTime = System.currentTimeMillis();
					long timeDiff = curBatchTime - tradeBatchTime;
					// once the batch reaches MAX_MSG_COUNT or the interval has elapsed,
					// hand the current batch over to the writer

					if (messageCount > 0 && (messageCount == MAX_MSG_COUNT || timeDiff > MAX_INSERT_TIME_INTERVAL)) {
						System.out.println("FinraLevel2QueryBuilder: msgCnt-" + messageCount + " in time-" + timeDiff);

						try {
							FinraLevel2QueryWriter.addMessage(batchBuffer.toString());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Reset in finally, so even if addMessage throws the batch is dropped.
							// The next createQuery then starts a fresh buffer.
							messageCount = 0;
							tradeBatchTime = System.currentTimeMillis();
						}

					}
				}
				// With no bean for the interval, a partial batch goes on its time as well.
				if (messageCount > 0 && System.currentTimeMillis() - tradeBatchTime > MAX_INSERT_TIME_INTERVAL) {
					FinraLevel2QueryWriter.addMessage(batchBuffer.toString());
					messageCount = 0;
					tradeBatchTime = System.currentTimeMillis();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("Out of while");

	}

	/**
	 * @param bean
	 *            The bean from the message queue to be processed
	 */
	private void createQuery(TSQBean bean) {
		try {
			String ticker = bean.getTicker();
			// A new buffer per batch means the string already handed to the writer is never
			// appended to again.
			if (messageCount == 0) {
				batchBuffer = new StringBuilder(100 * MAX_MSG_COUNT);
			}

			Long hashedTick = hashedTickers.get(ticker);
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
			// The date is formatted per row as ddMMyy in the default time zone.
			String TODAY = sdf.format(now);
			if (hashedTick == null) {
				hashedTick = getHashCode(ticker);
				hashedTickers.put(ticker, (hashedTick));
			}
			// Row fields in order: ticker key, sequence, market maker id, trade/quote time, date,
			// bid price, bid size, ask price, ask size, T or Q, trade sequence.
			batchBuffer.append(hashedTick);
			batchBuffer.append("," + ++messageSequence);
			batchBuffer.append("," + bean.getMarketMakerId());
			batchBuffer.append("," + bean.getTradeQuoteTime());
			batchBuffer.append("," + TODAY.toString());
			Double bidPrice = getFormattedValue(bean, bean.getBidPrice(), "#.####");
			batchBuffer.append("," + bidPrice.doubleValue());
			batchBuffer.append("," + bean.getBidSize());
			Double askPrice = getFormattedValue(bean, bean.getAskPrice(), "#.####");
			batchBuffer.append("," + askPrice.doubleValue());
			batchBuffer.append("," + bean.getAskSize());
			// A row is marked T only when the message type matches TSQBean.TYPE_TRADE. A null or
			// any other type gives Q.
			if ((bean.getMessageType() != null) && (bean.getMessageType() == TSQBean.TYPE_TRADE)) {
				batchBuffer.append(",T");
			} else {
				batchBuffer.append(",Q");
			}
			batchBuffer.append("," + bean.getTradeSequence());
			batchBuffer.append("\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		messageCount++;
	}

	/**
	 * Rounds to at most four decimals by formatting and parsing back, e.g. 12.345678 → "12.3457" →
	 * 12.3457. A null value or text that Double.valueOf cannot parse gives 0.0.
	 */
	private Double getFormattedValue(TSQBean bean, Double value, String format) {
		try {
			DecimalFormat decimalFormat = new DecimalFormat(format);
			value = Double.valueOf(decimalFormat.format(value));
		} catch (NumberFormatException e) {
			value = new Double(0);
		} catch (Exception e) {
			value = new Double(0);
		}
		return value;
	}

	// numeric key built from each character's code modulo 100
	private static Long getHashCode(String ticker) {
		// Joins each char code mod 100 as decimal text, e.g. "AB" → 65,66 → 6566. An empty ticker,
		// or one long enough to exceed a long, throws NumberFormatException, which createQuery
		// catches and prints.
		char [] arr = ticker.toCharArray();
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < arr.length; i++) {
			buff.append(arr[i] %100);
		} 
		
		return Long.parseLong(buff.toString());
	}

}
