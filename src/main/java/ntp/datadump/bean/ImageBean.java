package ntp.datadump.bean;

/**
 * One CSV row of a dump: the ticker's values as the parsers formatted them. A value no parser
 * sets stays null and is written empty.
 */
public class ImageBean
{
	private String last;
	private String open;
	private String close;
	private String high;
	private String low;
	private String volume;

	public String getLast() { return last; }
	public void setLast(String last) { this.last = last; }
	public String getOpen() { return open; }
	public void setOpen(String open) { this.open = open; }
	public String getClose() { return close; }
	public void setClose(String close) { this.close = close; }
	public String getHigh() { return high; }
	public void setHigh(String high) { this.high = high; }
	public String getLow() { return low; }
	public void setLow(String low) { this.low = low; }
	public String getVolume() { return volume; }
	public void setVolume(String volume) { this.volume = volume; }
}
