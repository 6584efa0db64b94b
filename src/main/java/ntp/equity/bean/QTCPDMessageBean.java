package ntp.equity.bean;

/**
 * The bean of the equity, indices and market-statistics CPDs: the same state as the options
 * CPD's ntp.bean.QTCPDMessageBean, so the ntp.distributor handlers publish it too.
 */
public class QTCPDMessageBean extends ntp.bean.QTCPDMessageBean {
}
