package ntp.equityregional.distributor;

/**
 * The regional CPD's handler: publishes each bean on the JMS topic as the futures CPD's producer
 * does (Environment JMS_*).
 */
public class QTJMSMessageProducer extends ntp.futures.distributor.QTJMSMessageProducer implements IDistributionHandler {
}
