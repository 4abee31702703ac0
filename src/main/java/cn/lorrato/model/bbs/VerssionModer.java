package cn.lorrato.model.bbs;

/**
 * Payload type of the update check. No caller reads any of its members.
 */
public class VerssionModer {

}
