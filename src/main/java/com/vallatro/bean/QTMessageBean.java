package com.vallatro.bean;

/**
 * One ticker's quote and trade state in the regional and futures CPDs: the same state as the
 * options CPD's ntp.bean.QTCPDMessageBean, sent as its bytes (toByteArray).
 */
public class QTMessageBean extends ntp.bean.QTCPDMessageBean {
}
