/*
 * Runs as a thread that builds an MM2BookAssembler and an MM2MessageAggregator for its id and
 * links both to the dispatcher. It also links the aggregator to the assembler and starts each of
 * them on its own thread. It then drains the message queue forever, handing each
 * MarketMakerActivity to the aggregator keyed by ticker and market maker ID. setQueue, setId and
 * setDispatcher must be called before run, which reads all three; a book assembler given to
 * setBookAssembler is replaced when run starts.
 */
package ntp.level2.parser;

import com.vallatro.distributor.MM2BookAssembler;
import com.vallatro.distributor.MM2MessageAggregator;
import com.vallatro.distributor.MessageDispatcher;
import com.vallatro.stockutil.MarketMakerActivity;
import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Logger;

public class MM2Parser implements Runnable {
	MessageQueue queue;
	String id;
	MM2MessageAggregator aggregator;
	MM2BookAssembler bookAssembler;
	MessageDispatcher dispatcher;

	public void run() {
		try {
			// create the Book Assembler
			bookAssembler = new MM2BookAssembler(id);
			bookAssembler.setDispatcher(dispatcher);
			Thread bookAssemblerThread = new Thread(bookAssembler);
			bookAssemblerThread.start();

			// create the Aggregator
			aggregator = new MM2MessageAggregator();
			aggregator.setId(id);
			aggregator.setMessageDispatcher(dispatcher);
			aggregator.setBookAssembler(bookAssembler);
			aggregator.setAggregationTime(450L);
			Thread aggregatorThread = new Thread(aggregator);
			aggregatorThread.start();

			while (true) {
				Object[] results = queue.removeAll();
				// A null from removeAll means nothing to hand on, so the loop polls again at once.
				if (results == null) {
					continue;
				}
				for (int resIndex = 0; resIndex < results.length; resIndex++) {
					// Every queued item must be a MarketMakerActivity; any other type throws
					// ClassCastException and ends run.
					MarketMakerActivity mma = (MarketMakerActivity) results[resIndex];
					aggregator.addMessage(mma, mma.mTicker, mma.mMarketMakerID);
				}
			}
		} catch (Exception ex) {
			Logger.log(
					"Exception encountered during MM2Parser.run() method : "
							+ ex.getMessage(), ex);
			ex.printStackTrace();
		}
	}

	/**
	 * @return the queue
	 */
	public MessageQueue getQueue() {
		return queue;
	}

	/**
	 * @param queue
	 *            the queue to set
	 */
	public void setQueue(MessageQueue queue) {
		this.queue = queue;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the dispatcher
	 */
	public MessageDispatcher getDispatcher() {
		return dispatcher;
	}

	/**
	 * @param dispatcher
	 *            the dispatcher to set
	 */
	public void setDispatcher(MessageDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * @return the bookAssembler
	 */
	public MM2BookAssembler getBookAssembler() {
		return bookAssembler;
	}

	/**
	 * @param bookAssembler
	 *            the bookAssembler to set
	 */
	public void setBookAssembler(MM2BookAssembler bookAssembler) {
		this.bookAssembler = bookAssembler;
	}
}
