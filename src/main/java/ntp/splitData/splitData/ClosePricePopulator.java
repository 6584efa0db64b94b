/*
 * Sends one CLOSE field update over a raw socket and reads back the reply. updatePrices must come
 * first: it creates the writer kept in pw and buffers one <UPD .../> line. executeCommand then
 * flushes that line, gathers any error text from the reply and closes the socket, so each socket
 * carries exactly one update.
 */
package ntp.splitData.splitData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Timestamp;

public class ClosePricePopulator {

	private PrintWriter pw;
	private int count = 0;

	public void updatePrices(String ticker, double value, Socket telnet)
			throws IOException {

		// A fresh writer is made per update; the command stays buffered until executeCommand
		// flushes it.
		pw = new PrintWriter(telnet.getOutputStream());
		telnet.setKeepAlive(true);

		// For ticker ABC and value 12.5 this yields <UPD Name="ABC" FieldName="CLOSE"
		// Value="12.5"/>.
		String command = "<UPD Name=\"" + ticker + "\" FieldName=\"CLOSE\" "
				+ "Value=\"" + value + "\"/>";

		System.out.println(new Timestamp(System.currentTimeMillis())
				+ " Executing cmd on UC via telnet : " + command);

		pw.print(command + "\n");
	}

	public String executeCommand(Socket telnet) throws IOException {

		String msg = "";
		pw.flush();

		BufferedReader in = new BufferedReader(new InputStreamReader(
				telnet.getInputStream()));

		String line = in.readLine();
		// Reads up to the line containing "</EXAMPLES>" or the end of the stream. The "Error" part
		// of each line read is collected, separated by "<br>".
		while (line != null && !line.contains("</EXAMPLES>")) {
			System.out.print("test1  " + line);
			line = in.readLine();
			// A line such as "x Error: bad name" adds "Error: bad name<br>" to the message.
			if (line != null && line.contains("Error"))
				msg += (line.substring(line.indexOf("Error")) + "<br>");

		}

		for (int i = 0; i < count; i++) {
			System.out.println("test2   " + line);
			line = in.readLine();
			if ((line != null) && line.contains("Error"))
				msg += (line.substring(line.indexOf("Error")) + "<br>");

		}

		// Closing the socket here means the caller must open a new socket for every update.
		telnet.close();

		in.close();
		System.out.println("its done");
		return msg;
	}
}
