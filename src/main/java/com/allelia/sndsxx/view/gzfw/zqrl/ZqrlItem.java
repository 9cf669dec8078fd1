/*
 * Holds one calendar item: two pairs of day-of-month bounds, sbq_q to sbq_z and rkq_q to rkq_z,
 * plus three text fields that default to the empty string. ZqrlMonthPeriod is an inner, non-static
 * class, so it can only be created through a ZqrlItem instance.
 */
package com.allelia.sndsxx.view.gzfw.zqrl;

import java.util.Date;

/**
 * ZqrlItem
 *
 * 征期日历元素
 */
public class ZqrlItem {

    /**
     * properties
     */
    public int sbq_q;
    public int sbq_z;
    public int rkq_q;
    public int rkq_z;
    public String rkq = "";
    public String sbsz = "";
    public String sbbz = "";

    /**
     * Constructor
     */
    public ZqrlItem() {
    }

    /**
     * Constructor
     */
    public ZqrlItem(int sbq_q, int sbq_z, int rkq_q, int rkq_z, String rkq,
                    String sbsz, String sbbz) {
        super();
        this.sbq_q = sbq_q;
        this.sbq_z = sbq_z;
        this.rkq_q = rkq_q;
        this.rkq_z = rkq_z;
        this.rkq = rkq;
        this.sbsz = sbsz;
        this.sbbz = sbbz;
    }

    /**
     * ZqrlMonthPeriod
     *
     *         数据区间
     */
    public class ZqrlMonthPeriod {

        /**
         * properties
         */
        public int from;
        public int to;
        /**
         * fromDate and toDate are from and to placed as days within the period's month.
         */
        public Date fromDate;
        public Date toDate;
    }
}
