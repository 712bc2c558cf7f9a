/*
 * Holds the kindergarten id as a long, as parsed from the reply.
 */
package com.ralvodor.parseBean;

/**
 * The "rank" part of teacher_memberinfo: the kindergarten the ranking page is opened for.
 */
public class MemberInfoRankParseBean {

    public long kindergartenid;
}
