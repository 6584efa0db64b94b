/*
 * Exercises MessageDispatcher in two ways. Over a real socket, a client connected to the
 * configured port must receive an added book followed by a '?' terminator. In memory, runners
 * placed straight into the shared runners map are checked by their queue sizes after one
 * broadcast.
 */
package com.vallatro.distributor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentaro.util.Environment;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import org.junit.jupiter.api.Test;

class MessageDispatcherTest {

	@Test
	void connectedClientReceivesEachBookWithTerminator() throws Exception {
		MessageDispatcher dispatcher = new MessageDispatcher();
		Thread t = new Thread(dispatcher);
		t.setDaemon(true);
		t.start();
		Environment.init();
		int port = Integer.parseInt(Environment.get("MESSAGE_DISPATCHER_PORT_NUMBER"));
		Socket client = null;
		// Up to 50 attempts 100 ms apart, about five seconds in all, give the dispatcher thread
		// time to open its listening socket.
		for (int i = 0; client == null && i < 50; i++) {
			try {
				client = new Socket("127.0.0.1", port);
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		// The book is added only after the accepted connection shows up as a runner, so the
		// broadcast has a runner to reach.
		while (dispatcher.runners.isEmpty()) {
			Thread.sleep(20);
		}
		dispatcher.addMessage("IBM", "IBM|MM1|10.5|100".getBytes());
		// After five seconds without data, read throws instead of blocking the test indefinitely.
		client.setSoTimeout(5000);
		InputStream in = client.getInputStream();
		ByteArrayOutputStream book = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '?') {
			book.write(b);
		}
		assertEquals("IBM|MM1|10.5|100", book.toString());
		client.close();
	}

	/** A client registered while a book is being handed out: every runner still gets that book. */
	@Test
	void aClientConnectingDuringABroadcastStopsNoRunnerFromGettingTheBook() {
		MessageDispatcher dispatcher = new MessageDispatcher();
		DataRunner late = new DataRunner(null, dispatcher, 2);
		for (int id = 0; id < 2; id++) {
			dispatcher.runners.put(id, new DataRunner(null, dispatcher, id) {
				public void addMessage(String key, Object o) {
					super.addMessage(key, o);
					// Registering runner 2 from inside the broadcast changes the map mid-loop; if
					// that ended the loop or threw, one of runners 0 and 1 would be left with an
					// empty queue.
					dispatcher.runners.put(2, late);
				}
			});
		}
		dispatcher.addMessage("IBM", "IBM|MM1|10.5|100".getBytes());
		assertEquals(1, ((DataRunner) dispatcher.runners.get(0)).queue.getSize());
		assertEquals(1, ((DataRunner) dispatcher.runners.get(1)).queue.getSize());
	}
}
