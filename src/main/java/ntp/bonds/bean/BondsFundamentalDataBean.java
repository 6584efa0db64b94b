/*
 * Holds one bond's reference fields as plain state, set and read through accessors with no
 * validation. BondsFundamentalDataCache creates one bean per query row and stores it keyed by
 * ticker.
 */
package ntp.bonds.bean;

public class BondsFundamentalDataBean {

	private String tickerName;
	private String cusip;
	private String issuerName;
	private String exchange;
	private String maturityDate;
	/**
	 * This field is primitive, so an unset rate, or a SQL NULL read through getDouble, appears as
	 * 0.0 rather than null.
	 */
	private double interestRate;
	/**
	 * Face value likewise defaults to 0 when it is unset or NULL in the database.
	 */
	private int faceValue;
	/**
	 * The loader in BondsFundamentalDataCache does not set these three fields, so they remain null
	 * after a load.
	 */
	private String refString1;
	private String refString2;
	private String refString3;
	
	
	public String getTickerName() {
		return tickerName;
	}
	
	public String getCusip() {
		return cusip;
	}
	
	public String getIssuerName() {
		return issuerName;
	}
	
	public String getExchange() {
		return exchange;
	}
	
	public String getMaturityDate() {
		return maturityDate;
	}
	
	public double getInterestRate() {
		return interestRate;
	}
	
	public int getFaceValue() {
		return faceValue;
	}
	
	public String getRefString1() {
		return refString1;
	}
	
	public String getRefString2() {
		return refString2;
	}
	
	public String getRefString3() {
		return refString3;
	}
	
	public void setTickerName(String tickerName) {
		this.tickerName = tickerName;
	}
	
	public void setCusip(String cusip) {
		this.cusip = cusip;
	}
	
	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}
	
	public void setExchange(String exchange) {
		this.exchange = exchange;
	}
	
	public void setMaturityDate(String maturityDate) {
		this.maturityDate = maturityDate;
	}
	
	public void setInterestRate(double interestRate) {
		this.interestRate = interestRate;
	}
	
	public void setFaceValue(int faceValue) {
		this.faceValue = faceValue;
	}
	
	public void setRefString1(String refString1) {
		this.refString1 = refString1;
	}
	
	public void setRefString2(String refString2) {
		this.refString2 = refString2;
	}
	
	public void setRefString3(String refString3) {
		this.refString3 = refString3;
	}
	
	
	
	/**
	 * Joins the ticker and the CUSIP with a space, for example "ABC 123" for ticker ABC and CUSIP
	 * 123, and a null field prints as "null".
	 */
	@Override
	public String toString() {
		return getTickerName()+" "+getCusip();	
	}
	
}
