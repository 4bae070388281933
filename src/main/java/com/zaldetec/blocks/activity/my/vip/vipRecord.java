/*
 * Holds one parsed VIP purchase record; money stays 0 when the reply omits it.
 */
package com.zaldetec.blocks.activity.my.vip;

class vipRecord {
	public String time;
	public String type;
	public int money=0;

}
