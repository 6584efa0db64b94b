package ntp.bean;

/**
 * One issue of the StreetSoft treasury file ("BILL 3MO", ...) with its price and yield.
 */
public class BillDataBean {

	private String issue;
	private double price;
	private double yield;

	public BillDataBean(String issue, double price, double yield) {
		this.issue = issue;
		this.price = price;
		this.yield = yield;
	}

	public String getIssue() { return issue; }
	public double getPrice() { return price; }
	public double getYield() { return yield; }
}
