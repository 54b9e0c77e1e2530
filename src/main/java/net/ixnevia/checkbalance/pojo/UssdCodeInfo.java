package net.ixnevia.checkbalance.pojo;

/**
 * Mutable holder; all fields are public and nothing here sets or checks them.
 */
public class UssdCodeInfo {
public String ussdCode;
public String info;

/** 
 * corresponding drawable number for the default icon
 */
public int iconNumber;

/** Should this USSD code automatically refresh at midnight? */
public boolean refreshAtMidnight;

}
